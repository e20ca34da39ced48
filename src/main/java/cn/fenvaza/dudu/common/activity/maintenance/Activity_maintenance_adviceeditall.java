/*
 * Lets the user edit the next maintenance reminder (a date, a mileage and which maintenance items
 * are due) and sends it to the server through Protocol_updMaintainRemindInfoNext. The caller
 * passes the current date, mileage and advice list as intent extras. init fills the date fields
 * and the checkbox grid. The mileage stored in SharedPreferences is shown as six digit cells and
 * is also the lowest mileage a save accepts. idList holds the ids of checked items and is shared
 * by the grid, the save button and the success handler. Server callbacks are posted to handler:
 * after a save it marks each advice item as chosen or not and returns the list with RESULT_OK, and
 * after a reset it only finishes.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_maintenance_advice;
import cn.fenvaza.dudu.common.protocol.Protocol_updMaintainRemindInfoNext;
import cn.fenvaza.dudu.common.views.MyDatePicker;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.SharedPreferencesUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;
import java.util.Calendar;

public class Activity_maintenance_adviceeditall extends BaseActivity implements View.OnClickListener,
		Protocol_updMaintainRemindInfoNext.Protocol_updMaintainRemindInfoNextDelegate {

	TextView tv_title, tv_carno, tv_cartype, tv_time, tv_1, tv_2, tv_3, tv_4,
			tv_5, tv_6;

	ImageView iv_back, iv_caricon;

	ImageButton bt_calendar;
	LinearLayout ll_content, ll_progerss;

	/**
	 * mile holds the stored odometer mileage as text and is the minimum accepted on save; strTime
	 * and strMile are the date and mileage handed in by the caller.
	 */
	String mile, strTime, strMile;

	Button bt_save, bt_reset;

	EditText et_mile;
	/**
	 * True while the pending request is a reset; the success handler reads it to choose between
	 * returning results and only finishing.
	 */
	Boolean isReset = false;

	/**
	 * Date chosen in the dialog, with a zero-based month as in Calendar; it seeds the date picker
	 * each time it opens.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	static final int msg_updataInfoNext_success = 2;
	static final int msg_updataInfoNext_fail = 3;

	ArrayList<Model_maintenance_advice> adviceList = new ArrayList<Model_maintenance_advice>();

	/**
	 * Handles server results on the handler's thread, since the protocol delegate methods only
	 * post messages here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case msg_updataInfoNext_success:
				// After a save, each item whose id is in idList gets over_flag "1" and every other
				// item gets "255", the value addItemView reads as unchecked, so the returned list
				// matches what was sent.
				if (!isReset) {
					showToast(R.string.maintenace_tip_704);
					for (int i = 0; i < adviceList.size(); i++) {
						String id = adviceList.get(i).mitem_id;
						if (idList.contains(id)) {
							adviceList.get(i).over_flag = "1";
						} else {
							adviceList.get(i).over_flag = "255";
						}
					}

					Intent intent = new Intent(Activity_maintenance_adviceeditall.this, Activity_maintenance_advice.class);
					intent.putExtra("time", tv_time.getText().toString());
					intent.putExtra("mile", et_mile.getText().toString().trim());
					intent.putExtra("advice", adviceList);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// A reset returns no result extras, so the caller keeps its own data.
					showToast(R.string.maintenace_tip_706);
					finish();
				}
				break;
			case msg_updataInfoNext_fail:
				String adderror = (String) msg.obj;
				showToast(adderror);
				// The server message is also passed to Network.IsLoginOut together with this
				// activity.
				Network.IsLoginOut(adderror, Activity_maintenance_adviceeditall.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_add_new);
		findView();
		init();
		// getMile must run before setOBDMile, which calls length() on mile; getCar then repeats
		// both steps itself.
		getMile();
		getCar();
		setOBDMile(mile);
	}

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
		iv_back.setOnClickListener(this);
		bt_calendar.setOnClickListener(this);

		bt_save.setOnClickListener(this);
		bt_reset.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.maintenace_tip_703));
		ll_progerss.setVisibility(View.GONE);

	}

	void init() {
		if (getIntent() != null) {
			strTime = getIntent().getStringExtra("time");
			strMile = getIntent().getStringExtra("mile");
			// A time longer than eight characters is split at its first and last '-': the year
			// comes before, the month between (minus one, for Calendar's zero-based months) and
			// the day after, so a middle part of 12 gives mMonth 11. Otherwise the fields default
			// to today and tv_time keeps its layout text.
			if (!TextUtils.isEmpty(strTime) && strTime.length() > 8) {
				int firstDot = strTime.indexOf("-");
				int lastDot = strTime.lastIndexOf("-");
				mYear = Integer.parseInt(strTime.substring(0, firstDot));
				mMonth = Integer.parseInt(strTime.substring(firstDot + 1, lastDot)) - 1;
				mDay = Integer.parseInt(strTime.substring(lastDot + 1, strTime.length()));
				updateDateDisplay(mYear, mMonth, mDay);
			} else {
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
			}
			et_mile.setText(strMile);

			// The advice list arrives as a Serializable; without it no item rows are built and
			// idList stays empty, so save will refuse.
			adviceList = (ArrayList<Model_maintenance_advice>) getIntent().getSerializableExtra("advice");
			if (adviceList != null) {
				addItemView();
			}
		}
	}

	private void updateDateDisplay(int Year, int Mont, int Day) {
		// Adds one back to the month and zero-pads it, so month index 0 and day 5 show as "01" and
		// "05".
		String date = String.format("%1$04d-%2$02d-%3$02d", Year, Mont + 1, Day);
		tv_time.setText(date);
	}

	private void getCar() {
		if (UserInfo.getInstance() != null) {
			UserInfo userinfo = UserInfo.getInstance();
			String active_id = userinfo.active_car_id;
			for (ModelCarInfo model : userinfo.array_cardetails) {
				if (model.id.equals(active_id)) {
					tv_carno.setText(model.vehicle_brand + " " + model.vel_model);
					tv_cartype.setText(model.vel_type);
					// Drops the last four characters of brand_logo and looks that name up as a
					// drawable in the cn.fenvaza.ldd package; getIdentifier gives 0 when no such
					// drawable exists.
					int resID = getResources().getIdentifier(model.brand_logo.substring(0, model.brand_logo.length() - 4), "drawable", "cn.fenvaza.ldd");
					iv_caricon.setImageResource(resID);
					break;
				}
			}
		}
		getMile();
		setOBDMile(mile);
	}

	void getMile() {
		// The stored mileage defaults to 0 when the preference is missing, so mile is never null
		// after this.
		mile = String.valueOf(SharedPreferencesUtil.getInstance().getInt("preference_mileage_key", 0));
	}

	void setOBDMile(String cur_mile) {

		// Shows the mileage in six cells, left-padded with zeros, so "1234" becomes 0,0,1,2,3,4.
		// Longer strings show only their first six characters, and an empty string leaves the
		// cells unchanged.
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
			// The new mileage may not be below the stored one. Empty or non-numeric input is
			// rejected the same way.
			int newMile;
			try {
				newMile = Integer.parseInt(et_mile.getText().toString().trim());
			} catch (NumberFormatException e) {
				showToast(R.string.activity_note_car_tip_11);
				return;
			}
			// mile is the stored odometer value read in onCreate; with 12000 stored, 11999 is
			// rejected and 12000 accepted.
			if (newMile < Integer.parseInt(mile)) {
				showToast(R.string.activity_note_car_tip_11);
				return;
			}
			// Joins the checked ids with commas, so ["3","7"] gives "3,7"; assigning at i == 0
			// discards any value left from an earlier save.
			if (idList.size() > 0) {
				for (int i = 0; i < idList.size(); i++) {
					if (i == 0) {
						selectItemId = idList.get(0);
					} else {
						selectItemId += "," + idList.get(i);
					}
				}
				isReset = false;
				updataMaintenanceInfoNextByNetWork(et_mile.getText().toString().trim(), tv_time.getText().toString(), selectItemId);
			} else {
				showToast("请至少选择一项保养项目");
			}
			break;
		case R.id.bt_reset:
			// A reset sends an empty id list with the current mileage and date, and skips the
			// mileage check.
			isReset = true;
			updataMaintenanceInfoNextByNetWork(et_mile.getText().toString().trim(), tv_time.getText().toString(), "");
			break;
		}
	}

	String selectItemId = "";

	void updataMaintenanceInfoNextByNetWork(String mile, String time, String ids) {
		// Needs a connection; otherwise only a toast is shown. The progress dialog is later
		// dismissed by either delegate callback. The mile parameter here shadows the
		// stored-mileage field.
		if (getConnectNetState()) {
			showProgressDialog("修改保养建议中");
			// The activity is the protocol's delegate, so the outcome arrives in
			// updMaintainRemindInfoNextSuccess or updMaintainRemindInfoNextFailed.
			Protocol_updMaintainRemindInfoNext protocol = new Protocol_updMaintainRemindInfoNext().setDelete(this);
			protocol.setData(mile, time, ids);
			new Network().send(protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	private static final int DATE_DIALOG_ID = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Built once per id by the activity's managed dialogs; onPrepareDialog then resets it
			// before each showing.
			dialog = new MyDatePicker(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			final Calendar c = Calendar.getInstance();
			int now_year = c.get(Calendar.YEAR);
			int now_month = c.get(Calendar.MONTH);
			int now_day = c.get(Calendar.DAY_OF_MONTH);
			// Only a date strictly after today is accepted, comparing year, then month, then day.
			// Same year and month with a later day sets flag; today or any earlier date leaves it
			// false, shows a toast and keeps the old date.
			boolean flag = false;
			if (now_year < year) {
				flag = true;
			} else if (now_year == year) {
				if (now_month < monthOfYear) {
					flag = true;
				} else if (now_month == monthOfYear) {
					if (now_day < dayOfMonth) {
						flag = true;
					} else if (now_day == dayOfMonth) {
						flag = false;
					}
				}

			}
			if (flag) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDateDisplay(mYear, mMonth, mDay);
			} else {
				showToast(R.string.activity_note_car_tip_10);
			}
		}
	};

	/**
	 * Ids of checked items: seeded by addItemView, toggled by changeSelected, and read by save and
	 * by the success handler.
	 */
	ArrayList<String> idList = new ArrayList<String>();

	void addItemView() {

		// Each inflated row holds two items, i and i + 1, so five items give three rows, and the
		// last row hides its second label and checkbox.
		for (int i = 0; i < adviceList.size(); i += 2) {
			Model_maintenance_advice item = new Model_maintenance_advice();
			View itemView = getLayoutInflater().inflate(
					R.layout.item_maintenance_new, null);
			String strProject = adviceList.get(i).mitem_name;
			// Cuts a name at its first '(' when that is not the first character, so "Oil(5L)"
			// shows as "Oil".
			int dot = strProject.indexOf("(");
			if (dot > 0 && strProject.length() > dot) {
				strProject = strProject.substring(0, dot);
			}
			((TextView) itemView.findViewById(R.id.tv_1)).setText(strProject);
			if (i + 1 < adviceList.size()) {
				String strProject2 = adviceList.get(i + 1).mitem_name;
				int dot2 = strProject2.indexOf("(");
				if (dot2 > 0 && strProject2.length() > dot2) {
					strProject2 = strProject2.substring(0, dot2);
				}
				((TextView) itemView.findViewById(R.id.tv_2)).setText(strProject2);
			} else {
				((TextView) itemView.findViewById(R.id.tv_2)).setVisibility(View.GONE);
			}

			ImageButton ck_1 = (ImageButton) itemView.findViewById(R.id.ck_1);
			// Any over_flag other than "255" counts as checked, and its id goes into idList.
			if (!adviceList.get(i).over_flag.equals("255")) {
				ck_1.setSelected(true);
				idList.add(adviceList.get(i).mitem_id);
			} else {
				ck_1.setSelected(false);
			}
			// The tag carries the item id so changeSelected can add or remove it.
			ck_1.setTag(adviceList.get(i).mitem_id);
			ck_1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSelected(v);
				}
			});

			ImageButton ck_2 = (ImageButton) itemView.findViewById(R.id.ck_2);
			if (i + 1 < adviceList.size()) {
				if (!adviceList.get(i + 1).over_flag.equals("255")) {
					ck_2.setSelected(true);
					idList.add(adviceList.get(i + 1).mitem_id);
				} else {
					ck_2.setSelected(false);
				}

				ck_2.setTag(adviceList.get(i + 1).mitem_id);
				ck_2.setOnClickListener(new View.OnClickListener() {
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

	void changeSelected(View view) {
		// Toggles the view and keeps idList in step; remove takes the tag as an object, so it
		// removes one equal id string.
		if (view.isSelected()) {
			view.setSelected(false);
			idList.remove(view.getTag());
		} else {
			view.setSelected(true);
			idList.add((String) view.getTag());
		}
	}

	@Override
	public void updMaintainRemindInfoNextSuccess() {
		// Both callbacks dismiss the progress dialog and hand the outcome to handler, which shows
		// the toasts and finishes the activity.
		dissmissProgress();
		handler.sendEmptyMessage(msg_updataInfoNext_success);
	}

	@Override
	public void updMaintainRemindInfoNextFailed(String message) {
		dissmissProgress();
		Message msg = handler.obtainMessage(msg_updataInfoNext_fail);
		msg.obj = message;
		handler.sendMessage(msg);
	}

}
