/*
 * Drives the home screen. Car status and fuel prices are fetched by protocol objects sent through
 * Network. Their delegate callbacks post empty messages to a Handler, which updates the views. The
 * car status, the fuel price list and the province are static fields, so they outlive this
 * fragment and let a recreated view redraw from cached data without a request. A LocationReceiver
 * registered on the host activity supplies the province, and a first or changed province triggers
 * a fuel price fetch. While the sliding menu is open, a click only closes it; otherwise clicks
 * open other activities.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.ActivityCarRunAllIndex;
import cn.fenvaza.dudu.common.activity.ActivityCarStatusIndex;
import cn.fenvaza.dudu.common.activity.ActivityFlow;
import cn.fenvaza.dudu.common.activity.ActivityViolationSearch;
import cn.fenvaza.dudu.common.activity.Activity_Location_seek;
import cn.fenvaza.dudu.common.activity.Activity_change_car;
import cn.fenvaza.dudu.common.activity.Activity_getMyTrip;
import cn.fenvaza.dudu.common.activity.Activity_location_share;
import cn.fenvaza.dudu.common.activity.Activity_msglist_unread;
import cn.fenvaza.dudu.common.activity.Activity_track_playback;
import cn.fenvaza.dudu.common.activity.LocationReceiver;
import cn.fenvaza.dudu.common.model.Model_carStatus;
import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.common.model.Model_oil_info;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarStatus;
import cn.fenvaza.dudu.common.protocol.Protocol_getOilInfo;
import cn.fenvaza.dudu.common.views.CircleProgressBar;
import cn.fenvaza.dudu.common.views.SlidingMenu;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 首页
 * */
