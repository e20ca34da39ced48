// Stand-in for the share SDK's storage helper: the root path of each external storage volume of the phone.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageUtils {
    private StorageUtils() {
    }

    public static List<String> getSDCardPaths(Context context) {
        List<String> paths = new ArrayList<String>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            String p = dir.getAbsolutePath();
            int i = p.indexOf("/Android/");
            paths.add(i > 0 ? p.substring(0, i) : p);
        }
        return paths;
    }
}
