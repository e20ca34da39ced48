/*
 * takeScrToShare draws the activity's whole window into a bitmap and passes it to ShareUMData.
 * ShareUMData writes share.png into the cache directory, asks the media store for a content URI to
 * it, and opens the share chooser with the picture, subject and text.
 */
package cn.fenvaza.dudu.sina.sso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享. The picture is saved as a PNG file and handed, with the text, to Android's share chooser
 * (ACTION_SEND); the user picks the app to share with.
 */
public class UMShare {

	/** 截取当前界面并分享 */
	public static void takeScrToShare(Activity activity, String title, String content) {
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, so this must run after layout. A zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		ShareUMData(activity, bitmap, title, content);
	}

	public static void ShareUMData(Activity activity, Bitmap bitmap, String title, String content) {
		// Fixed file name, so each share overwrites the previous picture.
		File file = new File(activity.getCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// If writing fails, the method returns and no chooser is shown.
			return;
		}
		Uri uri;
		try {
			// 其他应用读不到本应用的缓存文件，所以经媒体库给出 content:// 地址
			String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getPath(), title, content);
			uri = url != null ? Uri.parse(url) : Uri.fromFile(file);
		} catch (IOException e) {
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// Lets the receiving app read the URI placed in EXTRA_STREAM.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
