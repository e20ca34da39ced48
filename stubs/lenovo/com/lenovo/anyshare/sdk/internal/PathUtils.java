// Stand-in for the share SDK's path helpers: file name, parent path and parent name of a '/'-separated path.
package com.lenovo.anyshare.sdk.internal;

public final class PathUtils {
    private PathUtils() {
    }

    public static String getFileName(String path) {
        if (path == null) return "";
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getParentPath(String path) {
        int i = path == null ? -1 : path.lastIndexOf('/');
        return i > 0 ? path.substring(0, i) : (i == 0 ? "/" : "");
    }

    public static String getParentName(String path) {
        return getFileName(getParentPath(path));
    }
}
