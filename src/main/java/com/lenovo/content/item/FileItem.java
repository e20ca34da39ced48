/*
 * A file-type content item that adds a last-modified time to its JSON form and offers a check of
 * whether the file on disk is hidden. The JSON reader and writer each run the base class step
 * first and then handle "last_time". An incoming "orientation" key is kept only as an extra on the
 * item and is not written back.
 */
package com.lenovo.content.item;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileItem extends ContentItem {

    public FileItem(JSONObject json) throws JSONException {
        super(ContentType.FILE, json);
    }

    public FileItem(ContentProperties properties) {
        super(ContentType.FILE, properties);
    }

    @Override
    protected void fillFrom(ContentProperties properties) {
        super.fillFrom(properties);
    }

    public long lastModified() {
        return mLastModifiedTime;
    }

    public boolean isHidden() {
        boolean isHidden = false;
        try {
            // Any exception while building or querying the File, such as one from a null path, is
            // swallowed, and the item is reported as not hidden.
            isHidden = new File(getFilePath()).isHidden();
        } catch (Exception e) {
        }
        return isHidden;
    }

    @Override
    protected void readJson(JSONObject json) throws JSONException {
        super.readJson(json);

        // Both keys are optional, so JSON without "last_time" leaves the current value unchanged.
        if (json.has("last_time"))
            mLastModifiedTime = json.getLong("last_time");
        if (json.has("orientation"))
            putExtra("orientation", json.getInt("orientation"));
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);

        json.put("last_time", mLastModifiedTime);
    }

}
