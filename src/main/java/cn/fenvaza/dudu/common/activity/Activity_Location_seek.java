/*
 * Shows a map centred on the device's position and runs nearby keyword searches (parking, fuel,
 * food, hotels, car maintenance) around the map centre. Each result can be opened in a bottom
 * panel for navigation, saving as a favourite or sharing. The first location fix sets the centre,
 * looks up the city and starts the first search. Later map moves finish in
 * onMapStatusChangeFinish, which searches again unless bSearchPoi or bIsPoiMoveMap says the move
 * came from a picked result. Network requests report back through delegate callbacks, which post
 * codes to the handler so it can show toasts.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.protocol.Protocol_addFavorite;
import cn.fenvaza.dudu.common.protocol.Protocol_addFavorite.Protocol_addFavoriteDelegate;
import cn.fenvaza.dudu.common.protocol.Protocol_reportMyLocation;
import cn.fenvaza.dudu.common.protocol.Protocol_reportMyLocation.Protocol_reportMyLocationDelegate;
import cn.fenvaza.dudu.common.protocol.Protocol_sharePersonLocation;
import cn.fenvaza.dudu.common.protocol.Protocol_sharePersonLocation.Protocol_sharePersonLocationDelegate;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;

/**
 * The activity registers itself as the listener for clicks, POI and suggestion searches,
 * geocoding, map status changes and three server protocols, so all their results arrive in the
 * methods below.
 */
