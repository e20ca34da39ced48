/*
 * Runs the main screen for a logged-in user: a sliding side menu with profile, sign-in and car
 * cards, and a five-tab bottom bar whose taps recolour the tab icons and swap fragments in
 * frag_main through replaceFragment. onCreate sends users with an empty token to the start screen.
 * Otherwise it injects views, starts the update check, analytics, location and push, and shows the
 * home fragment. Each onResume restarts location, refreshes the menu from the UserInfo singleton,
 * registers a receiver and requests the car list. Network callbacks post messages to handler,
 * which changes the views. Location fixes are written to AppConstants, broadcast inside the
 * package, and reverse-geocoded into an address broadcast.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.carinfo.Activity_add_car;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_carInfo;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_edit_carDetails;
import cn.fenvaza.dudu.common.activity.server.Fragment_service;
import cn.fenvaza.dudu.common.fragment.Fragment_atCar_new;
import cn.fenvaza.dudu.common.fragment.Fragment_homePage_New;
import cn.fenvaza.dudu.common.fragment.Fragment_location;
import cn.fenvaza.dudu.common.fragment.maintenance.Fragment_maintenance;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_getMyCarList;
import cn.fenvaza.dudu.common.protocol.Protocol_signin;
import cn.fenvaza.dudu.common.views.MyLinearLayout;
import cn.fenvaza.dudu.common.views.SlidingMenu;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.ImageDownLoadTask;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.dudu.tools.Utils;
import cn.fenvaza.ldd.R;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements
		Protocol_signin.Protocol_signinDelegate, OnGetGeoCoderResultListener,
		Protocol_getMyCarList.Protocol_getMyCarListDelegate {

	/**
	 * Serves as both an intent extra key and a broadcast action. A true extra in onCreate, or a
	 * broadcast with this action, opens the maintenance tab by clicking tabbtn3.
	 */
	public final static String PUSH_NOTIFI_MAINTENANCE = "Maintenance";
	public static final String StartToAtCar = "starttoatcar";
	/**
	 * Side menu panel. Selecting the service tab closes it, and a car-list refresh broadcast
	 * toggles it.
	 */
	@ViewInject(R.id.id_menu)
	private SlidingMenu menu;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_gold_coin)
	private TextView tv_gold_coin;
	@ViewInject(R.id.ibtn_sign)
	private ImageButton ibtn_sign;
	int tabIndex = 0;
	int tag = 0;
	@ViewInject(R.id.ib_tab_1)
	private LinearLayout tabbtn1;
	@ViewInject(R.id.ib_tab_2)
	private LinearLayout tabbtn2;
	@ViewInject(R.id.ib_tab_3)
	private LinearLayout tabbtn3;
	@ViewInject(R.id.ib_tab_4)
	private LinearLayout tabbtn4;
	@ViewInject(R.id.ib_tab_5)
	private LinearLayout tabbtn5;
	@ViewInject(R.id.iv_tab_1)
	private ImageView iv_tab_1;
	@ViewInject(R.id.tv_tab_1)
	private TextView tv_tab_1;
	@ViewInject(R.id.iv_tab_2)
	private ImageView iv_tab_2;
	@ViewInject(R.id.tv_tab_2)
	private TextView tv_tab_2;
	@ViewInject(R.id.iv_tab_3)
	private ImageView iv_tab_3;
	@ViewInject(R.id.tv_tab_3)
	private TextView tv_tab_3;
	@ViewInject(R.id.iv_tab_4)
	private ImageView iv_tab_4;
	@ViewInject(R.id.tv_tab_4)
	private TextView tv_tab_4;
	@ViewInject(R.id.iv_tab_5)
	private ImageView iv_tab_5;
	@ViewInject(R.id.tv_tab_5)
	private TextView tv_tab_5;
	/**
	 * Fragments are created lazily and kept between tab switches. Home, at-car and location are
	 * hidden when another tab opens, so they keep their views. Maintenance and service are removed
	 * instead, so the same instances are added again and rebuild their views the next time they
	 * are chosen.
	 */
	Fragment_homePage_New fragmentHomePage;
	Fragment_atCar_new fragmentAtCar;
	Fragment_maintenance fragmentMaintenance;
	Fragment_location fragmentLocation;
	Fragment_service fragment_service;
	FragmentManager fragmentManager;
	/**
	 * Paired with rl_content_bind: the car-list handler shows one of the two, the car cards or the
	 * bind-a-car layout.
	 */
	@ViewInject(R.id.rl_content)
	private LinearLayout rl_content;// 用来控制是否显示车版 添加车和绑定车
	@ViewInject(R.id.layout_car_info)
	private RelativeLayout layout_car_info;
	@ViewInject(R.id.rl_content_bind)
	private LinearLayout rl_content_bind;
	@ViewInject(R.id.layout_bind_car)
	private RelativeLayout layout_bind_car;
	@ViewInject(R.id.layout_add_car)
	private RelativeLayout layout_add_car;
	@ViewInject(R.id.tv_bind_car)
	private TextView tv_bind_car;
	@ViewInject(R.id.layout_bind_car_info)
	private RelativeLayout layout_bind_car_info;
	@ViewInject(R.id.layout_complete_car_info)
	private RelativeLayout layout_complete_car_info;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	@ViewInject(R.id.ll_buy_dudu)
	private LinearLayout ll_buy_dudu;
	/**
	 * Owned by this activity and filled by the car-list protocol. getMyCarListByNet clears it
	 * before each request, and it is read by the handler and by the complete-info and bind card
	 * clicks.
	 */
	ArrayList<ModelCarInfo> array_modelCarInfo = new ArrayList<ModelCarInfo>();
	/**
	 * -1 means no tab has been shown yet; findView sets it to 0. replaceFragment compares against
	 * it so that re-tapping the current tab queues no fragment changes.
	 */
	int cur_select_tab_index = -1;
	boolean iscleck;
	Boolean mToAtCarSend = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the profile edit started from the avatar. A result code of 1 from that
		// screen closes this activity as well.
		if (requestCode == 0 && resultCode == 1) {
			finish();
		}
	}

	/**
	 * For a position from 0 to 4, when it differs from the current tab, this creates the target
	 * fragment if needed, hides or removes the others, then shows the target if already added or
	 * adds it to frag_main. Example: moving from maintenance (2) to location (3) hides home and
	 * at-car, removes maintenance and service, and adds or shows location. Any other position
	 * changes nothing but still commits.
	 */
	void replaceFragment(int position) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (position) {
		case 0:
			if (cur_select_tab_index != 0) {
				if (fragmentHomePage == null) {
					fragmentHomePage = new Fragment_homePage_New();
				}
				if (fragmentAtCar != null) {
					ft.hide(fragmentAtCar);
				}
				if (fragmentMaintenance != null) {
					ft.remove(fragmentMaintenance);
				}
				if (fragmentLocation != null) {
					ft.hide(fragmentLocation);
				}
				if (fragment_service != null) {
					ft.remove(fragment_service);
				}
				if (fragmentHomePage.isAdded()) {
					ft.show(fragmentHomePage);
				} else {
					ft.add(R.id.frag_main, fragmentHomePage);
				}
				// Static flag on MyLinearLayout: cleared on the home tab and set to true on every
				// other tab and in gotoLocation_report.
				MyLinearLayout.bRequest = false;
			}
			cur_select_tab_index = 0;
			break;
		case 1:
			if (cur_select_tab_index != 1) {
				if (fragmentAtCar == null) {
					fragmentAtCar = new Fragment_atCar_new();
				}
				if (fragmentHomePage != null) {
					ft.hide(fragmentHomePage);
				}
				if (fragmentMaintenance != null) {
					ft.remove(fragmentMaintenance);
				}
				if (fragmentLocation != null) {
					ft.hide(fragmentLocation);
				}
				if (fragment_service != null) {
					ft.remove(fragment_service);
				}
				if (fragmentAtCar.isAdded()) {
					ft.show(fragmentAtCar);
				} else {
					ft.add(R.id.frag_main, fragmentAtCar);
				}
				MyLinearLayout.bRequest = true;
			}
			cur_select_tab_index = 1;
			break;
		case 2:// 2是车辆保养
			if (cur_select_tab_index != 2) {
				if (fragmentMaintenance == null) {
					fragmentMaintenance = new Fragment_maintenance();
				}
				if (fragmentHomePage != null) {
					ft.hide(fragmentHomePage);
				}
				if (fragmentAtCar != null) {
					ft.hide(fragmentAtCar);
				}
				if (fragmentLocation != null) {
					ft.hide(fragmentLocation);
				}
				if (fragment_service != null) {
					ft.remove(fragment_service);
				}
				if (fragmentMaintenance.isAdded()) {
					ft.show(fragmentMaintenance);
				} else {
					ft.add(R.id.frag_main, fragmentMaintenance);
				}
				MyLinearLayout.bRequest = true;
			}
			cur_select_tab_index = 2;
			break;
		case 3:
			if (cur_select_tab_index != 3) {
				if (fragmentLocation == null) {
					fragmentLocation = new Fragment_location();
				}
				if (fragmentHomePage != null) {
					ft.hide(fragmentHomePage);
				}
				if (fragmentAtCar != null) {
					ft.hide(fragmentAtCar);
				}
				if (fragmentMaintenance != null) {
					ft.remove(fragmentMaintenance);
				}
				if (fragment_service != null) {
					ft.remove(fragment_service);
				}
				if (fragmentLocation.isAdded()) {
					ft.show(fragmentLocation);
				} else {
					ft.add(R.id.frag_main, fragmentLocation);
				}
				MyLinearLayout.bRequest = true;
			}
			cur_select_tab_index = 3;
			// Reset on every location-tab selection, including a re-tap, so the "report" value set
			// by gotoLocation_report lasts only until the tab is tapped.
			fragmentLocation.str_from = "";
			break;
		case 4:
			if (cur_select_tab_index != 4) {
				if (fragment_service == null) {
					fragment_service = new Fragment_service();
				}
				if (fragmentHomePage != null) {
					ft.hide(fragmentHomePage);
				}
				if (fragmentAtCar != null) {
					ft.hide(fragmentAtCar);
				}
				if (fragmentMaintenance != null) {
					ft.remove(fragmentMaintenance);
				}
				if (fragmentLocation != null) {
					ft.hide(fragmentLocation);
				}
				if (fragment_service.isAdded()) {
					ft.show(fragment_service);
				} else {
					ft.add(R.id.frag_main, fragment_service);
				}
				// Only the service tab closes the side menu when it opens.
				menu.closeMenu();
				MyLinearLayout.bRequest = true;
			}
			cur_select_tab_index = 4;
			break;
		default:
			break;
		}
		// Committed even when nothing was queued, such as a re-tap of the current tab or an
		// unknown position.
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty token sends the user to the start screen. CLEAR_TASK together with NEW_TASK
		// drops the current task, so back cannot return here, and finish() skips all setup below.
		if (UserInfo.getInstance().token.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, Activity_start.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_main);
			initView();
			// Automatic update check allowed on any network. Its listener ignores the result,
			// unlike the manual check started from layout_check_update.
			UmengUpdateAgent.setUpdateCheckConfig(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
				}
			});

			MobclickAgent.setAutoLocation(true);
			MobclickAgent.updateOnlineConfig(this);
			// The location client is only configured here; onResume starts it. findView runs after
			// the layout is set so frag_main exists for the home fragment.
			initLocation();
			findView();

			// Push start is wrapped so that any exception is only printed and the screen still
			// opens.
			try {
				PushManager.startWork(getApplicationContext(),
						0,
						Tools.getMetaValue(this, "api_key"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			MyLog.e("api_key", Tools.getMetaValue(this, "api_key"));
			// Starting tabs are chosen by simulating taps, so icon colouring and the car-count
			// check apply. If both extras are true, the at-car click runs last and that tab ends
			// up selected.
			if (getIntent().getBooleanExtra(PUSH_NOTIFI_MAINTENANCE, false))// 消息推送到保养
			{
				tabbtn3.performClick();
			}
			if (getIntent().getBooleanExtra("atcar", false)) {
				tabbtn2.performClick();
			}
		}
	}

	private void initView() {
		ViewUtils.inject(this);

	}

	@OnClick({ R.id.iv_photo, R.id.ib_tab_1, R.id.ib_tab_2, R.id.ib_tab_3,
			R.id.ib_tab_4, R.id.ib_tab_5, R.id.layout_car_info,
			R.id.layout_my_report, R.id.layout_reminding_setting,
			R.id.layout_private_setting, R.id.rl_offline_map,
			R.id.layout_feedback, R.id.layout_check_update,
			R.id.layout_complete_car_info, R.id.layout_bind_car_info,
			R.id.ll_buy_dudu, R.id.layout_bind_car, R.id.layout_add_car,
			R.id.ibtn_sign })
	public void bottomItemOnClick(View v) {

		// The car checks below use the cached UserInfo.array_cars; a null or empty list counts as
		// having no car.
		UserInfo userInfo = UserInfo.getInstance();
		switch (v.getId()) {
		// 点击点击头像时 跳转到个人资料界面设置头像
		case R.id.iv_photo:
			Intent _intent = new Intent(this, Activity_edit_account.class);
			startActivityForResult(_intent, 0);
			break;
		// Each tab case shows its own icon as pressed and its label in title_bg_color, resets the
		// other four, then selects the fragment whose index is one less than the tab number.
		case R.id.ib_tab_1:
			iv_tab_1.setImageResource(R.drawable.icon_home_bottom_1_press);
			iv_tab_2.setImageResource(R.drawable.icon_home_bottom_2_normal);
			iv_tab_3.setImageResource(R.drawable.icon_home_bottom_3_normal);
			iv_tab_4.setImageResource(R.drawable.icon_home_bottom_4_normal);
			iv_tab_5.setImageResource(R.drawable.icon_home_bottom_5_normal);
			tv_tab_1.setTextColor(getResources().getColor(
					R.color.title_bg_color));
			tv_tab_2.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_3.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_4.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_5.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			this.replaceFragment(0);
			break;
		case R.id.ib_tab_2:
			iv_tab_1.setImageResource(R.drawable.icon_home_bottom_1_normal);
			iv_tab_2.setImageResource(R.drawable.icon_home_bottom_2_press);
			iv_tab_3.setImageResource(R.drawable.icon_home_bottom_3_normal);
			iv_tab_4.setImageResource(R.drawable.icon_home_bottom_4_normal);
			iv_tab_5.setImageResource(R.drawable.icon_home_bottom_5_normal);
			tv_tab_1.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_2.setTextColor(getResources().getColor(
					R.color.title_bg_color));
			tv_tab_3.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_4.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_5.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			this.replaceFragment(1);
			break;
		case R.id.ib_tab_3:// 车辆保养
			// Maintenance and location tabs need at least one car. Without one, a toast appears
			// and neither the highlight nor the fragment changes.
			if (userInfo.array_cars == null || userInfo.array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}
			iv_tab_1.setImageResource(R.drawable.icon_home_bottom_1_normal);
			iv_tab_2.setImageResource(R.drawable.icon_home_bottom_2_normal);
			iv_tab_3.setImageResource(R.drawable.icon_home_bottom_3_press);
			iv_tab_4.setImageResource(R.drawable.icon_home_bottom_4_normal);
			iv_tab_5.setImageResource(R.drawable.icon_home_bottom_5_normal);
			tv_tab_1.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_2.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_3.setTextColor(getResources().getColor(
					R.color.title_bg_color));
			tv_tab_4.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_5.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			this.replaceFragment(2);
			break;
		case R.id.ib_tab_4:
			if (userInfo.array_cars == null || userInfo.array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}
			iv_tab_1.setImageResource(R.drawable.icon_home_bottom_1_normal);
			iv_tab_2.setImageResource(R.drawable.icon_home_bottom_2_normal);
			iv_tab_3.setImageResource(R.drawable.icon_home_bottom_3_normal);
			iv_tab_4.setImageResource(R.drawable.icon_home_bottom_4_press);
			iv_tab_5.setImageResource(R.drawable.icon_home_bottom_5_normal);
			tv_tab_1.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_2.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_3.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_4.setTextColor(getResources().getColor(
					R.color.title_bg_color));
			tv_tab_5.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));

			this.replaceFragment(3);
			break;
		case R.id.ib_tab_5:
			iv_tab_1.setImageResource(R.drawable.icon_home_bottom_1_normal);
			iv_tab_2.setImageResource(R.drawable.icon_home_bottom_2_normal);
			iv_tab_3.setImageResource(R.drawable.icon_home_bottom_3_normal);
			iv_tab_4.setImageResource(R.drawable.icon_home_bottom_4_normal);
			iv_tab_5.setImageResource(R.drawable.icon_home_bottom_5_press);
			tv_tab_1.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_2.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_3.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_4.setTextColor(getResources().getColor(
					R.color.homapage_bottom_text_normal));
			tv_tab_5.setTextColor(getResources().getColor(
					R.color.title_bg_color));

			this.replaceFragment(4);
			break;
		case R.id.ibtn_sign:
			// Sign-in is sent with an empty data string; the result comes back through
			// signinSuccess or signinFailed.
			signinByNet("");
			break;
		case R.id.layout_car_info:// 跳转到车辆档案界面
			Intent intent_carinfo = new Intent(this, Activity_carInfo.class);
			startActivity(intent_carinfo);
			break;
		case R.id.layout_my_report:
			if (userInfo.array_cars == null || userInfo.array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}
			Intent intent_my_report = new Intent(this, ActivityMyReport.class);
			startActivity(intent_my_report);
			break;
		case R.id.layout_reminding_setting:
			// Visitor accounts are stopped before the car check, so a visitor without cars sees
			// the register prompt rather than the no-car tip.
			if (UserInfo.IsVisiter()) {
				showToast(getResources().getString(
						R.string.tip_visiter_register));
				return;
			}
			if (userInfo.array_cars == null || userInfo.array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}
			Intent intent_reminding_setting = new Intent(this,
					Activity_reminding_setting.class);
			startActivity(intent_reminding_setting);
			break;
		case R.id.layout_private_setting:
			if (UserInfo.IsVisiter()) {
				showToast(getResources().getString(
						R.string.tip_visiter_register));
				return;
			}
			if (userInfo.array_cars == null || userInfo.array_cars.size() == 0) {
				showToast(R.string.tip_1101);
				return;
			}
			Intent intent_private_setting = new Intent(this,
					Activity_privacy_setting.class);
			startActivity(intent_private_setting);
			break;
		case R.id.rl_offline_map:
			Intent intent_offline_map = new Intent(this, Activity_offline_map.class);
			startActivity(intent_offline_map);
			break;
		case R.id.layout_feedback:
			Intent intent_feedback = new Intent(this, Activity_feedback.class);
			startActivity(intent_feedback);
			break;
		case R.id.layout_check_update:
			// The manual update check needs a connection. The toast appears only when the response
			// exists and reports no update; a null response shows nothing.
			if (getConnectNetState()) {
				UmengUpdateAgent.forceUpdate(this);
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								if(updateInfo != null)
								{
									if (updateInfo.hasUpdate == false) {
										MainActivity.this
												.showToast(R.string.com_tip_101);
									}
								}
							}
						});
			} else {
				this.showToast(R.string.tip_1115);
			}
			break;
		case R.id.layout_complete_car_info:
			// Guards get(0) below; a tap on this card while the list is empty does nothing.
			if (array_modelCarInfo.size() == 0) {
				break;
			}
			Intent intent5 = new Intent(this,
					Activity_edit_carDetails.class);
			Bundle mBundle = new Bundle();
			// These cards are made visible only when array_modelCarInfo holds exactly one car, and
			// get(0) is reached only while the list is not empty. getMyCarListByNet clears the
			// list at the start of each refresh.
			mBundle.putSerializable("ser_key_ModelCarInfo",
					array_modelCarInfo.get(0));
			intent5.putExtras(mBundle);
			intent5.putExtra("from", "edit");
			startActivity(intent5);
			break;
		case R.id.layout_bind_car_info:// 绑定车
			if (array_modelCarInfo.size() == 0) {
				break;
			}
			Intent intent4 = new Intent();
			intent4.setClass(this,
					Activity_binding_car.class);
			intent4.putExtra("from", "carinfo");
			// Binding an existing car sends the first listed car's id and plate. The
			// layout_bind_car case sends the literal "newcar" as the id instead.
			intent4.putExtra("car_id", array_modelCarInfo.get(0).id);
			intent4.putExtra("car_plate", array_modelCarInfo.get(0).plate_number);
			startActivity(intent4);
			break;
		case R.id.ll_buy_dudu:
			Intent intent3 = new Intent(this, Activity_webview.class);
			intent3.putExtra("url", "http://www.vendor-site.example");
			intent3.putExtra("name", "官方网站");
			startActivity(intent3);
			break;
		case R.id.layout_bind_car:// 跳转到绑定车辆界面
			Intent intent1 = new Intent();
			intent1.setClass(this, Activity_binding_car.class);
			intent1.putExtra("from", "carinfo");
			intent1.putExtra("car_id", "newcar");
			startActivity(intent1);
			break;
		case R.id.layout_add_car:
			// Removes the stored add_car_save_from entry before opening the add-car screen, so
			// that screen does not find a value left from an earlier run.
			getSharedPreferences("add_car_save_step", MODE_APPEND).edit().remove("add_car_save_from").commit();
			Intent intent2 = new Intent(this, Activity_add_car.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Null checks cover the path where onCreate finished early and initLocation never ran. The
		// listener is unregistered and the geocoder destroyed before the superclass call.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Periodic location stops while paused and onResume starts it again. The receiver
		// registered in onResume is unregistered here so the two calls stay paired.
		mLocClient.stop();
		MobclickAgent.onPause(this);
		unregisterReceiver(this.mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The CarFire extra opens the location tab only on the first resume. isFirstOpen stops
		// later resumes of the same intent from switching tabs again. The click path still applies
		// the car-count check.
		if (getIntent().getBooleanExtra("CarFire", false) && isFirstOpen) {
			tabbtn4.performClick();

			isFirstOpen = false;
		}
		mLocClient.start();
		// Saves the user info and refreshes the menu header each time the screen returns, picking
		// up changes made on other screens.
		init();
		MobclickAgent.onResume(this);
		// 添加 动作过滤
		IntentFilter refresh_filter = new IntentFilter();
		refresh_filter.addAction(MainActivity.CARLIST_REFRESH);
		registerReceiver(mReceiver, refresh_filter);

		IntentFilter push_filter = new IntentFilter();
		push_filter.addAction(PUSH_NOTIFI_MAINTENANCE);
		registerReceiver(mReceiver, push_filter);
		// The car list is fetched again on every resume, so the menu cards follow changes made on
		// the car screens.
		this.getMyCarListByNet();
	}

	public static final String CARLIST_REFRESH = "mainactivity_carlist_refresh";
	/**
	 * A refresh broadcast toggles the side menu and forces the generic car card visible, hiding
	 * the bind and complete-info cards. A maintenance push selects tab 3 through its click.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CARLIST_REFRESH)) {
				menu.toggle();
				layout_bind_car_info.setVisibility(View.GONE);
				layout_complete_car_info.setVisibility(View.GONE);
				layout_car_info.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals(PUSH_NOTIFI_MAINTENANCE)) // 保养提醒
			{
				tabbtn3.performClick();
			}
		}
	};

	/**
	 * Reuses a home fragment tagged "1" if the FragmentManager already holds one, for example
	 * after recreation, and otherwise adds a new one. Setting the index to 0 makes a first tap on
	 * tab 1 a no-op.
	 */
	void findView() {
		FragmentManager fm = getSupportFragmentManager();
		fragmentHomePage = (Fragment_homePage_New) fm.findFragmentByTag("1");
		FragmentTransaction ft = fm.beginTransaction();
		if (fragmentHomePage == null) {
			fragmentHomePage = new Fragment_homePage_New();
			ft.add(R.id.frag_main, fragmentHomePage, "1");
		} else {
			ft.replace(R.id.frag_main, fragmentHomePage, "1");
		}
		ft.commit();
		cur_select_tab_index = 0;
	}

	Boolean isFirstOpen = true;

	/**
	 * Persists the UserInfo singleton, then fills the menu header from it. An isSign of "0"
	 * enables the sign button with the unsigned image; any other value disables it with an orange
	 * fill.
	 */
	void init() {
		AccessUserInfoKeeper.writeUserInfo(this, UserInfo.getInstance());
		if (UserInfo.getInstance().isSign.equals("0")) {
			ibtn_sign.setEnabled(true);
			ibtn_sign.setBackgroundColor(Color.TRANSPARENT);
			ibtn_sign.setImageResource(R.drawable.btn_unsigned);
		} else {
			ibtn_sign.setEnabled(false);
			ibtn_sign.setBackgroundColor(0xffffb30f);
			ibtn_sign.setImageResource(R.drawable.btn_signed);
		}

		tv_gold_coin.setText(UserInfo.getInstance().gold_coin);
		tv_name.setText(UserInfo.getInstance().nick_name);
		String imageUrl = UserInfo.getInstance().avatar_url;
		// The avatar download is skipped when the view's tag already equals the current URL.
		if (iv_photo.getTag() == null
				|| !((String) iv_photo.getTag()).equals(imageUrl)) {
			new ImageDownLoadTask(imageUrl, this, true).execute(iv_photo);
		}
		tv_version.setText(getResources().getString(R.string.com_tip_102)
				+ Utils.getVersionName(this));
	}

	/**
	 * Opens the location fragment in report mode outside the tab bar. replace removes every
	 * fragment added to frag_main, and the tab icons are left as they were. The index is set to 3
	 * so a following tap on tab 4 queues no fragment changes but still resets str_from.
	 */
	public void gotoLocation_report() {
		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		if (fragmentLocation == null) {
			fragmentLocation = new Fragment_location();
		}

		fragmentLocation.str_from = "report";
		ft.replace(R.id.frag_main, fragmentLocation, "4");
		cur_select_tab_index = 3;
		ft.commit();
		MyLinearLayout.bRequest = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes this activity directly instead of using the default handling; other keys
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Offline, only a toast is shown. Otherwise the sign-in protocol is sent with this activity as
	 * its delegate.
	 */
	public void signinByNet(String evel) {
		if (this.getConnectNetState() == true) {
			Protocol_signin _protocol = new Protocol_signin()
					.setDelete(MainActivity.this);
			_protocol.setData(evel);
			new Network().send(_protocol, 1);
		} else {
			this.showToast(R.string.tip_1115);
		}
	}

	/**
	 * Both sign-in callbacks only hand off to handler. handler is created with the activity, so
	 * its view updates run on that thread.
	 */
	@Override
	public void signinSuccess(String icon_count) {
		dissmissProgress();
		handler.sendEmptyMessage(msg_signin_success);
	}

	/**
	 * Keeps the last sign-in error so the handler can show it when msg_signin_fail arrives.
	 */
	String str_signin = "";

	@Override
	public void signinFailed(String errorMessage) {
		str_signin = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_signin_fail);
	}

	/**
	 * Message codes for handler.handleMessage; each network callback sends one of these.
	 */
	static final int msg_signin_success = 0;
	static final int msg_signin_fail = 1;
	static final int msg_login_success = 2;
	static final int msg_login_fail = 3;
	static final int msg_getMyCarList_success = 4;
	static final int msg_getMyCarList_fail = 5;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Disables the button and shows gold_coin as currently held in UserInfo.
			case msg_signin_success:
				ibtn_sign.setBackgroundColor(0xffffb30f);
				ibtn_sign.setEnabled(false);
				ibtn_sign.setImageResource(R.drawable.btn_signed);
				tv_gold_coin.setText(UserInfo.getInstance().gold_coin);
				break;
			case msg_signin_fail:
				showToast(str_signin);
				break;
			case msg_login_success:
				MainActivity.this.getMyCarListByNet();
				break;
			// Chooses the menu card from two counts: bound cars in UserInfo and listed cars. Both
			// 0 shows the bind layout. 0 bound and 1 listed shows the bind card with brand and
			// plate. 1 bound of the specific brand string and 1 listed shows the complete-info
			// card. Any other mix shows the generic car card.
			case msg_getMyCarList_success:
				if(UserInfo.getInstance() != null)
				{
					// 先恢复车辆卡片区，无车时下面再换成绑定界面
					rl_content.setVisibility(View.VISIBLE);
					rl_content_bind.setVisibility(View.GONE);
					if (UserInfo.getInstance().array_cars.size() == 0
							&& array_modelCarInfo.size() == 0)// 已绑定车辆数为0 且车辆列表中车辆也为0
					{
						rl_content.setVisibility(View.GONE);// 这时候显示绑定车辆界面
						rl_content_bind.setVisibility(View.VISIBLE);
					} else if (UserInfo.getInstance().array_cars.size() == 0
							&& array_modelCarInfo.size() == 1) {
						layout_car_info.setVisibility(View.GONE);
						layout_bind_car_info.setVisibility(View.VISIBLE);
						tv_bind_car
								.setText(array_modelCarInfo.get(0).vehicle_brand
										+ "  "
										+ array_modelCarInfo.get(0).plate_number);
					} else if (UserInfo.getInstance().array_cars.size() == 1
							&& array_modelCarInfo.size() == 1
							&& UserInfo.getInstance().array_cars.get(0).vel_brand
									.equals("嘟嘟品牌")) {
						layout_car_info.setVisibility(View.GONE);
						layout_complete_car_info.setVisibility(View.VISIBLE);
					} else {
						rl_content_bind.setVisibility(View.GONE);
						layout_bind_car_info.setVisibility(View.GONE);
						layout_complete_car_info.setVisibility(View.GONE);
						layout_car_info.setVisibility(View.VISIBLE);
						rl_content.setVisibility(View.VISIBLE);
					}
				}
				break;
			// On failure, the bind layout is shown only when both counts are 0. The message is
			// then passed to Network.IsLoginOut.
			case msg_getMyCarList_fail:
				if (UserInfo.getInstance() != null
						&& UserInfo.getInstance().array_cars.size() == 0
						&& array_modelCarInfo.size() == 0)// 已绑定车辆数为0 且车辆列表中车辆也为0
				{
					rl_content.setVisibility(View.GONE);// 这时候显示绑定车辆界面
					rl_content_bind.setVisibility(View.VISIBLE);
				}
				Network.IsLoginOut(str_getCarList, MainActivity.this);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Registered with the location client in initLocation and unregistered in onDestroy.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	boolean isFirstLoc = true;
	GeoCoder mSearch = null;

	/**
	 * Configures high-accuracy fixes in bd09ll coordinates every 5000 ms, with address and device
	 * direction included. It also creates the geocoder that answers the reverse lookups made in
	 * onReceiveLocation.
	 */
	void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		// Only error-free results are used. The address is province, city, district, street and
		// number joined with no separators, plus a suffix. The values are stored in AppConstants
		// and broadcast with setPackage, so only this app receives them.
		if (arg0 != null && arg0.error == SearchResult.ERRORNO.NO_ERROR) {
			ReverseGeoCodeResult.AddressComponent addr = arg0.getAddressDetail();
			AppConstants.address = addr.province + addr.city + addr.district
					+ addr.street + addr.streetNumber + "附近";;
			AppConstants.province = addr.province;
			AppConstants.city = addr.city;

			MyLog.e("AppConstants.address", addr.province + "_" + addr.city
					+ "_" + addr.district + "_" + addr.street + "_"
					+ addr.streetNumber);
			Intent intent = new Intent("msg_action_location_address");
			intent.setPackage(getPackageName());
			intent.putExtra("address", AppConstants.address);
			intent.putExtra("province", AppConstants.province);
			intent.putExtra("city", AppConstants.city);
			sendBroadcast(intent);
		}
	}

	String str_getCarList = "";

	/**
	 * Handles each fix: copies the values into AppConstants, broadcasts them within the package,
	 * then asks for the address.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				MyLog.e("onReceiveLocation", location.getLatitude() + "_"
						+ location.getLongitude());
				AppConstants.lat = location.getLatitude();
				AppConstants.lon = location.getLongitude();
				// The speed is scaled by 3.6 and truncated to an int for the broadcast; for
				// example 10.0 becomes 36.
				AppConstants.speed = location.getSpeed() * 3.6f;
				AppConstants.direction = location.getDirection();
				Intent intent = new Intent("msg_action_location_position");
				intent.setPackage(getPackageName());
				intent.putExtra("lon", location.getLongitude());
				intent.putExtra("lat", location.getLatitude());
				intent.putExtra("bearing", (int) location.getDirection());
				intent.putExtra("speed", (int) (location.getSpeed() * 3.6f));

				sendBroadcast(intent);
				LatLng ptCenter = new LatLng(location.getLatitude(),
						location.getLongitude());
				// Every fix starts a reverse geocode, so at the 5000 ms interval each position
				// broadcast is followed by an address broadcast from onGetReverseGeoCodeResult.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
			}
		}

		/**
		 * POI results are only logged.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				MyLog.e("onReceiveLocation", poiLocation.getLatitude() + "_"
						+ poiLocation.getLongitude() + "_"
						+ poiLocation.getAddrStr());
			}
		}
	}

	/**
	 * Clears the list before the request, so earlier cars disappear even if the request fails. The
	 * protocol fills the same list, and the request is sent only while the token is not empty.
	 */
	public void getMyCarListByNet() {
		if (this.getConnectNetState() == true) {
			array_modelCarInfo.clear();
			Protocol_getMyCarList _protocol = new Protocol_getMyCarList()
					.setDelete(this);
			_protocol.setData(array_modelCarInfo);
			Network _network = new Network();
			if (!UserInfo.getInstance().token.equals("")) {
				_network.send(_protocol, 1);
			}
		} else {
			this.showToast(AppConstants.net_connect_tip);
		}
	}

	/**
	 * Hands off to handler so the card layout is chosen from the list the protocol just filled.
	 */
	@Override
	public void getMyCarListSuccess() {
		handler.sendEmptyMessage(msg_getMyCarList_success);
	}

	@Override
	public void getMyCarListFailed(String message) {
		// Keeps the message for the msg_getMyCarList_fail case, which passes it to
		// Network.IsLoginOut.
		str_getCarList = message;
		handler.sendEmptyMessage(msg_getMyCarList_fail);
	}
}
