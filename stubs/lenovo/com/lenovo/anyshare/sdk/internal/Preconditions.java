// Stand-in for the share SDK's preconditions: a failed one throws IllegalStateException.
package com.lenovo.anyshare.sdk.internal;

public final class Preconditions {
    private Preconditions() {
    }

    public static void assertTrue(boolean b) {
        if (!b) throw new IllegalStateException("expected true");
    }

    public static void assertFalse(boolean b) {
        if (b) throw new IllegalStateException("expected false");
    }

    public static void assertNotNull(Object o) {
        if (o == null) throw new IllegalStateException("expected not null");
    }

    public static void assertNull(Object o) {
        if (o != null) throw new IllegalStateException("expected null: " + o);
    }
}
