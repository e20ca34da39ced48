// Stand-in for the share SDK's assertions: a failed check throws AssertionError.
package com.lenovo.anyshare.sdk.internal;

public final class Assert {
    private Assert() {
    }

    public static void notNull(Object o) {
        if (o == null) throw new AssertionError("null");
    }

    public static void isTrue(boolean b) {
        if (!b) throw new AssertionError("false");
    }
}
