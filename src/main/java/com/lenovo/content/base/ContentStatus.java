/*
 * Tracks the load state of content under a private lock and lets threads wait for loading to
 * finish. setStatus wakes waiters only on LOADED or ERROR. waitLoaded blocks only while the state
 * is LOADING.
 */
package com.lenovo.content.base;

import android.util.SparseArray;

public class ContentStatus {
    public enum Status {
        UNLOAD(0), LOADING(1), LOADED(2), ERROR(3);
        public static final String TAG = "LoadStatus";

        private int value;

        Status(int value) {
            this.value = value;
        }

        public static Status fromInt(int i) {
            // An int with no matching status returns null.
            return valueLookup.get(Integer.valueOf(i).intValue());
        }

        public int toInt() {
            return value;
        }

        /**
         * Filled by the static block that follows, which runs after every constant exists, so
         * values() is complete.
         */
        private static SparseArray<Status> valueLookup = new SparseArray<ContentStatus.Status>();
        static {
            Status[] statuss = Status.values();
            for (Status item : statuss) {
                valueLookup.put(item.value, item);
            }
        }
    }

    private Status status;
    private Object lock;

    public ContentStatus(Status status) {
        this.status = status;
        lock = new Object();
    }

    public final boolean isLoaded() {
        synchronized (lock) {
            return status == Status.LOADED;
        }
    }

    public final boolean isLoading() {
        synchronized (lock) {
            return status == Status.LOADING;
        }
    }
    
    public final boolean isNeedLoad(boolean force) {
        synchronized (lock) {
            // With force, anything not currently loading needs a load. Without force, only UNLOAD
            // and ERROR do. So LOADED returns true with force and false without.
            return (force && status != Status.LOADING) ||
                    (!force && (status == Status.UNLOAD || status == Status.ERROR));
        }
    }
    
    public final Status getStatus() {
        synchronized (lock) {
            return status;
        }
    }

    public final void setStatus(Status status) {
        synchronized (lock) {
            this.status = status;
            // Setting UNLOAD or LOADING wakes no one.
            if (status == Status.LOADED || status == Status.ERROR) {
                lock.notifyAll();
            }
        }
    }

    public final void waitLoaded(long timeout) {
        synchronized (lock) {
            if (status == Status.LOADING) {
                try {
                    // A timeout of zero or less waits until loading ends, looping to absorb
                    // spurious wakeups. A positive timeout waits once and may return while still
                    // LOADING, so callers must re-check the state. An interrupt ends the wait
                    // quietly.
                    if (timeout <= 0) {
                        while (status == Status.LOADING) {
                            lock.wait();
                        }
                    } else {
                        lock.wait(timeout);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
