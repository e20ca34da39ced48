// Stand-in for the tone SDK's receiver: listens for an SSID played nearby; the car's head unit plays the SSID the app was given (SsidHelper), so that is what it hears.
package com.lenovo.tonesdk;

import com.lenovo.anyshare.sdk.internal.SsidHelper;

public class ToneReceiver {
    /** The SSID heard, or null when nothing plays. */
    public String receive() {
        return SsidHelper.getSsid();
    }
}
