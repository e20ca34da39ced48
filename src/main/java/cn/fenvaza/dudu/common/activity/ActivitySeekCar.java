/*
 * Locates the user and the user's car on a map and draws a driving route between them. initUI
 * starts a location client, and the first fix stores the user's city and street, centres the map
 * and requests the car position. The protocol callbacks post to mHandler, which marks the car and
 * reverse-geocodes its coordinates. That result supplies the car's city and street, and
 * showRoutePlan then runs a driving search whose first route is drawn. The callbacks share the
 * city and street fields, so routing needs both the first fix and the reverse geocode.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_carLocation;
import cn.fenvaza.dudu.common.protocol.Protocol_updateCarLocation;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class ActivitySeekCar extends BaseActivity implements Protocol_updateCarLocation.Protocol_updateCarLocationDelegate, OnGetGeoCoderResultListener,OnGetRoutePlanResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// 初始化全局 bitmap 信息
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
	private Marker mMarkerB;

	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Starts false. The first fix sets it to true, so only that fix centres the map and requests
	 * the car, while later fixes every 5000 ms only update the my-location layer.
	 */
	private boolean isFirstLoc;// 是否首次定位

	/**
	 * Car coordinates from the server response, used to place the marker and as the
	 * reverse-geocode point.
	 */
	private double car_lat, car_lon;
	/**
	 * carCity and carLocation come from the reverse geocode, personCity and personLocation from
	 * the first location fix; showRoutePlan reads all four.
	 */
	private String carCity, carLocation, personCity, personLocation;
	GeoCoder mSearch = null;// 地理编码定位
	RoutePlanSearch nSearch = null;// 地理编码规划路线
	/**
	 * Message codes for mHandler; they only need to differ from each other.
	 */
	static final int CARLOCATION_SUCCESS = 3;
	static final int CARLOCATION_FAIL = 4;
	RouteLine route = null;
	/**
	 * The protocol callbacks post here instead of touching the map directly, so the marker,
	 * geocode and toast run on the thread that built the activity.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String carlocationFail;
			switch (msg.what) {
			case CARLOCATION_SUCCESS:
				Model_carLocation _model_carlocation = (Model_carLocation) msg.obj;
				car_lat = _model_carlocation.lat;
				car_lon = _model_carlocation.lon;
				MyLog.e("CARLOCATION_SUCCESS", "CARLOCATION_SUCCESS==" + car_lat + "///" + car_lon);
				LatLng llB = new LatLng(car_lat, car_lon);
				OverlayOptions ooB = new MarkerOptions().position(llB).icon(bdB).zIndex(5);
				mMarkerB = (Marker) mBaiduMap.addOverlay(ooB);
				LatLng ptCenter = new LatLng(car_lat, car_lon);
				// The answer arrives in onGetReverseGeoCodeResult, which goes on to route
				// planning.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));// 地理反编码会回掉
				Toast.makeText(ActivitySeekCar.this, "请求成功", Toast.LENGTH_LONG).show();
				break;
			case CARLOCATION_FAIL:
				carlocationFail = (String) msg.obj;
				Toast.makeText(ActivitySeekCar.this, carlocationFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * The start node is the user's first-fix city and street, and the end node is the car's
	 * reverse-geocoded city and street. The result arrives in onGetDrivingRouteResult.
	 */
	private void showRoutePlan() {
		MyLog.e("信息", "信息=" + personCity + "//" + carCity + "//" + personLocation + "//" + carLocation);
		// 百度地图路线规划
		PlanNode stNode = PlanNode.withCityNameAndPlaceName(personCity, personLocation);
		PlanNode enNode = PlanNode.withCityNameAndPlaceName(carCity, carLocation);
		nSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));// 地理编码规划路线，会回掉
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_car);
		initUI();
	}

	private void getUpdateCarLocation() {
		// Without a connection only a toast is shown. Later fixes do not retry because isFirstLoc
		// is already true, so no car marker or route appears.
		if (this.getConnectNetState()) {
			// Dismissed in both protocol callbacks.
			showProgressDialog("正在更新车辆位置");
			Protocol_updateCarLocation _protocol = new Protocol_updateCarLocation().setDelegate(this);
			String token = UserInfo.getInstance().token;
			Network _network = new Network();
			_network.send(_protocol, 1);
		} else {
			Toast.makeText(ActivitySeekCar.this, AppConstants.net_connect_tip, Toast.LENGTH_LONG).show();
		}
	}

	private void initUI() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		nSearch = RoutePlanSearch.newInstance();
		nSearch.setOnGetRoutePlanResultListener(this);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.seek_bmapView);
		mBaiduMap = mMapView.getMap();
		// 定位初始化
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		// Asks for coordinates in the bd09ll system, which the map uses.
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 设置地图放大倍数
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
	}

	@Override
	public void onPause() {
		// The map view has to follow the activity's pause and resume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The client is stopped and mMapView is set to null, so any fix that still arrives returns
		// early in the listener.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		nSearch.destroy();
		mSearch.destroy();
		super.onDestroy();
	}

	/**
	 * @param result
	 *            地理编码返回结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * @param result
	 *            地理反编码返回结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The car address's street and city become the route's end node; on failure no route is
		// planned.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			carLocation = result.getAddressDetail().street;
			carCity = result.getAddressDetail().city;
			MyLog.e("", "反编码信息=" + carLocation + "//" + result.getAddressDetail().district + "//" + result.getAddressDetail().province + "//"
					+ result.getAddressDetail().streetNumber + "//" + result.getBusinessCircle());
			showRoutePlan();
		} else {
			Toast.makeText(ActivitySeekCar.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @param result
	 *            路线规划返回查询结果
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error ends here with a toast, so past this point error is NO_ERROR.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first of the returned route lines is kept and drawn.
			route = result.getRouteLines().get(0);
			MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			// The overlay also becomes the map's marker click listener.
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			// Fits the map view to the whole route.
			overlay.zoomToSpan();
		}
		 
	}
	/**
	 * @param result 公交换乘路线规划结果
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}
	/**
	 * @param result 步行路线规划结果
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}
	// 覆盖物展示
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		/**
		 * Overlay that uses the app's own start and end icons for the route.
		 */
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}
	// 定位SDK监听函数
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (!isFirstLoc) {
				isFirstLoc = true;
				personCity = location.getCity();
				personLocation = location.getStreet();
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				// The car is requested only after personCity and personLocation are set, so the
				// route start is known before the car's address arrives.
				getUpdateCarLocation();
			}
		}

	
	}

	@Override
	public void updateCarLocationSuccess(Model_carLocation _model_carlocation) {
		dissmissProgress();
		// The model goes to mHandler as msg.obj under CARLOCATION_SUCCESS.
		mHandler.obtainMessage(CARLOCATION_SUCCESS, _model_carlocation).sendToTarget();
	}

	@Override
	public void updateCarLocationFailed(String failedMsg) {
		dissmissProgress();
		// The failure text becomes msg.obj and is shown as a long toast.
		mHandler.obtainMessage(CARLOCATION_FAIL, failedMsg).sendToTarget();
	}

}
