package com.lenovo.channel;

public interface IUserListener {

    /**
     * The same event types are reported for both local and remote users.
     */
    public enum UserEventType {
        ONLINE, OFFLINE, CHANGED
    }

    /**
     * 本机用户发生变化时的回调
     * 
     * @param type
     * @param user
     */
    void onLocalUserChanged(UserEventType type, UserInfo user);

    /**
     * 远端用户在线列表发生变化时的回调
     * 
     * @param type
     * @param user
     */
    void onRemoteUserChanged(UserEventType type, UserInfo user);
}
