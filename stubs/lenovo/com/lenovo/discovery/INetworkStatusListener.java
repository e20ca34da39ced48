// Stand-in for the share SDK's network status listener: hotspot host state, scan results and client (joined hotspot) state.
package com.lenovo.discovery;

import java.util.List;

public interface INetworkStatusListener {
    void onServerStatusChanged(boolean enabled);

    void onScanResult(List<Device> devices);

    void onScanFailed();

    void onClientStatusChanged(boolean connected);
}
