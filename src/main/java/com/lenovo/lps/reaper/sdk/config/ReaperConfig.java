/*
 * Holds one process-wide instance that owns a SettingsStore, DeviceConfig, ServerConfig and
 * IdStore, and forwards each call to the matching component. init creates all four and then
 * initialises settings, device config and server config in that order; IdStore gets no init call
 * here. Every forwarding method dereferences a component field, so any call before init throws
 * NullPointerException. A second init replaces every component with a fresh one, dropping earlier
 * state such as an assigned device id or a switched server.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;

import java.net.URI;

/**
 * @hide
 */
public final class ReaperConfig {

	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static final ReaperConfig INSTANCE= new ReaperConfig();
	private Context context;
	private SettingsStore settings;
	private DeviceConfig deviceConfig;
	private ServerConfig serverConfig;
	private IdStore idStore;

	private ReaperConfig() {
	}

	public static ReaperConfig getInstance() {
		return INSTANCE;
	}

	public final String getConfigUrl() {
		return serverConfig.getConfigUrl();
	}

	public final String getMessageUrl() {
		return serverConfig.getMessageUrl();
	}

	public final String getAllMessageUrl() {
		return serverConfig.getAllMessageUrl();
	}

	public final String getDidSyncUrl() {
		return serverConfig.getDidSyncUrl();
	}

	public final String getAppParamsUrl() {
		return serverConfig.getAppParamsUrl();
	}

	public final String getHost() {
		return serverConfig.getHost();
	}

	public final String getStoredId() {
		return idStore.getStoredId();
	}

	public final String getStoredToken() {
		return idStore.getStoredToken();
	}

	
	/**
	 * @return the customDispatch
	 */
	public final boolean isCustomDispatch() {
		return serverConfig.isCustomDispatch();
	}

	/**
	 * @return the customServer
	 */
	public final String getCustomServer() {
		return serverConfig.getCustomServer();
	}

	public final void init(Context ctx) {
		context = ctx;
		settings = new SettingsStore();
		deviceConfig = new DeviceConfig();
		serverConfig = new ServerConfig();
		idStore = new IdStore();
		// Each component reads what it needs from the context here, so later getters return values
		// captured at this point.
		settings.init(ctx);
		deviceConfig.init(ctx);
		serverConfig.init(ctx);
	}

	public final Context getContext() {
		return context;
	}
	
	public final void saveSetting(String setting) {
		settings.saveSetting(setting);
	}

	public final void setSettingString(String settingString) {
		settings.setSettingString(settingString); 
	}
	
	public final String getSettingString() {
		return settings.getSettingString(); 
	}
	
	public final void clearSetting(String settingString) {
		settings.clearSetting(settingString); 
	}
	/**
	 * Delegates to DeviceConfig.assignDeviceId, where any id already in system settings takes
	 * precedence over the one passed in.
	 */
	public final void saveDeviceId(String initalDeviceId) {
		deviceConfig.assignDeviceId(initalDeviceId);
	}

	public final void updateDeviceId(String storedId, String settingsId) {
		deviceConfig.reconcileDeviceId(storedId, settingsId);
	}

	/**
	 * Persists the server and TTL and rebuilds every endpoint from it.
	 */
	public final void setServer(String server, long ttl) {
		serverConfig.saveServer(server, ttl);
	}
	
	/**
	 * debugMode is not used. URLs are rebuilt with isCustomServer false, so the message URLs stay
	 * on the fixed message host, and nothing is written to preferences.
	 */
	public final void setCustomServer(String customServer, boolean debugMode) {
		serverConfig.initUrls(customServer, false);
	}

	public final int getSettingInt() {
		return settings.getSettingInt();
	}
	
	public final void setSettingInt(int settingInt) {
		settings.setSettingInt(settingInt);
	}	
	/**
	 * True once more seconds have passed since the last saved server than its TTL allows.
	 */
	public final boolean isServerExpired() {
		return serverConfig.isExpired();
	}

	public final String getSettingSecret() {
		return settings.getSettingSecret();
	}
	
	public final String getSettingToken() {
		return settings.getSettingToken();
	}
	
	public final int[] getSettingArray() {
		return settings.getSettingArray();
	}
	
	public final boolean isSettingEnabled() {
		return settings.isSettingEnabled();
	}

	public final void storeToken(String primaryId, String token) {
		idStore.storeToken(primaryId, token);
	}

	//device
	public final String getDeviceModel() {
		return this.deviceConfig.getDeviceModel();
	}

	public final String getDeviceId() {
		return this.deviceConfig.getDeviceId();
	}

	public final String getSubscriberId() {
		return this.deviceConfig.getSubscriberId();
	}

	public final boolean hasFullPermission() {
		return this.deviceConfig.hasFullPermission();
	}

	public final boolean hasStoragePermission() {
		return this.deviceConfig.hasStoragePermission();
	}

	/**
	 * Returns the lower-cased language code captured at init, or "".
	 */
	public final String getLanguage() {
		return this.deviceConfig.getLanguage2();
	}

	public final String getCountry() {
		return this.deviceConfig.getCountry2();
	}

	public final String getManufacturer() {
		return this.deviceConfig.getManufacturer();
	}

	public final String getOsVersion() {
		return this.deviceConfig.getOsVersion();
	}

	public final String getPrimaryId() {
		return this.deviceConfig.getPrimaryId();
	}

	public final String getScreenSize() {
		return this.deviceConfig.getScreenSize();
	}

	public final String getSecondaryId() {
		return this.deviceConfig.getSecondaryId();
	}

	public final String getTertiaryId() {
		return this.deviceConfig.getTertiaryId();
	}
	
	/**
	 * Never null: ServerConfig substitutes the default server's post endpoint when no URL was
	 * built.
	 */
	public final URI getPostUri() {
		return this.serverConfig.getPostUri();
	}

	public final URI getReportUri() {
		return this.serverConfig.getReportUri();
	}
	
	public final String getSdkVersion() {
		return this.serverConfig.getSdkVersion();
	}
}
