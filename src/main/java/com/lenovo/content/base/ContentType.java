/*
 * Enumerates content kinds with lowercase names used by toString and fromString, and gives bit
 * masks to six of them.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {
    MUSIC("music"),
    VIDEO("video"),
    PHOTO("photo"),
    APP("app"),
    CONTACT("contact"),
    FILE("file"),
    CALLLOG("calllog"),
    SMS("sms"),
    MMS("mms"),
    WIFI("wifi"),
    BOOKMARK("bookmark"),
    WALLPAPER("wallpaper"),
    CALENDAR("calendar"),
    PPT("ppt");
    
    private String value;
    private static final Map<String, ContentType> nameLookup = new HashMap<String, ContentType>();
    
    ContentType(String value) {
        this.value = value;
    }
    
    public static ContentType fromString(String type) {
        // Lowercases the input, so "MUSIC" matches. An unknown name returns null, and a null
        // argument throws NullPointerException.
        return nameLookup.get(type.toLowerCase());
    }

    public String toString() {
        return value;
    }
    
    public static int getMask(ContentType type) {
        int mask;
        // Each of the six kinds gets its own bit, so masks can be ORed: PHOTO|MUSIC is 12. Every
        // other kind maps to 0.
        switch (type) {
        case CONTACT:
            mask = 32;
            break;
        case APP:
            mask = 16;
            break;
        case PHOTO:
            mask = 8;
            break;
        case MUSIC:
            mask = 4;
            break;
        case VIDEO:
            mask = 2;
            break;
        case FILE:
            mask = 1;
            break;
        default:
            mask = 0;
            break;
        }
        
        return mask;
    }
    
    static {
        // Runs after the constants exist, so values() is complete when the table is filled.
        ContentType[] values = ContentType.values();
        for (ContentType item : values) {
            nameLookup.put(item.value, item); 
        }
    }
}
