// Stand-in for the reaper upload message: a message the app sent (head, body, time), held in memory.
package com.lenovo.lps.reaper.sdk.message;

public class UploadMessage {
    String head, body;
    long timeInMills;

    public void setHead(String head) { this.head = head; }
    public void setBody(String body) { this.body = body; }
    public void setTimeInMills(long t) { timeInMills = t; }
}
