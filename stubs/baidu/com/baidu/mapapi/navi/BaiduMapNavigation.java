// Stand-in for the Baidu Map SDK's BaiduMapNavigation (the map app is a device-side app): hands navigation to the installed map app, or throws when there is none, so the caller shows its install prompt.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;

public class BaiduMapNavigation {
	static final String MAP_APP = "com.baidu.BaiduMap";

	public static void openBaiduMapNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(MAP_APP);
		if (launch == null)
			throw new BaiduMapAppNotSupportNaviException("no map app installed for navigation to " + para.endName);
		context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
