// Stand-in for the reaper event config: which report policy a batch of events belongs to.
package com.lenovo.lps.reaper.sdk.util;

public class EventConfig {
    private final int policy;

    public EventConfig(int policy) {
        this.policy = policy;
    }

    public int getPolicy() {
        return policy;
    }
}
