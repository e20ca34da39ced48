/*
 * Shows a tracked car and the phone on a Baidu map and keeps the car marker current. While the
 * fragment is resumed, a java.util.Timer task posts to _handler every 15 s, and the handler asks
 * the network for the car's location. The success callback is posted back to _handler, which
 * either places the marker at once or keeps the last two fixes and starts MoveThread to slide the
 * marker between them. Phone fixes arrive through LocationReceiver into refreshLocation_position.
 * Buttons switch the map centre, draw a distance line, plan a walking route, send a take-pictures
 * command or share a screenshot.
 */
package cn.fenvaza.dudu.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.fenvaza.dudu.common.activity.Activity_track_playback;
import cn.fenvaza.dudu.common.activity.LocationReceiver;
import cn.fenvaza.dudu.common.activity.LocationReceiver.Interface_location;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail_new;
import cn.fenvaza.dudu.common.model.Model_carLocation;
import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.common.protocol.Protocol_postTakePictures;
import cn.fenvaza.dudu.common.protocol.Protocol_postTakePictures.Protocol_postTakePicturesDelegate;
import cn.fenvaza.dudu.common.protocol.Protocol_updateCarLocation;
import cn.fenvaza.dudu.common.protocol.Protocol_updateCarLocation.Protocol_updateCarLocationDelegate;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.ScreenUtils;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_location extends mYBaseFragment implements OnClickListener, Protocol_updateCarLocationDelegate, Protocol_postTakePicturesDelegate,
		OnGetRoutePlanResultListener, Interface_location, BaiduMap.OnMapLoadedCallback
{
   

    /**
     * Declared here but not read or written anywhere in this class.
     */
    Model_location model_location_position;
    
	/**
	 * Message code that the timer task posts to ask _handler for a fresh car location.
	 */
	static final int msg_task_success = 9;

	/**
	 * Result codes for the take-pictures request; the delegate callbacks post them to _handler.
	 */
	final static int msg_postTakePictures_success = 10;
	final static int msg_postTakePictures_fail = 11;
	
	/**
	 * Result codes for the car-location request; only the success code has a case in _handler, so
	 * a failure message falls to default and is dropped.
	 */
	final static int msg_updateCarLocation_success = 20;
	final static int msg_updateCarLocation_fail = 21;
	
	final static int msg_queryRoadInfo_success = 22;
	final static int msg_queryRoadInfo_fail = 23;
	
	
	/**
	 * Static, so it is shared by every instance of this fragment; setFragmentView returns it.
	 */
	private static RelativeLayout relative_popupare;
	View acView;

	ImageButton bt_distance;
	ImageButton bt_change;
	View layout_top_select;
	ImageView img;
	ImageView iv_arrow;
	ImageView iv_share;
	ImageButton bt_findcar;
	ImageButton bt_electron;
	
	View layout_take_picture;//车内拍照
	View layout_record;//轨迹回放
	
	BitmapDescriptor bduser;
	 Polyline mPolyline;
	LocationReceiver locationReceiver;
	
	/**
	 * Error text from postTakePicturesFailed, kept so the handler can show it after the thread
	 * hop.
	 */
	String str_postTakePictures = "";
	String str_postRealtimeTracking = "";
	String str_posttrafficinfo = "";
	
	public String str_from = "";
	
	/**
	 * Polling period in milliseconds; StartToRun's 15.0 seconds matches this, so one animation
	 * spans roughly one poll.
	 */
	private final int timer_interval = 15000;
	public Timer timer;
	CoordinateConverter coordinateConverter;
	
	/**
	 * Only cleared here, by clearSharePoi.
	 */
	boolean bIsTrafficPostState = false;
	
	/**
	 * The single car marker; any code that calls mBaiduMap.clear() also sets this to null, because
	 * clearing removes the overlay and the old Marker object can no longer be moved.
	 */
	private Marker mMarker_car = null;
	boolean bSelectCar;
	/**
	 * bSelectCar and bSelectLocation are kept opposite by locationChange and decide whether car
	 * updates or phone fixes recentre the map.
	 */
	boolean bSelectLocation;
	BitmapDescriptor bdcar;
	private double car_lat;
	private double car_lon;
	/**
	 * Holds at most two fixes, the previous and the current, built by the handler; one entry draws
	 * a still marker, two start an animation.
	 */
	ArrayList<Model_carLocation> Car_position_cache = new ArrayList<Model_carLocation>();
	/**
	 * The timer task; its myTimerFlag is turned off in onPause and on in onResume, so the timer
	 * keeps running but posts nothing while paused.
	 */
	protected myTimerTask task;
	 private int car_direction;
	private MapView mMapView;
    RoutePlanSearch mRoutePlanSearch = null;   // 搜索模块

    BitmapDescriptor mCurrentMarker;
	/**
	 * Step length in degrees used by getXMoveDistance to cut a segment into marker positions.
	 */
	private static final double DISTANCE = 0.00001;
    /**
     * Sleep between animation steps in milliseconds. It is static and is overwritten by StartToRun
     * for each new pair of fixes.
     */
    private static int TIME_INTERVAL = 40;
    /**
     * Filled by init with four fixed online records; nothing else in this class reads it.
     */
    ArrayList<Model_carLocation> test_car = new ArrayList<Model_carLocation>();
	int test_count = 0;
	boolean bShowTrafficState;
	boolean bShowShareState;
	/**
	 * nowPoint is the latest online fix and prePoint the one before it; the handler compares the
	 * incoming fix with nowPoint.
	 */
	Model_carLocation nowPoint;
	Model_carLocation prePoint;
	
	
	/**
	 * True until the first online fix after onResume arrives; that fix only seeds nowPoint and has
	 * no earlier point to animate from.
	 */
	Boolean initPoint = true;
	/**
	 * Set from on_off_flag on each update; locationRagning reads it to pick the dark or normal car
	 * icon.
	 */
	Boolean carIsOffLine = false;
	
	 /**
	  * The running marker animation, if any; StartToRun and onPause stop it before it is replaced
	  * or dropped.
	  */
	 MoveThread mMoveThread;
	
	/**
	 * Timer ticks and network callbacks all arrive through this handler, so the map and view
	 * updates run on the thread whose looper it was created on.
	 */
	Handler _handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// Stores the raw GPS fix and heading first, so later button actions such as findcar
			// and distance use the latest car position even when no marker is drawn.
			case msg_updateCarLocation_success:
			{
				Model_carLocation _model_carlocation = (Model_carLocation)msg.obj;
				car_lat = _model_carlocation.fact_lat;
				car_lon =  _model_carlocation.fact_lon;
				car_direction = _model_carlocation.direction;

				
				// An on_off_flag of "0" marks the car offline: the marker is moved or created in
				// dark form with no animation, and the fix cache is left alone.
				if(_model_carlocation.on_off_flag.equals("0"))//离线
				{
					carIsOffLine = true;//车辆的状态
					
					if(mMarker_car != null)
					{
						LatLng llB = new LatLng(_model_carlocation.fact_lat,_model_carlocation.fact_lon);
						coordinateConverter.coord(llB);
						llB = coordinateConverter.convert();
						mMarker_car.setPosition(llB);
					}
					else
					{
						drawCarOffPosition(_model_carlocation);
					}
				}
				 else
				 {
					 carIsOffLine = false;//车辆的状态
					 // The first online fix after a resume is only cached, so with bSelectCar set
					 // it goes to initCarPosition as a single still marker.
					 if(initPoint)
					 {
						 nowPoint = _model_carlocation;
						 
						 Car_position_cache.add(nowPoint);
						
						 initPoint = false;
					 }
					 else
					 {
						 // From the second fix on, the cache is rebuilt. Both latitude and
						 // longitude must differ from nowPoint; if either one is unchanged the
						 // cache stays empty and no marker work is done for this tick.
						 Car_position_cache.clear();
						 
						 if(nowPoint.fact_lat !=_model_carlocation.fact_lat && nowPoint.fact_lon != _model_carlocation.fact_lon)
						 {
							 prePoint = nowPoint;
							 nowPoint = _model_carlocation;
							 
							 Car_position_cache.add(prePoint);
							 Car_position_cache.add(nowPoint);
						 }
						 
					 }
						
						 // Marker updates for an online car happen only while the map follows the
						 // car. Two cached points animate from prePoint to nowPoint; one point
						 // just places the marker.
						 if(bSelectCar == true)
						 {
							 if(Car_position_cache.size() > 1)
							 {
								 StartToRun();
							 }
							 else if(Car_position_cache.size() > 0)
							 {
								 initCarPosition();
							 }
					
						 }
					
				 }
					
			}
		     break;

			// Sent by myTimerTask from the Timer thread, so each request starts from this handler.
			case msg_task_success:
			{
				getUpdateCarLocation();//实时跟踪车辆位置
			}
			break;
			
			case msg_postTakePictures_success:
			{
			
				showToast("成功发送车内拍照指令");

			}
			break;

			// getActivity() is null once the fragment is detached, so the toast and logout check
			// are skipped then.
			case msg_postTakePictures_fail:
			{
				if (getActivity() != null)
				{					
					showToast(str_postTakePictures);
					Network.IsLoginOut(str_postTakePictures, getActivity());
				}

			}
			break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the Timer's own thread and only posts a message, so it never touches views itself.
	 */
	class myTimerTask extends TimerTask
	{
		public boolean myTimerFlag = false;

		@Override
		public void run()
		{
			if (myTimerFlag)
				_handler.sendEmptyMessage(msg_task_success);
		}

	}

	/**
	 * Builds the view, then sets up state in a fixed order: findView must come before setListener
	 * and init, which use the looked-up views, and initMapView needs mMapView from findView.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{		
		acView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_location, null);
		
		// The drawing cache lets the share action read this layout as a bitmap with
		// getDrawingCache.
		acView.setDrawingCacheEnabled(true);
		
		int width ;
		int height;
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		width = MeasureSpec.makeMeasureSpec(0,                                           
		            MeasureSpec.EXACTLY);
		height = MeasureSpec.makeMeasureSpec(0,                                          
		            MeasureSpec.EXACTLY);
		acView.measure(width,height);
		acView.layout(0, 0, acView.getMeasuredWidth(), acView.getMeasuredHeight());
		
		  bduser = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_location_user);
		  
		  // One receiver per fragment; registerMessageReceiver and unregisterMessageReceiver add
		  // and remove it in onResume and onPause.
		  locationReceiver = new LocationReceiver(this);
		
		// Car fixes come in as GPS coordinates, so every car position goes through coord() then
		// convert() before it is drawn. Phone fixes in AppConstants are used without conversion.
		coordinateConverter = new CoordinateConverter(); //转换gps类
		coordinateConverter.from(CoordType.GPS);//绑定类型
		
		findView(acView);
		setListener();

		init();
	    initMapView();
		
		return acView;
	}

	/**
	 * Looks up every view used later; a missing id would leave its field null and break
	 * setListener.
	 */
	void findView(View view){
		 mMapView = (MapView) view.findViewById(R.id.bmapView);
		bt_distance = (ImageButton)view.findViewById(R.id.bt_distance);
		bt_change = (ImageButton)view.findViewById(R.id.bt_change);
		layout_top_select = view.findViewById(R.id.layout_top_select);
		iv_arrow = (ImageView)view.findViewById(R.id.iv_arrow);
		iv_share = (ImageView)view.findViewById(R.id.iv_share);
		
		bt_findcar = (ImageButton)view.findViewById(R.id.bt_findcar);
		bt_electron = (ImageButton)view.findViewById(R.id.bt_electron);
		layout_take_picture = view.findViewById(R.id.layout_take_picture);
		layout_record = view.findViewById(R.id.layout_record);
	}

	/* 事件监听 */
	void setListener(){
		bt_distance.setOnClickListener(this);
		bt_change.setOnClickListener(this);
		iv_arrow.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		bt_findcar.setOnClickListener(this);
		bt_electron.setOnClickListener(this);
		layout_take_picture.setOnClickListener(this);
		layout_record.setOnClickListener(this);
	}

	/** create **/
	void init(){
		// Resets the toggle flags, clears the car position, and marks the top panel as expanded
		// with tag "d", the value onClick compares.
		bShowTrafficState = false;
		bShowShareState = false;
		bDistanceState = false;
		car_lat = 0;
		car_lon = 0;
		iv_arrow.setTag("d");//默认面板是下移状态
		
		bSelectCar = true;//默认是点中车正中的位置
		bSelectLocation = false;
		
		// 初始化车辆 TEST START
		for(int i = 0;i < 4;i ++)
		{
			// Adds four fixed online records to test_car.
			Model_carLocation model = new Model_carLocation();
			
			switch(i)
			{
			case 0:
			model.fact_lat = 24.492089;
			model.fact_lon = 118.187466;
			model.on_off_flag = "1";
			break;
			
			case 1:
			model.fact_lat = 24.491349;
			model.fact_lon = 118.193739;
			model.on_off_flag = "1";
			break;
			
			case 2:
			model.fact_lat = 24.498337;
			model.fact_lon = 118.186076;
			model.on_off_flag = "1";
			break;
			
			case 3:
			model.fact_lat = 24.495673;
			model.fact_lon = 118.182636;
			model.on_off_flag = "1";
			break;
			
			}
			
			
			test_car.add(model);
		}
				
		// TEST END
		
				  if (timer != null)
					  timer.cancel();
				  // Any earlier timer is cancelled first, so calling init again never leaves two
				  // timers polling at once.
				  task = new myTimerTask();
				  task.myTimerFlag = true;
			      timer = new Timer();
			      // First run immediately, then every timer_interval ms until the timer is
			      // cancelled.
			      timer.schedule(task, 0, timer_interval);

		
	}

	 /**
	  * Sets up the map at zoom level 16 with the phone's location layer using bduser, and makes
	  * this fragment the map-loaded and route-search listener.
	  */
	 void initMapView()
	 {
		 mBaiduMap = mMapView.getMap();
		 mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//普通地图
		 mBaiduMap.setOnMapLoadedCallback(this);
		 MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		 mBaiduMap.setMapStatus(msu);
		 mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				 MyLocationConfiguration.LocationMode.NORMAL, false, bduser));
		 mBaiduMap.setMyLocationEnabled(true);
		 mRoutePlanSearch = RoutePlanSearch.newInstance();
		 mRoutePlanSearch.setOnGetRoutePlanResultListener(this);
		 
			// Scans the map view's children for the first ZoomControls and hides it.
			int childCount = mMapView.getChildCount();  
			View zoom = null;  
			for (int i = 0; i < childCount; i++) {  
			    View child = mMapView.getChildAt(i);  
			    if(child instanceof ZoomControls){  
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
			mMapView.showScaleControl(false);
			
			UiSettings mUiSettings = mBaiduMap.getUiSettings();
			mUiSettings.setCompassEnabled(true);
			// Removes whatever child sits at index 1 of the map view after the scans above.
			mMapView.removeViewAt(1);
	 }

	/**
	 * Dispatches every registered view's click by id; each case checks its own preconditions and
	 * shows a toast when they fail.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		
		case R.id.iv_share:
		{
			// Captures the layout bitmap now; the map itself is drawn by a separate surface, so
			// its pixels come from the asynchronous snapshot callback.
			final Bitmap acBitmap =acView.getDrawingCache();//获得缓存的View
	    		
			mBaiduMap.snapshot(new SnapshotReadyCallback() {
                	/**
                	 * 拿到地图截图后与界面合成并分享
                	 */
				@Override
				public void onSnapshotReady(Bitmap snapshot)
				{
					// The result has the size of the layout bitmap. The map snapshot is drawn 150
					// px down and the layout is painted over it, so the layout's opaque parts
					// cover the map.
					Bitmap newbmp = Bitmap.createBitmap(acBitmap.getWidth(),acBitmap.getHeight(),Config.ARGB_8888);       
		            Canvas cv = new Canvas(newbmp); 

		            cv.drawBitmap(snapshot, 0, 150, null);//先画地图		     
		            cv.drawBitmap(acBitmap, 0, 0, null);//再画acView

		            cv.save(Canvas.ALL_SAVE_FLAG);
		                
		            cv.restore();

					
					UMShare.ShareUMData(getActivity(), newbmp,"行车宝","行车宝分享");
				}

          });
					
		}
		break;

		case R.id.iv_arrow:
		{
			// The tag records the panel state: "d" means shown, so a click hides layout_top_select
			// and switches to "u"; any other tag shows it again.
			if(((String)iv_arrow.getTag()).equals("d"))//面板是下移状态,要收起
			{
				iv_arrow.setImageResource(R.drawable.ico_location_arrow_up);
				iv_arrow.setTag("u");
				
				layout_top_select.setVisibility(View.GONE);
				
			}
			else
			{
				iv_arrow.setImageResource(R.drawable.ico_location_arrow_down);
				iv_arrow.setTag("d");
				
				layout_top_select.setVisibility(View.VISIBLE);
			}
			
		}
		break;
		case R.id.layout_take_picture:
		{
			// Sends the command only when Tools.getUserInfoState returns true for the activity.
			if (Tools.getUserInfoState(getActivity()))
				postTakePicturesByNet();
		}
		break;
		case R.id.layout_record:
		{			
				// Opens track playback with fixed start_time and end_time extras.
				Intent intent = new Intent(getActivity(),
						Activity_track_playback.class);
				intent.putExtra("start_time", "9999-12-31 00:00:00");
				intent.putExtra("end_time", "9999-12-31 23:59:59");
				startActivity(intent);
		}
		break;
		
		case R.id.bt_electron:
		{
			// Visitor accounts get a tip and return before the electronic rail screen opens.
			if (UserInfo.IsVisiter())
			{
				showToast(getResources().getString(
						R.string.tip_visiter_register));
				
				return;
			}		
			startActivity(new Intent(getActivity(),
					Activity_electron_rail_new.class));
		}
		break;

		case R.id.bt_findcar:
		{
			// Turns off the distance mode first, because the map is cleared below and its line
			// would be lost anyway.
			bt_distance.setSelected(false);//电子围栏取消
			bDistanceState = false;
			
			if(getConnectNetState())
			{
				// Needs network, a non-zero phone fix and a car fix. Any zero phone coordinate
				// counts as no fix, while the car needs only one non-zero coordinate here.
				if(AppConstants.lon != 0.00 && AppConstants.lat != 0.00)//本机有定位
				{
					if(car_lat != 0 || car_lon != 0)
					{
						showToast("正在计算步行导航路线");
						
						// Clears the old route and all overlays, resets the marker so moveMapToCar
						// builds a new one, then starts an asynchronous walking search;
						// onGetWalkingRouteResult draws the result.
						route = null;
						mBaiduMap.clear();
						mMarker_car = null;
						moveMapToCar();
						
						// The phone point goes in as it is and the car point is converted from
						// GPS, so both ends share the map's coordinate system.
						LatLng myLatLng = new LatLng(AppConstants.lat, AppConstants.lon);				
						LatLng carLatLng = new LatLng(car_lat, car_lon);
						coordinateConverter.coord(carLatLng);//转换gps类
						carLatLng = coordinateConverter.convert();

						PlanNode stNode = PlanNode.withLocation(myLatLng);
						PlanNode enNode = PlanNode.withLocation(carLatLng);
						mRoutePlanSearch.walkingSearch((new WalkingRoutePlanOption())
							      .from(stNode).to(enNode));
					}
					else
					{
						showToast("抱歉，未加载到车辆位置，无法做步行导航规划");
					}
				}
				else
				{
					showToast("抱歉，还未定位，无法做步行导航规划");
				}
			}
			else
			{
				showToast(R.string.tip_1115);
			}

		}
		break;
		

		
		case R.id.bt_distance:
		{
			// Network is required before the distance mode toggles.
			if(getConnectNetState())
			{
				locationRagning();
			}
			else
			{
				showToast(R.string.tip_1115);
			}
		}
     		break;
     	case R.id.bt_change:  //地图切换 : 手机定位和车辆定位
     	{
     		// Switching the view target drops the distance mode, without clearing its line from
     		// the map.
     		bt_distance.setSelected(false);//当电子围栏取消
     		bDistanceState = false;
     		
     		locationChange();
     	}
     		break;
		default:
			break;		
		}
	}
	
	/**
	 * Clears the map only when both share and traffic flags are off, then puts the car marker back
	 * if both car coordinates are non-zero.
	 */
	void clearSharePoi(){
		if(!bShowShareState && !bShowTrafficState)
		{
			bIsTrafficPostState = false;
			mBaiduMap.clear();
			mMarker_car = null;
			if(car_lat != 0 && car_lon != 0)
			moveMapToCar();
		}
	}
	
	/**
	 * Fires one asynchronous request; the reply comes back through updateCarLocationSuccess or
	 * updateCarLocationFailed.
	 */
	private void getUpdateCarLocation() {
		if (getConnectNetState()) {
			Protocol_updateCarLocation _protocol = new Protocol_updateCarLocation()
					.setDelegate(this);
			Network _net = new Network();//获得车辆的信息位置,
			_net.send(_protocol, 1);
		}
	}
	
	
	/** 从碎片中消失 **/
	@Override
	public void onPause()
	{
		// Pausing stops timer posts through the flag, stops any marker animation and unregisters
		// the location receiver; onResume undoes each step.
		super.onPause();
		
		 mMapView.onPause();
		
		// The timer is not cancelled here, so ticks keep firing but post nothing until onResume
		// sets the flag again.
		task.myTimerFlag =false;
		
		if(mMoveThread != null)
		{
			mMoveThread.stopThread();
			mMoveThread = null;
		}
		
		unregisterMessageReceiver();
	}

	/** 重新走到碎片中 **/
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Resumes the map and polling, and resets initPoint and the cache, so the first fix
			// after a pause seeds a new baseline and is not animated from a stale point.
			mMapView.onResume();
			task.myTimerFlag = true;
			
			initPoint = true;
			// Asks the parent not to intercept touches, so map drags are not taken by a scrolling
			// container. Any exception in this block is caught and ignored.
			getView().getParent().requestDisallowInterceptTouchEvent(true);
			test_count = 0;
			Car_position_cache.clear();
			
			registerMessageReceiver();
		}
		catch(Exception e)
		{
			
		}
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Cancels the polling timer and releases the search, map and bitmap descriptors. bdcar is
		// recycled only if it was created; bduser always exists after onCreateView.
		timer.cancel();
		// 释放搜索检索对象
		mRoutePlanSearch.destroy();
        // 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMarker_car = null;// 车的marker图标
		if(bdcar != null)
		{
			bdcar.recycle();
			bdcar = null;
		}
		
		bduser.recycle();
	}
	
	 /**
	  * Toggles what the map follows. From the phone it goes back to the car and centres on it;
	  * from the car it switches to the phone and centres on the last phone fix.
	  */
	 private void locationChange()
	 {
		// If the target has no position yet, the toggle still happens and only a toast is shown.
		if (bSelectLocation)//选择定位
		{
			bSelectCar = true;
			bSelectLocation = false;
			if (car_lat != 0 && car_lon != 0)
				moveMapToCar();
			 else
				showToast("未获得车的位置");
		} 
		else //选中车辆
		{
			bSelectCar = false;
			bSelectLocation = true;
			if (AppConstants.lon != 0.00 && AppConstants.lat != 0.00)			
			{			
				LatLng cenpt = new LatLng(AppConstants.lat, AppConstants.lon);
				
				//定义地图状态
				MapStatus mMapStatus = new MapStatus.Builder()
				.target(cenpt)
				.build();
				//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				//改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			}
			else
			{
				showToast("未获得手机定位");
			}	
		}
	}
	
    /**
     * bDistanceState is true while the phone-to-car line is shown; route holds the last walking
     * route and routeOverlay the overlay that drew it.
     */
    boolean bDistanceState;
    OverlayManager routeOverlay = null;
     RouteLine route = null;
	 /**
	  * Toggles the phone-to-car distance line. It needs both fixes non-zero; otherwise a toast
	  * reports whichever fix is missing, checking the phone first.
	  */
	 private void locationRagning()
	{
		if (AppConstants.lon != 0.00 && AppConstants.lat != 0.00
				&& car_lat != 0 && car_lon != 0)//本机有定位,车辆有定位
		{
			// Turning off clears every overlay and redraws only the car marker.
			if (bDistanceState)
			{
				bDistanceState = false;
				bt_distance.setSelected(false);
				
	            mMapView.getMap().clear();//距离去掉了
	            
	            if(mMarker_car != null)
	            {
	            	mMarker_car = null;
	            }
				
				LatLng llB = new LatLng(car_lat,car_lon);
				coordinateConverter.coord(llB);//转换gps类
				llB = coordinateConverter.convert();
				
				if(mMarker_car == null)
				{
					// The icon is picked only while bdcar is still null; after that the cached
					// descriptor is reused, even if carIsOffLine has changed since.
					if(bdcar == null)
					{
						if(carIsOffLine)
						{
							bdcar = BitmapDescriptorFactory
									.fromResource(R.drawable.location_car_dark);
						}
						else
						{
							bdcar = BitmapDescriptorFactory
									.fromResource(R.drawable.location_car);
						}
					}
					
					if(bdcar == null)
					{
						MyLog.e("bdcar", "bdcar");
						return;
					}
					OverlayOptions ooB = new MarkerOptions().position(llB).icon(bdcar)
							.zIndex(5);
					if(ooB == null)
					{
						return;
					}
					mMarker_car = (Marker) (mBaiduMap.addOverlay(ooB));
					mMarker_car.setAnchor(0.5f, 0.5f);
					mMarker_car.setRotate(car_direction);		
				}
				
			}
			else
			{
				bDistanceState = true;
				bt_distance.setSelected(true);
				
				// Turning on draws a red line of width 10 with alpha 0xAA from the phone to the
				// converted car point. It does not clear the existing car marker.
				LatLng p1 = new LatLng(AppConstants.lat,AppConstants.lon);
				LatLng p2 = new LatLng(car_lat,car_lon);
				coordinateConverter.coord(p2);//gps转百度经纬度
				p2 = coordinateConverter.convert();
				
				 List<LatLng> points = new ArrayList<LatLng>();
		         points.add(p1);
		         points.add(p2);
				 OverlayOptions ooPolyline = new PolylineOptions().width(10)
		                 .color(0xAAFF0000).points(points);
				 mBaiduMap.addOverlay(ooPolyline);
				 // DistanceUtil returns metres, so 1234 m becomes 1.234 and the format prints
				 // "1.2".
				 double FromPersonToCar = DistanceUtil.getDistance(p1, p2);
				 double KM = FromPersonToCar / 1000;
				
				
					// 保留小数点后一位
					String str_dis = String.format("%1$.1f公里", KM);
					showToast("人与车的距离为：" + str_dis,100);
				 
	           // 构造包含经纬度的矩形对象  
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
			    // Bounds built from both points let newLatLngBounds fit the phone and the car in
			    // one view.
			    builder.include(p1);
			    builder.include(p2);
			    LatLngBounds bounds = builder.build();
			    // 定义地图缩放尺寸
			    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
			    // 改变地图状态 
	            mBaiduMap.setMapStatus(u);
			}
		}
		else if(AppConstants.lon !=0.00 && AppConstants.lat !=0.00)
		{		
			showToast("未获得车位置");
		}
		else
		{
			showToast("未获得手机定位");
		}
	}
	 
	 private BaiduMap mBaiduMap;
	 
	 /**
	  * Places or moves the car marker at the converted car_lat and car_lon, turns it to
	  * car_direction and pans there with animation. It does nothing but log if the map is missing
	  * or the fragment is not visible.
	  */
	 void moveMapToCar(){
			
			if (mBaiduMap != null && isVisible()) {
				LatLng llB = new LatLng(car_lat,car_lon);
				coordinateConverter.coord(llB);//转换gps类
				llB = coordinateConverter.convert();
				
				// A null marker means the map was cleared or never had one, so a new overlay is
				// added with bdcar, using the normal icon if bdcar has to be created here.
				if (mMarker_car == null) {
					if(bdcar == null)// 为空才创建覆盖物
						bdcar = BitmapDescriptorFactory
								.fromResource(R.drawable.location_car);
					
					if(bdcar == null)
					{
						MyLog.e("bdcar", "bdcar");
						return;
					}
					
					OverlayOptions ooB = new MarkerOptions().position(llB).icon(bdcar)
						.zIndex(5);// 新建车位置的图标并添加
					
					if(ooB == null)
					{
						MyLog.e("ooB", "ooB");
						return;
					}
					
					
					mMarker_car = (Marker) (mBaiduMap.addOverlay(ooB));
					
				} else {// 有车
					mMarker_car.setPosition(llB);
				}
				// The anchor is set to the centre on every call, so rotation turns the icon about
				// its middle.
				mMarker_car.setAnchor(0.5f, 0.5f);
				mMarker_car.setRotate(car_direction);

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llB);
				
				mBaiduMap.animateMapStatus(u);
			}
			else
			{
				MyLog.e("moveMapToCar", "moveMapToCar");
			}
		}


	/**
	 * Shows a progress dialog and sends the take-pictures request; the delegate callbacks close
	 * the dialog and post the result to _handler.
	 */
	public void postTakePicturesByNet()
	{
		if (getConnectNetState())
		{
			showProgressDialog("正在发送车内拍照指令");

			Protocol_postTakePictures _protocol = new Protocol_postTakePictures()
					.setDelete(this);
			Network _net = new Network();
			_net.send(_protocol, 1);
		} else
			showToast(AppConstants.net_connect_tip);
	}

	@Override
	public void postTakePicturesSuccess()
	{
		dissmissProgressDialog();
		_handler.sendEmptyMessage(msg_postTakePictures_success);
	}

	@Override
	public void postTakePicturesFailed(String message)
	{
		// The message is stored before the post so the handler can show it when it runs.
		str_postTakePictures = message;
		dissmissProgressDialog();
		_handler.sendEmptyMessage(msg_postTakePictures_fail);
	}


	/**
	 * These delegate methods only wrap the result in a Message and hand it to _handler, which does
	 * the actual UI work.
	 */
	@Override
	public void updateCarLocationFailed(String failedMsg)
	{
		Message msg = new Message();
		msg.what = msg_updateCarLocation_fail;
		msg.obj = failedMsg;
		_handler.sendMessage(msg);
	}


	@Override
	public void updateCarLocationSuccess(Model_carLocation _model_carlocation)
	{
		Message msg = new Message();
		msg.what = msg_updateCarLocation_success;
		msg.obj = _model_carlocation;
		_handler.sendMessage(msg);
	}
	
	public static View setFragmentView()
	{
		return relative_popupare;
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0)
	{
		
	}


	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0)
	{
	}

	
	/**
	 * Draws the first walking route returned. A null result or any error code shows a toast and
	 * returns.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result)
	{
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			 Toast.makeText(getActivity(), "抱歉，距离较远，无法做步行导航规划", Toast.LENGTH_SHORT)
             .show();
			 return;
		}
		
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			// The first route line is kept in route and drawn through MyWalkingRouteOverlay, which
			// also becomes the map's marker-click listener; zoomToSpan fits the whole route.
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();			
		}	
	}
	

	
	 /**
	  * Listens for the "msg_action_location_position" broadcast; this must pair with
	  * unregisterMessageReceiver, which is called from onPause.
	  */
	 private void registerMessageReceiver()
	    {
		 	IntentFilter filter = new IntentFilter();
		 	filter.addAction("msg_action_location_position");
		 	getActivity().registerReceiver(locationReceiver, filter);
	    }

	 private void unregisterMessageReceiver()
	    {
		 	getActivity().unregisterReceiver(locationReceiver);
	    }

	@Override
	public void refreshLocation_address(Model_location model)
	{

	}

	/**
	 * Feeds each phone fix into the map's location layer, and recentres on it only while
	 * bSelectLocation is set.
	 */
	@Override
	public void refreshLocation_position(Model_location model)
	{
		if (model != null && mMapView != null) {
			
			  // Accuracy is taken from model.bearing and the direction is a constant 100.
			  MyLocationData locData = new MyLocationData.Builder()
              .accuracy(model.bearing)
              // 此处设置开发者获取到的方向信息，顺时针0-360
              .direction(100).latitude(model.lat)
              .longitude(model.lon).build();
				mBaiduMap.setMyLocationData(locData);
				
				if(bSelectLocation)
				{
					LatLng ptCenter = new LatLng(model.lat, model.lon);
					// 设置地图中心点
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
					mBaiduMap.animateMapStatus(u);
				}
			
		}
	}
	
	/**
	 * Sets layout_top's height to half the screen width: 1080 px at 400 xdpi gives 2.7 in, then
	 * 1.35 in, which is 540 px, aligned to the map's top.
	 */
	private void initViewPagerBound() 
	{  
		   ScreenUtils.initScreenProperties(getActivity());
           float xInch = ScreenUtils.getScreenWidth() / ScreenUtils.getXdpi();
           double yInch = 0.5 * xInch;
           int viewPagerHeight = (int) (ScreenUtils.getXdpi() * yInch);

		
		   LinearLayout layout_top = (LinearLayout)getView().findViewById(R.id.layout_top);
           RelativeLayout.LayoutParams layout_top_params = new LayoutParams(LayoutParams.MATCH_PARENT, viewPagerHeight);
	       layout_top_params.addRule(RelativeLayout.ALIGN_TOP,
	    		   R.id.bmapView);
           layout_top.setLayoutParams(layout_top_params);
	}

	/**
	 * Once the map has loaded, centres it on the phone fix if both coordinates are non-zero.
	 */
	@Override
	public void onMapLoaded()
	{
		 if(AppConstants.lon != 0 && AppConstants.lat != 0)
		   {
			 LatLng ptCenter = new LatLng(AppConstants.lat, AppConstants.lon);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
				mBaiduMap.animateMapStatus(u);
		   }
		
	}
	
	/**
	 * Adds a flat, centre-anchored marker with the dark car icon for an offline car, turned to its
	 * heading, and centres the map on it. A fix with either coordinate at zero is ignored.
	 */
	void drawCarOffPosition(Model_carLocation model)
	{
		if(model.fact_lat != 0 && model.fact_lon != 0)
		{
		 LatLng llB = new LatLng(model.fact_lat,
				 model.fact_lon);
			coordinateConverter.coord(llB);// 转换gps类
			llB = coordinateConverter.convert();
	        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
	        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(llB);
	        //改变地图状态
	        mBaiduMap.setMapStatus(msu);
		 
		 mMarker_car = (Marker) (mBaiduMap
				.addOverlay(new MarkerOptions()
						.flat(true)
						.anchor(0.5f, 0.5f)// flat属性,图标旋转
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.location_car_dark))
						.position(llB)));
         mMarker_car.setRotate(model.direction);
		 
		 MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llB);
			mBaiduMap.setMapStatus(u);
		}
	}
	

	/**
	 * Places the car from the single cached fix, using the normal icon so an earlier dark marker
	 * turns live, and centres the map on it.
	 */
	void initCarPosition(){
		Model_carLocation model = Car_position_cache.get(0);
		
		// A fix with either coordinate at zero is skipped without changing the map.
		if(model.fact_lon != 0 && model.fact_lat != 0)
		{
		 LatLng llB = new LatLng(model.fact_lat, model.fact_lon);
			coordinateConverter.coord(llB);// 转换gps类
			llB = coordinateConverter.convert();
		 if(mMarker_car != null)
			{
				mMarker_car.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_car));
				mMarker_car.setPosition(llB);
			    mMarker_car.setRotate(model.direction);
			}
            else
            {
            	mMarker_car = (Marker) (mBaiduMap.addOverlay(new MarkerOptions()
				.flat(true)
				.anchor(0.5f, 0.5f)// flat属性,图标旋转
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_car))
				.position(llB)));
                 mMarker_car.setRotate(model.direction);	
            }
		 
		 MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llB);
			mBaiduMap.setMapStatus(u);
			
		}
	}
	
	//显示轨迹
		void StartToRun(){	
			// Converts the two cached fixes and adds them as a transparent polyline; MoveThread
			// later reads the points back from mPolyline.getPoints().
			ArrayList<LatLng> points = new ArrayList<LatLng>();
			if(Car_position_cache.size() > 1)
			{
				for(int i = 0; i < Car_position_cache.size();i++)
				{
					Model_carLocation model = Car_position_cache.get(i);
					LatLng llB = new LatLng(model.fact_lat, model.fact_lon);
					coordinateConverter.coord(llB);// 转换gps类
					llB = coordinateConverter.convert();
					points.add(llB);
				}	

				//设置折线的属性
				OverlayOptions mOverlayOptions = new PolylineOptions()
				.points(points)
				.color(Color.TRANSPARENT);//定义成透明的线，否则会看到那条蓝色的线
				mPolyline = (Polyline) mBaiduMap.addOverlay(mOverlayOptions); 

				//确定间隔时间  
				Double timePerMile = (15.0) / DistanceUtil.getDistance(points.get(0),
					points.get(1));   
				
				// The step delay spreads the move over about 15 s: for fixes 50 m apart, 15.0 / 50
				// = 0.3 s, so each step sleeps 300 ms. The handler only caches two points when
				// both coordinates differ, so the distance here is above zero.
				int timer = (int) (timePerMile*1000);  
				TIME_INTERVAL = timer;
				

				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(points.get(0));
				mBaiduMap.setMapStatus(msu);
				
				// Any running animation is stopped before the new one starts, so two threads never
				// move the marker at once.
				if(mMoveThread != null)
				{
					mMoveThread.stopThread();
					mMoveThread = null;
				}
				
				mMoveThread = new MoveThread();
				mMoveThread.start();
			}
	}
		
	 /**
	  * Heading of the polyline segment that starts at startIndex; the last point has no following
	  * point, so it throws.
	  */
	 private double getAngle(int startIndex)
	 {  
	        if ((startIndex + 1) >= mPolyline.getPoints().size()) {  
	            throw new RuntimeException("index out of bonds");  
	        }  
	        LatLng startPoint = mPolyline.getPoints().get(startIndex);  
	        LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);  
	        return getAngle(startPoint, endPoint);  
	 } 
	 
	 
	  //计算从起始点到结束点的角度
	    private double getAngle(LatLng fromPoint, LatLng toPoint) {  
	        //此时的角度，即为地图正北方顺时针旋转的角度
	        double slope = getSlope(fromPoint, toPoint);//算斜率
	        // Treats latitude as y and longitude as x. A vertical segment, marked by the MAX_VALUE
	        // slope, gives 0 going north and 180 going south.
	        if (slope == Double.MAX_VALUE) //斜率无限
	        {  
	            if (toPoint.latitude > fromPoint.latitude) {//纬度增加
	                return 0;  
	            } else 
	            {  
	                return 180;  
	            }  
	        }  
	        float deltAngle = 0;  
	        // When latitude change and slope have opposite signs, the movement points the other
	        // way from atan's result, so 180 is added.
	        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {  
	            deltAngle = 180;  
	        }  
	        double radio = Math.atan(slope);  
	        // Converts atan to degrees and subtracts 90. A slope of 1 heading north-east gives 45
	        // - 90 = -45; the same slope heading south-west gives 45 + 180 - 90 = 135.
	        double angle = 180 * (radio / Math.PI) + deltAngle - 90;  
	        return angle;  
	    } 
	    
	    /** 
	     * 计算直线的截距 
	     */  
	    private double getInterception(double slope, LatLng point) {  

	        // Solves y = kx + b for b with latitude as y and longitude as x, so longitude can
	        // later be recovered as (lat - b) / k.
	        double interception = point.latitude - slope * point.longitude;  
	        return interception;  
	    } 
	    
	    //计算移动的斜率y=kx+b;  
	    private double getSlope(int startIndex) 
	    {  
	        // Same bound check as the index-based getAngle before taking the segment's two points.
	        if ((startIndex + 1) >= mPolyline.getPoints().size()) 
	        {  
	            throw new RuntimeException("index out of bonds");  
	        }  
	        LatLng startPoint = mPolyline.getPoints().get(startIndex);  
	        LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);  
	        return getSlope(startPoint, endPoint);  
	    } 
	    
	    /**
	     * Equal longitudes would divide by zero, so MAX_VALUE stands for an infinite slope and is
	     * matched exactly by getAngle, getXMoveDistance and the move loops.
	     */
	    private double getSlope(LatLng fromPoint, LatLng toPoint) 
	    {  
	        if (toPoint.longitude == fromPoint.longitude) {//经度不变；说明移动的是纬度，斜率为无穷
	            return Double.MAX_VALUE;  
	        }  
	        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));  
	        return slope;  
	    } 
	    
	    //获取单位长度
	    private double getXMoveDistance(double slope) {  
	        // Returns the latitude change for one step of length DISTANCE along the line: DISTANCE
	        // times |k| / sqrt(1 + k^2). For k = 1 that is 0.00001 / sqrt(2), about 0.00000707; a
	        // vertical line moves the full DISTANCE.
	        if (slope == Double.MAX_VALUE) {  
	            return DISTANCE;  
	        }  
	        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	    }  


	  /**
	   * Runs the same stepping as MoveThread on a new anonymous thread, but has no stop flag; any
	   * exception ends the loop silently.
	   */
	  public void moveLooper() {  
	        new Thread() { 
	            @Override
	            public void run() {   	
	            	try{
	            		// Walks each segment of mPolyline: the marker jumps to the segment start,
	            		// turns to the segment heading, then steps along the line.
	            		int size = mPolyline.getPoints().size();  	            		
		                for (int i = 0; i < size - 1; i++) { 
		                	LatLng startPoint = mPolyline.getPoints().get(i);
		                	LatLng endPoint = mPolyline.getPoints().get(i + 1);
		                	mMarker_car.setPosition(startPoint);  
		                	mMarker_car.setRotate((float) getAngle(startPoint, endPoint));//设置车位角度
		                	double slope = getSlope(startPoint, endPoint);//计算斜率
		                	boolean isReverse = (startPoint.latitude > endPoint.latitude);  
		                	double intercept = getInterception(slope,startPoint);//点的截距
		                	double xMoveDistance = isReverse ?   
		                	getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
		                	
		                	
		                	// The loop runs while j has not passed the end latitude, and the
		                	// step's sign follows isReverse: j rises when moving north and falls
		                	// when moving south.
		                	for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse);   
		                	j -= xMoveDistance) {  					                         
		                		LatLng latLng;  
		                		if (slope != Double.MAX_VALUE) {//非无限斜率
				                    latLng = new LatLng(j, (j - intercept) / slope);//求x  
				                } else {//无限斜率  
				                    latLng = new LatLng(j, startPoint.longitude);  
				                }  
			                     mMarker_car.setPosition(latLng);  
			                    try {  
			                    	  
			                        Thread.sleep(TIME_INTERVAL);  
			                    } catch (InterruptedException e) {  
			                        e.printStackTrace();  
			                    }  
			                } 
			                }
	              	                 
	                }
	            	catch(Exception e)
	            	{
	            		
	            	}
	            	               
	        }  
	        }.start();  
	    }  
	    
	    /**
	     * Marker animation that can be stopped; StartToRun starts it and onPause or the next
	     * StartToRun stops it.
	     */
	    class MoveThread extends Thread
	    {
	    	/**
	    	 * Volatile so the value written by stopThread on another thread is seen by run without
	    	 * delay.
	    	 */
	    	volatile Boolean threadStop = false;
	    	
	    	public void stopThread()
	    	{
	    		threadStop = true;
	    	}
	    	
	    	@Override
	    	public void run()
	    	{
	    		super.run();
	    		try
	    		{
	    			int size = mPolyline.getPoints().size();  	            		
	                for (int i = 0; i < size - 1; i++) { 
	                	LatLng startPoint = mPolyline.getPoints().get(i);
	                	LatLng endPoint = mPolyline.getPoints().get(i + 1);
	                	
	                	// The stop flag is checked before each segment and before each step, so a
	                	// stop takes effect within one TIME_INTERVAL sleep.
	                	if(threadStop)
	                	{
	                		return;
	                	}
	                	
	                	mMarker_car.setPosition(startPoint);  
	                	mMarker_car.setRotate((float) getAngle(startPoint, endPoint));//设置车位角度
	                	double slope = getSlope(startPoint, endPoint);//计算斜率
	                	boolean isReverse = (startPoint.latitude > endPoint.latitude);  
	                	double intercept = getInterception(slope,startPoint);//点的截距
	                	double xMoveDistance = isReverse ?   
	                	getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
	                	
	                	// Moves the marker along the segment: latitude advances by the step and
	                	// longitude is solved from the line, or kept fixed for a vertical segment.
	                	// Each step sleeps TIME_INTERVAL ms, the delay set by StartToRun.
	                	for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse);   
	                	j -= xMoveDistance) {  					                         
	                		
	                		if(threadStop)
		                	{
		                		return;
		                	}
	                		
	                		LatLng latLng;  
	                		if (slope != Double.MAX_VALUE) {//非无限斜率
			                    latLng = new LatLng(j, (j - intercept) / slope);//求x  
			                } else {//无限斜率  
			                    latLng = new LatLng(j, startPoint.longitude);  
			                }  
		                     mMarker_car.setPosition(latLng);  
		                    try {  
		                    	  
		                        Thread.sleep(TIME_INTERVAL);  
		                    } catch (InterruptedException e) {  
		                        e.printStackTrace();  
		                    }  
		                } 
		                }
	    		}
	    		catch(Exception e)
            	{
	    				            		
            	}
	    	}
	    }
	    
	    /**
	     * Walking route overlay whose start and end icons come from local drawables only when
	     * useDefaultIcon is set; otherwise both methods return null.
	     */
	    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

	        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
	            super(baiduMap);
	        }

	        @Override
	        public BitmapDescriptor getStartMarker() {
	            if (useDefaultIcon) {
	                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
	            }
	            return null;
	        }

	        @Override
	        public BitmapDescriptor getTerminalMarker() {
	            if (useDefaultIcon) {
	                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
	            }
	            return null;
	        }
	    }

	    /**
	     * Read by MyWalkingRouteOverlay to decide whether start and end markers use icon_st and
	     * icon_en.
	     */
	    boolean useDefaultIcon = false;
		
}
