// Stand-in for the share SDK's discovered device: a peer found by Wi-Fi (its hotspot) or on the LAN; for the car's head unit id, SSID and nickname are its SSID.
package com.lenovo.discovery;

public class Device {
    public enum Type { WIFI, LAN }

    private final Type type;
    private final String id;
    private final String ssid;
    private final String nickname;
    private final String ip;

    public Device(Type type, String id, String ssid, String nickname, String ip) {
        this.type = type;
        this.id = id;
        this.ssid = ssid;
        this.nickname = nickname;
        this.ip = ip;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getSSID() {
        return ssid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIp() {
        return ip;
    }
}
