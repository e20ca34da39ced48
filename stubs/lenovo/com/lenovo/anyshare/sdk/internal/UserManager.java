// Stand-in for the share SDK's user registry: the local user, the remote users (the car's head unit once connected) and the user listeners, told of every change on the caller's thread.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lenovo.channel.IUserListener;
import com.lenovo.channel.IUserListener.UserEventType;
import com.lenovo.channel.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UserManager {
    private static final Map<String, UserInfo> remoteUsers = new ConcurrentHashMap<String, UserInfo>();
    private static final List<IUserListener> listeners = new CopyOnWriteArrayList<IUserListener>();
    private static volatile UserInfo localUser;
    private static volatile String shareMode;

    private UserManager() {
    }

    public static void init(String id, String name, int icon, String appId, int appVer, int osVer, String osType,
            int screenWidth, int screenHeight, String deviceCategory, String deviceModel, String channel) {
        UserInfo u = new UserInfo();
        u.id = id;
        u.name = name;
        u.icon = icon;
        u.appId = appId;
        u.appVer = appVer;
        u.osVer = osVer;
        u.osType = osType;
        u.screenWidth = screenWidth;
        u.screenHeight = screenHeight;
        u.deviceCategory = deviceCategory;
        u.deviceModel = deviceModel;
        u.releaseChannel = channel;
        u.online = true;
        localUser = u;
    }

    /** ANDROID_ID, or a stable id made from the device's maker and model when there is none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL).getBytes()).toString();
    }

    public static void setShareMode(String mode) {
        shareMode = mode;
    }

    public static String getShareMode() {
        return shareMode;
    }

    public static UserInfo getLocalUser() {
        return localUser;
    }

    public static UserInfo getUser(String id) {
        return remoteUsers.get(id);
    }

    public static List<UserInfo> listOnlineUsers() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        for (UserInfo u : remoteUsers.values()) if (u.online) list.add(u);
        return list;
    }

    /** Remote icons come with the user's handshake, so loading one only tells the listeners it changed. */
    public static void loadUserIcon(UserInfo user) {
        notifyRemote(UserEventType.CHANGED, user);
    }

    public static void setLocalUserName(String name) {
        localUser.name = name;
        notifyLocal();
    }

    public static void setLocalUserIcon(int icon, String iconUrl) {
        localUser.icon = icon;
        localUser.iconData = iconUrl;
        notifyLocal();
    }

    public static void addUserListener(IUserListener l) {
        listeners.add(l);
    }

    public static void removeUserListener(IUserListener l) {
        listeners.remove(l);
    }

    static void userOnline(UserInfo user) {
        user.online = true;
        remoteUsers.put(user.id, user);
        notifyRemote(UserEventType.ONLINE, user);
    }

    static void userOffline(UserInfo user) {
        user.online = false;
        remoteUsers.remove(user.id);
        notifyRemote(UserEventType.OFFLINE, user);
    }

    static void notifyRemote(UserEventType type, UserInfo user) {
        for (IUserListener l : listeners) l.onRemoteUserChanged(type, user);
    }

    private static void notifyLocal() {
        for (IUserListener l : listeners) l.onLocalUserChanged(UserEventType.CHANGED, localUser);
    }
}
