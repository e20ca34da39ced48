/*
 * Initialises the shared ImageLoader singleton with default settings once, when the application
 * process starts and before any screen loads images.
 */
package cn.fenvaza.dudu;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：启动时配置图片加载（广告页、首页轮播用 ImageLoader）
 */
public class DuduApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
