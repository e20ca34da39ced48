// Stand-in for the share SDK's application-context holder.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public final class AppHolder {
    private static volatile Context context;

    private AppHolder() {
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
