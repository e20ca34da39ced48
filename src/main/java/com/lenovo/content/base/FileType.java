/*
 * Enumerates file variants under lowercase names. fromString matches case-insensitively and
 * returns null for unknown names; toString returns the name.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

public enum FileType {
    RAW ("raw"),
    THUMBNAIL ("thumbnail"),
    DATA ("data"),
    EXTERNAL ("external"),
    SDCARD ("sdcard"),
    PACKAGE ("package");
    
    private String value;
    private static final Map<String, FileType> nameLookup = new HashMap<String, FileType>();
    
    FileType (String value) {
        this.value = value;
    }
    
    public static FileType fromString(String type) {
        return nameLookup.get(type.toLowerCase());
    }

    public String toString() {
        return value;
    }
    static {
        FileType[] values = FileType.values();
        for (FileType item : values) {
            nameLookup.put(item.value, item); 
        }
    }
}
