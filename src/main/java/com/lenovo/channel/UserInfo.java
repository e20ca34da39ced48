/*
 * Holds a peer's identity, device and network details as public mutable fields, and derives two
 * capability checks from osType, appId and appVer, plus a device-category test and a broken flag.
 */
package com.lenovo.channel;

/**
 * Represents for a user information, communication channel is depend on this
 * identification.
 * 
 */
public class UserInfo {
    public String id;
    
    public String osType;

    public String appId;

    public int appVer;

    public int icon;

    public String name;

    public String status;

    public String deviceType;

    public String ip;

    public String ssid;
    
    public int port;

    public int osVer;

    public String deviceCategory;

    public String deviceModel;

    public long timeStamp;

    public boolean kicked;

    public String releaseChannel;

    public boolean online;

    public int screenWidth;

    public int screenHeight;

    public static final int USER_ICON_CUSTOM = 9;
    public String iconFlag;
    public String iconData;
    public NetworkInfo originNetwork;
    public boolean pending;
    /**
     * Starts false and changes only through setIsBroken.
     */
    private boolean broken = false;

    /**
     * Because && binds tighter than ||, an android peer passes with one of the two listed app ids
     * at appVer 4020312 or above (or exactly 1), or with appVer above 4020222 whatever its app id;
     * e.g. any android app at 4020300 returns true. Windows needs its one app id at any version;
     * other OS types return false.
     */
    public boolean isSupportCollection() {
        if ("android".equals(osType)) {
            return ("com.lenovo.anyshare".equals(appId) || "com.lenovo.anyshare.gps".equals(appId))
                    && (appVer >= 4020312 || appVer == 1) || appVer > 4020222;
        }
        if ("windows".equals(osType)) {
            return "com.lenovo.anyshare.windows".equals(appId);
        }

        return false;
    }

    /**
     * Here the version rule stays tied to the two app ids: appVer 4020418 or above, or exactly 1.
     */
    public boolean isSupportOfflineACK() {
        return "android".equals(osType)
                && ("com.lenovo.anyshare".equals(appId) || "com.lenovo.anyshare.gps"
                        .equals(appId)) && (appVer >= 4020418 || appVer == 1);
    }

    public boolean isPC() {
        return "pc".equals(deviceCategory);
    }

    public void setIsBroken(boolean isBroken) {
        broken = isBroken;
    }

    public boolean isBroken() {
        return broken;
    }

    @Override
    public String toString() {
        // Includes only name, id, icon and appVer.
        return "[ name = " + name + ", id = " + id 
                + ", icon = " + icon + ", ver = "+appVer+"]";
    }
    
    /**
     * Holds the original SSID and WiDi support flag referenced by originNetwork.
     */
    public static class NetworkInfo {
    	public String originSsid;
    	public boolean supportWIDI;
   
    }    
}
