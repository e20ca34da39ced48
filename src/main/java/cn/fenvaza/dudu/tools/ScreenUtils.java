/*
 * initScreenProperties copies the width and xdpi from one activity into static fields. The
 * no-argument getters read those copies and return 0 until it has run.
 */
package cn.fenvaza.dudu.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
	private static int screenWidth;		// 屏幕宽度（像素）
	private static float xdpi;			// 横向每英寸像素

	// 记下屏幕宽度和横向dpi，供 getScreenWidth() / getXdpi() 使用
	public static void initScreenProperties(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		xdpi = dm.xdpi;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static float getXdpi() {
		return xdpi;
	}

	/**
	 * Reads the width fresh from the given Context instead of from the cached field.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// dp 转像素
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
