// Stand-in for the reaper logger: android.util.Log; debug, info and warn only in test mode, errors always.
package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

public final class Logger {
    private static volatile boolean testMode;

    private Logger() {
    }

    public static void setTestMode(boolean on) { testMode = on; }
    public static boolean isEnabled() { return testMode; }
    public static void debug(String tag, String msg) { if (testMode) Log.d(tag, msg); }
    public static void info(String tag, String msg) { if (testMode) Log.i(tag, msg); }
    public static void warn(String tag, String msg) { if (testMode) Log.w(tag, msg); }
    public static void error(String tag, String msg, Exception e) { Log.e(tag, msg, e); }
}
