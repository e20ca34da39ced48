/*
 * Shows web pages in an embedded WebView and works in one of two modes, chosen from the intent. If
 * a "begin_date" extra is present, it requests a driving report through
 * Protocol_vehicleRunAnalysisReport and loads the URL that the success callback returns. Otherwise
 * it loads the "url" extra and shows the "name" extra as the title. The page-start and page-finish
 * events of the WebViewClient open and close a progress dialog through _handler. Geolocation
 * requests from pages are put to the user in a dialog. When the page was opened with a "from"
 * extra, leaving it starts MainActivity first.
 */
package cn.fenvaza.dudu.common.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.protocol.Protocol_vehicleRunAnalysisReport;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

/**
 * 显示Webview的页面
 *
 */
public class Activity_webview extends BaseActivity implements Protocol_vehicleRunAnalysisReport.Protocol_vehicleRunAnalysisReportDelegate{
	/*************************** intent的关键字 begin ********************/
	/**
	 * 进入这个页面时，加载的url
	 */
	public static final String TARGET_URL = "url";

	/**
	 * 进入这个页面时，传递过来的标题
	 */
	public static final String TARGET_URL_NAME = "name";

	/**
	 * 进入这个页面时，是否来自于别的模块跳转过来的，还是自身模块，还是广告跳转过来的
	 */
	public static final String TARGET_FROM = "from";
	/*************************** intent的关键字 end **********************/

	TextView web_title;  // 标题
	ImageView iv_back;
	
	/**
	 * Both dates are copied from the intent in init and sent as the range of the report request.
	 */
	String begin_date;
	String end_date;
	
	private WebView mWebView; // 显示网页
	/**
	 * Set to true only when the "from" extra is present; the back button and the back key then
	 * start MainActivity before finishing.
	 */
	Boolean isFromAdver = false;
	
	 /**
	  * In messages with codes 2 and 3, obj holds a String: the report URL for success, or the
	  * error text for failure.
	  */
	 final static int msg_vehicleRunAnalysisReport_success = 2;
	 final static int msg_vehicleRunAnalysisReport_failed = 3;
	 
	 final static int url_page_start=4;
	 final static int url_page_finish=5;   // 页面数据获取完毕
	
		/**
		 * A Handler built with no Looper is bound to the thread that creates the activity, so the
		 * WebView calls and dialogs below run on that thread.
		 */
		Handler _handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case msg_vehicleRunAnalysisReport_success: {
					String str_url = (String) msg.obj;
					MyLog.e("str_url", str_url);
					mWebView.loadUrl(str_url);
				}
					break;
				case msg_vehicleRunAnalysisReport_failed:
					Toast.makeText(Activity_webview.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case url_page_start: // 加载中
					// Each page start opens the progress dialog, and the matching finish event in
					// case 5 closes it.
					showProgressDialog("加载页面中");
					break;
				case url_page_finish:   // 加载成功
					 dissmissProgress();
					 break;
				}
			};
		};
     
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		web_title = (TextView) findViewById(R.id.web_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFromAdver){
					 startActivity(new Intent(Activity_webview.this, MainActivity.class));
				}
				finish();
			}
		});
		
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setHorizontalScrollBarEnabled(false); // 水平不显示
		mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示

		WebSettings webSettings = mWebView.getSettings();
		// A wide viewport together with overview mode lays the page out at its full width and
		// scales it to fit the screen.
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenDensity = metrics.densityDpi;
		WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;// 缩放
		// Low density picks CLOSE and high density picks FAR. Medium and any other density, such
		// as xhdpi, keep the default of MEDIUM.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			density = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(density);
		// LOAD_NO_CACHE makes every page load come from the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不要缓存

		webSettings.setGeolocationEnabled(true);// 开启地理定位
		// Geolocation data is kept in the app's files directory, and each page request is passed
		// to GeoClient to ask the user.
		webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
		webSettings.setDomStorageEnabled(true);

		// The clients are set before init, so the very first load already sends page events and
		// its links stay in this WebView.
		mWebView.setWebViewClient(new webClick());
		mWebView.setWebChromeClient(new GeoClient());
		init();
	}

	/*
	 * 初始化控件
	 */
	void init() {
		// If "begin_date" is present, the activity runs in report mode and the "name" title is not
		// applied. Otherwise a page loads only when both the url and name extras are non-null.
		if(getIntent().getStringExtra("begin_date") != null){
			begin_date = getIntent().getStringExtra("begin_date");
			end_date = getIntent().getStringExtra("end_date");
			vehicleRunAnalysisReportByNetWork();
		}else{
			if (getIntent().getStringExtra(TARGET_URL) != null&& getIntent().getStringExtra(TARGET_URL_NAME) != null) {// url不为空，标题不为空
				web_title.setText(getIntent().getStringExtra(TARGET_URL_NAME));
				mWebView.loadUrl(getIntent().getStringExtra(TARGET_URL));
				if (getIntent().getStringExtra(TARGET_FROM) != null) { // 表示来自广告跳转
					isFromAdver = true;
				}
			}
		}
	}
	
	/**
	 * 查看所有账号的驾车统计
	 */
	void vehicleRunAnalysisReportByNetWork() {
		if(getConnectNetState()){
			Protocol_vehicleRunAnalysisReport _protocol= new Protocol_vehicleRunAnalysisReport().setDelegate(this);
			_protocol.setData(null, begin_date, end_date);
			new Network().send(_protocol,1);
		}else{
			Toast.makeText(this, AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void vehicleRunAnalysisReportSuccess(String msg) {
		// The URL travels to the handler in obj and is loaded in the success case.
		Message message = new Message();
		message.what = msg_vehicleRunAnalysisReport_success;
		message.obj = msg;
		_handler.sendMessage(message);
	}

	@Override
	public void vehicleRunAnalysisReportFailed(String message) {
		// This posts the same kind of message as above, but takes it from the message pool with
		// the error text in obj.
		_handler.obtainMessage(msg_vehicleRunAnalysisReport_failed, message).sendToTarget();
	}
	
	/**
	 * webView 点击后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the WebView's history; only when there is no
		// history does it leave, finishing the activity and returning false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFromAdver){
				startActivity(new Intent(Activity_webview.this, MainActivity.class));
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * WebViewClient的扩展，用来处理页面跳转
	 *
	 */
	class webClick extends WebViewClient {
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link is loaded in this same WebView, and returning true tells the WebView that
			// the app has handled the navigation itself.
			mWebView.loadUrl(url);
			return true;
		}
		
		// 页面开始加载
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			_handler.sendEmptyMessage(url_page_start);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			_handler.sendEmptyMessage(url_page_finish);
		}
	}

	/**
	 * WebChromeClient的扩展,用来处理地理定位权限
	 */
	class GeoClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// The dialog cannot be cancelled, so the user must allow or refuse. With retain set to
			// false, the answer is not kept beyond the current page.
			new AlertDialog.Builder(Activity_webview.this)
					.setMessage(origin + " 请求获取您的位置")
					.setCancelable(false)
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}
	}
	
}
