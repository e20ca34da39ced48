// Stand-in for the share SDK's endpoint: host address and port of a share server (null host = this phone).
package com.lenovo.anyshare.sdk.internal;

public class ServerEndpoint {
    private final String ip;
    private final int port;

    public ServerEndpoint(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
