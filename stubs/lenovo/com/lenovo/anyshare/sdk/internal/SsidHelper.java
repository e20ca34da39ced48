// Stand-in for the share SDK's SSID holder: the hotspot SSID of the car's head unit the app pairs with (the car's devNo).
package com.lenovo.anyshare.sdk.internal;

public final class SsidHelper {
    private static volatile String ssid;

    private SsidHelper() {
    }

    public static void setSsid(String s) {
        ssid = s;
    }

    public static String getSsid() {
        return ssid;
    }
}
