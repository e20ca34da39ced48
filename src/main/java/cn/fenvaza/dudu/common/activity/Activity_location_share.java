/*
 * Shows a Baidu map that follows the device's position, lets the user report road events of types
 * "1" to "4" to a server, draws the reported events as markers, and shares a screenshot of the
 * screen. init() builds the icons, views, location client and map, then opens the report panel and
 * queries nearby events. Position updates arrive both from the LocationClient listener and from a
 * broadcast receiver that is registered in onResume and unregistered in onPause. The protocol
 * callbacks post message codes to _handler, which adds markers or shows toasts. The flags
 * bShowTrafficState, bShowShareState and bIsTrafficPostState together decide whether query results
 * are drawn and when overlays are cleared.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.common.model.Model_traffic_info;
import cn.fenvaza.dudu.common.protocol.Protocol_postTrafficInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_queryRoadInfo;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Geohash;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//分享与交通路况显示
public class Activity_location_share extends BaseActivity implements View.OnClickListener,
		Protocol_postTrafficInfo.ProtocolPostTrafficInfoDelegate, Protocol_queryRoadInfo.Protocol_queryRoadInfoDelegate,
		LocationReceiver.Interface_location, BaiduMap.OnMapLoadedCallback {

	final static int msg_task_success = 9;
	// 分享实时路况成功
	final static int msg_posttrafficinfo_success = 18;
	// 分享实时路况失败
	final static int msg_posttrafficinfo_fail = 19;
	/**
	 * Codes posted to _handler by queryRoadInfoSuccess and queryRoadInfoFailed.
	 */
	final static int msg_queryRoadInfo_success = 22;
	final static int msg_queryRoadInfo_fail = 23;

	// 分享交通路况服务器返回信息
	String str_postRealtimeTracking = "";
	/**
	 * Error text from ProtocolPostTrafficInfoFailed, kept so the handler can show it and pass it
	 * to Network.IsLoginOut.
	 */
	String str_posttrafficinfo = "";
	/**
	 * Error text from queryRoadInfoFailed.
	 */
	String str_queryroadinfo = "";

	
	
	/**
	 * Filled by ViewUtils.inject in onCreate, which runs after setContentView.
	 */
	@ViewInject(R.id.layout_main)
	private LinearLayout layout_main;

	/**
	 * The same instance is handed to Protocol_queryRoadInfo through setData and is read by the
	 * handler after the success callback. Replace it with a new list and the handler would read a
	 * list the protocol was never given.
	 */
	ArrayList<Model_traffic_info> array_queryRoadInfo_data;

	Model_location model_location_position;

	// 分享与交通路况layout
	View layout_traffic_share;

	// 定位地址与交通路况按钮
	ImageView iv_traffic, iv_traffic_share;

	// 图标
	BitmapDescriptor bd_enforce; // 执法
	BitmapDescriptor bd_construction; // 施工
	BitmapDescriptor bd_choking; // 堵车
	BitmapDescriptor bd_accident; // 事故

	BitmapDescriptor mCurrentMarker;

	public String str_from = "";
	// 地图
	private BaiduMap mBaiduMap = null;
	/**
	 * Taken from the SupportMapFragment in findView. Both location callbacks check it for null
	 * because updates can arrive before it is set.
	 */
	private MapView mMapView = null;

	// 分享 交通路况
	boolean bSelectCar; // 是否开启车移动距离
	/**
	 * When true, refreshLocation_position also pans the map to each new position. init sets it to
	 * true.
	 */
	boolean bSelectLocation; // 是否开启地图跟随

	// 布局中分享和交通的状态
	boolean bShowTrafficState;
	/**
	 * Track whether the traffic layer and the report panel are on. bIsTrafficPostState is true
	 * while either one is on, and the handler draws query results only in that state.
	 */
	boolean bShowShareState;

	// 控制post out路况
	boolean bIsTrafficPostState = false;

	
	
	
	/**
	 * Receives "msg_action_location_position" broadcasts and calls back refreshLocation_position
	 * and refreshLocation_address.
	 */
	LocationReceiver locationReceiver;//定位数据接收类

	/**
	 * Started in onResume and stopped in onPause.
	 */
	LocationClient mLocClient;

	

	/**
	 * Each fix, requested every 5000 ms by the option set in init, moves the my-location dot. The
	 * fix radius is used as the accuracy, and the direction is fixed at 100.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

		}
	}

	// 控件初始化
	void findView() {
		// Must run after setContentView, because both the fragment lookup and findViewById search
		// the installed layout.
		SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.bmapView));
		mMapView = mapFragment.getMapView();
		iv_traffic = (ImageView) findViewById(R.id.iv_traffic);
		iv_traffic_share = (ImageView) findViewById(R.id.iv_traffic_share);
		layout_traffic_share = findViewById(R.id.layout_traffic_share);
		// 截屏
		img=(ImageView)findViewById(R.id.test2);
	}

	// 设置监听
	void setListener() {
		// Both buttons route to onClick. The back, share and report buttons go through itemOnClick
		// instead.
		iv_traffic.setOnClickListener(this);
		iv_traffic_share.setOnClickListener(this);
	}

	// 数据初始化
	void init() {
		// The steps run in order. The list must exist before queryRoadInfoByNet, and findView must
		// run before setListener and initMapView because both use the views it sets.
		array_queryRoadInfo_data = new ArrayList<Model_traffic_info>();

		bd_enforce = BitmapDescriptorFactory
				.fromResource(R.drawable.ico_map_enforce); // 执法
		bd_accident = BitmapDescriptorFactory
				.fromResource(R.drawable.ico_map_accident); // 事故
		bd_choking = BitmapDescriptorFactory
				.fromResource(R.drawable.ico_map_choking); // 堵车
		bd_construction = BitmapDescriptorFactory
				.fromResource(R.drawable.ico_map_construction); // 施工
		bdGround = BitmapDescriptorFactory
				.fromResource(R.drawable.img_ground_overlay);
		bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);

		// The receiver is only built here. It is registered in onResume.
		locationReceiver = new LocationReceiver(Activity_location_share.this);//赋值

		findView();
		setListener();
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient = new LocationClient(this); // 实例化LocationClient类
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册定位监听接口
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);

		// Needs mMapView, which findView has just set.
		initMapView();
		bShowTrafficState = false;
		bShowShareState = false;
		bSelectCar = false;
		bSelectLocation = true;

		// The screen opens with the report panel shown. The "p" tag matches the pressed image, and
		// onClick reads this tag to decide whether to hide or show the panel.
		bShowShareState = true;
		bIsTrafficPostState = true;
		iv_traffic_share.setTag("p");
		iv_traffic_share.setImageResource(R.drawable.ico_location_traffic_share_p);
		layout_traffic_share.setVisibility(View.VISIBLE);

		// First query for nearby events. It sends nothing while AppConstants.lat or lon is still
		// 0.
		queryRoadInfoByNet();
	}

	// 初始化地图
	void initMapView() {
		// Registers this activity as the load callback so onMapLoaded can centre the map once
		// tiles are ready.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// 地图加载完成回调
		mBaiduMap.setOnMapLoadedCallback(this);
		// Starts at zoom level 16.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);

		// Finds the first ZoomControls child of the map view and hides it.
		int childCount = mMapView.getChildCount(); // 缩放控件隐藏
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

		int count = mMapView.getChildCount();
		View scale = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				scale = child;
				break;
			}
		}
		scale.setVisibility(View.GONE);
		// Also hides the scale bar, so only the compass from UiSettings remains.
		mMapView.showScaleControl(false);

		// 地图UI控件
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true); // 指南针
		// 移除缩放按钮部分
		mMapView.removeViewAt(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 地图服务控制
		case R.id.iv_traffic: // 查询路况
			locationTraffic();
			break;

		case R.id.iv_traffic_share:

			// Tag "n" means the panel is hidden. Showing it turns posting on and queries again.
			// Hiding it keeps posting on only while the traffic layer is on. For example, with
			// traffic off, hiding sets bIsTrafficPostState to false.
			if (((String) iv_traffic_share.getTag()).equals("n")) {
				// 显示操作
				bIsTrafficPostState = true;
				bShowShareState = true;
				queryRoadInfoByNet();
				iv_traffic_share
						.setImageResource(R.drawable.ico_location_traffic_share_p);
				iv_traffic_share.setTag("p");
				layout_traffic_share.setVisibility(View.VISIBLE);
			} else {
				// 隐藏操作
				bShowShareState = false;
				if (bShowTrafficState)
					bIsTrafficPostState = true;
				else
					bIsTrafficPostState = false;

				iv_traffic_share
						.setImageResource(R.drawable.ico_location_traffic_share_n);
				iv_traffic_share.setTag("n");
				layout_traffic_share.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * BaiduMap.clear removes every overlay, including all event markers, so it runs only when both
	 * the panel and the traffic layer are off.
	 */
	void clearSharePoi() {
		if (!bShowShareState) {
			if (!bShowTrafficState) {
				bIsTrafficPostState = false;
				mBaiduMap.clear();
			}
		}
	}

	// 隐藏 交通分享
	void hideTrafficView() {
		// Changes only the button image, the tag and the panel's visibility. No state flag is
		// touched.
		iv_traffic_share.setImageResource(R.drawable.ico_location_traffic_share_n);
		iv_traffic_share.setTag("n");
		layout_traffic_share.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes what onResume set up: map state, the my-location layer, location requests and the
		// broadcast receiver. The two must stay paired, or the receiver is registered twice or
		// left registered.
		mMapView.onPause();
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient.stop();
		
		unregisterMessageReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient.start();

		registerMessageReceiver();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 回收bitmap资源
		bd_enforce.recycle();
		bd_accident.recycle();
		bd_choking.recycle();
		bd_construction.recycle();
		bdGround.recycle();
		bdB.recycle();
	}

	// 分享 实时 路况
	void shareTraffic(String type, String str_tip) {

		// A coordinate of 0 means no fix yet, so nothing is sent and a toast is shown instead.
		// Otherwise the report carries the current time as "yyyy-MM-dd HH:mm:ss", the cached
		// address, speed, direction, and a geohash of lat/lon.
		if (AppConstants.lon != 0 && AppConstants.lat != 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);

			if (getConnectNetState()) {
				// The progress dialog is dismissed in both post callbacks.
				showProgressDialog(str_tip);

				Protocol_postTrafficInfo _protocol = new Protocol_postTrafficInfo()
						.setDelete(this);
				_protocol.setAddress(AppConstants.address);
				_protocol.setDate(str);
				_protocol.setLat(AppConstants.lat);
				_protocol.setLon(AppConstants.lon);
				_protocol.setTraffic_type(type);
				_protocol.setSpeed(AppConstants.speed);
				_protocol.setDirection(AppConstants.direction);
				Geohash geohash = new Geohash();
				_protocol.setGeohash(geohash.encode(AppConstants.lat,
						AppConstants.lon));
				new Network().send(_protocol, 1);

			} else {
				showToast(R.string.tip_1115);
			}
		} else {
			Toast.makeText(this, "当前未定位", Toast.LENGTH_SHORT).show();
		}

	}

	// 实时交通路况
	private void locationTraffic() {
		// Toggles Baidu's live traffic layer. Turning it on also re-queries events. Turning it off
		// keeps posting on only if the report panel is still shown, and then calls clearSharePoi.
		if (!bShowTrafficState) {
			bShowTrafficState = true;

			bIsTrafficPostState = true;

			mBaiduMap.setTrafficEnabled(true);
			iv_traffic.setImageResource(R.drawable.ico_location_traffic_p);
			queryRoadInfoByNet();
		} else {
			bShowTrafficState = false;
			if (bShowShareState)
				bIsTrafficPostState = true;
			else
				bIsTrafficPostState = false;

			mBaiduMap.setTrafficEnabled(false);
			iv_traffic.setImageResource(R.drawable.ico_location_traffic_n);
			// Overlays are removed only when the share panel is also closed.
			clearSharePoi();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*****************************************************************************
	 * 到服务器 分享实时路况，路况查询
	 ********************************************************************************/

	@Override
	public void ProtocolPostTrafficInfoSuccess() {
		// Only dismisses the dialog and hands off to _handler, which shows the toast and
		// re-queries.
		dissmissProgress();
		_handler.sendEmptyMessage(msg_posttrafficinfo_success);
	}

	@Override
	public void ProtocolPostTrafficInfoFailed(String message) {
		dissmissProgress();
		str_posttrafficinfo = message;
		_handler.sendEmptyMessage(msg_posttrafficinfo_fail);
	}

	/**
	 * With no network, shows a toast. With no fix (lat or lon is 0), does nothing. Otherwise
	 * clears the shared list and sends a query keyed by the geohash of the current position.
	 */
	public void queryRoadInfoByNet() {
		if (getConnectNetState()) {
			// 发送 请求地址
			if (AppConstants.lon != 0 && AppConstants.lat != 0) {
				array_queryRoadInfo_data.clear();
				Protocol_queryRoadInfo _protocol = new Protocol_queryRoadInfo()
						.setDelete(this);

				Geohash geohash = new Geohash();
				String str_geohash = geohash.encode(AppConstants.lat,
						AppConstants.lon);
				// The protocol receives both the list to fill and the geohash that selects the
				// area.
				_protocol.setData(array_queryRoadInfo_data, str_geohash);

				new Network().send(_protocol, 1);
			}

		} else {
			Toast.makeText(Activity_location_share.this,
					AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void queryRoadInfoSuccess() {
		// Reaches the handler through a message, which is where the list is read and markers are
		// added.
		_handler.sendEmptyMessage(msg_queryRoadInfo_success);
	}

	@Override
	public void queryRoadInfoFailed(String errorMessage) {
		str_queryroadinfo = errorMessage;
		_handler.sendEmptyMessage(msg_queryRoadInfo_fail);
	}

	/**
	 * Created while the activity is constructed, so it runs on the thread that built the activity.
	 * Every map and toast call for network results goes through here.
	 */
	Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case msg_queryRoadInfo_success:
				// Results are drawn only while the panel or the traffic layer is on. Otherwise the
				// list is left unused.
				if (bIsTrafficPostState) {
					for (Model_traffic_info model : array_queryRoadInfo_data) {
						// Each roadc_type picks an icon: "1" enforcement, "2" construction, "3"
						// jam, "4" accident. Any other value is skipped. All markers use zIndex 9
						// and cannot be dragged.
						if (model.roadc_type.equals("1")) {
							// 执法
							OverlayOptions ooA = new MarkerOptions()
									.position(
											new LatLng(model.latitude,
													model.longitude))
									.icon(bd_enforce).zIndex(9).draggable(false);
							mBaiduMap.addOverlay(ooA);
						} else if (model.roadc_type.equals("2")) {
							// 施工
							OverlayOptions ooA = new MarkerOptions()
									.position(
											new LatLng(model.latitude,
													model.longitude))
									.icon(bd_construction).zIndex(9)
									.draggable(false);
							mBaiduMap.addOverlay(ooA);
						} else if (model.roadc_type.equals("3")) {
							// 堵车
							OverlayOptions ooA = new MarkerOptions()
									.position(
											new LatLng(model.latitude,
													model.longitude))
									.icon(bd_choking).zIndex(9).draggable(false);
							mBaiduMap.addOverlay(ooA);
						} else if (model.roadc_type.equals("4")) {
							// 事故
							OverlayOptions ooA = new MarkerOptions()
									.position(
											new LatLng(model.latitude,
													model.longitude))
									.icon(bd_accident).zIndex(9)
									.draggable(false);
							mBaiduMap.addOverlay(ooA);
						}
					}

				}

				break;

			case msg_queryRoadInfo_fail:
				break;

			case msg_posttrafficinfo_success:
				// Queries again after a successful report so the new event appears among the
				// markers.
				queryRoadInfoByNet();
				Toast.makeText(Activity_location_share.this, "分享成功",
						Toast.LENGTH_SHORT).show();
				break;

			case msg_posttrafficinfo_fail:
				Toast.makeText(Activity_location_share.this,
						str_posttrafficinfo, Toast.LENGTH_SHORT).show();
				// The failure text is also passed to Network.IsLoginOut along with this activity.
				Network.IsLoginOut(str_posttrafficinfo,
						Activity_location_share.this);
				break;

			}
		}

	};

	/********************************************
	 * 广播接收定位数据消息
	 **************************************************** */
	private void registerMessageReceiver() {
		// Only broadcasts with this action reach locationReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("msg_action_location_position");
		registerReceiver(locationReceiver, filter);
	}

	private void unregisterMessageReceiver() {
		unregisterReceiver(locationReceiver);
	}

	@Override
	public void refreshLocation_address(Model_location model) {
	}

	@Override
	public void refreshLocation_position(Model_location model) {

		// Moves the my-location dot to the broadcast position, using model.bearing as the accuracy
		// value. While bSelectLocation is true, it also animates the map centre there.
		if (model != null && mMapView != null) {
			// 改变地图
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(model.bearing).direction(100)
					.latitude(model.lat).longitude(model.lon).build();
			mBaiduMap.setMyLocationData(locData);

			if (bSelectLocation) {
				LatLng ptCenter = new LatLng(model.lat, model.lon);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	@Override
	public void onMapLoaded() {
		// Centres the map on the last cached fix once the map has loaded. If no fix exists yet (0
		// coordinates), it keeps the default centre.
		if (AppConstants.lon != 0 && AppConstants.lat != 0) {
			LatLng ptCenter = new LatLng(AppConstants.lat,
					AppConstants.lon);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
			mBaiduMap.animateMapStatus(u);
		}
	}
	
	

	
	/**
	 * The root view is kept so itemOnClick can draw it into a bitmap for sharing.
	 */
	View acView;//截屏view
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is inflated without a parent, then measured with UNSPECIFIED specs and laid
		// out at its measured size before setContentView. This gives acView a size and a drawing
		// cache from the start.
		acView = LayoutInflater.from(this).inflate(R.layout.activity_location_share, null);
		acView.setDrawingCacheEnabled(true);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		acView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED)); 
		acView.layout(0, 0, acView.getMeasuredWidth(), acView.getMeasuredHeight());
		
		setContentView(acView);
		// Must follow setContentView so the @ViewInject and @OnClick targets can be found, and
		// must precede init.
		ViewUtils.inject(this); // 注入view和事件
		init();
	}
	
	
	  /**
	   * Wired by ViewUtils.inject, separately from the View.OnClickListener in onClick.
	   */
	  @OnClick({ R.id.iv_back, R.id.iv_share, R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4 })
	    public void itemOnClick(View v) {
	    	
	        switch (v.getId()) {
	            case R.id.iv_back: // 返回
	                finish();
	                break;
	                

	                
	            case R.id.iv_share: // 分享
	            	
	            	// Draws the activity view now. The map surface is captured separately, because
	            	// BaiduMap.snapshot delivers its image asynchronously to the callback.
	            	final Bitmap acBitmap = loadBitmapFromView(acView, false);
	            	
	            	mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
						
						@Override
						public void onSnapshotReady(Bitmap arg0) {
							
							// Builds an ARGB_8888 canvas the size of the view capture, draws that
							// capture at 0,0, then draws the map snapshot 150 px down. The
							// composed bitmap is shared through UMShare.
							Bitmap newbmp = Bitmap.createBitmap(acBitmap.getWidth(), acBitmap.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas cv=new Canvas(newbmp);
							cv.drawBitmap(acBitmap, 0, 0, null);//在 0，0坐标开始画入bm
			            	 cv.drawBitmap(arg0, 0, 150, null);
		            		 cv.save(Canvas.ALL_SAVE_FLAG);//保存
		            		 cv.restore();//恢复
		            		 UMShare.ShareUMData(Activity_location_share.this, newbmp, "乐嘟嘟", "乐嘟嘟分享");
						}
					});

	            	
	                break;
	                
	            // Each report button sends its type code with a progress message and then
	            // collapses the panel.
	            case R.id.iv_1://执法
	                shareTraffic("1", "正在发送分享执法");
	                hideTrafficView();
	                break;   
	            case R.id.iv_2://施工
	                shareTraffic("2", "正在发送分享施工");
	                hideTrafficView();
	                break;   
	            case R.id.iv_3://堵车
	                shareTraffic("3", "正在发送分享堵车");
	                hideTrafficView();
	                break;   
	            case R.id.iv_4://事故
	                shareTraffic("4", "正在发送事故分享");
	                hideTrafficView();
	                break;   
	                         
	            default:
	                break;
	        }
	    }
	 
	 
		/**
		 * View转Bitmap
		 * **/ 
	public static Bitmap loadBitmapFromView(View v, boolean isParemt) {
		// Returns null for a null view. Otherwise draws the view into an RGB_565 bitmap of its
		// current width and height, shifted by its scroll offset. A view of zero width or height
		// makes Bitmap.createBitmap throw.
		if (v == null) {
			return null;
		}
		Bitmap screenshot;
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(screenshot);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		
		return screenshot;
		
	}
	
	//截屏
	ImageView img;
	/**
	 * Created in init and recycled in onDestroy together with the event icons.
	 */
	BitmapDescriptor bdGround;//地面图层
	
	BitmapDescriptor bdB;//B图层
	

	
}
