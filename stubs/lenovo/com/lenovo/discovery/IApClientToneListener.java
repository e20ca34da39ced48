// Stand-in for the share SDK's tone listener: told the SSID heard by the tone receiver just before joining that hotspot.
package com.lenovo.discovery;

public interface IApClientToneListener {
    void onConnecting(String ssid);
}
