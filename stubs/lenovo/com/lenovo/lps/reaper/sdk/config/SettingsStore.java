// Stand-in for the reaper settings store: the analytics settings kept in memory; the saved setting is the app secret.
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;

final class SettingsStore {
    private volatile String saved, settingString, token;
    private volatile int settingInt;

    void init(Context context) {
        token = context.getPackageName();
    }

    void saveSetting(String setting) { saved = setting; }
    void clearSetting(String setting) { if (setting != null && setting.equals(saved)) saved = null; }
    boolean isSettingEnabled() { return saved != null; }
    String getSettingSecret() { return saved; }
    String getSettingToken() { return token; }
    String getSettingString() { return settingString; }
    void setSettingString(String s) { settingString = s; }
    int getSettingInt() { return settingInt; }
    void setSettingInt(int i) { settingInt = i; }
    int[] getSettingArray() { return new int[] {settingInt}; }
}
