// Stand-in for the share SDK's per-product statistics collector: keeps the dispatched events in memory, tagged with the app key and package version (nothing is uploaded).
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProductCollector extends Collector {
    private final String tag;
    private final List<String> collected = new ArrayList<String>();

    public ProductCollector(Context context, String appKey, String packageName, int sdkVersion, String packageVersion) {
        tag = appKey + "/" + packageVersion + "/" + sdkVersion;
    }

    @Override
    public synchronized void collect(String event, String label, long time) {
        collected.add(time + " " + tag + " " + event + (label != null ? ":" + label : ""));
    }
}
