// Stand-in for the reaper message manager: saved and downloaded messages kept in memory.
package com.lenovo.lps.reaper.sdk.message;

import java.util.ArrayList;
import java.util.List;

public final class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();
    private final List<UploadMessage> uploaded = new ArrayList<UploadMessage>();
    private final List<DownloadMessage> downloaded = new ArrayList<DownloadMessage>();
    private volatile boolean shouldDownload = true;
    private volatile String lastFailure;

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void saveMessage(String head, String body) {
        UploadMessage m = new UploadMessage();
        m.setHead(head);
        m.setBody(body);
        m.setTimeInMills(System.currentTimeMillis());
        uploaded.add(m);
    }

    public void setShouldDownloadMessage(boolean should) {
        shouldDownload = should;
    }

    public void onDownloadFailed(String message) {
        lastFailure = message;
    }

    public synchronized void onMessagesDownloaded(List<UploadMessage> ups, List<DownloadMessage> downs) {
        uploaded.clear();
        uploaded.addAll(ups);
        downloaded.clear();
        downloaded.addAll(downs);
        lastFailure = null;
    }
}
