// Stand-in for the share SDK's network status: idle, hosting a hotspot (SERVER) or joined to one (CLIENT).
package com.lenovo.anyshare.sdk.internal;

public enum NetworkStatus {
    IDLE, SERVER, CLIENT
}
