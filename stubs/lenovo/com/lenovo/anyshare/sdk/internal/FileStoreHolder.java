// Stand-in for the share SDK's holder of the app's IRemoteFileStore (where received items would be stored).
package com.lenovo.anyshare.sdk.internal;

import com.lenovo.channel.IRemoteFileStore;

public final class FileStoreHolder {
    private static volatile IRemoteFileStore store;

    private FileStoreHolder() {
    }

    public static void setRemoteFileStore(IRemoteFileStore s) {
        store = s;
    }

    public static IRemoteFileStore getRemoteFileStore() {
        return store;
    }
}
