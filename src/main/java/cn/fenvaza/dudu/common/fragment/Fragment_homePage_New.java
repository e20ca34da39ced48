/*
 * Home screen for the active car: it shows trip totals (mileage, score, drive count, oil use,
 * cost), opens other screens from a grid of menu entries, and lets the user switch car or
 * calibrate mileage through full-screen popups. The network callbacks for the total-run and
 * mileage-update protocols only post messages to the handler, which then updates the views and
 * stores mileage in shared preferences. A successful total fetch starts a background thread that
 * counts total_mileage up toward final_mileage and posts each step back to the handler. A
 * broadcast receiver, registered on the first resume and unregistered in onDestroy, fetches the
 * totals again when the active car changes elsewhere; picking a car in the car popup does the same
 * directly.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.ActivityCarStatusIndex;
import cn.fenvaza.dudu.common.activity.ActivityFlow;
import cn.fenvaza.dudu.common.activity.Activity_Location_seek;
import cn.fenvaza.dudu.common.activity.Activity_coupons;
import cn.fenvaza.dudu.common.activity.Activity_location_share;
import cn.fenvaza.dudu.common.activity.Activity_msglist_unread;
import cn.fenvaza.dudu.common.activity.Activity_webview;
import cn.fenvaza.dudu.common.activity.driverrecord.Activity_driving_record;
import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.model.Model_totalrunrec;
import cn.fenvaza.dudu.common.protocol.Protocol_getTotalRunRec;
import cn.fenvaza.dudu.common.protocol.Protocol_getTotalRunRec.Protocol_GetTotalRunRecDelegate;
import cn.fenvaza.dudu.common.protocol.Protocol_updateOBDMile;
import cn.fenvaza.dudu.common.protocol.Protocol_updateOBDMile.Protocol_UpdateOBDMileDelegate;
import cn.fenvaza.dudu.common.views.RollerAdvertising;
import cn.fenvaza.dudu.common.views.SlidingMenu;
import cn.fenvaza.dudu.common.views.gridpassword.GridPasswordView;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.ScreenUtils;
import cn.fenvaza.dudu.tools.SharedPreferencesUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * Acts as its own click listener and as the delegate of both protocols, so every callback lands in
 * this one object and shares its fields.
 */
