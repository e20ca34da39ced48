// Stand-in for the reaper analytics event: an in-memory record of one tracked event (category, action, label, value, up to 5 params).
package com.lenovo.lps.reaper.sdk.api;

import java.util.TimeZone;
import java.util.UUID;

public class ReaperEvent {
    private final String category, action, label;
    private final double value;
    private final long launchTime = System.currentTimeMillis();
    private final String sessionId = UUID.randomUUID().toString();

    public ReaperEvent(String category, String action, String label, double value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    public String getDomain() { return ""; }
    public String getEventClass() { return ""; }
    public String getCategory() { return category; }
    public String getAction() { return action; }
    public String getLabel() { return label; }
    public double getValue() { return value; }
    /** Params 1..5: these events carry none. */
    public String getParamName(int index) { return null; }
    public String getParamValue(int index) { return null; }
    public int getClickCount() { return 1; }
    public int getCount() { return 1; }
    public int getEventCount() { return 1; }
    public int getEncryptFlag() { return 0; }
    public int getUpdateFlag() { return 0; }
    public long getLaunchTime() { return launchTime; }
    public long getQuitTime() { return launchTime; }
    public long getSessionLength() { return 0; }
    public String getSessionId() { return sessionId; }
    public int getTimezoneOffset() { return TimeZone.getDefault().getOffset(launchTime) / 60000; }
    /** 0: real-time. */
    public int getReportPolicy() { return 0; }
}
