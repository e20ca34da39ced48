// Stand-in for the share SDK's bootstrap: turns the SDK's debug log on when the app is debuggable.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class SdkBootstrap {
    private SdkBootstrap() {
    }

    public static void init(Context context) {
        Logger.setDebug((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