public class Activity_Location_seek extends BaseActivity implements
		OnClickListener, OnGetPoiSearchResultListener,
		BaiduMap.OnMapLoadedCallback, OnGetSuggestionResultListener,
		OnGetGeoCoderResultListener,
		Protocol_addFavoriteDelegate, Protocol_sharePersonLocationDelegate,
		OnMapStatusChangeListener, Protocol_reportMyLocationDelegate {

	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private BaiduMap mBaiduMap = null;
	private MapView mMapView = null;
	/**
	 * Results of reverse geocoding arrive in onGetReverseGeoCodeResult, which only keeps the city.
	 */
	private GeoCoder mSearch;//用于地址逆向解析

	/**
	 * Category keyword used by every automatic search. The category buttons replace it, and
	 * searchProcess always reads the current value.
	 */
	private String keyWord = "停车场";
	/**
	 * Stays empty until the first successful reverse geocode, and is passed to the search activity
	 * as "cur_city".
	 */
	private String cur_city="";
	/**
	 * Seconds counted since the last pick-me request. Zero means a new request is allowed.
	 * CountDownRunable counts it up to 60 on a background thread, then sets it back to 0.
	 */
	private int pickMeCountDown = 0;
	private Boolean pickMeFisrtClick = true;
	/**
	 * Centre for nearby searches. It is null until the first location fix, and searchProcess does
	 * nothing while it is null.
	 */
	private LatLng map_center;

	View acView;
	ListView lv_main;
	ImageView iv_pick_me;
	ImageView iv_back;
	ImageView iv_share;
	ImageView iv_arrow;
	ImageView iv_search;
	ImageView iv_stop, iv_gas, iv_eat, iv_grogshop, iv_maintenance;
	TextView tv_car_engine, tv_number, tv_name, tv_address;
	View layout_car_engine,layout_navi,layout_bottom_favorite;
	View layout_top_select, layout_bottom;
	View layout_park, layout_gas_station, layout_seek_eat, layout_seek_grogshop, layout_favorite;
	View layout_search, layout_delete;
	TextView et_search_context;
	/**
	 * Place shown in the bottom panel. A tap on a result marker or a result returned from the
	 * search activity sets it, and the navigation, share and favourite actions read its fields.
	 */
	PoiInfo cur_poi;
	/**
	 * Latest location fix, held in a static field. It stays null until the first fix, and
	 * navigation refuses to start while it is null.
	 */
	static BDLocation cur_location;
	ImageView iv_hide;//隐藏layout_bottom按钮
	private ImageView test;
	/**
	 * Starts false. The first fix handled sets it to true, so centring the map and the first
	 * search run only once per activity.
	 */
	private boolean isFirstLoc;
	/**
	 * Failure messages are saved here by the delegate callbacks before they post a code, and
	 * handleMessage reads them to show the toast.
	 */
	String str_addFavorite = "", str_sharePersonLocation = "";
	String str_reportMyLocation = "";

	/**
	 * Called for each fix, about every 5000 ms as set in init. Every fix moves the location dot on
	 * the map, while only the first also recentres the map and searches.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			cur_location=location;
			// The dot's accuracy circle uses the fix radius. Its direction is the constant 100,
			// not a reading from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Order matters for the first fix: ask for the city, move the camera to the fix, read
			// the map target back as the search centre, then search with whatever keyword is
			// current.
			if (isFirstLoc == false) {
				MyLog.e("MyLocationListenner", "MyLocationListenner");
				isFirstLoc = true;
				/**
				 * 地址解析回调
				 */
				map_center = new LatLng(location.getLatitude(), location.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(map_center));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(map_center));
				MyLog.e("MyLocationListenner map_center", "map_center "
						+ map_center.longitude);
				// The centre is taken back from the map status after the move, so the search uses
				// the point the map reports as its target.
				map_center = mBaiduMap.getMapStatus().target;
				searchProcess(keyWord);
			}
		}
	}

	public Activity_Location_seek() {
		super();
	}
	
	/**
	 * findView must run after setContentView, and setListener and init need its views. initMapView
	 * needs mMapView, which init creates. Because of this order the layout must not change.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acView = LayoutInflater.from(this).inflate(
				R.layout.activity_location_seek, null);
		acView.setDrawingCacheEnabled(true);
		int p_w = MeasureSpec.makeMeasureSpec(0, 0);
		int p_h = MeasureSpec.makeMeasureSpec(0, 0);
		// A zero size with UNSPECIFIED lets the inflated view measure itself at the size it wants
		// before it is laid out.
		int c_w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int c_h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		acView.measure(c_w, c_h);// 重要
		acView.layout(0, 0, acView.getMeasuredWidth(),
				acView.getMeasuredHeight());
		setContentView(acView);
		
		findView();
		setListener();
		init();
		initMapView();
		// Opening with the extra "find" equal to "maintenance" selects the car maintenance
		// category. At that point map_center is still null, so the search itself runs from the
		// first location fix, which uses the updated keyword.
		if (getIntent() != null) {
			if (getIntent().getStringExtra("find") != null) {
				if (getIntent().getStringExtra("find").equals("maintenance")) {
					layout_favorite.performClick();
				}
			}
		}
	}
	
	/**
	 * Location updates and the location layer are active only while the activity is in the
	 * foreground. onPause undoes each step.
	 */
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient.start();
	}

	protected void onPause() {
		super.onPause();
		mLocClient.stop();
		mMapView.onPause();
		mBaiduMap.setMyLocationEnabled(false);
	}
	
	
	/**
	 * Looks up every widget in the inflated layout. Any id missing from the layout gives a null
	 * field, and later calls on that field fail.
	 */
	void findView() {
		iv_pick_me = (ImageView) findViewById(R.id.iv_pick_me);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		layout_park = findViewById(R.id.layout_park);
		layout_seek_eat = findViewById(R.id.layout_seek_eat);
		layout_seek_grogshop = findViewById(R.id.layout_seek_grogshop);
		layout_gas_station = findViewById(R.id.layout_gas_station);
		layout_favorite = findViewById(R.id.layout_favorite);
		layout_delete = findViewById(R.id.layout_delete);
		layout_top_select = findViewById(R.id.layout_top_select);
		et_search_context = (TextView) findViewById(R.id.et_search_context);
		layout_bottom = findViewById(R.id.layout_bottom);
		layout_navi = findViewById(R.id.layout_navi);
		layout_car_engine=findViewById(R.id.layout_car_engine);
		layout_bottom_favorite=findViewById(R.id.layout_bottom_favorite);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_name =  (TextView) findViewById(R.id.tv_name);
		tv_address=  (TextView) findViewById(R.id.tv_address);
		tv_car_engine=(TextView) findViewById(R.id.tv_car_engine);
		// The share row label is the string resource with "@" put in front.
		tv_car_engine.setText("@"+getResources().getString(R.string.location_seek_dudu_heart));
		iv_hide = (ImageView) findViewById(R.id.iv_hide);
		iv_stop = (ImageView) findViewById(R.id.iv_stop);
		iv_gas = (ImageView) findViewById(R.id.iv_gas);
		iv_eat = (ImageView) findViewById(R.id.iv_eat);
		iv_grogshop = (ImageView) findViewById(R.id.iv_grogshop);
		iv_maintenance = (ImageView) findViewById(R.id.iv_maintenance);
		lv_main = (ListView) findViewById(R.id.lv_main);
		layout_search = findViewById(R.id.layout_search);
		test=(ImageView) findViewById(R.id.test);
		
	}

	/**
	 * All of these views go to the single onClick switch below.
	 */
	void setListener() {
		iv_pick_me.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_arrow.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		layout_park.setOnClickListener(this);
		layout_gas_station.setOnClickListener(this);
		layout_seek_eat.setOnClickListener(this);
		layout_seek_grogshop.setOnClickListener(this);
		layout_favorite.setOnClickListener(this);
		layout_delete.setOnClickListener(this);
		layout_navi.setOnClickListener(this);
		layout_car_engine.setOnClickListener(this);
		layout_bottom_favorite.setOnClickListener(this);
		iv_hide.setOnClickListener(this);
		layout_search.setOnClickListener(this);
	}

	void init() {
		// The tag "d" means the category bar is showing. onClick switches the tag between "d" and
		// "u".
		iv_arrow.setTag("d");
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		// The map comes from the SupportMapFragment with id map, so the layout must contain that
		// fragment before init runs.
		mMapView = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMapView();

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(this);
		mBaiduMap.setOnMapStatusChangeListener(this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		// bd09ll coordinates match the map's own coordinate system, so fixes can be placed on it
		// without conversion.
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);

		// 改变地圖缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
	}

	/**
	 * 隐藏缩放控件、启用指南针等等
	 */
	void initMapView(){
		//隐藏缩放控件
		int childCount = mMapView.getChildCount(); 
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
		// Also hides the map's scale bar.
		mMapView.showScaleControl(false);
		
		//启用指南针
		UiSettings mUiSettings;
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		mMapView.removeViewAt(1);
	}
	
	/**
	 * A position of 0.0 in either AppConstants coordinate counts as no position. The report is
	 * sent only when the network is up, and the server answer arrives in
	 * updateReportMyLocationSuccess or updateReportMyLocationFailed.
	 */
	private  void pickMeUp() {
		if (AppConstants.lon == 0.0 || AppConstants.lat == 0.0) {
			showToast(R.string.tip_1117);
			return;
		}
		if (getConnectNetState()) {
			showProgressDialog(R.string.tip_1116);
			Protocol_reportMyLocation _protocol = new Protocol_reportMyLocation()
					.setDelete(this);
			// The server address field is two parts joined by "&-&". Here the second part is a
			// fixed text.
			String address = AppConstants.address + "&-&未知";
			_protocol.setData(address, AppConstants.lon, AppConstants.lat);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}
	
	//按钮单击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			// Leaving for the favourites screen does not change the map or the search flags.
			bFirstInMap=false;
			startActivity(new Intent(Activity_Location_seek.this,
					ActivityFavorite.class));
			break;
		// Setting bSearchPoi to true stops onMapStatusChangeFinish from clearing and searching
		// again while a picked search result is shown. Request code 0 is the one onActivityResult
		// handles.
		case R.id.layout_search:
			mBaiduMap.clear();
			layout_bottom.setVisibility(View.GONE);
			bFirstInMap = false;
			bSearchPoi = true;
			Intent intent=new Intent(Activity_Location_seek.this, Activity_seek_poi.class);
			intent.putExtra("cur_city", cur_city);
			startActivityForResult(intent,
					0);
			break;
		case R.id.layout_delete:
			et_search_context.setText("");
			break;
		// Every category case uses the same steps: clear the map, hide the panel, turn off
		// bSearchPoi, set the keyword, mark the chosen tab with a white background (others blue
		// 36,115,234) and its "_p" icon, then search around the current centre.
		case R.id.layout_park:
			mBaiduMap.clear();
			layout_bottom.setVisibility(View.GONE);
			bFirstInMap = false;
			bSearchPoi=false;
			keyWord = "停车场";
			iv_stop.setImageResource(R.drawable.ico_seek_stop_p);
			iv_gas.setImageResource(R.drawable.ico_seek_gas_n);
			iv_eat.setImageResource(R.drawable.ico_seek_eat_n);
			iv_grogshop.setImageResource(R.drawable.ico_seek_grogshop_n);
			iv_maintenance.setSelected(false);
			layout_park.setBackgroundColor(Color.rgb(255, 255, 255));
			layout_gas_station.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_seek_eat.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_seek_grogshop.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_favorite.setBackgroundColor(Color.rgb(36, 115, 234));
			searchProcess(keyWord);
			break;
		case R.id.layout_gas_station:
			mBaiduMap.clear();
			layout_bottom.setVisibility(View.GONE);
			bFirstInMap = false;
			bSearchPoi = false;
			keyWord = "加油站";
			iv_stop.setImageResource(R.drawable.ico_seek_stop_n);
			iv_gas.setImageResource(R.drawable.ico_seek_gas_p);
			iv_eat.setImageResource(R.drawable.ico_seek_eat_n);
			iv_grogshop.setImageResource(R.drawable.ico_seek_grogshop_n);
			iv_maintenance.setSelected(false);
			layout_park.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_gas_station.setBackgroundColor(Color.rgb(255, 255, 255));
			layout_seek_eat.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_seek_grogshop.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_favorite.setBackgroundColor(Color.rgb(36, 115, 234));
			searchProcess(keyWord);
			break;
		case R.id.layout_seek_eat:
			mBaiduMap.clear();
			layout_bottom.setVisibility(View.GONE);
			bFirstInMap = false;
			bSearchPoi = false;
			keyWord = "餐馆";
			iv_stop.setImageResource(R.drawable.ico_seek_stop_n);
			iv_gas.setImageResource(R.drawable.ico_seek_gas_n);
			iv_eat.setImageResource(R.drawable.ico_seek_eat_p);
			iv_grogshop.setImageResource(R.drawable.ico_seek_grogshop_n);
			iv_maintenance.setSelected(false);
			layout_park.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_gas_station.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_seek_eat.setBackgroundColor(Color.rgb(255, 255, 255));
			layout_seek_grogshop.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_favorite.setBackgroundColor(Color.rgb(36, 115, 234));
			searchProcess(keyWord);
			break;
		case R.id.layout_seek_grogshop:
			mBaiduMap.clear();
			layout_bottom.setVisibility(View.GONE);
			bFirstInMap = false;
			bSearchPoi = false;
			keyWord = "酒店";
			iv_stop.setImageResource(R.drawable.ico_seek_stop_n);
			iv_gas.setImageResource(R.drawable.ico_seek_gas_n);
			iv_eat.setImageResource(R.drawable.ico_seek_eat_n);
			iv_grogshop.setImageResource(R.drawable.ico_seek_grogshop_p);
			layout_park.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_gas_station.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_seek_eat.setBackgroundColor(Color.rgb(36, 115, 234));
			iv_maintenance.setSelected(false);
			layout_seek_grogshop.setBackgroundColor(Color.rgb(255, 255, 255));
			layout_favorite.setBackgroundColor(Color.rgb(36, 115, 234));
			searchProcess(keyWord);
			break;
		// Same steps as the other categories. This tab shows its highlight through the selected
		// state of iv_maintenance rather than an icon swap.
		case R.id.layout_favorite:
			iv_stop.setImageResource(R.drawable.ico_seek_stop_n);
			iv_gas.setImageResource(R.drawable.ico_seek_gas_n);
			iv_eat.setImageResource(R.drawable.ico_seek_eat_n);
			iv_grogshop.setImageResource(R.drawable.ico_seek_grogshop_n);
			iv_maintenance.setSelected(true);
			layout_park.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_gas_station.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_seek_eat.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_seek_grogshop.setBackgroundColor(Color.rgb(36, 115, 234));
			layout_favorite.setBackgroundColor(Color.rgb(255, 255, 255));
			mBaiduMap.clear();
			layout_bottom.setVisibility(View.GONE);
			bFirstInMap = false;
			bSearchPoi = false;
			keyWord = "汽车保养";
			searchProcess(keyWord);
			break;
		// When the tag is "d", a click hides the category bar and shows the up arrow. When it is
		// "u", a click shows the bar again.
		case R.id.iv_arrow:
			if (iv_arrow.getTag().equals("d")) {
				iv_arrow
						.setImageResource(R.drawable.ico_location_arrow_up);
				iv_arrow.setTag("u");
				layout_top_select.setVisibility(View.GONE);
			} else {
				iv_arrow
						.setImageResource(R.drawable.ico_location_arrow_down);
				iv_arrow.setTag("d");
				layout_top_select.setVisibility(View.VISIBLE);
			}
			break;
		// A request needs a non-empty token, a non-visitor user and at least one car with a
		// non-empty devNo. After that, the countdown allows one request per 60 s.
		case R.id.iv_pick_me:
			if (UserInfo.getInstance().token.equals("")) {
				showToast(R.string.com_tip_100);
			} else if (UserInfo.getInstance().bVisiter) {
				showToast(R.string.com_tip_100);
			} else {
				boolean bHasRegistCar = false;
				for (Model_car model : UserInfo.getInstance().array_cars) {
					if (!model.devNo.equals("")) {
						bHasRegistCar = true;
						break;
					}
				}
				if (bHasRegistCar) {
					// The countdown thread starts right after sending. For example, 20 s later
					// pickMeCountDown is 20 and the toast tells the user to wait 40 s.
					if (pickMeCountDown == 0) {
						pickMeUp();
						new Thread(CountDownRunable).start();
					} else {
						Toast.makeText(Activity_Location_seek.this,
									"不能发送太频繁，请再等待"
											+ String.valueOf(60 - pickMeCountDown)
											+ "S后发送", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					showToast(R.string.com_tip_100);
				}
			}
			break;
		case R.id.iv_hide: //隐藏layout_bottom
			layout_bottom.setVisibility(View.GONE);
			break;
		// Navigation runs from the latest fix to the place in the panel. startNavi takes longitude
		// before latitude.
		case R.id.layout_navi:
			if(cur_location==null){
				showToast(R.string.tip_1118);
			}else{
				if(cur_poi.location==null){
					showToast(R.string.tip_1119);
				}else{
					startNavi(cur_location.getLongitude(),cur_location.getLatitude(),
							cur_poi.location.longitude,cur_poi.location.latitude);
				}
			}
			
			break;
		// Sends the panel place's coordinates as strings, only when Tools.getUserInfoState allows
		// it.
		case R.id.layout_car_engine:
			
			if(Tools.getUserInfoState(this)){
				sharePersonLocationByNet(cur_poi.location.longitude+"", cur_poi.location.latitude+"");
			}
			
			break;
		// Visitors get a register prompt. Everyone else saves the panel place as a favourite
		// through the server.
		case R.id.layout_bottom_favorite:
			if(UserInfo.IsVisiter()){
				showToast(getResources().getString(R.string.tip_visiter_register));
			}else{
				addFavoriteByNet(cur_poi.name, cur_poi.address,
						cur_poi.location.longitude+"",cur_poi.location.latitude+"");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Switches on resultCode first, so RESULT_CANCELED re-runs the category search whatever the
	 * request code was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK: {
			switch (requestCode) {
			case 0:
				// A place picked in the search activity becomes cur_poi. A missing lat or lon
				// extra defaults to 0.
				if (cur_poi == null) {
					cur_poi = new PoiInfo();
				}
				cur_poi.name = data.getStringExtra("name");
				cur_poi.address = data.getStringExtra("address");
				cur_poi.location = new LatLng(data.getDoubleExtra("lat", 0),
						data.getDoubleExtra("lon", 0));
				layout_bottom.setVisibility(View.VISIBLE);
				// A picked search result is always shown as number "1".
				tv_number.setText("1");
				tv_name.setText(cur_poi.name);
				tv_address.setText(cur_poi.address);
				// bSearchPoi is still true from layout_search, so the camera move this causes does
				// not clear the marker added next.
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(cur_poi.location);
				mBaiduMap.animateMapStatus(u);
				// 添加marker覆盖物
				OverlayOptions ooA = new MarkerOptions()
						.position(cur_poi.location).icon(bdA).zIndex(9)
						.draggable(true);
				mBaiduMap.addOverlay(ooA);
				// A tap on this marker switches the bottom panel between shown and hidden and
				// consumes the event.
				mBaiduMap
						.setOnMarkerClickListener(new OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(Marker marker) {
								if (!layout_bottom.isShown()) {
									layout_bottom.setVisibility(View.VISIBLE);
								} else {
									layout_bottom.setVisibility(View.GONE);
								}
								return true;
							}
						});
				break;

			default:
				break;
			}
			break;
		}
		case Activity.RESULT_CANCELED: {
			// 选项窗返回
			bSearchPoi = false;
			searchProcess(keyWord);
			break;
		}
		}
	}
	
	/**
	 * Does nothing while the centre is unknown or the keyword is empty. Otherwise it asks for the
	 * first page of up to 10 places within 3000 m, and the results arrive later in onGetPoiResult.
	 */
	private  void searchProcess(String keyWord){
		if(map_center!=null && !keyWord.equals("")){
			mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyWord)
					.radius(3000).pageCapacity(10).location(map_center)
					.pageNum(0));
		}
	}

	/**
	 * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {

		// Null, not-found, ambiguous and every other error all show the same toast. Only NO_ERROR
		// draws markers.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			showToast(R.string.tip_1120);
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.clear();
			// The overlay constructor installs a marker listener that returns false. The next line
			// replaces it with the overlay, so marker taps reach onPoiClick.
			PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result);
			overlay.addToMap();
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			showToast(R.string.tip_1120);
		} else {
			showToast(R.string.tip_1120);
		}
	}

	/**
	 * 获取Place详情页检索结果
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast(R.string.tip_1120);
		} else {
			showToast(result.getName() + ": " + result.getAddress());
		}
	}

	/**
	 * 获取在线建议搜索结果，包括requestSuggestion的返回结果
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// The keys of all suggestions are joined with no separator and shown in the search text
		// field.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		et_search_context.setText(null);
		StringBuffer buffer=new StringBuffer();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null){
				buffer.append(info.key);
			}
				
		}

		// The second suggestion's city is read only for the log line.
		String string=res.getAllSuggestions().get(1).city;
		et_search_context.setText(buffer.toString());
		MyLog.e("获取Place详情页检索结果", "获取Place详情页检索结果==" +
				string +
				"//"+res.getAllSuggestions().toString());
	}

	/**
	 * Frees the three search objects and the marker bitmap bdA. The location client is already
	 * stopped by onPause.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放POI检索实例
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		mSearch.destroy();
		bdA.recycle();
	}

	// 定位相关
	LocationClient mLocClient;
	private final int mCapacity = 10;
	boolean bFirstInMap = true;// 第一次进入地图
	/**
	 * True from opening the search activity until it returns RESULT_CANCELED or a category is
	 * picked.
	 */
	boolean bSearchPoi = false;
	/**
	 * Icon for the pin of a place picked in the search activity. onDestroy recycles it.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * 反地理编码查询结果 根据经纬度坐标值来查询地址信息并且解析返回
	 */
	@Override
	public void onGetReverseGeoCodeResult(
			ReverseGeoCodeResult result) {
		// 获取反向地址编码结果的详细地址
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
				|| result.getAddressDetail() == null) {
			return;
		}
		cur_city = result.getAddressDetail().city;

	}

	// 添加到我的收藏
	public void addFavoriteByNet(String name, String address, String lon,
			String lat) {
		if (getConnectNetState()) {
			showProgressDialog(R.string.tip_1124);
			Protocol_addFavorite _protocol = new Protocol_addFavorite()
					.setDelegate(this);
			_protocol.setData(name, address, lon, lat);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	// 发送汽车当前位置
	public void sharePersonLocationByNet(String lon, String lat) {
		if (getConnectNetState()) {
			showProgressDialog(R.string.tip_1125);
			Protocol_sharePersonLocation _protocol = new Protocol_sharePersonLocation()
					.setDelegate(this);
			
			String address = tv_address.getText().toString()
					+ "&-&" + tv_name.getText().toString();
			_protocol.setData(lon, lat, address);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}
	
	// 添加收藏成功
	@Override
	public void addFavoriteSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_addFavorite_success);
	}

	// 添加收藏失败
	@Override
	public void addFavoriteFailed(String message) {
		str_addFavorite = message;
		dissmissProgress();
		handler.sendEmptyMessage(msg_addFavorite_fail);
	}

	// 发送成功
	@Override
	public void sharePersonLocationSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_sharePersonLocation_success);
	}

	// 发送失败
	@Override
	public void sharePersonLocationFailed(String failedMsg) {
		str_sharePersonLocation = failedMsg;
		dissmissProgress();
		handler.sendEmptyMessage(msg_sharePersonLocation_fail);
	}
	
	/**
	 * One success/fail pair per server request. Each fail code reads the matching str_ field set
	 * just before the message is posted.
	 */
	final static int msg_addFavorite_success = 0;
	final static int msg_addFavorite_fail = 1;
	final static int msg_sharePersonLocation_success = 2;
	final static int msg_sharePersonLocation_fail = 3;
	final static int msg_reportMyLocation_success = 4;
	final static int msg_reportMyLocation_fail = 5;
	/**
	 * Created while the activity is built, so it runs on that thread's looper. Each failure shows
	 * the server's message and also passes it to Network.IsLoginOut with this activity.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case msg_addFavorite_success:
				showToast(R.string.tip_1121);
				break;
			case msg_addFavorite_fail:
				showToast(str_addFavorite);
				Network.IsLoginOut(str_addFavorite, Activity_Location_seek.this);
				break;
			case msg_sharePersonLocation_success:
				showToast(R.string.tip_1122);
				break;
			case msg_sharePersonLocation_fail:
				showToast(str_sharePersonLocation);
				Network.IsLoginOut(str_sharePersonLocation, Activity_Location_seek.this);
				break;
			case msg_reportMyLocation_success: //上报当前司机的经纬度
				showToast(R.string.tip_1123);
				break;
			case msg_reportMyLocation_fail:
				showToast(str_reportMyLocation);
				Network.IsLoginOut(str_reportMyLocation, Activity_Location_seek.this);
				break;
			}
		}
	};
	
	/**
	 * Arguments come in longitude, latitude order, and LatLng takes latitude first, so each pair
	 * is swapped here. If the navigation call throws, a dialog offers to open the store page for
	 * the map app, and cancel only closes the dialog.
	 */
	public void startNavi(double mLon1,double mLat1,double mLon2,double mLat2) {
		LatLng pt1 = new LatLng(mLat1, mLon1);
		LatLng pt2 = new LatLng(mLat2, mLon2);
		NaviParaOption para = new NaviParaOption();
		para.startPoint(pt1);
		para.startName(getResources().getString(R.string.favorite_tip_4));
		para.endPoint(pt2);
		para.endName(getResources().getString(R.string.favorite_tip_5));
		
		try {

            BaiduMapNavigation.openBaiduMapNavi(para, this);

        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.favorite_tip_3));
			builder.setTitle(getResources().getString(R.string.com_tip));
			builder.setPositiveButton(getResources().getString(R.string.com_ok),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=com.baidu.BaiduMap"));
							startActivity(intent);
						}
					});

			builder.setNegativeButton(getResources().getString(R.string.com_cancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
			builder.create().show();
        }
	}
	/**
	 * Set just before a result tap recentres the map. The next onMapStatusChangeFinish clears it
	 * and skips the search, so the tapped result list stays on the map.
	 */
	boolean bIsPoiMoveMap = false;

	@Override
	public void onMapStatusChange(MapStatus arg0) {
	}

	/**
	 * A move with neither flag set is treated as a user pan. For example, dragging the map 2 km
	 * clears the markers, hides the panel, searches within 3000 m of the new centre and updates
	 * the city. Otherwise only bIsPoiMoveMap is cleared, and bSearchPoi stays as it is.
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		MyLog.e("onMapStatusChangeFinish", "onMapStatusChangeFinish");
		if (!bSearchPoi && !bIsPoiMoveMap) {
			MyLog.e("onMapStatusChangeFinish",
					"onMapStatusChangeFinish    2");
			mBaiduMap.clear();
			layout_bottom.setVisibility(View.GONE);
			map_center = mBaiduMap.getMapStatus().target;

			MyLog.e("onMapStatusChangeFinish map_center", "onMapLoaded :"
					+ map_center.longitude + "-" + arg0.target.longitude);

			searchProcess(keyWord);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mBaiduMap
					.getMapStatus().target));
		} else {
			MyLog.e("onMapStatusChangeFinish",
					"onMapStatusChangeFinish    1");
			if (bIsPoiMoveMap) {
				bIsPoiMoveMap = false;
			}
		}

	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}

	@Override
	public void onMapLoaded() {

	}

	/**
	 * pickme定时器
	 */
	private Runnable CountDownRunable = new Runnable() {

		@Override
		public void run() {
			while (pickMeCountDown < 60) {
				pickMeCountDown++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			pickMeCountDown = 0;
		}
	};

	/**
	 * Draws the search result markers. A tap on one fills the panel and moves the camera without
	 * starting a new search.
	 */
	private class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
			mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker arg0) {
					return false;
				}
			});
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// Must be set before setMapStatus below, because that move ends in
			// onMapStatusChangeFinish, which checks this flag.
			bIsPoiMoveMap = true;
			MyLog.e("onPoiClick",
					index + "");
			PoiInfo poi;
			poi = getPoiResult().getAllPoi().get(index);
			cur_poi = getPoiResult().getAllPoi().get(index);
			layout_bottom.setVisibility(View.VISIBLE);
			// The panel number is the 1-based position in the result page. For example, index 0
			// shows "1".
			tv_number.setText((index + 1) + "");
			tv_name.setText(poi.name);
			tv_address.setText(poi.address);

			LatLng ll = new LatLng(poi.location.latitude,
					poi.location.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(ll);
			mBaiduMap.setMapStatus(u);

			return true;
		}
	}

	@Override
	public void updateReportMyLocationSuccess(String successMsg) {
		dissmissProgress();
		handler.sendEmptyMessage(msg_reportMyLocation_success);
	}

	@Override
	public void updateReportMyLocationFailed(String failedMsg) {
		str_reportMyLocation=failedMsg;
		dissmissProgress();
		handler.sendEmptyMessage(msg_reportMyLocation_fail);
	}
	
	/**
	 * Captures the window's decor view and crops off the status bar. For example, on a
	 * 1920-pixel-high screen with frame.top 72, the bitmap starts at y 72 and is 1848 pixels high.
	 */
	private Bitmap takeScreenShot(){
	      //View是你需要截图的View
	       View view = getWindow().getDecorView();
	       view.setDrawingCacheEnabled(true);
	       view.buildDrawingCache();
	       Bitmap b1 = view.getDrawingCache();

	       //获取状态栏高度
	       Rect frame = new Rect();
	       getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	       int statusBarHeight = frame.top;

	       //获取屏幕长和高
	       int width = getWindowManager().getDefaultDisplay().getWidth();
	       int height = getWindowManager().getDefaultDisplay().getHeight();
	       //去掉状态栏
	       Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height-statusBarHeight);
	       view.destroyDrawingCache();
	       return b;
	}

}
