// Stand-in for the reaper id store: the device id and token kept in memory.
package com.lenovo.lps.reaper.sdk.config;

final class IdStore {
    private volatile String id, token;

    String getStoredId() {
        return id;
    }

    String getStoredToken() {
        return token;
    }

    void storeToken(String id, String token) {
        this.id = id;
        this.token = token;
    }
}
