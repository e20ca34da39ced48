/*
 * Decides at launch where the app goes next, sometimes by way of an advert page. Saved credentials
 * lead to an automatic login, and any other case goes to Activity_login. A successful login asks
 * the server for an advert, whose image is then loaded with Universal Image Loader. Whichever
 * image outcome comes first decides the next page: Activity_adver on a loaded image, MainActivity
 * on failure, cancel or a 10 second timeout. Every network and loader callback only posts a code
 * to handler, and mDownCompleted lets just one of those outcomes navigate.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_adver;
import cn.fenvaza.dudu.common.protocol.Protocol_getFileUploadRec;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.ShortcutUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 启动页面
 */
public class Activity_start extends BaseActivity implements Protocol_login.ProtocolLoginDelegate,
		Protocol_getFileUploadRec.ProtocolgetFileUploadRecDelegate, ImageLoadingListener {

	UserInfo userinfo;

	/**
	 * 网络传输
	 */
	static final int msg_login_success = 4;
	static final int msg_login_fail = 5;
	static final int msg_login_activate = 6;

	static final int msg_getfile_success = 7;
	static final int msg_getfile_fail = 8;

	static final int msg_filedownload_success = 9;
	static final int msg_filedownload_fail = 10;

	/**
	 * 控制是否广告图片是否下载完成
	 */
	Boolean mDownCompleted = false;
	/**
	 * This is set when the advert info arrives and read again when the image finishes loading.
	 */
	Model_adver adver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		{
			// The shortcut is created whenever the "shortcut" preference reads false, which is
			// also the default when the key is absent.
			boolean judge = getSharedPreferences("shortcut", 0).getBoolean("shortcut", false);
			if (!judge) {
				ShortcutUtil.createShortCut(this, R.drawable.dudu, R.string.app_name);
			}
		}

		userinfo = AccessUserInfoKeeper.readUserInfo(Activity_start.this);
		if (userinfo != null) {
			// Auto-login needs both a non-empty username and a non-empty password; a stored
			// password of six zeros goes to the login screen instead.
			if (!userinfo.username.equals("") && !userinfo.password.equals("")) {
				if (userinfo.password.equals("000000")) {
					startActivity(new Intent(this, Activity_login.class));
					finish();
				}
				else {
					loginByNet(userinfo.username, userinfo.password, 0);
				}
			}
			else {
				startActivity(new Intent(this, Activity_login.class));
				finish();
			}
		}
		else {
			startActivity(new Intent(this, Activity_login.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes pending messages and the delayed timeout runnable, so none of them starts an
		// activity after this one is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 登陆
	 */
	public void loginByNet(String user, String password, int type) {
		if (getConnectNetState()) {
			Protocol_login _protocol = new Protocol_login().setDelete(this);
			_protocol.setData(this, user, password, type, "");
			new Network().send(_protocol, 1);
		}
		else {
			// Without a network the user still leaves the start page: here to the login screen,
			// and in getAdverFileByNet to MainActivity.
			Toast.makeText(this, AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, Activity_login.class));
			finish();
		}
	}

	/**
	 * 获得广告图片
	 */
	public void getAdverFileByNet() {
		if (getConnectNetState()) {
			Protocol_getFileUploadRec _protocol = new Protocol_getFileUploadRec().setDelete(this);
			new Network().send(_protocol, 1);
		}
		else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void getLoginSuccess(String password) {
		// The callback arguments are ignored; only the kind of outcome decides the next page.
		handler.sendEmptyMessage(msg_login_success);
	}

	@Override
	public void getLoginFailed(String errorMessage) {
		handler.sendEmptyMessage(msg_login_fail);
	}

	@Override
	public void getLoginActivate(String username, String password, String type, String msg) {
		handler.sendEmptyMessage(msg_login_activate);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_login_success:// 登陆成功
				getAdverFileByNet();
				break;
			case msg_login_fail:// 登陆失败
				// Both a failed login and a login that needs activation send the user to the login
				// screen.
				startActivity(new Intent(Activity_start.this, Activity_login.class));
				finish();
				break;
			case msg_login_activate:// 登陆激活
				startActivity(new Intent(Activity_start.this, Activity_login.class));
				finish();
				break;
			case msg_getfile_success:// 获得广告图片
				adver = (Model_adver) msg.obj;
				// The image is cached in memory and on disk; this activity is the listener, and
				// its callbacks post the msg_filedownload codes.
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
						.cacheOnDisc(true).build();
				ImageLoader.getInstance().loadImage(adver.filepath, options, Activity_start.this);

				// This is the timeout: if no image outcome has arrived within 10000 ms, the app
				// goes to MainActivity. Example: an image finishing after 12 s then finds
				// mDownCompleted true and is ignored.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mDownCompleted) {
							mDownCompleted = true;
							startActivity(new Intent(Activity_start.this, MainActivity.class));
							finish();
						}
					}
				}, 10000L);
				break;
			case msg_getfile_fail:// 获得广告失败
				startActivity(new Intent(Activity_start.this, MainActivity.class));
				finish();
				break;
			case msg_filedownload_success:// 广告图片下载成功
				// The first outcome to set mDownCompleted wins, so a late load result cannot open
				// a second page after the timeout has already navigated.
				if (mDownCompleted) break;
				mDownCompleted = true;
				String file_path = (String) msg.obj;
				Intent intent = new Intent(Activity_start.this, Activity_adver.class);
				// Activity_adver gets the advert model under "loadimage", not the loaded image.
				intent.putExtra("loadimage", adver);
				startActivity(intent);
				finish();
				break;
			case msg_filedownload_fail:// 图片下载失败
				if (mDownCompleted) break;
				mDownCompleted = true;
				startActivity(new Intent(Activity_start.this, MainActivity.class));
				finish();
				break;
			}
		}
	};

	@Override
	public void getFileUploadRecSuccess(Model_adver adver) {
		// The advert model travels to handler in msg.obj.
		Message msg = handler.obtainMessage(msg_getfile_success);
		msg.obj = adver;
		handler.sendMessage(msg);
	}

	@Override
	public void getFileUploadRecFail(String errorMessage) {
		handler.sendEmptyMessage(msg_getfile_fail);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		handler.sendEmptyMessage(msg_filedownload_fail);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		Message msg = handler.obtainMessage(msg_filedownload_success);
		msg.obj = imageUri;
		handler.sendMessage(msg);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		// A cancelled load is treated like a failed one and leads to MainActivity.
		handler.sendEmptyMessage(msg_filedownload_fail);
	}

}
