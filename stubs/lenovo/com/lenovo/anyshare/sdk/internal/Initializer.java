// Stand-in for the share SDK's initializer: makes the temp folder in which transfers are copied before they land in the head unit's folder.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.io.File;

public final class Initializer {
    private Initializer() {
    }

    public static void init(Context context) {
        tempDir(context).mkdirs();
    }

    static File tempDir(Context context) {
        return new File(context.getCacheDir(), "share-tmp");
    }
}
