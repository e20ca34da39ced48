// Stand-in for the share SDK's content item: one shareable file (id, name, path, size, time) filled from ContentProperties or JSON, with int extras.
package com.lenovo.content.base;

import com.lenovo.anyshare.sdk.internal.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class ContentItem extends ContentObject {
    protected long mLastModifiedTime;
    private String filePath;
    private long size;
    private final Map<String, Integer> extras = new HashMap<String, Integer>();

    protected ContentItem(ContentType type, ContentProperties properties) {
        super(type);
        fillFrom(properties);
    }

    protected ContentItem(ContentType type, JSONObject json) throws JSONException {
        super(type);
        readJson(json);
    }

    protected void fillFrom(ContentProperties properties) {
        setId(properties.getString(ContentProperties.ItemProps.KEY_ID));
        setName(properties.getString(ContentProperties.ItemProps.KEY_NAME));
        filePath = properties.getString(ContentProperties.ItemProps.KEY_FILE_PATH);
        size = properties.getLong(ContentProperties.ItemProps.KEY_FILE_SIZE, 0L);
        mLastModifiedTime = properties.getLong(ContentProperties.ItemProps.KEY_DATE_MODIFIED, 0L);
    }

    protected void readJson(JSONObject json) throws JSONException {
        setId(json.getString("id"));
        setName(json.optString("name", null));
        filePath = json.optString("filepath", null);
        size = json.optLong("filesize", 0L);
    }

    protected void writeJson(JSONObject json) throws JSONException {
        json.put("id", getId());
        json.put("name", getName());
        json.put("filepath", filePath);
        json.put("filesize", size);
    }

    public String getFilePath() {
        return filePath;
    }

    /** The file's own name (last path segment), or the item name when it has no path. */
    public String getFileName() {
        return filePath != null ? PathUtils.getFileName(filePath) : getName();
    }

    public long getSize() {
        return size;
    }

    public boolean isExist() {
        return filePath != null && new File(filePath).exists();
    }

    public boolean hasExtra(String key) {
        return extras.containsKey(key);
    }

    public int getIntExtra(String key, int def) {
        Integer v = extras.get(key);
        return v != null ? v : def;
    }

    public void putExtra(String key, int value) {
        extras.put(key, value);
    }
}
