// Stand-in for the reaper reporter: "reports" events by keeping them in memory (no server is called) and answers how many it took.
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.api.ReaperEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Reporter {
    private final List<ReaperEvent> reported = new ArrayList<ReaperEvent>();

    public synchronized int report(ReaperEvent[] events) {
        if (events == null) return 0;
        reported.addAll(Arrays.asList(events));
        return events.length;
    }
}
