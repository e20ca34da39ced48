// Stand-in for the share SDK's hotspot-support probe: the phone is taken as able to host a hotspot (DiscoveryManager's SERVER mode).
package com.lenovo.anyshare.sdk.internal;

public final class ApSupport {
    private ApSupport() {
    }

    public static boolean isSupported() {
        return true;
    }
}
