/*
 * Derives every reporting endpoint from one base server address and persists the chosen server
 * together with a time-to-live. init reads the app's manifest metadata; a non-empty custom server
 * from metadata is used directly, otherwise the server, TTL and timestamp last saved in the
 * "ServerUrl" preferences are loaded, with a built-in default when none was saved. saveServer
 * replaces the base, rebuilds the URLs and persists them, and isExpired measures the age of that
 * save against the TTL. The URL getters fall back to the built-in hosts when initUrls never ran or
 * failed.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.options.SdkOptions;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Server URLs, plus metadata read from AndroidManifest.xml.
 */
final class ServerConfig {
	/**
	 * TTL in seconds, since isExpired compares it with elapsed seconds.
	 */
	private long ttl = 0;
	private String server;
	/**
	 * Milliseconds of the last saveServer, or 0 when never saved, which makes isExpired true for
	 * any realistic TTL.
	 */
	private long timestamp;
	private String sdkVersion;
	private boolean customDispatch = false;

	private URI postUri;
	private URI reportUri;
	private String configUrl;
	private String messageUrl;
	private String allMessageUrl;
	private String didSyncUrl;
	private String appParamsUrl;
	private String host;
	private String jointUrl;
	private boolean forceUpdateConfig = false;
	private boolean testMode = false;
	private Context context;
	private String customServer;

	public final void init(Context context) {
		// Any failure, such as the package info lookup, is logged and leaves the remaining fields
		// at their defaults; null URLs are later filled in by the getters.
		try {
			this.context = context;
			PackageManager pm = context.getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metadata
			sdkVersion = "2.5.1";

			// Without metadata, customServer stays null and the three flags stay false; a missing
			// boolean key also reads as false.
			if (app.metaData != null) {
				customServer = app.metaData.getString("lenovo:customReaperServer");
				forceUpdateConfig = app.metaData.getBoolean("lenovo:forceUpdateConfig");
				// The flags are pushed into SdkOptions and Logger as soon as they are read.
				SdkOptions.getInstance().setForceUpdateConfig(forceUpdateConfig);
				testMode = app.metaData.getBoolean("lenovo:isTestMode");
				Logger.setTestMode(testMode);
				customDispatch = app.metaData.getBoolean("lenovo:isCustomDispatch");
			}

			// A custom server skips the preferences entirely, so ttl and timestamp stay 0.
			if (customServer != null && customServer.length() > 0) {
				initUrls(customServer, true);
			} else {
				SharedPreferences sharedPreferences = this.context.getSharedPreferences("ServerUrl",
						Context.MODE_PRIVATE);
				this.ttl = sharedPreferences.getLong("TTL", 0);
				this.server = sharedPreferences.getString("Server", "http://fsr.reaper.example");
				this.timestamp = sharedPreferences.getLong("TIMESTAMP", 0);
				initUrls(server, false);
			}
		} catch (Exception e) {
			Logger.error("SDKConfig", e.getMessage(), e);
		}
	}

