// Stand-in for the share SDK's content lookup: builds share items from the phone's MediaStore (music, video, photo by _id) or from a
// file path, and containers from an album/bucket id or a folder path.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lenovo.content.base.ContentContainer;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;
import com.lenovo.content.item.FileItem;
import com.lenovo.content.item.MusicItem;
import com.lenovo.content.item.PhotoItem;
import com.lenovo.content.item.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ContentItems {
    /** MediaStore column, property key, value kind (s = String, l = Long, i = Integer). */
    private static final String[][] COLUMNS = {
        {"_id", "id", "s"}, {"title", "name", "s"}, {"_data", "file_path", "s"}, {"_size", "file_size", "l"},
        {"date_modified", "date_modified", "l"}, {"duration", "duration", "l"}, {"album_id", "album_id", "i"},
        {"album", "album_name", "s"}, {"artist_id", "artist_id", "i"}, {"artist", "artist_name", "s"},
        {"bucket_id", "album_id", "i"}, {"bucket_display_name", "album_name", "s"}, {"orientation", "orientation", "i"}};

    private ContentItems() {
    }

    public static ContentItem getContentItem(Context context, ContentType type, String id) {
        if (type == ContentType.FILE) {
            File f = new File(id);
            return f.isFile() ? fileItem(f) : null;
        }
        List<ContentItem> items = query(context, type, "_id=?", id);
        return items.isEmpty() ? null : items.get(0);
    }

    /** FILE: the folder at that path; MUSIC: the album with that id; VIDEO/PHOTO: the bucket with that id. */
    public static ContentContainer getContentContainer(Context context, ContentType type, String id) {
        List<ContentItem> items = new ArrayList<ContentItem>();
        String name;
        if (type == ContentType.FILE) {
            File[] files = new File(id).listFiles();
            if (files == null) return null;
            for (File f : files) if (f.isFile()) items.add(fileItem(f));
            name = new File(id).getName();
        } else {
            items = query(context, type, type == ContentType.MUSIC ? "album_id=?" : "bucket_id=?", id);
            if (items.isEmpty()) return null;
            name = PathUtils.getParentName(items.get(0).getFilePath());
        }
        ContentContainer container = new ContentContainer(type, id, name);
        for (ContentItem i : items) container.addItem(i);
        return container;
    }

    private static FileItem fileItem(File f) {
        ContentProperties p = new ContentProperties();
        p.add("id", f.getAbsolutePath());
        p.add("name", f.getName());
        p.add("file_path", f.getAbsolutePath());
        p.add("file_size", f.length());
        p.add("date_modified", f.lastModified());
        return new FileItem(p);
    }

    private static List<ContentItem> query(Context context, ContentType type, String selection, String arg) {
        List<ContentItem> items = new ArrayList<ContentItem>();
        Uri uri = type == ContentType.MUSIC ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : type == ContentType.VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : type == ContentType.PHOTO ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : null;
        if (uri == null) return items;
        Cursor c = context.getContentResolver().query(uri, null, selection, new String[] {arg}, null);
        if (c == null) return items;
        try {
            while (c.moveToNext()) {
                ContentProperties p = new ContentProperties();
                for (String[] col : COLUMNS) {
                    int i = c.getColumnIndex(col[0]);
                    if (i < 0 || c.isNull(i)) continue;
                    p.add(col[1], col[2].equals("s") ? c.getString(i) : col[2].equals("l") ? (Object) c.getLong(i) : (Object) c.getInt(i));
                }
                items.add(type == ContentType.MUSIC ? new MusicItem(p) : type == ContentType.VIDEO ? new VideoItem(p) : new PhotoItem(p));
            }
        } finally {
            c.close();
        }
        return items;
    }
}
