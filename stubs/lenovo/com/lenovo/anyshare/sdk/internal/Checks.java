// Stand-in for the share SDK's argument check: a false condition throws IllegalArgumentException.
package com.lenovo.anyshare.sdk.internal;

public final class Checks {
    private Checks() {
    }

    public static void check(boolean condition) {
        if (!condition) throw new IllegalArgumentException("check failed");
    }
}
