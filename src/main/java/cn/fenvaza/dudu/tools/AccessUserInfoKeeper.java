/*
 * Keeps one saved login (user name, password and avatar URL) in a single SharedPreferences file so
 * it can be read back on a later start or wiped. writeUserInfo skips visitor users and null
 * contexts, readUserInfo turns keys that were never written into empty strings, and clearUserInfo
 * removes every key in the file. All three methods open the same file, so after a clear a read
 * still returns a UserInfo, with all three fields empty.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 
 * @desc   用户信息的存取
 */
public class AccessUserInfoKeeper {
	
	/**
	 * Preference file name shared by write, read and clear; renaming it orphans data saved under
	 * the old name.
	 */
	private static final String PREFERENCES_NAME = "useinfo";
	private static final String KEY_USERNAME = "userName";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_HEAD = "head";

	
	/**
	 * @desc 写入数据
	 * @param context
	 * @param userinfo
	 */
	public static void writeUserInfo(Context context,UserInfo userinfo) {
		if (context == null)
			return;
		
		// 游客不缓存
		if(userinfo.bVisiter == true)
			return;

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.putString(KEY_USERNAME, userinfo.username);
		editor.putString(KEY_PASSWORD, userinfo.password);
		editor.putString(KEY_HEAD, userinfo.avatar_url);
		editor.commit();									//同步提交
	}

	/**
	 * @desc 读取用户信息
	 * @param context
	 * @return
	 */
	public static UserInfo readUserInfo(Context context) {
		if (context == null)
			return null;

		// A new object is returned even when nothing was saved, so callers must test for an empty
		// username rather than null.
		UserInfo userinfo = new UserInfo();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// The "" defaults keep every field non-null, even before the first write or after a clear.
		userinfo.username = pref.getString(KEY_USERNAME, "");
		userinfo.password = pref.getString(KEY_PASSWORD, "");
		userinfo.avatar_url = pref.getString(KEY_HEAD, "");
		return userinfo;
	}
	
	/**
	 * @desc 清除用户信息
	 */
	public static void clearUserInfo(Context context) {
		if (context == null)
			return;

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		
		Editor editor = pref.edit(); 
		editor.clear();
		editor.commit();
	}
}
