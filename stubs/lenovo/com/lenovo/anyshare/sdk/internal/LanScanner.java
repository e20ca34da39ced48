// Stand-in for the share SDK's LAN scanner: the car's head unit is reached through its own hotspot (DiscoveryManager), so the LAN
// holds no share peers; start/stop only tell the listener whether LAN scanning is on.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.discovery.Device;
import com.lenovo.discovery.LanDiscoveryListener;

public class LanScanner {
    private volatile LanDiscoveryListener listener;
    private volatile Filter filter;
    private volatile boolean cloudEnabled;

    public interface Filter {
        boolean accept(Device device);
    }

    public LanScanner(Context context) {
    }

    public void setListener(LanDiscoveryListener l) {
        listener = l;
    }

    public void setCloudEnabled(boolean enabled) {
        cloudEnabled = enabled;
    }

    public void start(Filter f) {
        filter = f;
        if (listener != null) listener.onDebug(true);
    }

    public void stop() {
        filter = null;
        if (listener != null) listener.onDebug(false);
    }
}
