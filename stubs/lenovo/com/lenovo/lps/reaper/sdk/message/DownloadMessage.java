// Stand-in for the reaper download message: a message from the server (head, body, time, type), held in memory.
package com.lenovo.lps.reaper.sdk.message;

public class DownloadMessage {
    String head, body, type;
    long timeInMills;

    public void setHead(String head) { this.head = head; }
    public void setBody(String body) { this.body = body; }
    public void setType(String type) { this.type = type; }
    public void setTimeInMills(long t) { timeInMills = t; }
}
