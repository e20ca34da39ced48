// Stand-in for the share SDK's transfer server, with the car's head unit as the receiver: on the SDK thread each record's file is
// copied into the app's files under car-unit/ (a collection into car-unit/<name>/), telling the send listeners onStarted,
// onProgress(record, total, completed) as the copy goes, onResult per record and onSent at the end.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.ShareRecord.Status;
import com.lenovo.channel.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerManager {
    private static final String TAG = "ServerManager";
    private static final int CHUNK = 256 * 1024;
    private final Context context;
    private final ConnectionManager connections;
    private final SessionManager sessions;
    private final List<IShareSendListener> sendListeners = new CopyOnWriteArrayList<IShareSendListener>();
    private final List<IShareReceiveListener> receiveListeners = new CopyOnWriteArrayList<IShareReceiveListener>();
    private volatile boolean serving;

    public ServerManager(Context context, ConnectionManager connections, SessionManager sessions) {
        this.context = context;
        this.connections = connections;
        this.sessions = sessions != null ? sessions : new SessionManager();
    }

    /** The head unit fetches the files from this phone's server, so sending works only while it serves. */
    public void start() {
        serving = true;
    }

    public void stop() {
        serving = false;
    }

    public void addSendListener(IShareSendListener l) {
        sendListeners.add(l);
    }

    public void removeSendListener(IShareSendListener l) {
        sendListeners.remove(l);
    }

    /** Kept for receiving; the head unit only receives, so they are never called. */
    public void addReceiveListener(IShareReceiveListener l) {
        receiveListeners.add(l);
    }

    public void removeReceiveListener(IShareReceiveListener l) {
        receiveListeners.remove(l);
    }

    public void sendItems(final List<ShareRecord.ItemShareRecord> records, final String userId) {
        for (ShareRecord r : records) sessions.add(r);
        ServiceHub.getInstance().post(new Runnable() {
            @Override
            public void run() {
                UserInfo peer = connections.findPeer(userId);
                for (ShareRecord.ItemShareRecord r : records)
                    transfer(r, peer, Collections.singletonList(r.getItem()), carUnitDir());
                sent(new ArrayList<ShareRecord>(records));
            }
        });
    }

    public void sendCollection(final ShareRecord.CollectionShareRecord record, final String userId) {
        sessions.add(record);
        ServiceHub.getInstance().post(new Runnable() {
            @Override
            public void run() {
                UserInfo peer = connections.findPeer(userId);
                transfer(record, peer, record.getCollection().getItems(), new File(carUnitDir(), record.getCollection().getName()));
                sent(Collections.<ShareRecord>singletonList(record));
            }
        });
    }

    public void cancelRecord(String recordId) {
        ShareRecord r = sessions.get(recordId);
        if (r != null && r.getStatus() != Status.COMPLETED) r.setStatus(Status.CANCELED);
    }

    /** Tells the head unit the record is cancelled: it forgets it. */
    public void notifyCancel(String recordId, String userId) {
        sessions.remove(recordId);
    }

    private File carUnitDir() {
        return new File(context.getFilesDir(), "car-unit");
    }

    private void transfer(ShareRecord record, UserInfo peer, List<ContentItem> items, File dir) {
        long total = 0;
        for (ContentItem i : items) total += i.getFilePath() == null ? 0 : new File(i.getFilePath()).length();
        for (IShareSendListener l : sendListeners) try {
            l.onStarted(record, total);
        } catch (RuntimeException e) {
            Logger.e(TAG, "onStarted: " + e);
        }
        TransmitException error = null;
        if (record.getStatus() == Status.CANCELED) error = new TransmitException(TransmitException.Canceled, "canceled");
        else if (peer == null) error = new TransmitException(TransmitException.PeerDisconnected, "no head unit online");
        else if (!serving) error = new TransmitException(TransmitException.NetworkError, "share server not started");
        else {
            record.setStatus(Status.SENDING);
            long done = 0;
            byte[] buf = new byte[CHUNK];
            for (int n = 0; n < items.size() && error == null; n++) {
                ContentItem item = items.get(n);
                File tmp = new File(Initializer.tempDir(context), record.getId() + "-" + n);
                tmp.getParentFile().mkdirs();
                try {
                    try (InputStream in = new FileInputStream(item.getFilePath() == null ? "" : item.getFilePath());
                         OutputStream out = new FileOutputStream(tmp)) {
                        for (int r; error == null && (r = in.read(buf)) > 0; ) {
                            if (record.getStatus() == Status.CANCELED) error = new TransmitException(TransmitException.Canceled, "canceled");
                            else if (!peer.online) error = new TransmitException(TransmitException.PeerDisconnected, "head unit left");
                            else {
                                out.write(buf, 0, r);
                                done += r;
                                progress(record, total, done);
                            }
                        }
                    }
                    if (error == null) {
                        File dst = new File(dir, item.getFileName());
                        dir.mkdirs();
                        dst.delete();
                        if (!tmp.renameTo(dst)) error = new TransmitException(TransmitException.UploadError, "cannot store " + dst);
                    }
                } catch (FileNotFoundException e) {
                    error = new TransmitException(TransmitException.FileNotFound, e);
                } catch (IOException e) {
                    error = new TransmitException(TransmitException.UploadError, e);
                }
                tmp.delete();
            }
            if (error == null && total == 0) progress(record, 0, 0);
        }
        record.setError(error);
        record.setStatus(error == null ? Status.COMPLETED
                : error.getCode() == TransmitException.Canceled ? Status.CANCELED : Status.ERROR);
        for (IShareSendListener l : sendListeners) try {
            l.onResult(record, error == null, error);
        } catch (RuntimeException e) {
            Logger.e(TAG, "onResult: " + e);
        }
    }

    private void progress(ShareRecord record, long total, long completed) {
        for (IShareSendListener l : sendListeners) try {
            l.onProgress(record, total, completed);
        } catch (RuntimeException e) {
            Logger.e(TAG, "onProgress: " + e);
        }
    }

    private void sent(Collection<ShareRecord> records) {
        for (IShareSendListener l : sendListeners) try {
            l.onSent(records);
        } catch (RuntimeException e) {
            Logger.e(TAG, "onSent: " + e);
        }
    }
}
