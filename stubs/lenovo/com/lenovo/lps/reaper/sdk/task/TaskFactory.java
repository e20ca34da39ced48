// Stand-in for the reaper task factory: report tasks over the in-memory store and reporter; the device-id request assigns a locally made id instead of asking a server.
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.report.Reporter;
import com.lenovo.lps.reaper.sdk.storage.EventStore;
import com.lenovo.lps.reaper.sdk.util.EventConfig;

import java.util.UUID;

public class TaskFactory {
    private final EventStore store;
    private final Reporter reporter;

    public TaskFactory(EventStore store, Reporter reporter) {
        this.store = store;
        this.reporter = reporter;
    }

    public Runnable createEventReportTask(int policy) {
        EventReportTask task = new EventReportTask();
        task.setEventConfig(new EventConfig(policy));
        task.setEventStore(store);
        task.setReporter(reporter);
        return task;
    }

    public Runnable createDeviceIdRequestTask() {
        return new Runnable() {
            @Override
            public void run() {
                ReaperConfig.getInstance().saveDeviceId(UUID.randomUUID().toString());
            }
        };
    }
}
