// Stand-in for the share SDK's sort keys: the name with full-width and kana characters folded to half-width (FullToHalfWidth), upper-cased.
package com.lenovo.anyshare.sdk.internal;

import java.util.Locale;

public final class SortKeyUtils {
    private SortKeyUtils() {
    }

    public static String create(String name) {
        if (name == null) return "";
        StringBuilder key = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            String half = FullToHalfWidth.toHalfWidth(name.charAt(i));
            if (half != null) key.append(half);
            else key.append(name.charAt(i));
        }
        return key.toString().trim().toUpperCase(Locale.US);
    }
}
