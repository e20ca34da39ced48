// Stand-in for the tone SDK's sender: "plays" an SSID so a nearby receiver can join that hotspot; no audio, it only keeps what it is playing.
package com.lenovo.tonesdk;

import android.content.Context;

public class ToneSender {
    private volatile String playing;

    public ToneSender(Context context) {
    }

    public void send(String ssid) {
        playing = ssid;
    }

    public void stop() {
        playing = null;
    }
}
