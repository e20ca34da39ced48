/*
 * Holds a string-keyed bag of property values for a content object. The nested interfaces supply
 * the key names. They extend one another, so a deeper interface such as StoreAppProps also exposes
 * the AppProps, ItemProps and ObjectProps keys. Typed getters cast the stored value directly and
 * fall back to the caller's default only when the key is absent or maps to null.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

public final class ContentProperties {
    /**
     * Base keys inherited by every other props interface.
     */
    public interface ObjectProps {
        public static final String KEY_VER = "ver";
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_HAS_THUMBNAIL = "has_thumbnail";
    }

    public  interface ContainerProps extends ObjectProps {
    }

    public interface FolderProps extends ContainerProps {
        /**
         * Holds the same string as ItemProps.KEY_FILE_PATH, so folders and items store their path
         * under one key.
         */
        public static final String KEY_FILE_PATH = "file_path";
        public static final String KEY_IS_VOLUME = "is_volume";
        public static final String KEY_IS_ROOT_FOLDER = "is_root_folder";

    }
    
    public interface CategoryProps extends ContainerProps {
        public static final String KEY_CATEGORY_ID = "category_id";
        public static final String KEY_CATEGORY_TYPE = "category_type";
        public static final String KEY_CATEGORY_PATH = "category_path";
        public static final String KEY_CATEGORY_LOCATION = "category_location";
    }
    
    public interface ItemProps extends ObjectProps {
        public static final String KEY_FILE_PATH = "file_path";
        public static final String KEY_FILE_NAME = "file_name";
        public static final String KEY_FILE_SIZE = "file_size";
        public static final String KEY_DATE_MODIFIED = "date_modified";
        public static final String KEY_ORIENTATION = "orientation";
        public static final String KEY_THUMBNAIL_PATH = "thumbnail_path";
        public static final String KEY_IS_EXIST = "is_exist";
    }

    public interface AppProps extends ItemProps {
        public static final String KEY_PACKAGE_NAME = "package_name";
        public static final String KEY_VERSION_CODE = "version_code";
        public static final String KEY_VERSION_NAME = "version_name";
    }

    public interface StoreAppProps extends AppProps {
        public static final String KEY_DOWNLOADS = "downloads";
        public static final String KEY_APP_TYPE = "app_type";
        public static final String KEY_TAG = "tag";
        public static final String KEY_RATING = "rating";
    }

    public interface ContactProps extends ItemProps {
        public static final String KEY_LOOKUP_KEY = "lookup_key";
        public static final String KEY_CONTACT_ID = "contact_id";
        public static final String KEY_SORT_KEY = "sort_key";
        public static final String KEY_HAS_TEL_NUMBER = "has_tel_number";
        public static final String KEY_TEL_NUMBER = "tel_number";
        public static final String KEY_TEL_TAG = "tel_tag";
    }

    public interface MediaProps extends ItemProps {
        public static final String KEY_ALBUM_ID = "album_id";
        public static final String KEY_ALBUM_NAME = "album_name";
        public static final String KEY_ARTIST_ID = "artist_id";
        public static final String KEY_ARTIST_NAME = "artist_name";
        public static final String KEY_MEDIA_ID = "media_id";
        public static final String KEY_DURATION = "duration";
    }

    public interface FileProps extends ItemProps {
        public static final String KEY_LAST_MODIFIED = "last_modified";
    }

    public interface WifiProps extends ItemProps {
        public static final String KEY_USER = "user";
        public static final String KEY_PSK = "psk";
        public static final String KEY_MGMT = "mgmt";
        public static final String KEY_EAP = "eap";
        public static final String KEY_PW = "pw";
    }

    /**
     * A plain HashMap with no locking. Storing a null value makes containsKey true while the
     * getters still return their defaults.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    /**
     * Replaces any earlier value under the same key.
     */
    public void add(String key, Object value) {
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }

    /**
     * The default is also returned when the key maps to null, not only when it is absent.
     */
    public Object get(String key, Object def) {
        Object obj = map.get(key);
        return obj == null ? def : obj;
    }
    
    /**
     * Casts without conversion, so a stored String "true" throws ClassCastException instead of
     * parsing.
     */
    public boolean getBoolean(final String key, final boolean def) {
        Object obj = map.get(key);
        return obj != null ? ((Boolean) obj).booleanValue() : def;
    }
    
    public int getInt(final String key, final int def) {
        Object obj = map.get(key);
        // Accepts only an Integer; a stored Long throws ClassCastException.
        return obj != null ? ((Integer) obj).intValue() : def;
    }
    
    public long getLong(final String key, final long def) {
        Object obj = map.get(key);
        // There is no widening: a stored Integer 5 throws ClassCastException here instead of
        // returning 5L.
        return obj != null ? ((Long) obj).longValue() : def;
    }
    
    public float getFloat(final String key, final float def) {
        Object obj = map.get(key);
        return obj != null ? ((Float) obj).floatValue() : def;
    }
    
    public String getString(final String key) {
        Object obj = map.get(key);
        // Converts any type with String.valueOf, so Integer 42 gives "42". Unlike the numeric
        // getters, this never throws over the value's type.
        return obj != null ? String.valueOf(obj) : null;
    }
    
    public String getString(final String key, final String def) {
        Object obj = map.get(key);
        return obj != null ? String.valueOf(obj) : def;
    }
    
    public Object getObject(String key) {
        return map.get(key);
    }
    
    public Object getObject(String key, Object def) {
        Object obj = map.get(key);
        // Same behavior as get(key, def).
        return obj != null ? obj : def;
    }

    public int size() {
        return map.size();
    }
}