public class Fragment_homePage_New extends mYBaseFragment implements
		OnClickListener, Protocol_UpdateOBDMileDelegate,
		Protocol_GetTotalRunRecDelegate {
	public SlidingMenu mMenu;
	private ImageView mIvLeftMenu;
	private RelativeLayout bt_adjust;
	private TextView tv_plate;
	private ImageView mImgIsread;
	private ImageView img_msg_unread;
	private LayoutInflater minflater;
	private LinearLayout ll_menu1;
	private LinearLayout ll_menu2;
	private LinearLayout ll_menu3;
	private LinearLayout ll_menu4;
	private LinearLayout ll_menu5;
	private LinearLayout ll_menu6;
	private LinearLayout ll_menu7;
	private LinearLayout ll_menu8;
	private TextView tv_total_mileage;
	private TextView tv_score;
	private TextView tv_drivercount;
	private TextView tv_oil;
	private TextView tv_cost;
	private ImageView menu_more;
	/**
	 * Shared preferences key for the last known total mileage. It is written with the parsed value
	 * after a successful fetch, with 0 after a failed fetch, and with the new value after a
	 * successful calibration.
	 */
	public final static String PREFERENCE_MILEAGE_KEY = "preference_mileage_key";
	private View view;
	private View mileagePopView;
	private View carNoPopView;
	private PopupWindow mileagePop;
	private PopupWindow carNoPop;
	/**
	 * Failure text kept by updateOBDMileFailed so the handler can pass it to Network.IsLoginOut.
	 */
	private String str_updateOBDMile = "";
	/**
	 * Calibrated mileage from updateOBDMileSuccess. The handler shows it, then parses it with
	 * Integer.parseInt, so it must be a plain integer string.
	 */
	private String cur_mile = "";
	/**
	 * Target mileage parsed from the server. It is also the lower bound for a calibration entered
	 * in showMileagePop.
	 */
	private int final_mileage = 0;
	private int final_score = 0;
	/**
	 * Running value that the count-up thread raises step by step and the handler displays.
	 */
	private int total_mileage = 0;
	private int total_score = 0;
	private View mGoMsglist;
	private RelativeLayout rl_obd_content;

	/**
	 * Message codes for the handler. Codes 1 to 4 carry protocol results; 5 to 7 drive the
	 * count-up display.
	 */
	static final int msg_updateOBDMile_success = 1;
	static final int msg_updateOBDMile_fail = 2;
	static final int msg_gettotalrunrec_success = 3;
	static final int msg_gettotalrunrec_fail = 4;
	static final int refresh_mileage_num = 5;
	static final int refresh_score_num = 6;
	static final int refresh_mileage_num_end = 7;
	/**
	 * A Handler built without a Looper binds to the Looper of the thread that creates the
	 * fragment. All view updates here therefore run on that thread, not on the protocol or
	 * count-up threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case msg_updateOBDMile_success:
				showToast(R.string.maintenace_tip_105);
				tv_total_mileage.setText(cur_mile);

				// This throws NumberFormatException if cur_mile is not an integer string.
				SharedPreferencesUtil.getInstance().putInt(
						PREFERENCE_MILEAGE_KEY,
						Integer.parseInt(cur_mile));

				// mileagePop is always set at this point, because a calibration request can only
				// be sent from the popup's confirm button.
				mileagePop.dismiss();
				break;
			case msg_updateOBDMile_fail:
				showToast(R.string.maintenace_tip_106);
				// The fragment may already be detached when the message arrives, and then
				// getActivity() returns null.
				if (getActivity() != null)
					Network.IsLoginOut(str_updateOBDMile, getActivity());
				break;
			case msg_gettotalrunrec_success:
				Model_totalrunrec runRec = (Model_totalrunrec) msg.obj;

				// The total mileage arrives as a decimal string and only the part before the first
				// dot is kept, so "12345.67" becomes 12345. A value without a dot is parsed
				// whole.
				int index = runRec.totalMileage.indexOf(".");
				final_mileage = Integer.parseInt(index < 0 ? runRec.totalMileage
						: runRec.totalMileage.substring(0, index));
				SharedPreferencesUtil.getInstance().putInt(
						PREFERENCE_MILEAGE_KEY,
						final_mileage);
				tv_score.setText(runRec.driveScore);
				tv_drivercount.setText(runRec.driveCount);
				tv_oil.setText(runRec.perOilConsume);
				tv_cost.setText(runRec.totalCost);
				// The mileage text is not set here. The count-up messages fill it in, and the end
				// message writes the exact value.
				new Thread(refreshMileageNum).start();

				break;

			case msg_gettotalrunrec_fail:

				String failmsg = (String) msg.obj;

				// Resetting to 0 means the calibration check in showMileagePop accepts any
				// non-negative entry after a failed fetch.
				final_mileage = 0;
				tv_total_mileage.setText("0");
				SharedPreferencesUtil.getInstance().putInt(
						PREFERENCE_MILEAGE_KEY, 0);

				tv_score.setText("0.0");
				tv_drivercount.setText("0");
				tv_oil.setText("0.0");
				tv_cost.setText("0.0");

				if (getActivity() != null)
					Network.IsLoginOut(failmsg, getActivity());

				break;
			case refresh_mileage_num:
				tv_total_mileage.setText(String.valueOf(total_mileage) + ""
						+ "");
				break;
			case refresh_score_num:
				tv_score.setText(String.valueOf(total_score) + "" + "");

				break;
			// The final message replaces the last overshooting step with the exact value. For
			// example, with final_mileage 12345 the steps show 4000, 8000, 12000 and 16000, and
			// then this shows 12345.
			case refresh_mileage_num_end:
				tv_total_mileage.setText(String.valueOf(final_mileage) + ""
						+ "");
				break;
			default:

				break;
			}
		}

		;
	};
	/**
	 * Every 100 ms, adds a step sized by the target's magnitude: 4000 below 100000, 40000 from
	 * 100000 to 999999, and 400000 from 1000000 up. Starting from 0, each of the first two bands
	 * reaches its target in at most 25 steps, about 2.5 seconds.
	 */
	private Runnable refreshMileageNum = new Runnable() {
		@Override
		public void run() {
			while (total_mileage < final_mileage) {
				try {
					Thread.sleep(100);
					if (final_mileage < 100000) {
						total_mileage = total_mileage + 4000;
					} else if (100000 <= final_mileage
							&& final_mileage < 1000000) {
						total_mileage = total_mileage + 40000;
					} else if (1000000 <= final_mileage) {
						total_mileage = total_mileage + 400000;
					}
					handler.sendEmptyMessage(refresh_mileage_num);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Sent even when the loop never runs, for example when final_mileage is 0. The text
			// therefore always ends at final_mileage.
			handler.sendEmptyMessage(refresh_mileage_num_end);
		}

	};
	private Runnable refreshScoreNum = new Runnable() {
		@Override
		public void run() {
			while (total_score < final_score) {
				try {
					Thread.sleep(100);
					total_mileage = total_mileage + 10;
					handler.sendEmptyMessage(refresh_score_num);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	};
	/**
	 * Broadcast action that tells this page the active car has changed.
	 */
	public static final String refresh_active_car_id = "refresh_car_id";
	/**
	 * Prevents a second registration on later resumes. It also keeps onDestroy from unregistering
	 * a receiver that was never registered.
	 */
	private boolean receiverRegistered = false;
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A change with no plate in UserInfo is ignored. The plate label and the totals keep
			// their current values.
			if (intent.getAction().equals(refresh_active_car_id)) {
				if (UserInfo.getInstance().active_car_card == null
						|| UserInfo.getInstance().active_car_card.equals(""))
					return;

				tv_plate.setText(UserInfo.getInstance().active_car_card + ">>");

				// 当前车辆变更后，刷新本页面里程
				getTotalRunRecByNet();
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not resolved against the
		// container.
		view = inflater.inflate(R.layout.fragment_home_page_new, null);
		minflater = inflater;
		// findView must run before setListener, because setListener attaches listeners to the
		// views that findView looks up.
		findView();// 初始化控件
		setListener();// 控件点击监听

		// 如果默认汽车为空
		if (UserInfo.getInstance().active_car_id == null
				|| UserInfo.getInstance().active_car_id.equals("")) {
			// Without an active car there is nothing to fetch. getTotalRunRecByNet parses the id
			// with Long.parseLong, so an empty id must not reach it.
			return view;
		}
		// 获取总里程数接口
		getTotalRunRecByNet();

		return view;
	}

	/**
	 * The layout sizing runs here rather than in onCreateView because initViewPagerBound uses
	 * getView(), which returns the view only after onCreateView has returned.
	 */
	public void onResume() {
		super.onResume();

		// 设置轮播图和功能菜单的高度
		initViewPagerBound();

		// 根据未读消息数显示提示
		if (UserInfo.getInstance().new_message_count == 0) {
			// The unread indicator reflects new_message_count at each resume, so it refreshes when
			// the user returns from another screen.
			img_msg_unread.setVisibility(View.INVISIBLE);

		} else {
			img_msg_unread.setVisibility(View.VISIBLE);

		}
		// 注册车辆变更广播
		IntentFilter filter = new IntentFilter(refresh_active_car_id);
		// Registered on the first resume only and kept while paused, so a car changed on another
		// screen still reaches this page; onDestroy unregisters it.
		if (!receiverRegistered) {
			receiverRegistered = true;
			getActivity().registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver was registered on the activity, so it must be unregistered on that same
		// activity.
		if (receiverRegistered)
			getActivity().unregisterReceiver(mReceiver);
	}

	// 获取总里程数 网络访问
	private void getTotalRunRecByNet() {
		// The protocol reports back to getTotalRunRecSuccess or getTotalRunRecFailed.
		// active_car_id must be a numeric string here.
		Protocol_getTotalRunRec _protocol = new Protocol_getTotalRunRec(this);
		_protocol.setCar_id(Long.parseLong(UserInfo.getInstance().active_car_id));
		Network _network = new Network();
		// The request is sent only while a token is present. Otherwise no callback arrives and the
		// totals keep their current text.
		if (!UserInfo.getInstance().token.equals(""))
			_network.send(_protocol, 1);
	}

	private void findView() {
		// The sliding menu comes from the host activity's layout, not the fragment's, so the host
		// must contain R.id.id_menu for the left-menu toggle to work.
		mMenu = (SlidingMenu) getActivity().findViewById(R.id.id_menu);
		tv_total_mileage = (TextView) view.findViewById(R.id.tv_total_mileage);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		tv_drivercount = (TextView) view.findViewById(R.id.tv_drivercount);
		tv_oil = (TextView) view.findViewById(R.id.tv_oil);
		tv_cost = (TextView) view.findViewById(R.id.tv_cost);
		tv_plate = (TextView) view.findViewById(R.id.tv_plate);

		Typeface typeFace = Typeface
				.createFromAsset(
						getActivity().getAssets(),
						"fonts/COMMERCE BLACK CONDENSED SSI BOLD CONDENSED.TTF");

		// 使用字体
		tv_total_mileage.setTypeface(typeFace);
		tv_score.setTypeface(typeFace);
		tv_drivercount.setTypeface(typeFace);
		tv_oil.setTypeface(typeFace);
		tv_cost.setTypeface(typeFace);

		ll_menu1 = (LinearLayout) view.findViewById(R.id.ll_menu1);
		ll_menu2 = (LinearLayout) view.findViewById(R.id.ll_menu2);
		ll_menu3 = (LinearLayout) view.findViewById(R.id.ll_menu3);
		ll_menu4 = (LinearLayout) view.findViewById(R.id.ll_menu4);
		ll_menu5 = (LinearLayout) view.findViewById(R.id.ll_menu5);
		ll_menu6 = (LinearLayout) view.findViewById(R.id.ll_menu6);
		ll_menu7 = (LinearLayout) view.findViewById(R.id.ll_menu7);
		ll_menu8 = (LinearLayout) view.findViewById(R.id.ll_menu8);
		menu_more = (ImageView) view.findViewById(R.id.menu_more);

		mIvLeftMenu = (ImageView) view.findViewById(R.id.iv_title_lf_menu);
		mImgIsread = (ImageView) view.findViewById(R.id.img_home_msg_isread);

		img_msg_unread = (ImageView) view.findViewById(R.id.img_msg_unread);
		bt_adjust = (RelativeLayout) view.findViewById(R.id.bt_adjust);
		// The plate is shown with a ">>" suffix. The receiver and the car popup use the same
		// format.
		if (UserInfo.getInstance().active_car_card != null
				&& !UserInfo.getInstance().active_car_card.equals("")) {
			tv_plate.setText(UserInfo.getInstance().active_car_card + ">>");
		}

		mGoMsglist = view.findViewById(R.id.layout_message);
		rl_obd_content = (RelativeLayout)view.findViewById(R.id.rl_obd_content);
		rl_obd_content.setOnClickListener(this);
	}

	private void setListener() {
		ll_menu1.setOnClickListener(this);
		ll_menu2.setOnClickListener(this);
		ll_menu3.setOnClickListener(this);
		ll_menu4.setOnClickListener(this);
		ll_menu5.setOnClickListener(this);
		ll_menu6.setOnClickListener(this);
		ll_menu7.setOnClickListener(this);
		ll_menu8.setOnClickListener(this);
		mIvLeftMenu.setOnClickListener(this);
		bt_adjust.setOnClickListener(this);
		tv_plate.setOnClickListener(this);
		mGoMsglist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The entries for maintenance, fuel detail, driving record and mileage calibration first
		// check that the user has at least one car and show tip_1101 if not.
		switch (v.getId()) {

		case R.id.iv_title_lf_menu:// 左侧按钮
			mMenu.toggle();
			break;

		case R.id.layout_message:
			startActivity(new Intent(getActivity(), Activity_msglist_unread.class));
			break;
		case R.id.ll_menu1:// 专属代驾
			Intent intent = new Intent(getActivity(), Activity_webview.class);
			intent.putExtra("url", "http://h5.edaijia.cn/app/index.html?from=01050147");
			intent.putExtra("name","专属代驾");
			startActivity(intent);
			break;
		case R.id.ll_menu2:// 汽车保养
			if (UserInfo.getInstance().array_cars == null
					|| UserInfo.getInstance().array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}
			startActivity(new Intent(getActivity(), ActivityCarStatusIndex.class));
			break;
		case R.id.ll_menu3:// 智慧停车
			startActivity(new Intent(getActivity(), Activity_Location_seek.class));
			break;
		case R.id.ll_menu4:// 违章查询
			// The user id goes into the page's query string, so an empty id is stopped here.
			if(UserInfo.getInstance()==null || TextUtils.isEmpty(UserInfo.getInstance().user_id)){
				showToast(R.string.tip_1101);
				return;
			}
			Intent intent2 = new Intent(getActivity(),Activity_webview.class);
			String url = "http://203.0.113.10:151/NewVehicle/toIllegal.do?userId="+UserInfo.getInstance().user_id;
			intent2.putExtra("url", url);
			intent2.putExtra("name","违章查询");
			startActivity(intent2);
			break;
		case R.id.ll_menu5:// 位置共享
			startActivity(new Intent(getActivity(), Activity_location_share.class));
			break;
		case R.id.ll_menu6:// 油耗明细
			UserInfo _userInfo = UserInfo.getInstance();
			if (_userInfo.array_cars == null
					|| _userInfo.array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}
			startActivity(new Intent(getActivity(), ActivityFlow.class));
			break;
		case R.id.ll_menu7://车险优惠
			Intent intent3 = new Intent(getActivity(),Activity_webview.class);
			String url2 = "https://test2-mobilesdk.pingan.com.cn:41851/ebusiness/upingan/welcome.html?WT.mc_id=sc03-app-jiangsu&WT.port_id=02";
			intent3.putExtra("url", url2);
			intent3.putExtra("name", "车险优惠");
			startActivity(intent3);
			break;
		case R.id.ll_menu8:// 优惠券
			startActivity(new Intent(getActivity(), Activity_coupons.class));
			break;
		case R.id.rl_obd_content:// 驾驶记录
			if (UserInfo.getInstance().array_cars == null
					|| UserInfo.getInstance().array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}

			startActivity(new Intent(getActivity(), Activity_driving_record.class));
			break;
		case R.id.tv_plate:
			showCarNoPop();
			break;
		case R.id.bt_adjust:
			// Visitors are turned away before the car check, so they see the register tip instead
			// of the no-car tip.
			if (UserInfo.IsVisiter()) {

				showToast(getResources().getString(R.string.tip_visiter_register));
				return;
			}
			if (UserInfo.getInstance().array_cars == null
					|| UserInfo.getInstance().array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}
			showMileagePop();
			break;
		}
	}

	/**
	 * Builds a new full-screen popup on each call (-1 is MATCH_PARENT). The background drawable is
	 * set so that setOutsideTouchable takes effect.
	 */
	private void showMileagePop() {
		mileagePopView = minflater.inflate(R.layout.layout_mileage_adjust, null);
		mileagePop = new PopupWindow(mileagePopView, -1, -1);
		mileagePop.setBackgroundDrawable(new BitmapDrawable());
		mileagePop.setOutsideTouchable(true);
		mileagePop.setAnimationStyle(android.R.style.Animation_Dialog);
		mileagePop.update();
		mileagePop.setTouchable(true);
		mileagePop.setFocusable(true);
		mileagePop.showAtLocation(view, Gravity.CENTER, 0, 0);
		final GridPasswordView input = (GridPasswordView) mileagePopView
				.findViewById(R.id.gridinput);
		input.setPasswordVisibility(true);
		input.requestFocus();

		InputMethodManager m = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard for the grid input, which has just requested focus.
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		Button confirm = (Button) mileagePopView.findViewById(R.id.mileage_confirm);
		Button cancel = (Button) mileagePopView.findViewById(R.id.mileage_cancel);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mileagePop.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty entry or one below the current mileage is rejected. For example, with
				// final_mileage 12345, "12000" is refused and "12400" is sent.
				if (input.getPassWord().equals("")) {
					Toast.makeText(getActivity(), "里程不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (Integer.parseInt(input.getPassWord()) < final_mileage) {
					Toast.makeText(getActivity(), "校准里程不能小于当前的里程", Toast.LENGTH_SHORT)
							.show();
				} else {
					updateOBDByNetWork(input.getPassWord());
				}
			}
		});
	}

	/**
	 * Without a connection only a toast is shown. Otherwise the progress dialog stays up until one
	 * of the two mileage callbacks dismisses it.
	 */
	private void updateOBDByNetWork(String mile) {
		if (getConnectNetState()) {
			showProgressDialog(getResources().getString(R.string.maintenace_tip_108));
			Protocol_updateOBDMile _protocol = new Protocol_updateOBDMile()
					.setDelete(this);
			_protocol.setData(mile);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void updateOBDMileSuccess(String mile) {
		// Stored before the message is posted, so the handler reads the new value.
		cur_mile = mile;
		dissmissProgressDialog();
		handler.sendEmptyMessage(msg_updateOBDMile_success);
	}

	@Override
	public void updateOBDMileFailed(String failedMsg) {
		// Kept for the handler, which passes it to Network.IsLoginOut.
		str_updateOBDMile = failedMsg;
		dissmissProgressDialog();
		handler.sendEmptyMessage(msg_updateOBDMile_fail);
	}

	/**
	 * The list gets an adapter only when the car list exists. Otherwise the popup shows just its
	 * cancel button.
	 */
	private void showCarNoPop() {
		carNoPopView = minflater.inflate(R.layout.layout_car_no_change, null);
		carNoPop = new PopupWindow(carNoPopView, -1, -1);
		carNoPop.setBackgroundDrawable(new BitmapDrawable());
		carNoPop.setOutsideTouchable(true);
		carNoPop.setAnimationStyle(android.R.style.Animation_Dialog);
		carNoPop.update();
		carNoPop.setTouchable(true);
		carNoPop.setFocusable(true);
		carNoPop.showAtLocation(view, Gravity.CENTER, 0, 0);
		ListView list = (ListView) carNoPopView
				.findViewById(R.id.car_no_change_list);
		if (UserInfo.getInstance() != null
				&& UserInfo.getInstance().array_cars != null) {
			CarNoAdapter adapter = new CarNoAdapter(getActivity(),
					UserInfo.getInstance().array_cars);
			list.setAdapter(adapter);
		}
		Button cancel = (Button) carNoPopView.findViewById(R.id.car_no_change_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carNoPop.dismiss();
			}
		});
	}

	/**
	 * Row 0 is a non-clickable header, and rows 1 to n show the cars at mData index position - 1.
	 * With two cars, getCount returns 3: row 1 gets the center background and row 2 the end
	 * background.
	 */
	private class CarNoAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<Model_car> mData;

		public CarNoAdapter(Context context, ArrayList<Model_car> data) {
			mContext = context;
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size() + 1;
		}

		@Override
		public Object getItem(int index) {
			return mData.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.carnotextview, null);
			TextView tv_car_no = (TextView) view.findViewById(R.id.tv_car_no);
			if (position == 0) {
				tv_car_no.setText("请选择车辆");
				view.setClickable(false);
				view.setBackground(getResources().getDrawable(
						R.drawable.list_start));
			} else {
				tv_car_no.setText(mData.get(position - 1).card);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selecting a car updates UserInfo, fetches that car's totals, relabels
						// the plate and closes the popup. This path does not send the refresh
						// broadcast.
						UserInfo.getInstance().active_car_id = mData.get(position - 1).id;
						UserInfo.getInstance().active_car_card = mData.get(
								position - 1).card;
						getTotalRunRecByNet();
						tv_plate.setText(mData.get(position - 1).card + ">>");
						carNoPop.dismiss();
					}
				});
				view.setBackground(getResources().getDrawable(
						R.drawable.list_center));
				// The last row replaces the center background with the end one. With a single car,
				// row 1 is both first and last car row and gets list_end.
				if (position == getCount() - 1) {
					view.setBackground(getResources().getDrawable(
							R.drawable.list_end));
				}

			}
			return view;
		}

	}

	@Override
	public void getTotalRunRecSuccess(Model_totalrunrec result) {
		// The result rides in msg.obj, and the handler casts it back to Model_totalrunrec.
		Message msg = handler.obtainMessage(msg_gettotalrunrec_success);
		msg.obj = result;
		handler.sendMessage(msg);
	}

	@Override
	public void getTotalRunRecFailed(String failedMsg) {
		// The failure text rides in msg.obj, and the handler passes it to Network.IsLoginOut.
		Message msg = handler.obtainMessage(msg_gettotalrunrec_fail);
		msg.obj = failedMsg;
		handler.sendMessage(msg);
	}

	/**
	 * Dividing the pixel width by the horizontal dpi gives the width in inches. 0.3 of that,
	 * multiplied by the dpi again, gives the banner height in pixels, and 0.35 gives the function
	 * menu height.
	 */
	private void initViewPagerBound() {

		// 初始化屏幕像素
		ScreenUtils.initScreenProperties(getActivity());

		float xInch = ScreenUtils.getScreenWidth() / ScreenUtils.getXdpi();// 屏幕宽度算英寸

		// 宽度 *0.3 = 轮播图高度（英寸）
		double yInch = xInch * 0.3;
		// 英寸 * 每英寸像素
		int viewPagerHeight = (int) (yInch * ScreenUtils.getXdpi());

		// getView() returns the view created in onCreateView, so this method must run after it has
		// returned.
		RollerAdvertising roller_adv = (RollerAdvertising) getView()
				.findViewById(R.id.roller_adv);
		LayoutParams roller_adv_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, viewPagerHeight);
		roller_adv_params.addRule(RelativeLayout.BELOW, R.id.rl_topbar);// ViewPager在头布局下
		roller_adv.setLayoutParams(roller_adv_params);

		double yInch2 = xInch * 0.35;
		int viewPagerHeight2 = (int) (yInch2 * ScreenUtils.getXdpi());
		RelativeLayout rl_funcmenu = (RelativeLayout) getView()
				.findViewById(R.id.rl_funcmenu);
		LayoutParams rl_funcmenu_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, viewPagerHeight2);
		rl_funcmenu_params.addRule(RelativeLayout.BELOW, R.id.roller_adv);// 功能菜单在轮播图下
		rl_funcmenu.setLayoutParams(rl_funcmenu_params);

	}

}
