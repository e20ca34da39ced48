/*
 * Singleton facade that adds device discovery on top of ShareManager. createInstance initialises
 * ShareManager, then builds a discovery manager for Wi-Fi hotspot and tone pairing, plus a LAN
 * scanner. Most other methods either forward to ShareManager and UserManager or switch the
 * discovery mode. Network-status callbacks drive the share server: a SERVER status starts or stops
 * it, and a CLIENT status connects to or disconnects from the server device's address. Wi-Fi and
 * LAN scan results are kept apart by two inner listeners and merged into one list whenever either
 * changes; startScan and startReceive pick the send and receive paths, and their stop methods undo
 * them.
 */
package com.lenovo.sharesdk;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.lenovo.anyshare.sdk.internal.ApSupport;
import com.lenovo.anyshare.sdk.internal.DiscoveryManager;
import com.lenovo.anyshare.sdk.internal.LanScanner;
import com.lenovo.anyshare.sdk.internal.NetworkListener;
import com.lenovo.anyshare.sdk.internal.NetworkStatus;
import com.lenovo.anyshare.sdk.internal.Preconditions;
import com.lenovo.anyshare.sdk.internal.Logger;
import com.lenovo.anyshare.sdk.internal.SsidHelper;
import com.lenovo.anyshare.sdk.internal.Stats;
import com.lenovo.anyshare.sdk.internal.UserManager;
import com.lenovo.anyshare.sdk.internal.ServerEndpoint;
import com.lenovo.anyshare.sdk.internal.WorkMode;
import com.lenovo.channel.IRemoteFileStore;
import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.IUserListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.UserInfo;
import com.lenovo.content.base.ContentType;
import com.lenovo.discovery.Device;
import com.lenovo.discovery.IApClientToneListener;
import com.lenovo.discovery.INetworkStatusListener;
import com.lenovo.discovery.LanDiscoveryListener;
import com.lenovo.tonesdk.ToneReceiver;
import com.lenovo.tonesdk.ToneSender;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareWrapper {

    private static final String TAG = "SDK.ShareWrapper";

    /**
     * Set by createInstance and cleared by destroyInstance; getInstance returns null outside that
     * span.
     */
    private static ShareWrapper instance;

    private final Context context;
    private final DiscoveryManager discoveryManager;
    private final WifiDiscovery wifiDiscovery;
    private final LanDiscovery lanDiscovery;
    private final LanScanner lanScanner;
    /**
     * Pairs startClient with stopClient: each asserts the opposite state before flipping it.
     */
    private final AtomicBoolean clientStarted = new AtomicBoolean(false);
    /**
     * Records which path startReceive took so stopReceive undoes that same path.
     */
    private volatile boolean receiveOnHost = false;

    /**
     * Relays Wi-Fi discovery callbacks to every registered network-status listener; a listener
     * that throws is skipped so the rest are still called.
     */
    class WifiDiscovery implements INetworkStatusListener{

        private List<Device> devices = new ArrayList<Device>();

        @Override
        public void onServerStatusChanged(boolean success) {
            for(INetworkStatusListener l : networkStatusListeners){
                try {
                    l.onServerStatusChanged(success);
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Replaces rather than appends the stored Wi-Fi devices, then pushes the merged list that
         * includes the LAN devices.
         */
        @Override
        public void onScanResult(List<Device> devs) {
            devices.clear();
            devices.addAll(devs);
            ShareWrapper.this.notifyScanResults();
        }

        @Override
        public void onScanFailed() {
            for(INetworkStatusListener l : networkStatusListeners){
                try {
                    l.onScanFailed();
                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void onClientStatusChanged(boolean success) {
            for(INetworkStatusListener l : networkStatusListeners){
                try {
                    l.onClientStatusChanged(success);
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Returns the live list; notifyScanResults copies it into a new list before handing it
         * out.
         */
        List<Device> getDevices(){
            return devices;
        }

    }

    /**
     * Holds the latest LAN scan result; the debug callback is ignored.
     */
    class LanDiscovery implements LanDiscoveryListener{

        private List<Device> devices = new ArrayList<Device>();

        @Override
        public void onScanResult(List<Device> devs) {
            devices.clear();
            devices.addAll(devs);
            ShareWrapper.this.notifyScanResults();
        }

        @Override
        public void onDebug(boolean available) {
        }

        List<Device> getDevices(){
            return devices;
        }

    }

    /**
     * A Vector, so add and remove go through its synchronized methods.
     */
    private Vector<INetworkStatusListener> networkStatusListeners;
    /**
     * When a remote user comes online, tone pairing has done its job, so both tone directions are
     * switched off and the device model is logged under the current network role.
     */
    IUserListener userListener = new IUserListener() {

        @Override
        public void onLocalUserChanged(UserEventType userEventType, UserInfo userInfo) {

        }

        @Override
        public void onRemoteUserChanged(UserEventType userEventType, UserInfo userInfo) {
            if (userEventType == UserEventType.ONLINE) {
                discoveryManager.setToneReceiverEnabled(false);
                discoveryManager.setToneSenderEnabled(false);

                NetworkStatus networkStatus = discoveryManager.getNetworkStatus();
                if (networkStatus == NetworkStatus.SERVER) {
                    Stats.getInstance().onDeviceEvent(context, "EnabledApServerModel", Build.MODEL);
                } else if (networkStatus == NetworkStatus.CLIENT) {
                    Stats.getInstance().onDeviceEvent(context, "EnabledApClientModel", Build.MODEL);
                }
            }
        }
    };

    /**
     * ShareManager must already be initialised, since the user listener is registered on it first.
     * The discovery manager gets the name trimmed to the SSID byte budget and starts idle; the LAN
     * scanner reports into its own listener.
     */
    private ShareWrapper(Context context, String userName, int userIcon, boolean switching){
        this.context = context;

        ShareManager.addUserListener(userListener);

        networkStatusListeners = new Vector<INetworkStatusListener>();
        NetworkListener listener = new NetworkListener(){

            // Endpoint of the server this device joined as a client; it is non-null only between a
            // CLIENT start and the matching stop.
            private ServerEndpoint server = null;

            @Override
            public void onNetworkStatusChanged(NetworkStatus status, boolean isStart) {
                switch (status){
                    case SERVER:
                        if(isStart)
                            ShareManager.startServer();
                        else
                            ShareManager.stopServer();
                        break;
                    case CLIENT:
                        // A second CLIENT start without a stop trips the null precondition.
                        // Otherwise the endpoint takes the server device's IP with port 55283, and
                        // connecting also starts the local server.
                        if(isStart) {
                            Preconditions.assertNull(this.server);
                            this.server = new ServerEndpoint(discoveryManager.getServerDevice().getIp(), 55283);
                            ShareManager.connectToServer(this.server);

                        } else if(this.server != null) {
                            ShareManager.disconnectFromServer(this.server);
                            this.server = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        String ssid = truncateUserName(userName);
        this.wifiDiscovery = new WifiDiscovery();
        this.lanDiscovery = new LanDiscovery();
        this.discoveryManager = new DiscoveryManager(context, listener, new ToneSender(context), new ToneReceiver(),ssid, userIcon, switching);
        this.discoveryManager.setMode(WorkMode.Mode.IDLE);
        this.discoveryManager.setNetworkStatusListener(wifiDiscovery);

        lanScanner = new LanScanner(context);
        lanScanner.setListener(this.lanDiscovery);

        Logger.debug(TAG, "ShareWrapper Created");
    }

    /**
     * Runs statistics setup and the due-report check without creating an instance.
     */
    public static void dataCollection(Context context){
        Logger.debug(TAG, "dispatch data collection!");
        ShareManager.initSdk(context);
        ShareManager.collectData();

    }

    public static void setSSID(String ssid){
        SsidHelper.setSsid(ssid);
    }

    /**
     * ShareManager.init runs first because the constructor registers a user listener with it.
     */
    static public synchronized void createInstance(Context context, String userName, int icon, boolean autoDisableMobileData) {
        ShareManager.init(context, userName, icon);
        instance = new ShareWrapper(context, userName, icon, autoDisableMobileData);
    }

    /**
     * Requires a live instance; teardown runs under the class lock, so getInstance waits until the
     * instance has been cleared.
     */
    static public synchronized void destroyInstance() {
        Preconditions.assertNotNull(instance);
        instance.teardown();
        instance = null;
    }

    static public synchronized ShareWrapper getInstance() {
        return instance;
    }

    /**
     * ShareManager is destroyed before the discovery manager returns to the default mode. The
     * method then polls every 50 ms until the mode switch ends; an interrupt only cuts one sleep
     * short.
     */
    private void teardown(){
        ShareManager.removeUserListener(userListener);

        ShareManager.destroy();
        discoveryManager.setMode(WorkMode.Mode.DEFAULT);
        while (discoveryManager.isSwitching()) {
            Logger.debug(TAG, "destroy: is in switching mode.");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        Logger.debug(TAG, "destroyed");
    }

    /**
     * Discovery gets the truncated name for the SSID, while ShareManager keeps the full name.
     */
    public void setLocalUser(String userName, int userIcon) {
        String ssid = truncateUserName(userName);
        this.discoveryManager.setLocalUser(ssid, userIcon);
        ShareManager.setLocalUser(userName, userIcon);
    }

    public void setLocalUser(String userName, int userIcon, String userIconUrl) {
        String ssid = truncateUserName(userName);
        this.discoveryManager.setLocalUser(ssid, userIcon);
        ShareManager.setLocalUser(userName, userIcon, userIconUrl);
    }

    /**
     * Same lookup as ShareManager.loadUserIcon, done here directly through UserManager.
     */
    public void loadUserIcon(String userId) {
        UserInfo user = UserManager.getUser(userId);
        if(user == null) {
            Preconditions.assertNotNull(user);
        }
        else {
            UserManager.loadUserIcon(user);
        }
    }

    public UserInfo getLocalUser() {
        return UserManager.getLocalUser();
    }

    public UserInfo getUser(String userId) {
        return UserManager.getUser(userId);
    }

    public List<UserInfo> listOnlineUsers() {
        return UserManager.listOnlineUsers();
    }

    public void addUserListener(IUserListener listener) {
        UserManager.addUserListener(listener);
    }

    public void removeUserListener(IUserListener listener) {
        UserManager.removeUserListener(listener);
    }

    public void setRemoteFileStore(IRemoteFileStore remoteFileStore) {
        ShareManager.setRemoteFileStore(remoteFileStore);
    }

    public List<ShareRecord.ItemShareRecord> createShareRecords(List<Pair<ContentType, String>> contentIdList) {
        return ShareManager.createShareRecords(context, contentIdList);
    }

    public ShareRecord.CollectionShareRecord createCollectionShareRecord(ContentType contentType, String contentId) {
        return ShareManager.createCollectionShareRecord(context, contentType, contentId);
    }

    public void sendItems(List<ShareRecord.ItemShareRecord> shareRecords, String userId) {
        ShareManager.sendItems(shareRecords, userId);
    }

    public void sendCollection(ShareRecord.CollectionShareRecord collectionShareRecord, String userId) {
        ShareManager.sendCollection(collectionShareRecord, userId);
    }

    public void acceptUser(String userId, boolean readyToRecieve) {
        ShareManager.acceptUser(userId, readyToRecieve);
    }

    public void addSendListener(IShareSendListener listener) {
        ShareManager.addSendListener(listener);
    }

    public void removeSendListener(IShareSendListener listener) {
        ShareManager.removeSendListener(listener);
    }

    public void addReceiveListener(IShareReceiveListener listener) {
        ShareManager.addRecieveListener(listener);
    }

    public void removeReceiveListener(IShareReceiveListener listener) {
        ShareManager.removeRecieveListener(listener);
    }

    public void cancelShareRecord(String userId, String shareRecordId) {
        ShareManager.cancelShareRecord(userId, shareRecordId);
    }

    /////////start == network

    public void startClient(boolean autoConnect){
        // Calling this twice without stopClient fails this precondition; autoConnect only turns
        // tone pairing on or off before client mode starts.
        Preconditions.assertFalse(clientStarted.get());
        this.clientStarted.set(true);
        this.discoveryManager.setToneEnabled(autoConnect);
        this.discoveryManager.setMode(WorkMode.Mode.CLIENT);
    }

    public void stopClient(){
        Preconditions.assertTrue(this.clientStarted.get());
        this.clientStarted.set(false);
        this.discoveryManager.setMode(WorkMode.Mode.IDLE);
    }

    public void connect(String ssid){
        this.discoveryManager.connect(ssid);
    }

    public void disconnect(){
        this.discoveryManager.disconnect();
    }

    /**
     * Connected means at least one remote user is online, whichever path was used.
     */
    public boolean isConnected(){
        return UserManager.listOnlineUsers().size() > 0;
    }

    /**
     * Reads the discovery manager's current server device.
     */
    public String getServerSsid(){
        return this.discoveryManager.getServerDevice().getId();
    }

    public String getServerUserName(){
        return this.discoveryManager.getServerDevice().getNickname();
    }

    /**
     * Treats the first online user as the server; with nobody online the precondition fails.
     */
    public String getServerUserId(){
        List<UserInfo> list = UserManager.listOnlineUsers();
        Preconditions.assertTrue(list.size() > 0);
        return list.get(0).id;
    }

    public void addNetworkStatusListener(INetworkStatusListener l) {
        this.networkStatusListeners.addElement(l);
    }

    public void removeNetworkStatusListener(INetworkStatusListener l) {
        this.networkStatusListeners.removeElement(l);
    }

    public void addClientToneListener(IApClientToneListener listener) {
        this.discoveryManager.addClientToneListener(listener);
    }

    public void removeClientToneListener(IApClientToneListener listener) {
        this.discoveryManager.removeClientToneListener(listener);
    }

    public boolean isSupportAP() {
        return ApSupport.isSupported();
    }

    public void startHost(boolean needTone) {
        this.discoveryManager.setToneEnabled(needTone);
        this.discoveryManager.setMode(WorkMode.Mode.SERVER);
    }

    public void stopHost() {
        this.discoveryManager.setMode(WorkMode.Mode.IDLE);
    }

    public boolean isHostEnabled() {
        return this.discoveryManager.isHostEnabled();
    }

    public String getSelfSsid() {
        return this.discoveryManager.getLocalDevice().getId();
    }

    public void enableToneSender(boolean enable) {
        this.discoveryManager.setToneSenderEnabled(enable);
    }

    public void enableToneReceiver(boolean enable) {
        this.discoveryManager.setToneReceiverEnabled(enable);
    }

    public void pause(){
        this.discoveryManager.pause();
    }

    public void resume(){
        this.discoveryManager.resume();
    }

    /////////end == network

    /////////start == lan
    public void startLan(){
        // The filter accepts every device, and the share server is started so LAN peers can
        // connect here.
        this.lanScanner.start(new LanScanner.Filter() {
            @Override
            public boolean accept(Device device) {
                return true;
            }
        });
        ShareManager.startServer();
    }

    public void stopLan(){
        this.lanScanner.stop();
        ShareManager.stopServer();
    }

    public void setDiscoveryParams(boolean cloudUploadEnable){
        lanScanner.setCloudEnabled(cloudUploadEnable);
    }
    /////////end == lan

    public void startScan(boolean needTone){
        // Sending searches both sides at once: Wi-Fi client discovery with optional tone, plus a
        // LAN scan with the local server running. stopScan undoes both, and startClient's
        // precondition fails if a scan is already running.
        UserManager.setShareMode("SEND");
        startClient(needTone);

        startLan();
    }

    public void stopScan(){
        stopClient();

        stopLan();
    }

    /** 启动接收 */
    public void startReceive(final boolean wlanEnable, boolean needTone){
        UserManager.setShareMode("RECEIVE");
        //如果非wlan模式，并且设备支持ap模式，则启动ap
        receiveOnHost = !wlanEnable && isSupportAP();
        // For example, wlanEnable false on a device with AP support hosts a hotspot, while
        // wlanEnable true, or no AP support, falls back to the LAN scan with the server running.
        if(receiveOnHost){
            startHost(needTone);
        }
        else{
            startLan();
        }
    }

    /**
     * Must follow startReceive; the flag stored there decides whether the hotspot or the LAN side
     * is stopped.
     */
    public void stopReceive(){
        if(receiveOnHost)
            stopHost();
        else
            stopLan();
    }


    /**
     * Wi-Fi devices are joined through the discovery manager, using their id as the network name.
     * LAN devices are reached directly at their IP on port 55283, which also starts the local
     * server. Other types are ignored.
     */
    public void connectTo(Device d){
        switch (d.getType()){
            case WIFI:
                discoveryManager.connect(d.getId());
                break;
            case LAN:
                ServerEndpoint serverEndpoint = new ServerEndpoint(d.getIp(), 55283);
                ShareManager.connectToServer(serverEndpoint);
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors connectTo; for LAN the endpoint is rebuilt from the device IP so the matching
     * connection can be dropped.
     */
    public void disconnect(Device d){
        switch (d.getType()){
            case WIFI:
                this.discoveryManager.disconnect();
                break;
            case LAN:
                ServerEndpoint serverEndpoint = new ServerEndpoint(d.getIp(), 55283);
                ShareManager.disconnectFromServer(serverEndpoint);
                break;
            default:
                break;
        }
    }

    /** 记录外部activity的暂停与恢复事件 */
    public void onPause() {
        ShareManager.logEvent ("Pause");
    }

    public void onResume() {
        ShareManager.logEvent ("Resume");
    }

    /**
     * Builds a fresh list, LAN devices first and then Wi-Fi, so each listener gets the combined
     * snapshot whichever side changed; exceptions from listeners are swallowed.
     */
    private void notifyScanResults(){
        List<Device> scanResults = new ArrayList<Device>(this.lanDiscovery.getDevices());
        scanResults.addAll(this.wifiDiscovery.getDevices());
        for(INetworkStatusListener l : this.networkStatusListeners){
            try{
                l.onScanResult(scanResults);
            }
            catch (Exception ex){
            }
        }
    }

    /**
     * Keeps whole code points while the UTF-8 total stays within 18 bytes; a name already within
     * 18 bytes is returned unchanged. For example, ten three-byte CJK characters (30 bytes) are
     * cut to six (18 bytes), because a seventh would make 21.
     */
    private static String truncateUserName(String userName){
        int nameLen = 0;
        try {
            nameLen = userName.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
        }
        if (nameLen > 18) {

            nameLen = 0;
            String ssid = new String();
            // Stepping by charCount keeps surrogate pairs together, so a four-byte character is
            // never split.
            for (int i = 0; i < userName.length(); i += Character.charCount(userName.codePointAt(i))) {
                String ch = new String(Character.toChars(userName.codePointAt(i)));
                try {
                    nameLen += ch.getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e1) {
                }
                if (nameLen > 18) {
                    break;
                }
                ssid += ch;
            }
            userName = ssid;
        }
        return userName;
    }
}
