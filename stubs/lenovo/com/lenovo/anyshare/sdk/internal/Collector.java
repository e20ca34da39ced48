// Stand-in for the share SDK's statistics collector: takes the usage events Stats dispatches.
package com.lenovo.anyshare.sdk.internal;

public abstract class Collector {
    public abstract void collect(String event, String label, long time);
}
