// Stand-in for the reaper analytics tracker: reporting is never permitted (the stand-in sends nothing anywhere); domain-detect events are kept in memory.
package com.lenovo.lps.reaper.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private final List<String> detectedDomains = new CopyOnWriteArrayList<String>();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public boolean isPermitReportData() {
        return false;
    }

    public void trackDomainDetectEvent(String host) {
        detectedDomains.add(host);
    }
}
