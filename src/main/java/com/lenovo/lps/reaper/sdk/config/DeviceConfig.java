/*
 * Gathers device, screen, locale and telephony attributes once in init and keeps them for later
 * reads, and manages an assigned device id persisted through system settings and storage. init
 * must run first: it stores the Context that the id methods use, fills the sanitised attribute
 * strings, reads the three identifiers from IdentifierProvider and records whether the storage and
 * settings write permissions are granted. assignDeviceId and reconcileDeviceId both pass through
 * saveDeviceIdToSettings, which prefers an id already in settings, and then through parseDeviceId,
 * which sets the deviceId field. Before init the getters return null or false.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lps.reaper.sdk.util.CodecUtil;
import com.lenovo.lps.reaper.sdk.util.IdentifierProvider;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.Locale;

public final class DeviceConfig {

	private String secondaryId;
	private String primaryId;
	private String tertiaryId;
	private String country;
	private String language;
	private String osVersion;
	private String deviceModel;
	/**
	 * Set only by parseDeviceId, so it stays null until assignDeviceId or reconcileDeviceId yields
	 * an id that contains the separator.
	 */
	private String deviceId;
	private String manufacturer;
	private String subscriberId;
	private Locale locale;
	private String screenSize;
	private String lineNumber;
	private Context context;
	/**
	 * Result of the WRITE_EXTERNAL_STORAGE check in init; saveDeviceIdToStorage writes nothing
	 * while this is false.
	 */
	private boolean storageAllowed;
	private boolean settingsAllowed;

	public final String getScreenSize() {
		return screenSize;
	}

	public final void init(Context c) {
		context = c;
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE);
		// Fills dm with the default display's pixel width and height.
		wm.getDefaultDisplay().getMetrics(dm);

		screenSize = new StringBuilder(String.valueOf(dm.widthPixels)).append(
				"").append(String.valueOf(dm.heightPixels))
				.toString();
		// The telephony lookups may throw; the exception is only logged and init continues,
		// leaving whichever of subscriberId and lineNumber were not yet assigned as null.
		try {
			TelephonyManager tm = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = tm.getSubscriberId();
			lineNumber = tm.getLine1Number();
			// Only a null line number is replaced, so an empty string from the platform is kept as
			// is.
			if (lineNumber == null) {
				lineNumber = "0";
			}
		} catch (Exception e) {
			Log.e("DeviceConfig", e.getMessage());
		}

		// The provider gets the context before its three identifiers are read.
		IdentifierProvider.init(c);
		this.secondaryId = IdentifierProvider.getSecondaryId();
		this.primaryId = IdentifierProvider.getPrimaryId();
		this.tertiaryId = IdentifierProvider.getTertiaryId();

		locale = Locale.getDefault();

		// Country and language are lower-cased, with null guarded to an empty string.
		country = Locale.getDefault().getCountry() == null ? ""
				: (Locale.getDefault().getCountry().toLowerCase());

		language = Locale.getDefault().getLanguage() == null ? ""
				: Locale.getDefault().getLanguage().toLowerCase();

		osVersion = Build.VERSION.RELEASE;
		deviceModel = Build.MODEL;
		manufacturer = Build.MANUFACTURER;
		// log format
		osVersion = osVersion == null ? "" : CodecUtil.sanitize(osVersion);
		deviceModel = deviceModel == null ? "" : CodecUtil.sanitize(deviceModel);
		manufacturer = manufacturer == null ? "" : CodecUtil
				.sanitize(manufacturer);
		screenSize = screenSize == null ? "" : CodecUtil.sanitize(screenSize);
		language = language == null ? "" : CodecUtil.sanitize(language);
		country = country == null ? "" : CodecUtil.sanitize(country);
		primaryId = primaryId == null ? "" : CodecUtil.sanitize(primaryId);

		// Permissions are checked against this app's own package, and the results are stored for
		// hasFullPermission and hasStoragePermission.
		PackageManager pm = this.context.getPackageManager();
		String packageName = this.context.getPackageName();
		int result = pm.checkPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
		int result2 = pm.checkPermission(Manifest.permission.WRITE_SETTINGS,
				packageName);
		this.storageAllowed = result == PackageManager.PERMISSION_GRANTED;
		this.settingsAllowed = result2 == PackageManager.PERMISSION_GRANTED;

		if (Logger.isEnabled()) {
			Logger.debug(
					"DeviceConfig",
					secondaryId + "; " + primaryId + "; " + screenSize + "; "
							+ osVersion + "; " + locale + "; " + country + "; "
							+ language + "; " + deviceModel + "; "
							+ manufacturer);
		}
	}
	
	
	/**
	 * Returns the id already held in system settings under "ReaperAssignedDeviceId" if there is
	 * one, ignoring the argument; otherwise it tries to write the argument and returns it on
	 * success. It returns null when nothing is stored and the argument is null, when putString
	 * reports failure, or when a SecurityException is thrown. Example: settings hold A and the
	 * call passes B, so A is returned and settings stay unchanged.
	 */
	private String saveDeviceIdToSettings(final String initialDeviceId) {
		Logger.debug("DeviceConfig", "save device id into system settings.");
		String deviceId = Settings.System.getString(this.context.getContentResolver(),
				"ReaperAssignedDeviceId");
		if (deviceId != null) {
			return deviceId;
		} else if (initialDeviceId != null) {
			try {
				if (Settings.System.putString(context.getContentResolver(),
						"ReaperAssignedDeviceId", initialDeviceId)) {
					return initialDeviceId;
				}
			} catch (SecurityException e) {
				Log.e("DeviceConfig", e.getMessage());
			}
			return null;
		}
		else {
			return null;
		}

	}
	/**
	 * Hands the id, which may be null, to CodecUtil.saveToStorage only when the storage permission
	 * was granted; otherwise it just logs and returns.
	 */
	private void saveDeviceIdToStorage(final String initialDeviceId) {

		Logger.debug("DeviceConfig", "saving device id into storage.");
		if (this.storageAllowed) {
			CodecUtil.saveToStorage("/LenovoReaper/did",
					initialDeviceId);
			Logger.debug("DeviceConfig", "saved device id into storage.");
		}
	}

	/**
	 * Keeps the part of the id before the first occurrence of the separator; a null id or a
	 * missing separator leaves the field unchanged.
	 */
	private void parseDeviceId(String deviceId) {
		if(deviceId != null) {
			int separator = deviceId.indexOf("");
			if(separator != -1) {
				this.deviceId = deviceId.substring(0, separator);
			}
		}
	}


	/**
	 * A null argument does nothing.
	 */
	public final void assignDeviceId(final String initalDeviceId) {
		if (initalDeviceId != null) {
			
			// The offered id gets the separator and primaryId appended, which is the suffix
			// reconcileDeviceId later checks with endsWith. Because settings win, the id actually
			// parsed and saved to storage may be an older one already in settings, or null if the
			// write failed.
			String deviceId = saveDeviceIdToSettings(initalDeviceId + "" + this.primaryId);
			parseDeviceId(deviceId);
			saveDeviceIdToStorage(deviceId);
			
		}
	}

	/**
	 * Reconciles the device id kept in storage with the one in system settings:
	 * without a stored id the settings id is taken if it belongs to this device,
	 * otherwise the stored id is written to storage when the two differ.
	 */
	public final void reconcileDeviceId(final String storedId,
			final String settingsId) {
		
		String deviceId = null;
		// With no stored id, a settings id is accepted only if it ends with this device's
		// primaryId; saveDeviceIdToSettings then simply returns the value already in settings.
		if(storedId == null) {
			if(settingsId != null && settingsId.endsWith("" + this.primaryId)) {
				deviceId = saveDeviceIdToSettings(settingsId);
			}
		} else {
			// With a stored id, settings are never written; the stored id is written through
			// saveDeviceIdToStorage whenever it differs from the settings id or that id is absent.
			if(settingsId == null || !storedId.equals(settingsId)) {
				saveDeviceIdToStorage(storedId);
			}
		}
		
		// Falls back to storedId. Example: storedId is null and settingsId has another device's
		// suffix, so deviceId stays null and the field is left as before.
		deviceId = (deviceId == null) ? storedId : deviceId;
		if(deviceId != null) {
			parseDeviceId(deviceId); 
		}
		

	}

	public final String getPrimaryId() {
		return primaryId;
	}

	public final String getTertiaryId() {
		return tertiaryId;
	}

	public final String getSecondaryId() {
		return secondaryId;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final String getLanguage2() {
		return language;
	}

	public final String getCountry2() {
		return country;
	}

	public final String getDeviceModel() {
		return deviceModel;
	}

	public final String getManufacturer() {
		return manufacturer;
	}
	
	public final String getDeviceId() {
		return this.deviceId;
	}

	public final String getSubscriberId() {
		return this.subscriberId;
	}

	/**
	 * True only when both the storage and settings write permissions were granted at init.
	 */
	public final boolean hasFullPermission() {
		return this.storageAllowed && this.settingsAllowed;
	}
	
	public final boolean hasStoragePermission() {
		return this.storageAllowed ;
	}

}
