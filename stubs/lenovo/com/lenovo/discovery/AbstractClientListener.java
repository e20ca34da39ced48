// Stand-in for the share SDK's client-side listener base: a network status listener that ignores the host (server) events.
package com.lenovo.discovery;

public abstract class AbstractClientListener implements INetworkStatusListener {
    @Override
    public void onServerStatusChanged(boolean enabled) {
    }
}
