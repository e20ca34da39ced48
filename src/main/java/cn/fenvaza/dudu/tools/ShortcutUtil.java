/*
 * Sends the launcher's install-shortcut broadcast for the calling activity's own class, then
 * records a flag in the "shortcut" preferences.
 */
package cn.fenvaza.dudu.tools;

import android.app.Activity;
import android.content.Intent;

public class ShortcutUtil {

	// 在桌面创建启动该 Activity 的快捷方式，并记下已创建（设置 "shortcut"）
	public static void createShortCut(Activity activity, int iconResId, int appNameResId) {
		Intent launch = new Intent(activity, activity.getClass());
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// duplicate=false asks the launcher not to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(appNameResId));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconResId));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		activity.sendBroadcast(shortcut);

		// The flag is set once the broadcast is sent; it does not show that a launcher added the
		// icon.
		activity.getSharedPreferences("shortcut", 0).edit().putBoolean("shortcut", true).commit();
	}
}
