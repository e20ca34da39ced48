// Stand-in for the share SDK's local settings: the phone's content permits (JSON) kept in SharedPreferences.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocalSettings {
    private static final String KEY_PERMITS = "local_permits";

    private LocalSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("share_local", Context.MODE_PRIVATE);
    }

    public static void setLocalPermits(Context context, String json) {
        prefs(context).edit().putString(KEY_PERMITS, json).commit();
    }

    public static String getLocalPermits(Context context) {
        return prefs(context).getString(KEY_PERMITS, null);
    }
}
