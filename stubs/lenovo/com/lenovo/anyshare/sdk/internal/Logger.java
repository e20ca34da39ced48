// Stand-in for the share SDK's logger: writes to android.util.Log; debug lines only when debugging is on (SdkBootstrap).
package com.lenovo.anyshare.sdk.internal;

import android.util.Log;

public final class Logger {
    private static volatile boolean debug;

    private Logger() {
    }

    static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
