// Stand-in for the share SDK's Wi-Fi/hotspot discovery, with the car's head unit as the device: in CLIENT mode a scan every few
// seconds finds one head unit named after the SSID given (SsidHelper); connect(id) joins that head unit's hotspot, SERVER mode makes
// the phone the host: with tone on the head unit hears the phone's SSID, joins and waits to be accepted (a pending remote user).
// Switches run on the discovery thread, which also tells the listeners.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.UserInfo;
import com.lenovo.discovery.Device;
import com.lenovo.discovery.IApClientToneListener;
import com.lenovo.discovery.INetworkStatusListener;
import com.lenovo.tonesdk.ToneReceiver;
import com.lenovo.tonesdk.ToneSender;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DiscoveryManager {
    private static final String TAG = "DiscoveryManager";
    /** Address of whichever side hosts the hotspot (Android's hotspot gateway). */
    private static final String AP_HOST_IP = "192.168.43.1";
    private static final long SCAN_DELAY_MS = 500, SCAN_INTERVAL_MS = 3000;

    private final NetworkListener networkListener;
    private final ToneSender toneSender;
    private final ToneReceiver toneReceiver;
    private final List<IApClientToneListener> toneListeners = new CopyOnWriteArrayList<IApClientToneListener>();
    private final AtomicInteger switches = new AtomicInteger();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "share-discovery");
        t.setDaemon(true);
        return t;
    });
    private volatile INetworkStatusListener statusListener;
    private volatile Device localDevice;
    private volatile Device serverDevice;
    private volatile NetworkStatus status = NetworkStatus.IDLE;
    private volatile boolean toneOn, toneSenderOn = true, toneReceiverOn = true, paused;
    private WorkMode.Mode mode = WorkMode.Mode.DEFAULT;
    private ScheduledFuture<?> scanning;

    /** switching (turning mobile data off while on a hotspot) has nothing to act on here. */
    public DiscoveryManager(Context context, NetworkListener listener, ToneSender sender, ToneReceiver receiver,
            String ssid, int icon, boolean switching) {
        networkListener = listener;
        toneSender = sender;
        toneReceiver = receiver;
        setLocalUser(ssid, icon);
    }

    public void setLocalUser(String ssid, int icon) {
        localDevice = new Device(Device.Type.WIFI, ssid, ssid, ssid, AP_HOST_IP);
    }

    public Device getLocalDevice() {
        return localDevice;
    }

    public Device getServerDevice() {
        return serverDevice;
    }

    public NetworkStatus getNetworkStatus() {
        return status;
    }

    public boolean isHostEnabled() {
        return status == NetworkStatus.SERVER;
    }

    public boolean isSwitching() {
        return switches.get() > 0;
    }

    public void setNetworkStatusListener(INetworkStatusListener l) {
        statusListener = l;
    }

    public void setToneEnabled(boolean on) {
        toneOn = on;
    }

    public void setToneSenderEnabled(boolean on) {
        toneSenderOn = on;
        if (!on) toneSender.stop();
    }

    public void setToneReceiverEnabled(boolean on) {
        toneReceiverOn = on;
    }

    public void addClientToneListener(IApClientToneListener l) {
        toneListeners.add(l);
    }

    public void removeClientToneListener(IApClientToneListener l) {
        toneListeners.remove(l);
    }

    /** Paused, scans find nothing until resumed. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setMode(final WorkMode.Mode m) {
        run(() -> switchTo(m));
    }

    public void connect(final String id) {
        run(() -> join(id));
    }

    public void disconnect() {
        run(this::leave);
    }

    private void run(final Runnable r) {
        switches.incrementAndGet();
        worker.execute(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                Logger.e(TAG, android.util.Log.getStackTraceString(e));
            } finally {
                switches.decrementAndGet();
            }
        });
    }

    private void switchTo(WorkMode.Mode m) {
        if (m == mode) return;
        if (scanning != null) scanning.cancel(false);
        if (mode == WorkMode.Mode.CLIENT) {
            leave();
        } else if (mode == WorkMode.Mode.SERVER) {
            toneSender.stop();
            for (UserInfo u : UserManager.listOnlineUsers()) UserManager.userOffline(u);
            status = NetworkStatus.IDLE;
            networkListener.onNetworkStatusChanged(NetworkStatus.SERVER, false);
            if (statusListener != null) statusListener.onServerStatusChanged(false);
        }
        mode = m;
        if (m == WorkMode.Mode.CLIENT) {
            scanning = worker.scheduleWithFixedDelay(this::scan, SCAN_DELAY_MS, SCAN_INTERVAL_MS, TimeUnit.MILLISECONDS);
        } else if (m == WorkMode.Mode.SERVER) {
            status = NetworkStatus.SERVER;
            networkListener.onNetworkStatusChanged(NetworkStatus.SERVER, true);
            if (statusListener != null) statusListener.onServerStatusChanged(true);
            if (toneOn && toneSenderOn) {
                toneSender.send(localDevice.getId());
                worker.schedule(this::unitJoins, SCAN_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** The head unit heard the played SSID and joined this phone's hotspot; it stays pending until the phone accepts it. */
    private void unitJoins() {
        String ssid = SsidHelper.getSsid();
        if (mode != WorkMode.Mode.SERVER || paused || ssid == null || UserManager.getUser(ssid) != null) return;
        UserInfo unit = new UserInfo();
        unit.id = unit.name = unit.ssid = ssid;
        unit.osType = "android";
        unit.pending = true;
        unit.timeStamp = System.currentTimeMillis();
        UserManager.userOnline(unit);
    }

    /** Finds the head unit while not joined to a hotspot; with tone on, its played SSID is heard and joined at once. */
    private void scan() {
        String ssid = SsidHelper.getSsid();
        if (paused || serverDevice != null || ssid == null) return;
        if (statusListener != null)
            statusListener.onScanResult(Collections.singletonList(new Device(Device.Type.WIFI, ssid, ssid, ssid, AP_HOST_IP)));
        String heard = toneOn && toneReceiverOn ? toneReceiver.receive() : null;
        if (heard != null && serverDevice == null) {
            for (IApClientToneListener l : toneListeners) l.onConnecting(heard);
            join(heard);
        }
    }

    /** Joins the hotspot with that SSID; only the head unit's is in range. */
    private void join(String id) {
        if (serverDevice != null) {
            if (serverDevice.getId().equals(id)) return;
            leave();
        }
        if (!id.equals(SsidHelper.getSsid())) {
            if (statusListener != null) statusListener.onClientStatusChanged(false);
            return;
        }
        serverDevice = new Device(Device.Type.WIFI, id, id, id, AP_HOST_IP);
        status = NetworkStatus.CLIENT;
        networkListener.onNetworkStatusChanged(NetworkStatus.CLIENT, true);
        if (statusListener != null) statusListener.onClientStatusChanged(true);
    }

    private void leave() {
        if (serverDevice == null) return;
        status = NetworkStatus.IDLE;
        networkListener.onNetworkStatusChanged(NetworkStatus.CLIENT, false);
        serverDevice = null;
        if (statusListener != null) statusListener.onClientStatusChanged(false);
    }
}
