/*
 * A video content item carrying duration and album data, filled from ContentProperties or JSON and
 * written back to JSON under the same album keys that PhotoItem uses. An album id of -1 and an
 * empty album name mean no album and are left out of the JSON.
 */
package com.lenovo.content.item;

import com.lenovo.anyshare.sdk.internal.LengthCodec;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem extends ContentItem {

    protected long duration;
    protected int albumId;
    protected String albumName;

    public VideoItem(JSONObject json) throws JSONException {
        super(ContentType.VIDEO, json);
    }

    public VideoItem(ContentProperties properties) {
        super(ContentType.VIDEO, properties);
    }

    @Override
    protected void fillFrom(ContentProperties properties) {
        super.fillFrom(properties);
        // Missing properties default to a duration of 0 and an album id of -1.
        duration = properties.getLong("duration", 0L);
        albumId = properties.getInt("album_id", -1);
        albumName = properties.getString("album_name", "");
    }

    public int getMediaId() {
        // Parses the base id as a decimal int, so an id that is not numeric throws
        // NumberFormatException.
        return Integer.parseInt(super.getId());
    }

    public long getDuration() {
        return duration;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    @Override
    protected void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        // Duration must be present or a JSONException is thrown. The album keys are optional and
        // fall back to -1 and an empty name.
        duration = json.getLong("duration");
        albumId = json.has("albumid") ? json.getInt("albumid") : -1;
        albumName = json.has("albumname") ? json.getString("albumname") : "";
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("duration", duration);
        if (albumId != -1)
            json.put("albumid", albumId);
        if (!LengthCodec.isEmpty(albumName))
            json.put("albumname", albumName);
    }

}
