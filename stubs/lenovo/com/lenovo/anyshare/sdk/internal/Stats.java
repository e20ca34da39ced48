// Stand-in for the share SDK's usage statistics: events are queued in memory while enabled and handed to the collectors on dispatch.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Stats {
    public static boolean enabled = false;
    private static Stats instance;
    private final List<Object[]> pending = new ArrayList<Object[]>();
    private final List<Collector> collectors = new ArrayList<Collector>();

    public static synchronized Stats getInstance() {
        if (instance == null) instance = new Stats();
        return instance;
    }

    public void init(Context context, List<Collector> list) {
        synchronized (Stats.class) {
            collectors.clear();
            collectors.addAll(list);
        }
    }

    public void onEvent(Context context, String event) {
        onEventWithLabel(context, event, null);
    }

    public void onEventWithLabel(Context context, String event, String label) {
        synchronized (Stats.class) {
            if (enabled) pending.add(new Object[] {event, label, System.currentTimeMillis()});
        }
    }

    public void onDeviceEvent(Context context, String event, String device) {
        onEventWithLabel(context, event, device);
    }

    public static synchronized void dispatch() {
        if (instance == null) return;
        for (Object[] e : instance.pending)
            for (Collector c : instance.collectors) c.collect((String) e[0], (String) e[1], (Long) e[2]);
        instance.pending.clear();
    }

    public static synchronized int getPendingCount() {
        return instance == null ? 0 : instance.pending.size();
    }

    /** Drops the queue and the collectors; the next getInstance starts afresh. */
    public static synchronized void release() {
        instance = null;
    }
}
