/*
 * Reads and writes the private "dudu_preference" file. getInstance finds the running Application
 * through ActivityThread.currentApplication by reflection, so callers pass no Context. Each call
 * builds a new wrapper around the preferences.
 */
package cn.fenvaza.dudu.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的通用设置（SharedPreferences "dudu_preference"），不需传入 Context
 */
public class SharedPreferencesUtil {
	private static final String PREFERENCES_NAME = "dudu_preference";
	private final SharedPreferences pref;

	private SharedPreferencesUtil(Context context) {
		pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	// 取当前应用的设置
	public static SharedPreferencesUtil getInstance() {
		try {
			// Any reflection failure ends up as IllegalStateException. A null application does
			// too, because the constructor's NullPointerException is thrown inside the try.
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return new SharedPreferencesUtil(app);
		} catch (Exception e) {
			throw new IllegalStateException("no application", e);
		}
	}

	public String getString(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// Each put commits at once and waits for the write on the calling thread.
		pref.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return pref.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}
}
