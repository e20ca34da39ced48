// Stand-in for the reaper SDK options: timeouts, report threshold and compression in memory, updatable from the online config JSON.
package com.lenovo.lps.reaper.sdk.options;

import com.lenovo.lps.reaper.sdk.util.EventConfig;

import org.json.JSONObject;

public final class SdkOptions {
    private static final SdkOptions INSTANCE = new SdkOptions();
    private volatile boolean forceUpdateConfig, updated;
    private volatile int httpTimeout = 30000, socketTimeout = 30000, reportThreshold = 10, compressThreshold = 5;

    public static SdkOptions getInstance() {
        return INSTANCE;
    }

    public void setForceUpdateConfig(boolean force) { forceUpdateConfig = force; }
    /** When the online config must come first, nothing is reported before it did. */
    public boolean isReadyToReport(EventConfig config) { return !forceUpdateConfig || updated; }
    /** Real-time events (policy 0) go one at a time, the rest in batches. */
    public int getReportThreshold(EventConfig config) { return config.getPolicy() == 0 ? 1 : reportThreshold; }
    public int getHttpTimeout() { return httpTimeout; }
    public int getSocketTimeout() { return socketTimeout; }
    public boolean shouldCompress(int eventCount) { return eventCount >= compressThreshold; }

    public void updateFromJson(JSONObject json) {
        httpTimeout = json.optInt("httpTimeout", httpTimeout);
        socketTimeout = json.optInt("socketTimeout", socketTimeout);
        reportThreshold = json.optInt("reportThreshold", reportThreshold);
        compressThreshold = json.optInt("compressThreshold", compressThreshold);
    }

    public void finishUpdate() { updated = true; }
}
