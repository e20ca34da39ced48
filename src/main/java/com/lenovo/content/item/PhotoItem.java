/*
 * A photo content item with album and orientation data, loaded from ContentProperties or JSON and
 * written back to JSON. readJson fills in a missing name from the file path and falls back to a
 * "filename" key. The static helpers read width, height and EXIF orientation for a ContentItem and
 * cache each result as an extra on that item, so later calls skip reading the file.
 */
package com.lenovo.content.item;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.lenovo.anyshare.sdk.internal.Checks;
import com.lenovo.anyshare.sdk.internal.PathUtils;
import com.lenovo.anyshare.sdk.internal.LengthCodec;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoItem extends ContentItem {

    protected int albumId;
    protected String albumName;
    protected int orientation;

    public PhotoItem(JSONObject json) throws JSONException {
        super(ContentType.PHOTO, json);
    }

    public PhotoItem(ContentProperties properties) {
        super(ContentType.PHOTO, properties);
    }

    @Override
    protected void fillFrom(ContentProperties properties) {
        super.fillFrom(properties);
        // An album id of -1 means no album, and orientation defaults to 0 when the property is
        // absent.
        albumId = properties.getInt("album_id", -1);
        albumName = properties.getString("album_name", "");
        orientation = properties.getInt("orientation", 0);
    }

    public int getMediaId() {
        // Parses the base id as a decimal int, so an id that is not numeric throws
        // NumberFormatException.
        return Integer.parseInt(super.getId());
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        // A name is derived only when the base class left it empty. The base file path is
        // preferred, and "filename" is used only when that path is empty too.
        if (TextUtils.isEmpty(super.getName())) {
            String filePath = super.getFilePath();
            if (TextUtils.isEmpty(filePath) && json.has("filename")) {
                filePath = json.getString("filename");
            }
            super.setName(PathUtils.getFileName(filePath));
        }
        albumId = json.has("albumid") ? json.getInt("albumid") : -1;
        albumName = json.has("albumname") ? json.getString("albumname") : "";
        orientation = json.has("orientation") ? json.getInt("orientation") : 0;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        // Album fields at their defaults, -1 and empty, are skipped, and readJson restores those
        // same defaults when the keys are missing. Orientation is always written.
        if (albumId != -1)
            json.put("albumid", albumId);
        if (!LengthCodec.isEmpty(albumName))
            json.put("albumname", albumName);
        json.put("orientation", orientation);
    }

    public static int getWidth(ContentItem item) {
        Checks.check(item instanceof PhotoItem);
        int width = 0;
        // Width and height are cached together from one decode, so a later getHeight reuses the
        // size found here.
        if (!item.hasExtra("width")) {
            // A missing file caches nothing, so 0 is returned and the next call tries the file
            // again.
            if (item.isExist()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, BitmapFactory reads only the image bounds into
                    // outWidth and outHeight, without allocating pixel memory.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(item.getFilePath(), options);
                    item.putExtra("width", options.outWidth);
                    item.putExtra("height", options.outHeight);
                    width = options.outWidth;
                } catch (Exception e) {
                }
            }
        } else {
            width = item.getIntExtra("width", 0);
        }
        return width;
    }

    public static int getHeight(ContentItem item) {
        Checks.check(item instanceof PhotoItem);
        int height = 0;
        // Mirrors getWidth: both sizes come from the same decode, so whichever helper runs first
        // fills the cache for the other.
        if (!item.hasExtra("height")) {
            if (item.isExist()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(item.getFilePath(), options);
                    item.putExtra("width", options.outWidth);
                    item.putExtra("height", options.outHeight);
                    height = options.outHeight;
                } catch (Exception e) {
                }
            }
        } else {
            height = item.getIntExtra("height", 0);
        }
        return height;
    }

    public static int getOrientation(ContentItem item) {
        int orientation = 0;
        // This helper accepts any ContentItem without a type or existence check. An "orientation"
        // extra already present, such as one FileItem.readJson copied from JSON, is returned
        // without reading EXIF.
        if (!item.hasExtra("orientation")) {
            ExifInterface exif = null;
            try {
                // If the file cannot be opened, exif stays null, so 0 is returned uncached and a
                // later call tries again.
                exif = new ExifInterface(item.getFilePath());
            } catch (IOException e) {
            }

            if (exif != null) {
                // The raw EXIF orientation tag is stored, with 0 when the tag is absent.
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                item.putExtra("orientation", orientation);
            }
        } else {
            orientation = item.getIntExtra("orientation", 0);
        }
        return orientation;
    }
}