	/**
	 * The timestamp is the current time, so isExpired starts counting from this call.
	 */
	public final void saveServer(String server, long ttl) {
		this.ttl = ttl;
		this.server = server;
		this.timestamp = System.currentTimeMillis();

		// URLs switch to the new server before the commit, so they are in use even if saving
		// fails.
		initUrls(this.server, false);

		SharedPreferences preferences = context.getSharedPreferences("ServerUrl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// commit writes synchronously and reports success, unlike apply.
		boolean success = editor.putString("Server", server).putLong("TTL", ttl).putLong("TIMESTAMP", this.timestamp)
				.commit();
		if (success && Logger.isEnabled()) {
			Logger.info("SDKConfig", "ServerUrl Has Saved: " + server);
		} else {
			Logger.warn("SDKConfig", "ServerUrl Save Failed.");
		}
	}

	public final void initUrls(String serverUrl, boolean isCustomServer) {
		try {
			// Only one trailing slash is stripped, so each appended path joins the base with a
			// single slash.
			if (serverUrl.endsWith("/")) {
				serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
			}
			// Parsing the base first means a malformed address throws before any endpoint is
			// changed, so the previous URLs remain.
			URL url = new URL(serverUrl);

			postUri = URI.create(new StringBuilder(serverUrl).append("/reaper/server/post2").toString());
			jointUrl = new StringBuilder(serverUrl).append("/reaper/server/joint2").toString();
			reportUri = URI.create(new StringBuilder(serverUrl).append("/reaper/server/report2").toString());
			configUrl = new StringBuilder(serverUrl).append("/reaper/server/config2").toString();
			didSyncUrl = new StringBuilder(serverUrl).append("/reaper/server/didsync").toString();
			appParamsUrl = new StringBuilder(serverUrl).append("/reaper/server/appparams").toString();
			// Message endpoints use the base only for a custom server; otherwise they point at the
			// fixed message host.
			if (isCustomServer) {
				messageUrl = new StringBuilder(serverUrl).append("/reaper/server/message2").toString();
				allMessageUrl = new StringBuilder(serverUrl).append("/reaper/server/allmessage").toString();
			} else {
				messageUrl = new StringBuilder("http://mfsr.reaper.example").append("/reaper/server/message2").toString();
				allMessageUrl = new StringBuilder("http://mfsr.reaper.example").append("/reaper/server/allmessage").toString();
			}

			// host is the part getHost returns, taken from the parsed base.
			this.host = url.getHost();
			int port = url.getPort();
			if (port != -1) {
			}
			if (Logger.isEnabled()) {
				Logger.debug("SDKConfig", "reportWithCompressUrl: " + postUri);
				Logger.debug("SDKConfig", "reportJointUrl: " + jointUrl);
				Logger.debug("SDKConfig", "reportUrl: " + reportUri);
				Logger.debug("SDKConfig", "configUrl: " + configUrl);
				Logger.debug("SDKConfig", "didSyncUrl: " + didSyncUrl);
			}
		} catch (MalformedURLException e) {
			Log.e("SDKConfig", "initReportAndConfigurationUrl. " + e.getMessage());
		}

	}

	/**
	 * Example: ttl 3600 and a save 7200 seconds ago give past 7200 > 3600, so it is expired; at
	 * exactly 3600 it is not yet expired.
	 */
	public final boolean isExpired() {
		final long now = System.currentTimeMillis();
		// time past in second.
		final long past = (now - this.timestamp) / 1000;
		return past > this.ttl;
	}

	/**
	 * @return the reportWithCompressUrl
	 */
	public final URI getPostUri() {
		// The default is built on first use and stored, so later calls return that same URI.
		if (postUri == null) {
			postUri = URI.create(new StringBuilder("http://fsr.reaper.example").append("/reaper/server/post2").toString());
		}
		return postUri;
	}

	/**
	 * @return the reportUrl
	 */
	public final URI getReportUri() {
		if (reportUri == null) {
			reportUri = URI.create(new StringBuilder("http://fsr.reaper.example").append("/reaper/server/report2").toString());
		}

		return reportUri;
	}

	/**
	 * @return the configUrl
	 */
	public final String getConfigUrl() {
		if (configUrl == null) {
			this.configUrl = new StringBuilder("http://fsr.reaper.example").append("/reaper/server/config2").toString();
		}
		return configUrl;
	}

	public final String getMessageUrl() {
		// Unlike the other getters, this builds the default anew on each call and never stores it.
		return messageUrl == null ? new StringBuilder("http://mfsr.reaper.example").append("/reaper/server/message2").toString() : messageUrl;
	}

	public final String getAllMessageUrl() {
		return allMessageUrl == null ? new StringBuilder("http://mfsr.reaper.example").append("/reaper/server/allmessage").toString() : allMessageUrl;
	}

	/**
	 * @return the didSyncUrl
	 */
	public final String getDidSyncUrl() {
		if (didSyncUrl == null) {
			this.didSyncUrl = new StringBuilder("http://fsr.reaper.example").append("/reaper/server/didsync").toString();
		}
		return didSyncUrl;
	}

	/**
	 * @return the appParamsUrl
	 */
	public final String getAppParamsUrl() {
		if (appParamsUrl == null) {
			this.appParamsUrl = new StringBuilder("http://fsr.reaper.example").append("/reaper/server/appparams").toString();
		}
		return appParamsUrl;
	}

	public final String getHost() {
		return this.host;
	}

	/**
	 * @return the SDK version
	 */
	public final String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * @return the customDispatch
	 */
	public final boolean isCustomDispatch() {
		return customDispatch;
	}

	/**
	 * @return the customServer
	 */
	public final String getCustomServer() {
		return customServer;
	}
}
