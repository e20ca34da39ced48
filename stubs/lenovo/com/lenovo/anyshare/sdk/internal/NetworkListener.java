// Stand-in for the share SDK's network listener: told when the phone starts or stops hosting a hotspot (SERVER) or being joined to one (CLIENT).
package com.lenovo.anyshare.sdk.internal;

public interface NetworkListener {
    void onNetworkStatusChanged(NetworkStatus status, boolean isStart);
}
