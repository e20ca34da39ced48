// Stand-in for the share SDK's session manager: the share records of the current session by id, so one can be found to cancel.
package com.lenovo.anyshare.sdk.internal;

import com.lenovo.channel.ShareRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    private final Map<String, ShareRecord> records = new ConcurrentHashMap<String, ShareRecord>();

    void add(ShareRecord record) {
        records.put(record.getId(), record);
    }

    ShareRecord get(String id) {
        return records.get(id);
    }

    void remove(String id) {
        records.remove(id);
    }
}
