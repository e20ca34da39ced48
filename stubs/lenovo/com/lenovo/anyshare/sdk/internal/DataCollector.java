// Stand-in for the share SDK's usage-data collector: measures how long the SDK ran and reports it to Stats when stopped.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public class DataCollector {
    private final Context context;
    private long startedAt;

    public DataCollector(Context context) {
        this.context = context;
    }

    public void start() {
        startedAt = System.currentTimeMillis();
    }

    public void stop() {
        if (startedAt == 0) return;
        long seconds = (System.currentTimeMillis() - startedAt) / 1000;
        Stats.getInstance().onEventWithLabel(context, "UseDuration", String.valueOf(seconds));
        startedAt = 0;
    }
}
