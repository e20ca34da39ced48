// Stand-in for the share SDK's host-side listener base: a network status listener that ignores scan and client events.
package com.lenovo.discovery;

import java.util.List;

public abstract class AbstractServerListener implements INetworkStatusListener {
    @Override
    public void onScanResult(List<Device> devices) {
    }

    @Override
    public void onScanFailed() {
    }

    @Override
    public void onClientStatusChanged(boolean connected) {
    }
}
