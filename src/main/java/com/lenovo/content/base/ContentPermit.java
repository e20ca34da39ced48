/*
 * Pairs a ContentType with a FileType as one permit, and converts lists of permits to and from a
 * JSON document that also carries SD card paths. Writing produces an "items" array of
 * {"type","filetype"} objects plus an "sdcard" array of {"path"} objects taken from StorageUtils.
 * Reading rebuilds the permits and, as a side effect, passes any valid received card paths to
 * PermitUtils.setRemoteSDCards. Parse and write errors are logged and turned into null or empty
 * results rather than thrown.
 */
package com.lenovo.content.base;

import android.content.Context;

import com.lenovo.anyshare.sdk.internal.StorageUtils;
import com.lenovo.anyshare.sdk.internal.Logger;
import com.lenovo.anyshare.sdk.internal.LengthCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentPermit {
    private ContentType contentType;
    private FileType fileType;

    public ContentPermit(ContentType contentType, FileType fileType) {
        this.contentType = contentType;
        this.fileType = fileType;
    }

    /**
     * Both keys are required; getString throws if either is missing. Names match
     * case-insensitively, since fromString lowercases. Unknown names come back as null and are
     * rejected.
     */
    public ContentPermit(JSONObject json) throws JSONException {
        this.contentType = ContentType.fromString(json.getString("type"));
        if (contentType == null) {
            throw new JSONException("Unsupport content type.");
        }
        this.fileType = FileType.fromString(json.getString("filetype"));
        if (fileType == null) {
            throw new JSONException("Unsupport file type.");
        }
    }

    public ContentType getContentType() {
        return contentType;
    }

    public FileType getFileType() {
        return fileType;
    }

    /**
     * Compares enum identity; both fields must match.
     */
    public boolean isSame(ContentType contentType, FileType fileType) {
        return this.contentType == contentType && this.fileType == fileType;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", contentType.toString());
            json.put("filetype", fileType.toString());
        } catch (JSONException e) {
            Logger.e("ContentPermit", "toJSON:" + e.toString());
            // A permit that fails to serialize yields null, and the list writer skips it.
            json = null;
        }

        return json;
    }

    public static String toJSONString(List<ContentPermit> permits, Context ctx) {
        JSONObject json = toJSON(permits, ctx);
        // Returns an empty string when the whole document could not be built.
        return json == null ? "" : json.toString();
    }

    public static JSONObject toJSON(List<ContentPermit> permits, Context ctx) {
        JSONObject json = new JSONObject();

        try {
            JSONArray ja = new JSONArray();
            // A null list throws NullPointerException here. Entries whose toJSON returns null are
            // dropped.
            for (int i=0; i < permits.size(); ++i) {
                JSONObject joItem = permits.get(i).toJSON();
                if (joItem != null) {
                    ja.put(joItem);
                }
            }

            json.put("items", ja);

            List<String> paths = StorageUtils.getSDCardPaths(ctx);
            JSONArray sdja = new JSONArray();
            for (String path : paths) {
                JSONObject pathjo = new JSONObject();
                pathjo.put("path", path);
                sdja.put(pathjo);
            }
            json.put("sdcard", sdja);
        } catch (JSONException e) {
            Logger.e("ContentPermit", "toJSON:" + e.toString());
            json = null;
        }

        return json;
    }

    public static List<ContentPermit> fromJSONString(String json) {
        List<ContentPermit> permits;
        try {
            // Malformed text yields an empty list. fromJSON can still return null when "items" is
            // missing, and that null passes through.
            JSONObject jo = new JSONObject(json);
            permits = fromJSON(jo);
        } catch (JSONException e) {
            Logger.e("ContentPermit", "fromJSONString:" + e.toString());
            permits = new ArrayList<ContentPermit>();
        }
        return permits;
    }

    private static List<ContentPermit> fromJSON(JSONObject json) {
        List<ContentPermit> permits;
        try {
            permits = new ArrayList<ContentPermit>();

            JSONArray joItems = json.getJSONArray("items");
            for (int i=0; i < joItems.length(); ++i) {

                // Non-object entries are skipped. A bad or unsupported entry is logged and
                // skipped, so it does not discard the others.
                JSONObject joItem = joItems.optJSONObject(i);
                if (joItem != null) {
                    try {
                        ContentPermit item = new ContentPermit(joItem);
                        permits.add(item);
                    } catch (JSONException e) {
                        Logger.d("ContentPermit", "fromJSON1:" + e.toString());
                    }
                }
            }

            // parse sdcard list
            if (json.has("sdcard")) {
                List<String> paths = new ArrayList<String>();
                JSONArray sdItems = json.getJSONArray("sdcard");
                for (int i=0; i < sdItems.length(); ++i) {
                    JSONObject joItem = sdItems.optJSONObject(i);
                    if (joItem != null && joItem.has("path")) {
                        String path = joItem.getString("path");
                        // Only paths accepted by LengthCodec.isValid are kept.
                        if (LengthCodec.isValid(path)) {
                            paths.add(path);
                        }
                    }
                }
                // The remote list is replaced only when at least one path survives; otherwise the
                // previous list stays.
                if (paths.size() > 0) {
                    PermitUtils.setRemoteSDCards(paths);
                }
            }
        } catch (JSONException e) {
            Logger.e("ContentPermit", "fromJSON2:" + e.toString());
            // A missing or non-array "items" or "sdcard" makes the whole result null, discarding
            // permits already parsed.
            permits = null;
        }
        return permits;
    }
}
