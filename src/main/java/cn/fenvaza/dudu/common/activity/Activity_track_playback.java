/*
 * Plays back a recorded trip on a map for the time range passed in the "start_time" and "end_time"
 * intent extras. Two protocol requests run at once: one fills array_data with GPS points and
 * returns trip statistics, and the other fills map_bad_data with driving events. Their delegate
 * callbacks post messages to the Handler, so view and map updates run on the main thread. After
 * the track arrives, drawTrack draws the route and starts a Timer whose ticks move a car marker
 * one point at a time. The play button and onPause/onResume gate those ticks through
 * task.myTimerFlag and bTrackState.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.fenvaza.dudu.common.model.Model_gps;
import cn.fenvaza.dudu.common.model.Model_gps_abnormal;
import cn.fenvaza.dudu.common.model.Model_gps_bad;
import cn.fenvaza.dudu.common.protocol.Protocol_getVelRunInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_gpsTrack;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both protocol delegates, so each request calls back into this activity through
 * setDelete(this).
 */
public class Activity_track_playback extends TitleBaseActivity
		implements
			Protocol_gpsTrack.Protocol_gpsTrackDelegate,
			Protocol_getVelRunInfo.Protocol_getVelRunInfoDelegate {

	@ViewInject(R.id.layout_top)
	private LinearLayout layout_top;
	@ViewInject(R.id.tv_distance)
	private TextView tv_distance;
	@ViewInject(R.id.tv_run_duration)
	private TextView tv_run_duration;
	@ViewInject(R.id.tv_average_speed)
	private TextView tv_average_speed;
	@ViewInject(R.id.tv_total_oil_cost)
	private TextView tv_total_oil_cost;
	@ViewInject(R.id.tv_up_count)
	private TextView tv_up_count;
	@ViewInject(R.id.tv_down_count)
	private TextView tv_down_count;
	@ViewInject(R.id.tv_turn_count)
	private TextView tv_turn_count;
	// ///////////////////////////////////////////////////
	private BaiduMap mBaiduMap = null;
	private MapView mMapView = null;
	String str_gpsTrack = "";

	/**
	 * msg_task_success is the playback tick posted by myTimerTask; the other four codes carry the
	 * results of the two requests.
	 */
	final static int msg_gpsTrack_success = 0,
			msg_gpsTrack_fail = 1,
			msg_getVelRunInfo_success = 2,
			msg_getVelRunInfo_fail = 3,
			msg_task_success = 9;

	CoordinateConverter coordinateConverter;
	/**
	 * Handed to Protocol_gpsTrack.setData before sending; drawTrack and every playback tick read
	 * it only after the success message.
	 */
	ArrayList<Model_gps> array_data;
	HashMap<String, Model_gps_bad> map_bad_data;
	/**
	 * Tick period in milliseconds: the car advances one point every 100 ms, so a 300-point track
	 * plays in about 30 seconds.
	 */
	private final int timer_interval = 100;
	/**
	 * Stays null until drawTrack succeeds, because initTimer is the only place that creates it.
	 */
	protected myTimerTask task;

	public Timer timer;
	BitmapDescriptor bd_start = BitmapDescriptorFactory	.fromResource(R.drawable.ico_start);
	BitmapDescriptor bd_end = BitmapDescriptorFactory.fromResource(R.drawable.ico_end);

	BitmapDescriptor bd_up = BitmapDescriptorFactory.fromResource(R.drawable.ico_up);

	BitmapDescriptor bd_dowm = BitmapDescriptorFactory.fromResource(R.drawable.ico_down);

	BitmapDescriptor bd_turn = BitmapDescriptorFactory.fromResource(R.drawable.ico_turn);

	String start_time = "", end_time = "";
	/**
	 * BTN_START means playing with the flag on, BTN_PAUSE means paused, and BTN_RESUME is the idle
	 * state before the first play or after playback ends.
	 */
	final int BTN_START = 0, BTN_PAUSE = 1, BTN_RESUME = 2;
	int bTrackState;
	ImageButton ibtn_refresh;

	@Override
	protected void onResume() {
		super.onResume();
		// Ticks resume only if the user was playing; a paused or finished playback stays stopped.
		if (bTrackState == BTN_START && task != null)
			task.myTimerFlag = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the flag is cleared, so the timer keeps running and cur_pos keeps the car's place
		// for when ticks resume.
		if (task != null)
			task.myTimerFlag = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
		mMarker_car = null;
		// Once bdcar is null, any tick still queued hits the bdcar == null guard in the handler
		// and draws nothing.
		bdcar.recycle();
		bdcar = null;
	}

	void init() {
		Intent intent = getIntent();
		start_time = intent.getStringExtra("start_time");
		end_time = intent.getStringExtra("end_time");

		array_data = new ArrayList<Model_gps>();
		map_bad_data = new HashMap<String, Model_gps_bad>();

		bdcar = BitmapDescriptorFactory.fromResource(R.drawable.ico_location_car);
		coordinateConverter = new CoordinateConverter();
		// Track points are raw GPS coordinates; each one goes through coord/convert before it is
		// drawn, so it lines up with the map's own coordinate system.
		coordinateConverter.from(CoordinateConverter.CoordType.GPS);
		initMapView();
		// The two requests run independently, so their results may arrive in either order.
		gpsTrackByNet();
		getVelRunInfoByNet();
		// Starting in BTN_RESUME means the first click switches to playing.
		bTrackState = BTN_RESUME;
		ibtn_refresh = (ImageButton) findViewById(R.id.ibtn_refresh);
		ibtn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks cycle START to PAUSE and PAUSE to START. From RESUME a click starts
				// again, and because the end-of-track tick resets cur_pos to 0, a finished trip
				// replays from its first point.
				switch (bTrackState) {
					case BTN_START :
						bTrackState = BTN_PAUSE;
						task.myTimerFlag = false;
						ibtn_refresh.setImageResource(R.drawable.ico_track_pause);
						break;
					case BTN_PAUSE :
						bTrackState = BTN_START;
						task.myTimerFlag = true;
						ibtn_refresh.setImageResource(R.drawable.ico_track_start);
						break;
					case BTN_RESUME :
						bTrackState = BTN_START;
						task.myTimerFlag = true;
						ibtn_refresh.setImageResource(R.drawable.ico_track_start);
						break;
				}
			}
		});
	}

	void initMapView() {
		mMapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapView();
		mBaiduMap = mMapView.getMap();
		// Zoom 16 around AppConstants.lat/lon is only the initial view; drawTrack later refits the
		// camera to the track bounds.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		LatLng location = new LatLng(AppConstants.lat, AppConstants.lon);
		MapStatusUpdate center = MapStatusUpdateFactory.newLatLng(location);
		mBaiduMap.setMapStatus(center);
		int childCount = mMapView.getChildCount();
		View zoom = null;
		// Finds the first ZoomControls child of the map view so it can be hidden.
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
		mMapView.showScaleControl(false);
		mBaiduMap.getUiSettings().setCompassEnabled(true);
		mMapView.removeViewAt(1);
	}

	void refreshView(Model_gps_abnormal data) {
		// On null data the statistic views keep whatever text they had.
		if (data != null) {
			tv_distance.setText(data.run_mileage);
			tv_run_duration.setText(data.run_duration);
			tv_average_speed.setText(data.avg_speed);
			tv_total_oil_cost.setText(data.oil_consume);
			tv_up_count.setText(data.speed_up_count);
			tv_down_count.setText(data.speed_down_count);
			tv_turn_count.setText(data.turn_count);
		}
	}

	void drawTrack() {
		// Tracks of two or fewer points draw nothing and never start the timer, so playback cannot
		// begin for them.
		if (mBaiduMap == null || this.isFinishing() || array_data.size() <= 2)
			return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		List<LatLng> points = new ArrayList<LatLng>();
		// Every converted point goes into both the polyline and the bounds builder, so the camera
		// update fits the whole route.
		for (int i = 0; i < array_data.size(); i++) {
			Model_gps model = array_data.get(i);
			LatLng latlng = new LatLng(model.fact_lat, model.fact_lon);
			coordinateConverter.coord(latlng);
			latlng = coordinateConverter.convert();
			points.add(latlng);
			builder.include(latlng);
		}
		LatLngBounds bounds = builder.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
		OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xFF268AE8).points(points);
		mBaiduMap.addOverlay(ooPolyline);
		mBaiduMap.setMapStatus(u);
		// 起点
		Model_gps model = array_data.get(0);
		LatLng llB_start = new LatLng(model.fact_lat, model.fact_lon);
		coordinateConverter.coord(llB_start);
		llB_start = coordinateConverter.convert();
		// zIndex 5 matches the car marker created during playback.
		OverlayOptions ooB_start = new MarkerOptions().position(llB_start)	.icon(bd_start).zIndex(5);
		mBaiduMap.addOverlay(ooB_start);
		// 终点
		Model_gps model1 = array_data.get(array_data.size() - 1);
		LatLng llB_end = new LatLng(model1.fact_lat, model1.fact_lon);
		coordinateConverter.coord(llB_end);
		llB_end = coordinateConverter.convert();
		OverlayOptions ooB_end = new MarkerOptions().position(llB_end).icon(bd_end).zIndex(5);
		mBaiduMap.addOverlay(ooB_end);
		// The timer is started only here, after the route and its markers exist.
		initTimer();
	}

	void initTimer() {
		task = new myTimerTask();
		timer = new Timer();

		// 安排指定的任务在指定的时间开始进行重复的固定延迟执行。
		// 参数：
		// task - 所要安排的任务。
		// delay - 执行任务前的延迟时间，单位是毫秒。
		// period - 执行各后续任务之间的时间间隔，单位是毫秒。
		timer.schedule(task, 0, timer_interval);
		ibtn_refresh.setVisibility(View.VISIBLE);
	}

	public void gpsTrackByNet() {
		if (getConnectNetState() == true) {
			Protocol_gpsTrack _protocol = new Protocol_gpsTrack().setDelete(this);
			_protocol.setData(array_data, start_time, end_time);
			Network network = new Network();
			network.send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	public void getVelRunInfoByNet() {
		if (getConnectNetState() == true) {
			Protocol_getVelRunInfo _protocol = new Protocol_getVelRunInfo().setDelete(this);
			_protocol.setData(map_bad_data, start_time, end_time);
			Network network = new Network();
			network.send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void gpsTrackSuccess(Model_gps_abnormal data) {
		dissmissProgress();
		Message msg = new Message();
		msg.what = msg_gpsTrack_success;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	@Override
	public void gpsTrackFailed(String errorMessage) {
		str_gpsTrack = "未获取到轨迹数据";
		dissmissProgress();
		handler.sendEmptyMessage(msg_gpsTrack_fail);
	}

	@Override
	public void getVelRunInfoSuccess() {
		handler.sendEmptyMessage(msg_getVelRunInfo_success);
	}

	@Override
	public void getVelRunInfoFailed(String errorMessage) {
		handler.sendEmptyMessage(msg_getVelRunInfo_fail);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msg_gpsTrack_success :
					refreshView((Model_gps_abnormal) msg.obj);
					drawTrack();
					break;
				case msg_gpsTrack_fail :
					showToast("无有效的行程轨迹数据！");
					break;
				case msg_getVelRunInfo_success :
					// Counts are rebuilt from the whole map on each success. For example, entries
					// of type "1", "1" and "3" show 2, 0 and 1; other type values are not counted.
					// With an empty map the loop never runs, so the views keep the values set by
					// refreshView.
					int bad_type_1 = 0, bad_type_2 = 0, bad_type_3 = 0;
					Iterator<Map.Entry<String, Model_gps_bad>> iter = map_bad_data.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Model_gps_bad> entry = iter.next();
						Model_gps_bad val = entry.getValue();
						if (val.bad_type.equals("1"))
							bad_type_1++;
						else if (val.bad_type.equals("2"))
							bad_type_2++;
						else if (val.bad_type.equals("3"))
							bad_type_3++;
						tv_up_count.setText(bad_type_1 + "");
						tv_down_count.setText(bad_type_2 + "");
						tv_turn_count.setText(bad_type_3 + "");
					}
					break;
				case msg_getVelRunInfo_fail :

					break;
				case msg_task_success :
					// These guards drop ticks that arrive after onDestroy or for tracks that were
					// too short to draw.
					if (mBaiduMap == null || bdcar == null || array_data.size() <= 2)
						break;
					// End of playback: with 50 points, ticks at cur_pos 0 to 49 move the car, and
					// the next tick stops the ticks, rewinds to 0 and returns to BTN_RESUME.
					if (cur_pos >= array_data.size()) {
						task.myTimerFlag = false;
						cur_pos = 0;
						bTrackState = BTN_RESUME;// 回放已结束
						ibtn_refresh.setImageResource(R.drawable.ico_track_stop);
						break;
					}
					Model_gps model = array_data.get(cur_pos);
					LatLng latlng = new LatLng(model.fact_lat, model.fact_lon);
					coordinateConverter.coord(latlng);
					latlng = coordinateConverter.convert();
					// The car marker is created on the first tick and only moved after that.
					if (mMarker_car == null) {
						OverlayOptions options = new MarkerOptions().position(latlng)	.icon(bdcar).zIndex(5);
						mMarker_car = (Marker) mBaiduMap.addOverlay(options);
					} else {
						mMarker_car.setPosition(latlng);
					}
					// The camera animates to each new car position so the map follows the car.
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
					mBaiduMap.animateMapStatus(u);// 摄像机动画效果
					cur_pos++;
					break;
			}
		}
	};
	private Marker mMarker_car = null;
	BitmapDescriptor bdcar = null;
	int cur_pos = 0;

	class myTimerTask extends TimerTask {
		/**
		 * Written on the UI thread and read on the Timer thread. The timer fires every period
		 * regardless, and this flag alone decides whether a tick is posted.
		 */
		public boolean myTimerFlag = false;

		@Override
		public void run() {
			if (myTimerFlag)
				handler.sendEmptyMessage(msg_task_success);
		}
	}

	@Override
	public int setContentContainer() {
		return R.layout.activity_track_playback;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		init();
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("行程地图");
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		// The right title button opens Activity_getMyTrip with an empty "date" extra.
		View.OnClickListener rightButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_track_playback.this, Activity_getMyTrip.class);
				intent.putExtra("date", "");
				startActivity(intent);
			}
		};
		setRightButton(R.drawable.ico_title_trip, rightButtonOnClick);
		return true;
	}

}
