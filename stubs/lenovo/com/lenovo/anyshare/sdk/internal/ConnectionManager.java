// Stand-in for the share SDK's connection layer: connecting to an endpoint is the handshake with the car's head unit, which then is an online remote user named after the SSID given (SsidHelper); no socket is opened.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.IUserListener.UserEventType;
import com.lenovo.channel.UserInfo;
import com.lenovo.httpserver.HttpServlet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class ConnectionManager {
    private final List<HttpServlet> servlets = new CopyOnWriteArrayList<HttpServlet>();
    private volatile ServerEndpoint localEndpoint;
    private volatile boolean shutdown;

    public ConnectionManager(Context context) {
    }

    public void setLocalEndpoint(ServerEndpoint endpoint) {
        localEndpoint = endpoint;
        UserInfo me = UserManager.getLocalUser();
        if (me != null) me.port = endpoint.getPort();
    }

    public void addServlet(HttpServlet servlet) {
        servlets.add(servlet);
    }

    /** Handshake on the SDK thread; the head unit accepts at once (not pending). */
    public void connect(final ServerEndpoint remote) {
        ServiceHub.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (shutdown) return;
                String ssid = SsidHelper.getSsid();
                UserInfo unit = new UserInfo();
                unit.name = ssid != null ? ssid : remote.getIp();
                unit.id = unit.name;
                unit.ssid = ssid;
                unit.ip = remote.getIp();
                unit.port = remote.getPort();
                unit.osType = "android";
                unit.appVer = UserManager.getLocalUser().appVer;
                unit.timeStamp = System.currentTimeMillis();
                UserManager.userOnline(unit);
            }
        });
    }

    public void disconnect(ServerEndpoint remote) {
        for (UserInfo u : UserManager.listOnlineUsers()) {
            if (u.port == remote.getPort() && (u.ip == null ? remote.getIp() == null : u.ip.equals(remote.getIp())))
                UserManager.userOffline(u);
        }
    }

    public void acceptUser(String userId, boolean readyToReceive) {
        UserInfo u = UserManager.getUser(userId);
        if (u == null) return;
        u.pending = !readyToReceive;
        UserManager.notifyRemote(UserEventType.CHANGED, u);
    }

    /** Waits up to timeout ms for queued connection work, then drops every link. */
    public void shutdown(long timeoutMs) {
        try {
            ServiceHub.getInstance().post(new Runnable() {
                @Override
                public void run() {
                }
            }).get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.warn("ConnectionManager", "shutdown: " + e);
        }
        shutdown = true;
        for (UserInfo u : UserManager.listOnlineUsers()) UserManager.userOffline(u);
    }

    /** The user to send to: the one named, or the first online one when none is named; null when not online. */
    UserInfo findPeer(String userId) {
        if (userId != null) {
            UserInfo u = UserManager.getUser(userId);
            return u != null && u.online ? u : null;
        }
        List<UserInfo> online = UserManager.listOnlineUsers();
        return online.isEmpty() ? null : online.get(0);
    }
}
