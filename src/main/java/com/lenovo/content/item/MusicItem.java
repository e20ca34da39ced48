/*
 * A music content item that carries duration, album and artist data, plus a sort key derived from
 * the display name. Values come either from ContentProperties through fillFrom or from JSON
 * through readJson, and writeJson emits the JSON keys. The sort key is set only in fillFrom.
 * getHeader reduces that key to one index letter for alphabetical grouping.
 */
package com.lenovo.content.item;

import android.text.TextUtils;

import com.lenovo.anyshare.sdk.internal.PathUtils;
import com.lenovo.anyshare.sdk.internal.SortKeyUtils;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicItem extends ContentItem {

    protected long duration;
    protected int albumId;
    protected String albumName;
    protected int artistId;
    protected String artistName;
    protected String sortKey;

    public MusicItem(JSONObject json) throws JSONException {
        super(ContentType.MUSIC, json);
    }

    public MusicItem(ContentProperties properties) {
        super(ContentType.MUSIC, properties);
    }

    @Override
    protected void fillFrom(ContentProperties properties) {
        super.fillFrom(properties);
        // Missing properties default to a duration of 0, ids of -1 and empty names, so -1 marks an
        // unknown album or artist.
        duration = properties.getLong("duration", 0L);
        albumId = properties.getInt("album_id", -1);
        albumName = properties.getString("album_name", "");
        artistId = properties.getInt("artist_id", -1);
        artistName = properties.getString("artist_name", "");
        sortKey = SortKeyUtils.create(getName());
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

    public int getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getFolderId() {
        // The folder id is the hash of the parent path, so songs in the same directory share an
        // id, although different paths can collide.
        return PathUtils.getParentPath(getFilePath()).hashCode();
    }

    public String getFolderPath() {
        return PathUtils.getParentPath(getFilePath());
    }

    public String getFolderName() {
        return PathUtils.getParentName(getFilePath());
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getHeader() {
        String header;
        // An empty key gives "#"; otherwise the first character is kept unless it sorts outside A
        // to Z ignoring case. For example, a key starting with "m" yields "m", while one starting
        // with "3" yields "#".
        if (sortKey.length() <= 0) {
            header = "#";
        } else {
            header = sortKey.substring(0, 1);
            if (header.compareToIgnoreCase("A") < 0 || header.compareToIgnoreCase("Z") > 0) {
                header = "#";
            }
        }
        return header;
    }

    @Override
    protected void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        // Duration is required and throws JSONException if it is absent. Ids are not carried in
        // JSON, so they reset to -1.
        duration = json.getLong("duration");
        artistId = -1;
        artistName = json.has("artist") ? json.getString("artist") : "";
        albumId = -1;
        albumName = json.has("album") ? json.getString("album") : "";
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("duration", duration);
        // Empty names are left out, and readJson reads missing keys back as empty strings, so the
        // round trip keeps them.
        if (!TextUtils.isEmpty(artistName))
            json.put("artist", artistName);
        if (!TextUtils.isEmpty(albumName))
            json.put("album", albumName);
    }

}
