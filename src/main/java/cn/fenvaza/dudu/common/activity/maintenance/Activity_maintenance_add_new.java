/*
 * Lets the user add a new maintenance record, or edit one passed in through the intent, by
 * choosing a date, entering mileage and ticking maintenance items. onCreate binds the views and
 * sets the date to today. In edit mode it fills the date and mileage from the record, then
 * requests the item list from the network and shows the active car and its stored mileage. Every
 * network delegate callback posts a message to the handler, which changes the UI and may close the
 * screen with RESULT_OK. On save, the form is checked, the selected item ids are joined, and
 * either a one-time reminder popup appears or an add or update request is sent.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_maintenance_item;
import cn.fenvaza.dudu.common.model.Model_maintenance_record;
import cn.fenvaza.dudu.common.protocol.Protocol_addMaintenanceRecord;
import cn.fenvaza.dudu.common.protocol.Protocol_getMaintainItem;
import cn.fenvaza.dudu.common.protocol.Protocol_updateMaintenanceRecord;
import cn.fenvaza.dudu.common.views.MyDatePicker;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.ScreenUtils;
import cn.fenvaza.dudu.tools.SharedPreferencesUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 添加保养记录
 */
public class Activity_maintenance_add_new extends BaseActivity implements View.OnClickListener,
		Protocol_getMaintainItem.Protocol_getMaintainItemDelegate,
		Protocol_addMaintenanceRecord.Protocol_addMaintenanceRecordDelegate,
		Protocol_updateMaintenanceRecord.Protocol_updateMaintenanceRecordDelegate {
	/**
	 * Id given to showDialog and matched in onCreateDialog and onPrepareDialog to build and
	 * refresh the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;
	ImageView iv_back;
	ImageButton bt_calendar;
	EditText et_mile;
	/**
	 * Intent extra keys: when "from" equals "edit", the screen switches to edit mode and "data"
	 * must then hold a serializable Model_maintenance_record.
	 */
	public static final String key_from = "from";
	public static final String key_data = "data";
	/**
	 * Set only in edit mode and null otherwise; getMaintainItemSuccess relies on the null check
	 * before it preselects items.
	 */
	Model_maintenance_record model_Record;
	Button bt_save, bt_reset;
	TextView tv_title, tv_time, tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_carno,
			tv_cartype;
	ImageView iv_caricon;
	LinearLayout ll_progerss, ll_content;
	PopupWindow pop_warn;

	/**
	 * Chooses the update protocol (true) or the add protocol (false) when the form is submitted.
	 */
	Boolean isEditRecord = false;

	/**
	 * Currently chosen date; the month is zero-based as in Calendar, and one is added only when it
	 * is formatted for display.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Message codes for the handler; each network callback posts one so that view changes run on
	 * the handler's thread.
	 */
	private final static int msg_getitem_success = 2;
	private final static int msg_getitem_failed = 3;
	private final static int msg_additem_success = 4;
	private final static int msg_additem_failed = 5;
	final static int msg_updateMaintenanceRecord_success = 6;
	final static int msg_updateMaintenanceRecord_fail = 7;

	/**
	 * Preference flag, read with a default of true, so the reminder popup shows until one of its
	 * two buttons stores false.
	 */
	static final String REMIND_ABLE_KEY = "remind_able_key";

	// 保养项数组
	private ArrayList<Model_maintenance_item> array_item = new ArrayList<Model_maintenance_item>();
	// 保养车型选择的项
	String selectItemId = "";
	// 选中项ID结合
	ArrayList<String> idList = new ArrayList<String>();
	/**
	 * Stored odometer reading as a string; save compares the typed mileage against it, and
	 * setOBDMile shows it digit by digit.
	 */
	String mile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must run before init, because init writes to tv_time.
		setContentView(R.layout.activity_maintenance_add_new);
		findView();
		init();
		// Edit handling comes after init so that the record's date replaces today's date.
		if (getIntent() != null && getIntent().getStringExtra(key_from) != null
				&& getIntent().getStringExtra(key_from).equals("edit")) {
			isEditRecord = true;
			model_Record = (Model_maintenance_record) getIntent()
					.getSerializableExtra(key_data);

			// Expects year, month and day separated by hyphens and longer than eight characters;
			// shorter or empty dates keep today's date.
			if (!TextUtils.isEmpty(model_Record.date)
					&& model_Record.date.length() > 8) {
				// Positions of the first and last hyphen; the month is the text between them and
				// the day is everything after the last one.
				int firstDot = model_Record.date.indexOf("-");
				int lastDot = model_Record.date.lastIndexOf("-");
				mYear = Integer
						.parseInt(model_Record.date.substring(0, firstDot));
				// The month in the text starts at 1, so "3" becomes 2 to match the zero-based
				// field the picker and updateDateDisplay use.
				mMonth = Integer.parseInt(model_Record.date.substring(
						firstDot + 1, lastDot)) - 1;
				mDay = Integer.parseInt(model_Record.date.substring(lastDot + 1,
						model_Record.date.length()));
				updateDateDisplay(mYear, mMonth, mDay);
			}
			et_mile.setText(model_Record.fact_mileage);
		}
		// Asynchronous; the item rows are built later, when getMaintainItemSuccess posts to the
		// handler.
		getMaintenanceItemListFromNet();
		// mile must be filled before setOBDMile reads its length.
		getMile();

		getCar();
		setOBDMile(mile);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 1000);

	}

	/**
	 * Binds all views, hides the reset button and routes only back, calendar and save clicks to
	 * onClick.
	 */
	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		bt_calendar = (ImageButton) findViewById(R.id.bt_calendar);
		et_mile = (EditText) findViewById(R.id.et_mile);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_progerss = (LinearLayout) findViewById(R.id.ll_progerss);
		bt_save = (Button) findViewById(R.id.bt_save);

		iv_caricon = (ImageView) findViewById(R.id.iv_caricon);
		tv_carno = (TextView) findViewById(R.id.tv_carno);
		tv_cartype = (TextView) findViewById(R.id.tv_cartype);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		tv_6 = (TextView) findViewById(R.id.tv_6);
		bt_reset = (Button) findViewById(R.id.bt_reset);
		bt_reset.setVisibility(View.GONE);

		iv_back.setOnClickListener(this);
		bt_calendar.setOnClickListener(this);
		bt_save.setOnClickListener(this);

		tv_title.setText(getResources().getString(
				R.string.maintenace_tip_702));
	}

	/**
	 * Starts the chosen date at today's date; edit mode may overwrite it afterwards.
	 */
	void init() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay(mYear, mMonth, mDay);
	}

	/**
	 * 从网络获取保养项列表
	 */
	void getMaintenanceItemListFromNet() {
		// When there is no connection, only a toast is shown, so array_item stays empty and no
		// item rows are ever built.
		boolean is_network_connect = getConnectNetState();
		if (is_network_connect) {
			Protocol_getMaintainItem protocol = new Protocol_getMaintainItem()
					.setDelegate(this);
			new Network().send(protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	/**
	 * 添加保养记录
	 * 
	 * @param type
	 *            保养类型
	 * @param plan_mileage
	 *            计划里程
	 * @param fact_mileage
	 *            实际里程
	 * @param date
	 *            保养日期
	 * @param money
	 *            保养金额
	 * @param mitem_id
	 *            保养项id,多个id以逗号分割
	 * @param remark
	 * @param video_file
	 *            保养视频链接
	 * @param photo_file
	 *            保养照片链接
	 * @param add_person
	 *            录入人
	 */
	void addMaintenanceRecordByNetWork(String type, String plan_mileage,
			String fact_mileage, String date, String money, String mitem_id,
			String remark, String video_file, String photo_file,
			String add_person) {
		// Shows a progress dialog; both the success and the failure callback dismiss it before
		// posting to the handler.
		boolean is_network_connect = getConnectNetState();
		if (is_network_connect) {
			showProgressDialog("添加保养记录中");
			Protocol_addMaintenanceRecord _protocol = new Protocol_addMaintenanceRecord()
					.setDelete(this);
			// The protocol's setDate takes the values in an order different from this method's
			// parameters: date, plan, fact, money, type, remark, video, photo, person, then item
			// ids.
			_protocol.setDate(date, plan_mileage, fact_mileage, money, type,
					remark, video_file, photo_file, add_person, mitem_id);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	/**
	 * Same flow as the add request, plus the id of the record to change and an item string; every
	 * caller in this class passes an empty item.
	 */
	void updateMaintenanceRecordByNetWork(String record_id, String type,
			String plan_mileage, String fact_mileage, String date,
			String money, String mitem_id, String remark, String video_file,
			String photo_file, String add_person, String item) {
		boolean is_network_connect = getConnectNetState();
		if (is_network_connect) {
			showProgressDialog("更新保养记录中");
			Protocol_updateMaintenanceRecord _protocol = new Protocol_updateMaintenanceRecord()
					.setDelete(this);
			_protocol.setDate(record_id, type, plan_mileage, fact_mileage,
					date, money, mitem_id, remark, video_file, photo_file,
					add_person, item);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	/**
	 * 时间控件监听返回
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Rejects any date after today by comparing year, then month, then day; for example, the
		// same year and month as today with a day one higher shows a toast and leaves the stored
		// date unchanged.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar c = Calendar.getInstance();

			int now_year = c.get(Calendar.YEAR);
			int now_month = c.get(Calendar.MONTH);
			int now_day = c.get(Calendar.DAY_OF_MONTH);
			Boolean is_tip_show = false;
			if (now_year < year) {
				is_tip_show = true;
			} else if (now_year == year) {
				if (now_month < monthOfYear) {
					is_tip_show = true;
				} else if (now_month == monthOfYear) {
					if (now_day < dayOfMonth) {
						is_tip_show = true;
					}
				}
			}

			if (is_tip_show) {
				showToast(R.string.activity_note_car_tip_1);
			} else {
				// Only an accepted date reaches the fields, so onPrepareDialog reopens the picker
				// at the last valid choice.
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDateDisplay(year, monthOfYear, dayOfMonth);
			}
		}
	};
	/**
	 * 设置当前时间
	 */
	private void updateDateDisplay(int year, int month, int day) {
		// Zero-pads each part and turns the month into one-based form; month index 0 with day 5
		// gives "-01-05" after the year.
		String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1,
				day);
		tv_time.setText(date);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_calendar:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.bt_save:
			// An empty mileage is refused before parsing, so parseInt never sees an empty string
			// here.
			if (et_mile.getText().toString().equals("")) {
				showToast(R.string.maintenace_tip_202);
				return;
			}
			// The typed mileage may not exceed the stored odometer value held in mile.
			if (Integer.parseInt(et_mile.getText().toString().trim()) > Integer
					.parseInt(mile)) {
				showToast(R.string.activity_note_car_tip_9);
				return;
			}
			// Each id is prefixed with a comma and the text up to the first comma is then cut; ids
			// "3" and "7" give ",3,7" and then "3,7". With no ids, indexOf gives -1, substring(0)
			// keeps "", and the toast below fires.
			selectItemId = "";
			if (idList.size() > 0) {
				for (int i = 0; i < idList.size(); i++) {
					selectItemId += "," + idList.get(i);
				}
			}

			int dot = selectItemId.indexOf(",");
			selectItemId = selectItemId
					.substring(dot + 1, selectItemId.length());

			if (TextUtils.isEmpty(selectItemId)) {
				showToast(R.string.maintenace_tip_705);
				return;
			}

			// While the flag is still true, saving only opens the popup, and its confirm button
			// sends the request.
			Boolean remindAble = SharedPreferencesUtil.getInstance().getBoolean(
					REMIND_ABLE_KEY, true);
			if (remindAble) {
				showPop();
			} else {
				if (!isEditRecord) {
					addMaintenanceRecordByNetWork("0", "0", et_mile.getText()
							.toString().trim(), tv_time.getText().toString(),
							"0", selectItemId, "", "", "", "");
				} else {
					updateMaintenanceRecordByNetWork(model_Record.id, "0", "0",
							et_mile.getText().toString().trim(), tv_time
									.getText().toString(), "0", selectItemId,
							"", "", "", "", "");
				}
			}
			break;
		}
	}

	/**
	 * 更改选中状态
	 * 
	 * @param view
	 */
	void changeSelected(View view) {
		// Toggles the check button and keeps idList in step through its tag, which must be the
		// item id string; remove takes out only the first equal entry.
		if (view.isSelected()) {
			view.setSelected(false);
			idList.remove(view.getTag());
		} else {
			view.setSelected(true);
			idList.add((String) view.getTag());
		}
	}

	/**
	 * 创建时间控件
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Created once by the activity's managed dialogs; onPrepareDialog then resets it to the
		// stored date each time it opens.
		switch (id) {
		case DATE_DIALOG_ID:
			return new MyDatePicker(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}

	/**
	 * 准备时间控件
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * 显示保养提醒
	 */
	private void showPop() {
		// Builds a 300 by 150 dp reminder window, centred over the first child of the content
		// view.
		View contentLayout = getLayoutInflater().inflate(
				R.layout.layout_maintenanceadd_warn, null);
		// 动态设置popup窗口的大小
		pop_warn = new PopupWindow(contentLayout,
				ScreenUtils.dip2px(this, 300), ScreenUtils.dip2px(this, 150));

		// A background is set together with outside-touchable and focusable, so that a tap outside
		// or the back key can close the window.
		pop_warn.setBackgroundDrawable(new BitmapDrawable());
		pop_warn.setOutsideTouchable(true);
		pop_warn.setAnimationStyle(android.R.style.Animation_Dialog);
		pop_warn.update();
		pop_warn.setTouchable(true);
		pop_warn.setFocusable(true);

		// Clears the field once the window closes, whichever way it was dismissed.
		pop_warn.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (pop_warn != null) {
					pop_warn = null;
				}
			}
		});

		pop_warn.showAtLocation(
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
				Gravity.CENTER, 0, 0);

		// Confirm turns the reminder off for good and submits the form exactly as save does once
		// reminders are off.
		Button bt_sure = (Button) contentLayout.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_warn.dismiss();
				SharedPreferencesUtil.getInstance().putBoolean(REMIND_ABLE_KEY,
						false);
				if (!isEditRecord) {
					addMaintenanceRecordByNetWork("0", "0", et_mile.getText()
							.toString().trim(), tv_time.getText().toString(),
							"0", selectItemId, "", "", "", "");
				} else {
					updateMaintenanceRecordByNetWork(model_Record.id, "0", "0",
							et_mile.getText().toString().trim(), tv_time
									.getText().toString(), "0", selectItemId,
							"", "", "", "", "");
				}
			}
		});
		Button bt_noremind = (Button) contentLayout
				.findViewById(R.id.bt_noremind);
		// This button only turns the reminder off and closes the window; nothing is sent until
		// save is pressed again.
		bt_noremind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferencesUtil.getInstance().putBoolean(REMIND_ABLE_KEY,
						false);
				pop_warn.dismiss();
			}
		});
	}

	/**
	 * 保养项
	 */
	void addMaintenanceItemView() {
		// Lays out two items per row by stepping i by two; with five items, the rows are (0,1),
		// (2,3) and (4), and the last row hides its second text and button. Rows are appended to
		// ll_content without clearing it first.
		for (int i = 0; i < array_item.size(); i += 2) {
			View itemView = getLayoutInflater().inflate(
					R.layout.item_maintenance_new, null);
			TextView tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
			tv_1.setText(array_item.get(i).name);

			if (i + 1 < array_item.size()) {
				TextView tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
				tv_2.setText(array_item.get(i + 1).name);
			} else {
				TextView tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
				tv_2.setVisibility(View.GONE);
			}

			ImageButton ck_1 = (ImageButton) itemView.findViewById(R.id.ck_1);
			// The tag carries the item id that changeSelected adds to or removes from idList.
			ck_1.setTag(array_item.get(i).id);
			// Items already flagged as selected go through changeSelected so that their ids enter
			// idList, not only their look.
			if (array_item.get(i).selected) {
				changeSelected(ck_1);
			}
			ck_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeSelected(v);
				}
			});

			ImageButton ck_2 = (ImageButton) itemView.findViewById(R.id.ck_2);
			if (i + 1 < array_item.size()) {
				ck_2.setTag(array_item.get(i + 1).id);
				if (array_item.get(i + 1).selected) {
					changeSelected(ck_2);
				}
				ck_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						changeSelected(v);
					}
				});
			} else {
				ck_2.setVisibility(View.GONE);
			}

			ll_content.addView(itemView);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 网络请求回调
	// ---------------------------------------------------------------------------------------------
	/**
	 * 添加保养记录后回调
	 * 
	 * @param strMsg
	 */
	@Override
	public void addMaintenanceRecordSuccess(String strMsg) {
		// Dismisses progress here and passes the server text on; the handler decides whether the
		// screen closes.
		dissmissProgress();
		Message msg = handler.obtainMessage(msg_additem_success);
		msg.obj = strMsg;
		handler.sendMessage(msg);
	}

	/**
	 * 添加保养记录错误回调
	 * 
	 * @param failedMsg
	 * @param id
	 */
	@Override
	public void addMaintenanceRecordFailed(String failedMsg, String id) {
		dissmissProgress();
		Message msg = handler.obtainMessage(msg_additem_failed);
		// The id travels with the message; when it is non-empty, the handler offers to update that
		// record instead of showing a toast.
		Bundle bundle = new Bundle();
		bundle.putString("msg", failedMsg);
		bundle.putString("id", id);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 保养项获取成功的回调
	 * 
	 * @param array_maintenance_item
	 */
	@Override
	public void getMaintainItemSuccess(
			ArrayList<Model_maintenance_item> array_maintenance_item) {
		// Replaces the list. In edit mode, any item whose name appears in the record's
		// comma-separated item text is marked as selected, matching by name rather than by id.
		array_item.clear();
		array_item.addAll(array_maintenance_item);
		if (model_Record != null && !TextUtils.isEmpty(model_Record.item)) {
			String[] item = model_Record.item.split(",");
			for (Model_maintenance_item entry : array_item) {
				for (int i = 0; i < item.length; i++) {
					if (item[i].equals(entry.name)) {
						entry.selected = true;
						break;
					}
				}
			}
		}
		handler.sendEmptyMessage(msg_getitem_success);
	}

	@Override
	public void getMaintainItemFailed(String message) {
		// Only the message text is passed on; the handler hides the progress row and shows the
		// text.
		Message msg = handler.obtainMessage(msg_getitem_failed);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * 显示当前车辆信息
	 */
	private void getCar() {

		// Looks up the active car among the user's cars to fill in its name, type and brand icon;
		// if none matches, the views keep their layout defaults.
		if (UserInfo.getInstance() != null) {
			UserInfo userinfo = UserInfo.getInstance();
			String active_id = userinfo.active_car_id;

			for (ModelCarInfo model : userinfo.array_cardetails) {
				if (model.id.equals(active_id)) {
					tv_carno.setText(model.vehicle_brand + " " + model.vel_model);
					tv_cartype.setText(model.vel_type);
					// Drops the last four characters of brand_logo, so "x.png" resolves to the
					// drawable "x" in the cn.fenvaza.ldd package.
					int resID = getResources().getIdentifier(
							model.brand_logo.substring(0,
									model.brand_logo.length() - 4),
							"drawable", "cn.fenvaza.ldd");
					iv_caricon.setImageResource(resID);
					break;
				}

			}
		}
		getMile();
		setOBDMile(mile);
	}

	/**
	 * 获取当前里程
	 */
	void getMile() {
		// Reads an int preference with default 0, so mile is never null and is at least "0".
		mile = String.valueOf(SharedPreferencesUtil.getInstance().getInt(
				"preference_mileage_key", 0));
	}

	/**
	 * 显示当前里程
	 */
	void setOBDMile(String cur_mile) {
		// Shows the value right-aligned across six boxes padded with "0"; "1234" gives
		// 0,0,1,2,3,4. Six or more characters show only the first six, and an empty string leaves
		// the boxes unchanged.
		int count = cur_mile.length();
		if (count >= 6) {
			tv_1.setText(cur_mile.subSequence(0, 1));
			tv_2.setText(cur_mile.subSequence(1, 2));
			tv_3.setText(cur_mile.subSequence(2, 3));
			tv_4.setText(cur_mile.subSequence(3, 4));
			tv_5.setText(cur_mile.subSequence(4, 5));
			tv_6.setText(cur_mile.subSequence(5, 6));
		} else if (count == 5) {
			tv_1.setText("0");
			tv_2.setText(cur_mile.subSequence(0, 1));
			tv_3.setText(cur_mile.subSequence(1, 2));
			tv_4.setText(cur_mile.subSequence(2, 3));
			tv_5.setText(cur_mile.subSequence(3, 4));
			tv_6.setText(cur_mile.subSequence(4, 5));
		} else if (count == 4) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText(cur_mile.subSequence(0, 1));
			tv_4.setText(cur_mile.subSequence(1, 2));
			tv_5.setText(cur_mile.subSequence(2, 3));
			tv_6.setText(cur_mile.subSequence(3, 4));
		} else if (count == 3) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText(cur_mile.subSequence(0, 1));
			tv_5.setText(cur_mile.subSequence(1, 2));
			tv_6.setText(cur_mile.subSequence(2, 3));
		} else if (count == 2) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText("0");
			tv_5.setText(cur_mile.subSequence(0, 1));
			tv_6.setText(cur_mile.subSequence(1, 2));
		} else if (count == 1) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText("0");
			tv_5.setText("0");
			tv_6.setText(cur_mile.subSequence(0, 1));
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 界面Handler
	// ---------------------------------------------------------------------------------------------
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The item rows are built only here, after the list has been filled on the network
			// callback.
			case msg_getitem_success:
				ll_progerss.setVisibility(View.GONE);
				addMaintenanceItemView();
				break;

			case msg_getitem_failed:
				ll_progerss.setVisibility(View.GONE);
				String error = (String) msg.obj;
				showToast(error);
				Network.IsLoginOut(error, Activity_maintenance_add_new.this);

				break;
			// Shows the server text, or a fallback when it is empty. It closes with RESULT_OK
			// unless the text equals that one fixed message, in which case the screen stays open
			// for changes.
			case msg_additem_success:
				String message = (String) msg.obj;
				if (message != null && !message.equals("")) {
					showToast(message);
				} else {
					showToast(R.string.maintenace_tip_100);
				}

				if (!"已存在同一日期的保养记录".equals(message)) {
					setResult(RESULT_OK);
					finish();
				}

				break;
			case msg_additem_failed:

				Bundle bundle = msg.getData();

				// A returned id means the server points at an existing record, so the dialog
				// offers to update it with the current form values.
				String adderror = bundle.getString("msg");
				String id = bundle.getString("id");
				if (!TextUtils.isEmpty(id)) {
					showWarnDialog(adderror, id);
				} else {
					showToast(adderror);
					Network.IsLoginOut(adderror,
							Activity_maintenance_add_new.this);
				}
				break;
			// Closes with RESULT_OK; the returned record in msg.obj is not read here.
			case msg_updateMaintenanceRecord_success:
				showToast(R.string.maintenace_tip_103);
				setResult(RESULT_OK);
				finish();
				break;
			case msg_updateMaintenanceRecord_fail:
				String errorMsg = (String) msg.obj;
				showToast(errorMsg);
				Network.IsLoginOut(errorMsg,
						Activity_maintenance_add_new.this);
				break;

			}
		};
	};

	@Override
	public void updateMaintenanceRecordSuccess(Model_maintenance_record model) {
		dissmissProgress();
		Message msg = new Message();
		msg.what = msg_updateMaintenanceRecord_success;
		msg.obj = model;
		handler.sendMessage(msg);
	}

	@Override
	public void updateMaintenanceRecordFailed(String failedMsg) {
		dissmissProgress();
		Message msg = handler.obtainMessage(msg_updateMaintenanceRecord_fail);
		msg.obj = failedMsg;
		handler.sendMessage(msg);
	}

	/**
	 * Confirm sends an update for the given id using the current mileage, date and joined
	 * selectItemId, which turns a refused add into an edit of that record; cancel only closes the
	 * dialog.
	 */
	private void showWarnDialog(String msg, final String id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateMaintenanceRecordByNetWork(id, "0", "0",
										et_mile.getText().toString().trim(),
										tv_time.getText().toString(), "0",
										selectItemId, "", "", "", "", "");

							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
		builder.create().show();
	}
}
