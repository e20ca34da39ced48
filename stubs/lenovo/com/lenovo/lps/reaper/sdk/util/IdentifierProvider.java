// Stand-in for the reaper device identifiers: ANDROID_ID, the build serial, and an id made for this run.
package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public final class IdentifierProvider {
    private static volatile String primary, secondary, tertiary;

    private IdentifierProvider() {
    }

    public static void init(Context context) {
        primary = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        secondary = Build.SERIAL;
        tertiary = UUID.randomUUID().toString();
    }

    public static String getPrimaryId() { return primary; }
    public static String getSecondaryId() { return secondary; }
    public static String getTertiaryId() { return tertiary; }
}