public class Fragment_homePage extends mYBaseFragment implements
		Protocol_getCarStatus.Protocol_getCarStatusDelegate, View.OnClickListener,
		Protocol_getOilInfo.Protocol_getOilInfoDelegate, LocationReceiver.Interface_location {

	/**
	 * Bundle key under which gotoCarRunAllIndex passes model_carStatus to the next activity.
	 */
	public static final String ser_key_Model_carStatus = "ser_key_Model_carStatus";
	/**
	 * Shared by every instance. Null means no status has been fetched yet or the last fetch
	 * failed, and onCreateView then requests it again instead of redrawing.
	 */
	static Model_carStatus model_carStatus = null;

	LinearLayout ll_car_no;
	private CircleProgressBar circleProgressBar;

	public SlidingMenu mMenu;

	private View mInflate;

	private View mLyOilwear;
	private View mGoMsglist;
	ImageView mIvLeftMenu;

	/**
	 * Created in onCreateView, cleared and refilled by the protocol in getOilInfoByNet. showOilUI
	 * reads only its first two entries.
	 */
	static ArrayList<Model_oil_info> array_oil_data = null;

	private TextView mTvoiltype1;
	private TextView mTvoiltype1money;

	private TextView mTvoiltype2;
	private TextView mTvoiltype2money;

	/**
	 * Set true by unregisterMessageReceiver so that onDestroy unregisters the receiver at most
	 * once.
	 */
	boolean bUnregisterMessageReceiver = false;

	View rl_flow_residue;

	private View rl_home_gofree;

	// 故障检测
	private View rl_detection;

	// 车辆查找
	RelativeLayout rl_seek;

	// 我要分享
	RelativeLayout rl_report;

	// 违章查询
	RelativeLayout rl_illegal;

	/**
	 * Values of Message.what posted by the delegate callbacks. All four codes are distinct, so the
	 * handler's switch can tell them apart.
	 */
	static final int GETCARSTATUSSUCCESS = 0;
	static final int GETCARSTATUSFAILED = 1;

	static final int msg_getOilInfo_success = 2;
	static final int msg_getOilInfo_fail = 3;

	private TextView tv_car_no;
	private TextView mTvHunderdOilWear;

	TextView tv_drive_score;

	TextView tv_type_1;
	TextView tv_type_2;
	
	ImageView img_msg_unread;
	
	private ImageView mImgIsread;

	LocationReceiver locationReceiver;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * it, so the view updates below run there rather than on the thread the protocol reports on.
	 */
	Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msg_getOilInfo_success:
				// 获取油价成功
				showOilUI();
				break;
			case msg_getOilInfo_fail:

				break;
			case GETCARSTATUSSUCCESS:
				// 获取车况成功
				showCarStateUI();

				break;
			case GETCARSTATUSFAILED:
				// 获取车况失败
				model_carStatus = null;
				break;
			}
		}
	};

	/**
	 * Index 0 fills the first row and index 1 the second; later entries are ignored. With a single
	 * entry, the second row keeps its earlier text. The two labels are made visible whatever the
	 * list size.
	 */
	void showOilUI() {
		for (int i = 0; i < array_oil_data.size(); i++) {
			Model_oil_info modelOil = array_oil_data.get(i);

			if (i == 0) {
				mTvoiltype1.setText(modelOil.title);
				mTvoiltype1money.setText(modelOil.price);
			} else if (i == 1) {
				mTvoiltype2.setText(modelOil.title);
				mTvoiltype2money.setText(modelOil.price);
			}
		}

		tv_type_1.setVisibility(View.VISIBLE);
		tv_type_2.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the consumption text and animates the progress bar to the drive score, parsed as a
	 * float and truncated: "87.6" becomes 87, and unparsable text leaves 0. The other two scores
	 * are parsed, but the value shown comes only from drive_score.
	 */
	void showCarStateUI() {
		mLyOilwear.setVisibility(View.VISIBLE);
		mTvHunderdOilWear.setText(model_carStatus.per_oil_consume);

		int driver_tmp = 0;

		try {
			driver_tmp = new Float(Float.parseFloat(model_carStatus.safe_score))
					.intValue();
		} catch (Exception e) {

		}
		driver_tmp = 0;

		int driver_drive_score = 0;

		try {
			driver_drive_score = new Float(
					Float.parseFloat(model_carStatus.drive_score)).intValue();
		} catch (Exception e) {

		}

		int driver_condi_score = 0;

		try {
			driver_condi_score = new Float(
					Float.parseFloat(model_carStatus.vel_condi_score))
					.intValue();
		} catch (Exception e) {

		}

		driver_tmp = driver_drive_score;

		int interval = 50;
		// Replays the animation only when the target differs from the bar's current value, so a
		// redraw with the same score does not restart it.
		if (circleProgressBar.getCurProgress() != driver_tmp) {
			circleProgressBar.setClear();
			circleProgressBar.setInterval(interval);
			circleProgressBar.setCurProgress(driver_tmp);
			circleProgressBar.setStart();
		}
	}

	public Fragment_homePage() {

	}

	@Override
	public void getCarStatusSuccess(String str_str) {
		this.str_str = str_str;
		_handler.sendEmptyMessage(GETCARSTATUSSUCCESS);
	}

	@Override
	public void getCarStatusFailed(String str_str, String failedMsg) {
		this.str_str = failedMsg;
		_handler.sendEmptyMessage(GETCARSTATUSFAILED);
	}

	/**
	 * 获取车况信息
	 * */
	void getCarStatusByNet() {
		// Reuses the static model, cleared first, so the protocol fills the same instance that
		// showCarStateUI and gotoCarRunAllIndex later read.
		Protocol_getCarStatus _protocol = new Protocol_getCarStatus()
				.setDelete(this);

		if (model_carStatus == null)
			model_carStatus = new Model_carStatus();
		model_carStatus.clear();

		_protocol.setDate(getActivity(), model_carStatus,
				UserInfo.getInstance().active_car_id);

		new Network().send(_protocol, 1);
	}

	/**
	 * 获取油价信息
	 * */
	void getOilInfoByNet() {
		// The list is emptied before the request so that new prices replace old ones. The request
		// uses the static province set from location updates.
		Protocol_getOilInfo _protocol = new Protocol_getOilInfo()
				.setDelete(this);

		array_oil_data.clear();

		_protocol.setData(array_oil_data, province);

		new Network().send(_protocol, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs each time the view is recreated, while the static caches survive. That is why the
		// branches below either redraw from the cache or fetch.
		mInflate = inflater.inflate(R.layout.fragment_home_page, null);

		if (array_oil_data == null)
			array_oil_data = new ArrayList<Model_oil_info>();

		// Registered on the first view creation only. onDestroy unregisters only while the flag
		// says it is still registered.
		if (locationReceiver == null) {
			locationReceiver = new LocationReceiver(this);
			registerMessageReceiver();
		}

		findView();
		setLisener();

		// An empty token means no request is made. Otherwise the status is fetched when there is
		// no active car id or no cached status, and redrawn from the cache when there is.
		if (UserInfo.getInstance().token.equals("")) {
			//不需要任何操作
			MyLog.e("onCreateView h", "1" );
		} else {
			// 车辆信息
			if (UserInfo.getInstance().active_car_id
					.equalsIgnoreCase("")|| model_carStatus==null) {
				MyLog.e("onCreateView h", "3" );
				// 获取车况
				getCarStatusByNet();
			} else {
				MyLog.e("onCreateView h", "2" );
				// 显示车况
				showCarStateUI();
			}
		}

		// Prices are only handled once a province is known. An empty cached list triggers a fetch.
		// Before that, refreshLocation_address starts the fetch when the province arrives.
		if (province.equals("")) {
			// 油价信息
			MyLog.e("onCreateView h", "4" );
		} else {
			if (array_oil_data == null
					|| array_oil_data.size() <= 0) {
				// 获取油价
				MyLog.e("1", "1" );
				MyLog.e("onCreateView h", "6" );
				getOilInfoByNet();
			} else {
				MyLog.e("onCreateView h", "5" );
				// 显示油价
				showOilUI();
			}
		}

		return mInflate;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Compares the shown plate with the active one, ignoring case. If another screen switched
		// cars, it reloads the status and resets the bar and the consumption text to "0.00" until
		// the response arrives.
		if (!tv_car_no.getText().toString()
				.equalsIgnoreCase(UserInfo.getInstance().active_car_card)) {
			tv_car_no.setText(UserInfo.getInstance().active_car_card);
			getCarStatusByNet();

			if (circleProgressBar != null)
				circleProgressBar.isStop = false;
			circleProgressBar.setInterval(0);
			circleProgressBar.setClear();
			mTvHunderdOilWear.setText("0.00");
		}
		
		// The unread marker is hidden only when the count is exactly zero.
		if(UserInfo.getInstance().new_message_count==0){
			img_msg_unread.setVisibility(View.INVISIBLE);
		}else{
			img_msg_unread.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if unregisterMessageReceiver has not already run.
		if (!bUnregisterMessageReceiver) {
			unregisterMessageReceiver();
		}
	}

	void findView() {
		// The menu is looked up in the host activity's layout, not in the inflated fragment view,
		// so the host layout must contain id_menu.
		mMenu = (SlidingMenu) getActivity().findViewById(R.id.id_menu);

		// 圆形进度条
		circleProgressBar = (CircleProgressBar) mInflate
				.findViewById(R.id.circleProgressbar);
		circleProgressBar.setParent(this);
		// 油耗
		mLyOilwear = mInflate.findViewById(R.id.layout_oil_wear);
		// 跳转到消息列表
		mGoMsglist = mInflate.findViewById(R.id.layout_message);
		mImgIsread = (ImageView) mInflate.findViewById(R.id.img_home_msg_isread);
		// 侧滑菜单
		mIvLeftMenu = (ImageView) mInflate.findViewById(R.id.iv_title_lf_menu);
		// 油提示
		mTvoiltype1 = (TextView) mInflate.findViewById(R.id.tv_home_oil_type1);
		mTvoiltype2 = (TextView) mInflate.findViewById(R.id.tv_home_oil_type2);
		// 油价格
		mTvoiltype1money = (TextView) mInflate
				.findViewById(R.id.tv_home_type1_money);
		mTvoiltype2money = (TextView) mInflate
				.findViewById(R.id.tv_home_type2_money);
		// 车牌号
		tv_car_no = (TextView) mInflate.findViewById(R.id.tv_car_no);
		// 中间数据：油耗
		mTvHunderdOilWear = (TextView) mInflate
				.findViewById(R.id.tv_home_hundred_oil_wear);
		rl_home_gofree = mInflate.findViewById(R.id.rl_home_gofree);
		rl_detection = mInflate.findViewById(R.id.rl_detection);

		rl_seek = (RelativeLayout) mInflate.findViewById(R.id.rl_seek);

		rl_report = (RelativeLayout) mInflate.findViewById(R.id.rl_report);

		rl_illegal = (RelativeLayout) mInflate.findViewById(R.id.rl_illegal);

		rl_flow_residue = mInflate.findViewById(R.id.rl_flow_residue);

		tv_type_1 = (TextView) mInflate.findViewById(R.id.tv_type_1);

		tv_type_2 = (TextView) mInflate.findViewById(R.id.tv_type_2);
		
		ll_car_no = (LinearLayout)mInflate.findViewById(R.id.ll_car_no);
		
		img_msg_unread = (ImageView)mInflate.findViewById(R.id.img_msg_unread);
		
		tv_drive_score= (TextView) mInflate.findViewById(R.id.tv_drive_score);
	}

	private void setLisener() {
		circleProgressBar.setOnClickListener(this);
		// 侧滑
		mIvLeftMenu.setOnClickListener(this);

		// 消息列表页
		mGoMsglist.setOnClickListener(this);
		rl_home_gofree.setOnClickListener(this);
		rl_detection.setOnClickListener(this);
		rl_seek.setOnClickListener(this);
		rl_report.setOnClickListener(this);
		rl_illegal.setOnClickListener(this);
		rl_flow_residue.setOnClickListener(this);
		
		ll_car_no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// An open menu takes any click on these views and closes, so no navigation happens until
		// it is shut.
		if (mMenu.getIsOpen()) {
			mMenu.closeMenu();
		} else {
			switch (v.getId()) {
			case R.id.ll_car_no:
				// The car picker opens only when there is more than one car. Request code 0 is the
				// one onActivityResult handles.
				if(UserInfo.getInstance().array_cars.size()>1){
					Intent intent = new Intent(getActivity(),
							Activity_change_car.class);
					intent.putExtra("id", UserInfo.getInstance().active_car_id);
					intent.putExtra("car_no", UserInfo.getInstance().active_car_card);
					startActivityForResult(intent, 0);
				}
				break;
				
			case R.id.circleProgressbar:
				Intent intent = new Intent(getActivity(),
						Activity_track_playback.class);
				intent.putExtra("start_time", "9999-12-31 00:00:00");
				intent.putExtra("end_time", "9999-12-31 23:59:59");
				startActivity(intent);

				break;
			case R.id.iv_title_lf_menu:

				mMenu.toggle();
				break;

			// 跳转到消息列表页
			case R.id.layout_message:
				startActivity(new Intent(getActivity(),
						Activity_msglist_unread.class));
				break;
			case R.id.rl_detection:
				startActivity(new Intent(getActivity(),
						ActivityCarStatusIndex.class));
				break;
			case R.id.rl_seek:
				startActivity(new Intent(getActivity(), Activity_Location_seek.class));

				break;
			case R.id.rl_illegal:

				startActivity(new Intent(getActivity(),
						ActivityViolationSearch.class));

				break;
			case R.id.rl_home_gofree:
				Intent intenttt = new Intent(getActivity(), Activity_getMyTrip.class);
				intenttt.putExtra("date", "");
				startActivity(intenttt);
				break;
			case R.id.rl_flow_residue:
				UserInfo userInfo = UserInfo.getInstance();
				// Without any car, the flow screen is not opened and a tip is shown instead.
				if (userInfo.array_cars == null || userInfo.array_cars.size()==0) {
					showToast(R.string.tip_1101);
				} else {
					startActivity(new Intent(getActivity(),
							ActivityFlow.class));
				}
				break;
			case R.id.rl_report:
				startActivity(new Intent(getActivity(), Activity_location_share.class));
				break;
			}
		}

	}

	/**
	 * This method and the two after it require a non-empty token and otherwise show the same tip.
	 */
	public void gotoCarStatusIndex() {
		if (UserInfo.getInstance().token.equals("")) {
			showToast(R.string.tip_1114);
		} else {
			Intent intent = new Intent(getActivity(),
					ActivityCarStatusIndex.class);
			startActivity(intent);
		}
	}

	public void gotoCarRunAllIndex() {
		if (UserInfo.getInstance().token.equals("")) {
			showToast(R.string.tip_1114);
		} else {
			Intent intent = new Intent(getActivity(),
					ActivityCarRunAllIndex.class);

			Bundle mBundle = new Bundle();
			// Passes the cached model, which may be null if no status has loaded or the last fetch
			// failed.
			mBundle.putSerializable(ser_key_Model_carStatus, model_carStatus);
			intent.putExtras(mBundle);

			startActivity(intent);
		}
	}

	public void gotoLastTrack() {
		if (UserInfo.getInstance().token.equals("")) {
			showToast(R.string.tip_1114);
		} else {
			Intent intent = new Intent(getActivity(),
					Activity_track_playback.class);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK with request code 0. A non-empty id updates active_car_id even if
		// car_no is missing, but the plate, the status fetch and the UI reset happen only when
		// car_no is present.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0: {
				String id = data.getStringExtra("id");
				if (id != null) {
					if (!id.equals("")) {
						UserInfo.getInstance().active_car_id = id;
						
						String car_no = data.getStringExtra("car_no");
						if(car_no!=null){
							UserInfo.getInstance().active_car_card = car_no;
							tv_car_no.setText(car_no);
							
							getCarStatusByNet();
							
							if (circleProgressBar != null)
								circleProgressBar.isStop = false;
							circleProgressBar.setInterval(0);
							circleProgressBar.setClear();
							mTvHunderdOilWear.setText("0.00");
						}
						
					}
				}
				break;
			}
			}
		}

	}

	/**
	 * Empty until the first address arrives from the location receiver. Being static, it is shared
	 * with later instances.
	 */
	static String province = "";
	String str_str = "";

	@Override
	public void getOilInfoSuccess() {
		_handler.sendEmptyMessage(msg_getOilInfo_success);
	}

	@Override
	public void getOilInfoFailed(String errorMessage) {
		_handler.sendEmptyMessage(msg_getOilInfo_fail);
	}

	private void registerMessageReceiver() {
		bUnregisterMessageReceiver = false;
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this exact action reach the receiver.
		filter.addAction("msg_action_location_address");
		getActivity().registerReceiver(locationReceiver, filter);
	}

	private void unregisterMessageReceiver() {
		bUnregisterMessageReceiver = true;
		getActivity().unregisterReceiver(locationReceiver);
	}

	@Override
	public void refreshLocation_position(Model_location model) {

	}

	Model_location model_location_position;

	@Override
	public void refreshLocation_address(Model_location model) {

		// Fetches prices on the first province and again whenever it changes. Repeated reports of
		// the same province send no request.
		if (Fragment_homePage.province.equals("")) {
			Fragment_homePage.province = model.province;
			MyLog.e("3", "3" );
			// 获取油价
			getOilInfoByNet();
		} else if (!Fragment_homePage.province.equals(model.province)) {
			Fragment_homePage.province = model.province;
			MyLog.e("2", "2" );
			// 获取油价
			getOilInfoByNet();
		}
	}

}
