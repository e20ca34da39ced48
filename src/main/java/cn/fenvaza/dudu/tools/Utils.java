/*
 * Package-info helpers: meta-data through Tools.getMetaValue, and the app's version name.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

	// 读取 meta-data（同 Tools.getMetaValue）
	public static String getMetaValue(Context context, String metaKey) {
		return Tools.getMetaValue(context, metaKey);
	}

	// 应用的版本名
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A lookup failure gives an empty string, not null.
			return "";
		}
	}
}
