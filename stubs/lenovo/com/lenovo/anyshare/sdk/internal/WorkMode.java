// Stand-in for the share SDK's discovery work modes.
package com.lenovo.anyshare.sdk.internal;

public final class WorkMode {
    private WorkMode() {
    }

    public enum Mode {
        DEFAULT, IDLE, CLIENT, SERVER
    }
}
