/*
 * Base for a content provider that resolves path strings to items and containers, loads containers
 * and thumbnails, and reports the permits it supports. Subclasses implement the abstract core. The
 * overloads taking a filter, a size or a thumbnail kind fall back to the simpler forms and ignore
 * the extra arguments unless overridden. Static helpers build relative category and album paths.
 */
package com.lenovo.content.base;

import android.graphics.Bitmap;

import com.lenovo.anyshare.sdk.internal.LoadContentException;
import com.lenovo.anyshare.sdk.internal.LoadThumbnailException;

import java.util.List;

public abstract class ContentSource {
    /**
     * The only constant with a leading slash. The others are relative, and some, such as
     * "sdcard/items", span two segments.
     */
    public static final String PATH_ROOT = "/";
    public static final String PATH_ALL_ITEMS = "items";
    public static final String PATH_ALL_FOLDERS = "folders";
    public static final String PATH_ALL_ALBUMS = "albums";
    public static final String PATH_ALL_ARTIST = "artists";
    public static final String PATH_APP_COMBO_CATEGORY = "combo";
    public static final String PATH_APP_SYSTEM_CATEGORY = "system";
    public static final String PATH_APP_LOCAL_CLONE_ALL_ITEMS = "local_clone/items";
    public static final String PATH_APP_REMOTE_CLONE_ALL_ITEMS = "remote_clone/items";
    public static final String PATH_APP_SDCARD_ALL_ITEMS = "sdcard/items";
    public static final String PATH_APP_SDCARD_CATEGORY = "sdcard";
    public static final String PATH_APP_ZIP_ALL_ITEMS = "zip/items";
    public static final String PATH_APP_SYSTEM_ALL_ITEMS = "system/items";
    public static final String PATH_APP_ZIP_CATEGORY = "zip";
    public static final String PATH_APP_SDCARD_COMBO_CATEGORY = "sdcard_combo";
    public static final String PATH_APP_SYSTEM_COMBO_CATEGORY = "system_combo";
    public static final String PATH_APP_ZIP_COMBO_CATEGORY = "zip_combo";
    public static final String PATH_APP_LOCAL_CLONE_COMBO_CATEGORY = "local_clone_combo";
    public static final String PATH_APP_REMOTE_CLONE_COMBO_CATEGORY = "remote_clone_combo";
    public static final String PATH_STORE_APP_RECOMMEND_ALL_ITEMS = "recommend";
    public static final String PATH_PC_PHOTOS = "photos";
    public static final String PATH_PC_MUSICS = "musics";
    public static final String PATH_PC_VIDEOS = "videos";
    public static final String PATH_PC_FAVORITES = "favorites";
    public static final String PATH_PC_DRIVERS = "drivers";
    public static final String PATH_PC_SHARED = "shared";


    public static String getCategoryPathById(String root, int categoryId) {
        // Adds no leading slash: ("combo", 3) gives "combo/3".
        return root + "/" + categoryId ;
    }
    
    public static String getCategoryPathById(String root, String categoryId) {
        return root + "/" + categoryId;
    }
    
    public static String getAlbumPathById(String albumId) {
        // Formats with %s, so a null id gives "albums/null".
        return String.format("albums/%s", albumId);
    }
    
    public abstract String getPathPrefix();

    public abstract ContentItem getItem(ContentType contentType, String path)
            throws LoadContentException;

    public abstract ContentContainer getContainer(ContentType contentType,
            String path) throws LoadContentException;

    public abstract void loadContainer(ContentContainer container)
            throws LoadContentException;

    public abstract ContentContainer createContainer(ContentType contentType,
            String path);

    public ContentContainer createContainer(ContentType contentType,
            String path, ContentFilter contentFilter) {
        // The filter is ignored unless a subclass overrides this.
        return createContainer(contentType, path);
    }
    
    public ContentContainer getContainer(ContentType contentType,
            String path, ContentFilter filter) throws LoadContentException{
        return getContainer(contentType, path);
    }

    public boolean deleteItem(ContentItem containerEditor) {
        // Reports no deletion by default; a subclass must override this to delete anything.
        return false;
    }
    
    public abstract List<ContentPermit> getPermits();

    public abstract Bitmap loadThumbnail(ContentObject item) throws LoadThumbnailException;
    
    public Bitmap loadThumbnail(ContentObject item, int width, int height) throws LoadThumbnailException {
        // Width and height are ignored here. The ThumbKind overload drops to this size overload,
        // which drops to the plain one.
        return loadThumbnail(item);
    }
    
    public Bitmap loadThumbnail(ContentObject item, ThumbKind thumbKind, int width,
            int height) throws LoadThumbnailException {
        return loadThumbnail(item, width, height);
    }
}
