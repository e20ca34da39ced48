// Stand-in for the share SDK's LAN discovery listener: LAN scan results and whether LAN scanning is available.
package com.lenovo.discovery;

import java.util.List;

public interface LanDiscoveryListener {
    void onScanResult(List<Device> devices);

    void onDebug(boolean available);
}
