// Stand-in for the share SDK's service hub: the background thread on which connections and transfers run and report to their listeners.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public final class ServiceHub {
    private static final ServiceHub INSTANCE = new ServiceHub();
    private ExecutorService worker;

    private ServiceHub() {
    }

    public static ServiceHub getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context) {
        if (worker != null) return;
        worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "share-sdk");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Lets queued work finish, then ends the thread. */
    public synchronized void stop() {
        if (worker != null) worker.shutdown();
        worker = null;
    }

    public synchronized Future<?> post(Runnable task) {
        if (worker == null) throw new IllegalStateException("ServiceHub not started");
        return worker.submit(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.e("ServiceHub", android.util.Log.getStackTraceString(e));
            }
        });
    }
}
