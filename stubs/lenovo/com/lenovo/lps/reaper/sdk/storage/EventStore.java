// Stand-in for the reaper event store: events kept in memory, counted and handed out by report policy.
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.util.EventConfig;

import java.util.ArrayList;
import java.util.List;

public class EventStore {
    private final List<ReaperEvent> events = new ArrayList<ReaperEvent>();

    public synchronized void saveEvent(ReaperEvent event) {
        events.add(event);
    }

    public synchronized int getEventCount(EventConfig config) {
        return of(config).size();
    }

    public synchronized ReaperEvent[] getEvents(EventConfig config) {
        List<ReaperEvent> list = of(config);
        return list.toArray(new ReaperEvent[list.size()]);
    }

    /** Drops the first count events of that policy, the ones just reported. */
    public synchronized void onEventsReported(int count, EventConfig config) {
        List<ReaperEvent> done = of(config);
        events.removeAll(done.subList(0, Math.min(count, done.size())));
    }

    private List<ReaperEvent> of(EventConfig config) {
        List<ReaperEvent> list = new ArrayList<ReaperEvent>();
        for (ReaperEvent e : events) if (e.getReportPolicy() == config.getPolicy()) list.add(e);
        return list;
    }
}
