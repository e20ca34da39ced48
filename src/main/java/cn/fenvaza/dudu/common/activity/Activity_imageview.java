/*
 * Shows one image full screen in a ZoomImageView and closes when the image is tapped. The image is
 * loaded either from a drawable resource id or from a local file path, as chosen by the type
 * extra.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.fenvaza.dudu.common.views.ZoomImageView;
import cn.fenvaza.ldd.R;

public class Activity_imageview extends Activity {
	public final static String IMAGE_URL = "url";//图片信息（可能存储图片的id或者图片路径）
	public final static String IMAGE_URL_TYPE = "type";//图片类型：1为drawable资源，2为本地图片路径

	final static int type_drawable = 1;
	final static int type_url = 2;

	ZoomImageView zoom_image;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		zoom_image = (ZoomImageView) findViewById(R.id.zoom_image);
		init();
	}

	private void init() {
		if (getIntent() != null) {
			// A missing type defaults to 0, which matches neither case, so no image is set.
			int image_type = getIntent().getIntExtra(IMAGE_URL_TYPE, 0);
			switch (image_type) {
			case type_url: {
				String url = getIntent().getStringExtra(IMAGE_URL);
				// A null or empty path also leaves the view without an image.
				if (url != null && !url.equals("")) {
					Bitmap bitmap = BitmapFactory.decodeFile(url);
					zoom_image.setImage(bitmap);
				}
				break;
			}
			case type_drawable: {
				int resid = getIntent().getIntExtra(IMAGE_URL, 0);
				// Resource id 0 counts as missing.
				if (resid != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
					zoom_image.setImage(bitmap);
				}
				break;
			}
			}
		}

		// Registered even when no image was loaded, so a tap still closes the screen.
		zoom_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
