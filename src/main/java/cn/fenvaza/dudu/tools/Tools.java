/*
 * Static helpers: the MD5 hex of a string, the last path segment of a URL, manifest meta-data
 * lookup, and a visitor check that shows a toast.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

	// 字符串（UTF-8）的MD5，32位小写十六进制
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte into 0..255. For example, -1 becomes 255 and
				// prints as "ff", so every byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked here. The Java platform must provide MD5
			// and UTF-8.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// 地址中最后一个“/”之后的文件名
	public static String getFileNameFromUrl(String url) {
		// With no '/', lastIndexOf is -1, so the whole url is returned. A url ending in '/' gives
		// an empty string.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	// 读取 AndroidManifest.xml 中 application 的 meta-data，没有时为 null
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. Bundle.getString also returns null
			// for a non-string value such as a number.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 游客不能使用该功能：提示注册并返回 false
	public static boolean getUserInfoState(Context context) {
		if (UserInfo.getInstance().bVisiter) {
			Toast.makeText(context, AppConstants.visiter_tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
