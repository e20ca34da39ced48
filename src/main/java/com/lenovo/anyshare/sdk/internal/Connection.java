/*
 * Declares a link to a remote host and port, identified by a label, that is opened, sends and
 * flushes Packet objects, and is closed. It reports the opening and each incoming packet to
 * registered listeners.
 */
package com.lenovo.anyshare.sdk.internal;

import java.io.IOException;

/**
 * 连接对象，可与远端建立通讯链接
 * 
 */
public interface Connection {
    /**
     * 连接事件接口
     * 
     */
    public interface ConnectionListener {
        void onOpened(Connection conn);

        void onPacket(Connection conn, Packet packet);
    }

    String getLabel();

    String getHost();

    int getPort();

    void addListener(ConnectionListener listener);

    void removeListener(ConnectionListener listener);

    void open() throws IOException;

    void send(Packet packet);

    void flush();

    void close();

    boolean isAlive();

    boolean waitFor(long millis);
}
