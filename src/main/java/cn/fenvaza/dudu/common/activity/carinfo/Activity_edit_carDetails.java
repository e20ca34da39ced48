/*
 * Shows a form for one car's details and saves it to a server, either as a new car or as an edit
 * of an existing one. The "from" extra picks the mode: "new", "edit" or "vertify". Each field is
 * held twice, once in a TextView and once in the shared ModelCarInfo `model`. List and input
 * screens return their choices through onActivityResult, and three managed date dialogs feed
 * mDateSetListener. clickSave checks the form and then sends `model` through an add or update
 * protocol. The protocol's delegate callbacks post codes to `handler`, which shows an error toast
 * or finishes with RESULT_OK.
 */
package cn.fenvaza.dudu.common.activity.carinfo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.Activity_list;
import cn.fenvaza.dudu.common.activity.Activity_modify_name;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail;
import cn.fenvaza.dudu.common.protocol.Protocol_updateCarDetail;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.dialog.InputDialog;
import cn.fenvaza.dudu.tools.dialog.OnInputDialogOk;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 车辆详情 */
public class Activity_edit_carDetails extends TitleBaseActivity implements
		Protocol_updateCarDetail.Protocol_updateCarDetailDelegate,
		Protocol_addCarDetail.Protocol_addCarDetailDelegate {

	/**
	 * Each TextView shows one field of `model`; after every pick, the code writes both the view
	 * and the matching model field.
	 */
	TextView tv_brand;// 品牌
	TextView tv_model;// 型号
	TextView tv_style; // 车款
	TextView tv_emissions;// 排量
	TextView tv_transmission_type;// 变速箱类型
	TextView tv_plate_number;// 车牌号
	TextView tv_VIN;// VIN
	TextView tv_fuel_type;// 燃油类型
	TextView tv_purchase_date;// 购车日期
	TextView tv_initial_mileage;// 初始里程
	TextView tv_next_inspection_date;// 下次年审日期
	TextView tv_next_insurance_date;// 下次保险日期
	/**
	 * Mode string from the launching intent. Both init and initTitleBar read it, and clickSave
	 * sends an add only when it equals "new"; "edit" and "vertify" both send an update.
	 */
	String from = "";

	/**
	 * Failure text saved by updateCarDetailFailed before it posts msg_updateCarDetail_fail; the
	 * handler then shows it in a toast.
	 */
	String str_updateCarDetail = "";
	/**
	 * Failure text saved by addCarDetailFailed before it posts msg_addCarDetail_fail; the handler
	 * then shows it in a toast.
	 */
	String str_addCarDetail = "";
	/**
	 * Which date is being picked: 1 purchase, 2 inspection, 3 insurance. itemOnClick sets it just
	 * before showDialog, and onDateSet uses it because all three dialogs share one listener.
	 */
	int date_type = 0;

	/**
	 * Codes the four protocol callbacks post to `handler`.
	 */
	static final int msg_updateCarDetail_success = 0;
	static final int msg_updateCarDetail_fail = 1;
	static final int msg_addCarDetail_success = 2;
	static final int msg_addCarDetail_fail = 3;

	/**
	 * A no-argument Handler runs handleMessage on the looper of the thread that built the
	 * activity. This moves toasts and finish() out of the protocol callbacks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_updateCarDetail_success:
				// The edited model goes back to the caller under "ser_key_ModelCarInfo", added to
				// the same intent that started this screen.
				Intent intent = getIntent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("ser_key_ModelCarInfo", model);
				intent.putExtras(mBundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case msg_updateCarDetail_fail:
				Toast.makeText(Activity_edit_carDetails.this,
						str_updateCarDetail, Toast.LENGTH_SHORT).show();
				Network.IsLoginOut(str_updateCarDetail,
						Activity_edit_carDetails.this);
				break;
			case msg_addCarDetail_success:
				// After an add, only the starting intent goes back, without the model.
				setResult(RESULT_OK, getIntent());
				finish();
				break;

			case msg_addCarDetail_fail:
				Toast.makeText(Activity_edit_carDetails.this,
						str_addCarDetail, Toast.LENGTH_SHORT).show();
				Network.IsLoginOut(str_addCarDetail,
						Activity_edit_carDetails.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The working copy that the save request sends. It starts empty in init and, in "edit" mode,
	 * is replaced by the model the caller passed.
	 */
	ModelCarInfo model;

	/**
	 * Binds the twelve field views from activity_edit_car_details; init calls it before touching
	 * any view.
	 */
	void findView() {
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_style = (TextView) findViewById(R.id.tv_style);
		tv_emissions = (TextView) findViewById(R.id.tv_emissions);
		tv_transmission_type = (TextView) findViewById(R.id.tv_transmission_type);
		tv_plate_number = (TextView) findViewById(R.id.tv_plate_number);
		tv_VIN = (TextView) findViewById(R.id.tv_VIN);
		tv_fuel_type = (TextView) findViewById(R.id.tv_fuel_type);
		tv_purchase_date = (TextView) findViewById(R.id.tv_purchase_date);
		tv_initial_mileage = (TextView) findViewById(R.id.tv_initial_mileage);
		tv_next_inspection_date = (TextView) findViewById(R.id.tv_next_inspection_date);
		tv_next_insurance_date = (TextView) findViewById(R.id.tv_next_insurance_date);
	}

	/**
	 * Runs from setInject after ViewUtils.inject. It fills the form based on the "from" mode.
	 */
	void init() {
		model = new ModelCarInfo();
		findView();
		// 获取从车辆列表页面得到的intent
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		// The launching intent must carry a "from" extra, or this equals call throws.
		if (from.equals("new")) {
			getRightButtonSecond().setText("添加");
			setLeftButtonVisible(true);
			setLeftSubtTitleVisible(false);

			// For a new car the purchase date defaults to today, and inspection and insurance
			// default to one year later. Calendar.MONTH is zero-based, so March is 2 here.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			inspection_Year = c.get(Calendar.YEAR) + 1;
			inspection_Month = c.get(Calendar.MONTH);
			inspection_Day = c.get(Calendar.DAY_OF_MONTH);

			insurance_Year = c.get(Calendar.YEAR) + 1;
			insurance_Month = c.get(Calendar.MONTH);
			insurance_Day = c.get(Calendar.DAY_OF_MONTH);

			// Order matters. updateDateDisplay may push the inspection and insurance dates to
			// purchase plus one year. The two calls after it then write their own values over
			// those.
			updateDateDisplay(mYear, mMonth, mDay);
			inspection_updateDateDisplay(inspection_Year, inspection_Month,
					inspection_Day);
			insurance_updateDateDisplay(insurance_Year, insurance_Month,
					insurance_Day);
		} else if (from.equals("edit")) {
			getRightButtonSecond().setText(getResources().getString(
					R.string.title_right_save));
			setLeftButtonVisible(true);
			setLeftSubtTitleVisible(false);

			// 从intent获取车辆信息
			model = (ModelCarInfo) intent
					.getSerializableExtra("ser_key_ModelCarInfo");

			// 初始化上次状态
			if (model.purchase_date != null
					&& !model.purchase_date.equalsIgnoreCase("")) {
				// The stored date must use the fixed yyyy-MM-dd layout: year at positions 0-3,
				// month at 5-6, day at 8-9. The month has 1 taken off for Calendar, so "07"
				// becomes 6. If a date is empty, its three int fields stay at their default of 0.
				mYear = Integer.parseInt(model.purchase_date.substring(0, 4));
				mMonth = Integer.parseInt(model.purchase_date.substring(5, 7))
						- 1;
				mDay = Integer.parseInt(model.purchase_date.substring(8, 10));
			}

			if (model.inspection_date != null
					&& !model.inspection_date.equalsIgnoreCase("")) {
				inspection_Year = Integer.parseInt(model.inspection_date
						.substring(0, 4));
				inspection_Month = Integer.parseInt(model.inspection_date
						.substring(5, 7)) - 1;
				inspection_Day = Integer.parseInt(model.inspection_date
						.substring(8, 10));
			}
			if (model.insurance_date != null
					&& !model.insurance_date.equalsIgnoreCase("")) {
				insurance_Year = Integer.parseInt(model.insurance_date
						.substring(0, 4));
				insurance_Month = Integer.parseInt(model.insurance_date
						.substring(5, 7)) - 1;
				insurance_Day = Integer.parseInt(model.insurance_date
						.substring(8, 10));
			}

			// 显示车辆信息
			tv_brand.setText(model.vehicle_brand);
			tv_model.setText(model.vel_model);
			tv_style.setText(model.vel_type);
			// The stored emissions number is divided by 1000 and shown with one decimal and "L",
			// so 1598 shows as "1.6L".
			tv_emissions.setText(String.format("%.1fL",
					(float) model.emissions / 1000));
			tv_plate_number.setText(model.plate_number);
			tv_VIN.setText(model.VIN);
			tv_purchase_date.setText(model.purchase_date);
			tv_initial_mileage.setText(model.initial_mileage);
			tv_next_inspection_date.setText(model.inspection_date);
			tv_next_insurance_date.setText(model.insurance_date);

			// Transmission codes "1" to "6" map to string resources car_detail_tip_201 to 206. Any
			// other code leaves the view's text as it was.
			if (model.transmission_type.equals("1")) {
				tv_transmission_type.setText(getResources().getString(
						R.string.car_detail_tip_201));
			} else if (model.transmission_type.equals("2")) {
				tv_transmission_type.setText(getResources().getString(
						R.string.car_detail_tip_202));
			} else if (model.transmission_type.equals("3")) {
				tv_transmission_type.setText(getResources().getString(
						R.string.car_detail_tip_203));
			} else if (model.transmission_type.equals("4")) {
				tv_transmission_type.setText(getResources().getString(
						R.string.car_detail_tip_204));
			} else if (model.transmission_type.equals("5")) {
				tv_transmission_type.setText(getResources().getString(
						R.string.car_detail_tip_205));
			} else if (model.transmission_type.equals("6")) {
				tv_transmission_type.setText(getResources().getString(
						R.string.car_detail_tip_206));
			}

			// Fuel codes "1" to "4" map to car_detail_tip_211 to 214. Any other code leaves the
			// view unchanged.
			if (model.fuel_type.equals("1")) {
				tv_fuel_type.setText(getResources().getString(
						R.string.car_detail_tip_211));
			} else if (model.fuel_type.equals("2")) {
				tv_fuel_type.setText(getResources().getString(
						R.string.car_detail_tip_212));
			} else if (model.fuel_type.equals("3")) {
				tv_fuel_type.setText(getResources().getString(
						R.string.car_detail_tip_213));
			} else if (model.fuel_type.equals("4")) {
				tv_fuel_type.setText(getResources().getString(
						R.string.car_detail_tip_214));
			}

		} else if (from.equals("vertify")) {
			// "vertify" mode hides the back button and shows the skip subtitle. All three dates
			// default to today, with no one-year offset.
			setLeftButtonVisible(false);
			setLeftSubtTitleVisible(true);

			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			inspection_Year = c.get(Calendar.YEAR);
			inspection_Month = c.get(Calendar.MONTH);
			inspection_Day = c.get(Calendar.DAY_OF_MONTH);

			insurance_Year = c.get(Calendar.YEAR);
			insurance_Month = c.get(Calendar.MONTH);
			insurance_Day = c.get(Calendar.DAY_OF_MONTH);

			updateDateDisplay(mYear, mMonth, mDay);
			inspection_updateDateDisplay(inspection_Year, inspection_Month,
					inspection_Day);
			insurance_updateDateDisplay(insurance_Year, insurance_Month,
					insurance_Day);
		}
	}

	/**
	 * Request codes match the ones itemOnClick sends: 1 brand, 2 model, 3 style, 4 transmission, 5
	 * fuel, 11 VIN, 12 initial mileage. Any result other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String name = data.getStringExtra("name");// 得到数据
				String logo = data.getStringExtra("logo");// 得到数据
				// A new brand clears model, style, emissions, fuel and transmission, because those
				// choices depend on the brand. It also copies VIN, plate and purchase date from
				// their views into `model`.
				if (name != null && !name.equals("")) {
					tv_brand.setText(name);
					tv_model.setText("");
					tv_style.setText("");
					tv_emissions.setText("");
					tv_fuel_type.setText("");
					tv_transmission_type.setText("");
					model.vehicle_brand = name;
					model.brand_logo = logo;
					model.vel_model = "";
					model.vel_type = "";
					model.emissions = 0;
					model.transmission_type = "";
					model.VIN = tv_VIN.getText().toString().trim();
					model.plate_number = tv_plate_number.getText().toString()
							.trim();
					model.purchase_date = tv_purchase_date.getText().toString()
							.trim();
					model.fuel_type = "";
				}
				break;
			case 2:
				String model_name = data.getStringExtra("name");// 得到车型
				// A new model clears everything that depends on it: style, emissions, fuel and
				// transmission.
				if (model_name != null && !model_name.equals("")) {
					tv_model.setText(model_name);
					tv_style.setText("");
					tv_emissions.setText("");
					tv_fuel_type.setText("");
					tv_transmission_type.setText("");
					model.vel_model = model_name;
					model.vel_type = "";
					model.emissions = 0;
					model.transmission_type = "";
					model.VIN = tv_VIN.getText().toString().trim();
					model.plate_number = tv_plate_number.getText().toString()
							.trim();
					model.purchase_date = tv_purchase_date.getText().toString()
							.trim();
					model.fuel_type = "";
				}
				break;
			case 3:
				String style_name = data.getStringExtra("name");
				int emissions = data.getIntExtra("emissions", 0);
				// The style screen returns emissions, fuel and transmission together, as labels
				// for display and as int indexes that are stored as strings. A missing fuel index
				// becomes "0", which clickSave rejects.
				if (style_name != null && !style_name.equals("")) {
					model.vel_type = style_name;
					model.emissions = emissions;
					model.VIN = tv_VIN.getText().toString().trim();
					model.plate_number = tv_plate_number.getText().toString()
							.trim();
					model.purchase_date = tv_purchase_date.getText().toString()
							.trim();
					model.fuel_type = data.getIntExtra("fuel_type_index", 0)
							+ "";

					tv_fuel_type.setText(data.getStringExtra("fuel_type"));
					tv_style.setText(style_name);
					tv_emissions.setText(String.format("%.1fL",
							(float) model.emissions / 1000));
					tv_transmission_type.setText(data
							.getStringExtra("transmission_type"));
					model.transmission_type = data.getIntExtra(
							"transmission_type_index", 0)
							+ "";
				}
				break;
			case 4:
				// No null check on the name here; the "type" index, default 0, is stored as a
				// string.
				String transmission_type = data.getStringExtra("name");
				int type = data.getIntExtra("type", 0);
				tv_transmission_type.setText(transmission_type);
				model.transmission_type = type + "";
				break;
			case 5:
				String fuel_tyoe = data.getStringExtra("name");
				int type2 = data.getIntExtra("type", 0);
				tv_fuel_type.setText(fuel_tyoe);
				model.fuel_type = type2 + "";
				break;

			case 11: // 返回 VIN
				String VIN = data.getStringExtra("name");
				// A null name keeps the current VIN text. The model is re-read from the view
				// either way.
				if (VIN != null) {
					tv_VIN.setText(VIN);
				}
				model.VIN = tv_VIN.getText().toString().trim();
				break;
			case 12: // 返回初始里程表
				String mile = data.getStringExtra("name");
				// A null name keeps the current mileage text; the model then copies whatever the
				// view holds.
				if (mile != null) {
					tv_initial_mileage.setText(mile);
				}
				model.initial_mileage = tv_initial_mileage.getText().toString()
						.trim();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * If getConnectNetState reports a connection, this shows a progress dialog with `tip`, builds
	 * an add request with this activity as its delegate, loads `model` into it and hands it to
	 * Network. Otherwise it only shows the connection toast.
	 */
	private void addCarDetailByNetWork(String tip) {
		// 检查网络是否可用
		if (getConnectNetState()) {
			showProgressDialog(tip);
			Protocol_addCarDetail _protocol = new Protocol_addCarDetail()
					.setDelete(this);
			_protocol.setData(model);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	/**
	 * Same flow as addCarDetailByNetWork, but it sends an update request.
	 */
	private void updateCarDetailByNetWork(String tip) {
		// 检查网络是否可用
		if (getConnectNetState()) {
			showProgressDialog(tip);
			Protocol_updateCarDetail _protocol = new Protocol_updateCarDetail()
					.setDelete(this);
			_protocol.setData(model);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	/**
	 * Closes the progress dialog and broadcasts "mainactivity_carlist_refresh" before asking the
	 * handler to return the model. The add-success path sends no such broadcast.
	 */
	@Override
	public void updateCarDetailSuccess() {
		dissmissProgress();
		// 发广播
		Intent intent = new Intent("mainactivity_carlist_refresh");
		sendBroadcast(intent);
		handler.sendEmptyMessage(msg_updateCarDetail_success);
	}

	/**
	 * The message is stored before the post so the handler can read it for its toast.
	 */
	@Override
	public void updateCarDetailFailed(String message) {
		str_updateCarDetail = message;
		dissmissProgress();
		handler.sendEmptyMessage(msg_updateCarDetail_fail);
	}

	@Override
	public void addCarDetailSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_addCarDetail_success);
	}

	@Override
	public void addCarDetailFailed(String message) {
		str_addCarDetail = message;
		dissmissProgress();
		handler.sendEmptyMessage(msg_addCarDetail_fail);
	}

	/**
	 * 日期控件的日期切换监听事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Sets the three int fields for the date named by date_type and refreshes that date's text
		// and model field. Any other date_type value does nothing.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			switch (date_type) {
			case 1:
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDateDisplay(year, monthOfYear, dayOfMonth);
				break;
			case 2:
				inspection_Year = year;
				inspection_Month = monthOfYear;
				inspection_Day = dayOfMonth;
				inspection_updateDateDisplay(year, monthOfYear, dayOfMonth);
				break;
			case 3:
				insurance_Year = year;
				insurance_Month = monthOfYear;
				insurance_Day = dayOfMonth;
				insurance_updateDateDisplay(year, monthOfYear, dayOfMonth);
				break;
			default:
				break;
			}

		}
	};

	// 日期
	int mYear;
	int mMonth;
	int mDay;

	int inspection_Year;
	int inspection_Month;
	int inspection_Day;
	int insurance_Year;
	int insurance_Month;
	int insurance_Day;

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay(int year, int month, int day) {
		// Builds the date with zero padding and the month plus 1, so (y, 0, 5) becomes "y-01-05".
		// The string is then stored in `model` and parsed back to a Date. Because this layout
		// always matches the parser's pattern, the parse succeeds.
		String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1,
				day);
		tv_purchase_date.setText(date);
		model.purchase_date = tv_purchase_date.getText().toString().trim();
		// 更新下次年检日期
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date util_date = null;
		try {
			util_date = myFormatter.parse(model.purchase_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(util_date);

		// With fixed-width yyyy-MM-dd strings, text order is the same as date order. An inspection
		// date on or before the new purchase date moves to one year after purchase.
		if (model.inspection_date.compareTo(model.purchase_date) <= 0) {
			cal.add(Calendar.YEAR, 1);
			model.inspection_date = (myFormatter.format(cal.getTime()));
			tv_next_inspection_date.setText(model.inspection_date);
		}

		if (model.insurance_date.compareTo(model.purchase_date) <= 0) {
			// `cal` may already have been moved forward a year by the inspection step, so it is
			// reset to the purchase date before the year is added.
			cal.setTime(util_date);
			cal.add(Calendar.YEAR, 1);
			model.insurance_date = (myFormatter.format(cal.getTime()));
			tv_next_insurance_date.setText(model.insurance_date);
		}

	}

	/**
	 * 更新年检日期显示
	 */
	private void inspection_updateDateDisplay(int year, int month, int day) {
		// Sets only the inspection date. Unlike updateDateDisplay, it does not check it against
		// the purchase date.
		String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1,
				day);
		tv_next_inspection_date.setText(date);
		model.inspection_date = tv_next_inspection_date.getText().toString()
				.trim();
	}

	/**
	 * 更新保险日期显示
	 */
	private void insurance_updateDateDisplay(int year, int month, int day) {
		// Sets only the insurance date, with the same formatting as the other two dates and no
		// check against the purchase date.
		String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1,
				day);
		tv_next_insurance_date.setText(date);
		model.insurance_date = tv_next_insurance_date.getText().toString()
				.trim();
	}

	/**
	 * 由系统调用填充日期控件
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog ids are the date_type values. Android creates each managed dialog once,
		// starting from the current fields. Any other id returns null.
		switch (id) {
		case 1:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case 2:
			return new DatePickerDialog(this, mDateSetListener,
					inspection_Year, inspection_Month, inspection_Day);
		case 3:
			return new DatePickerDialog(this, mDateSetListener, insurance_Year,
					insurance_Month, insurance_Day);
		}
		return null;
	}

	/**
	 * 由系统调用，同步日期控件中的日期到界面
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// A managed dialog is reused on later showDialog calls, so it is reset here to the latest
		// field values. Without this, it would reopen at the date from its first showing.
		switch (id) {
		case 1:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case 2:
			((DatePickerDialog) dialog).updateDate(inspection_Year,
					inspection_Month, inspection_Day);
			break;
		case 3:
			((DatePickerDialog) dialog).updateDate(insurance_Year,
					insurance_Month, insurance_Day);
			break;
		}
	}

	@Override
	public int setContentContainer() {
		return R.layout.activity_edit_car_details;
	}

	@Override
	public void setInject() {
		// Binds the @OnClick handler before init runs. init finds its own views through findView.
		ViewUtils.inject(this);
		init();
	}

	@Override
	public boolean initTitleBar() {
		// 初始化标题栏
		setTitleText("车辆信息详情");
		// The back arrow closes the screen without saving.
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		setLeftSubTitle("跳过");
		// "Skip" opens MainActivity and closes this screen without saving.
		View.OnClickListener leftSubtTitleOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_edit_carDetails.this,
						MainActivity.class));
				finish();
			}

		};
		setLeftSubtTitleListener(leftSubtTitleOnClick);

		View.OnClickListener rightButtonSecondOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击保存
				clickSave();
			}
		};
		// The right button starts with the title_right_add text. In "edit" mode init changes it to
		// the save text, and in "new" mode to "添加".
		setRightButtonSecond(R.string.title_right_add,
				rightButtonSecondOnClick);

		// 获取从车辆列表页面得到的intent
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		// Only "vertify" shows "skip" in place of the back arrow. This is repeated in init for the
		// "new" and "edit" modes.
		if (from.equals("vertify")) {
			setLeftButtonVisible(false);
			setLeftSubtTitleVisible(true);
		} else {
			setLeftButtonVisible(true);
			setLeftSubtTitleVisible(false);
		}
		return true;
	}

	/**
	 * 点击保存
	 */
	void clickSave() {
		// Fields are checked in this order: brand, model, style, plate, then fuel type. The first
		// empty one shows a toast, and nothing is sent.
		String str_brand = tv_brand.getText().toString().trim();
		String str_type = tv_model.getText().toString().trim();
		String str_style = tv_style.getText().toString().trim();
		String str_number = tv_plate_number.getText().toString().trim();
		if (str_brand.equals("")) {
			Toast.makeText(Activity_edit_carDetails.this, "请选择车辆品牌",
					Toast.LENGTH_SHORT).show();
		} else if (str_type.equals("")) {
			Toast.makeText(Activity_edit_carDetails.this, "请选择车辆型号",
					Toast.LENGTH_SHORT).show();
		} else if (str_style.equals("")) {
			Toast.makeText(Activity_edit_carDetails.this, "请选择车款",
					Toast.LENGTH_SHORT).show();
		} else if (str_number.equals("")) {
			Toast.makeText(Activity_edit_carDetails.this, "请填写车牌信息",
					Toast.LENGTH_SHORT).show();
		} else if (model.fuel_type.equals("") || model.fuel_type.equals("0")) {
			Toast.makeText(Activity_edit_carDetails.this, "请选择燃油型号",
					Toast.LENGTH_SHORT).show();
		} else {
			if (from.equals("new")) {
				addCarDetailByNetWork("正在保存新添车辆");
			} else {
				updateCarDetailByNetWork("正在修改车辆信息");
			}
		}
	}

	/**
	 * Each row opens a picker. List and input screens use the request codes that onActivityResult
	 * handles. Date rows use the managed dialog ids 1 to 3.
	 */
	@OnClick({ R.id.ll_brand, R.id.ll_model, R.id.ll_fuel_type,
			R.id.ll_purchase_date, R.id.ll_plate_number, R.id.ll_VIN,
			R.id.ll_initial_mileage, R.id.ll_next_inspection_date,
			R.id.ll_next_insurance_date, R.id.ll_style,
			R.id.ll_transmission_type })
	public void itemOnClick(View v) {
		switch (v.getId()) {
		case R.id.ll_brand:// 点击品牌
			startActivityForResult(
					new Intent(this, Activity_list.class).putExtra("from", 1),
					1);
			break;
		case R.id.ll_model:// 点击型号
			// A model can only be picked after a brand, because the brand is passed to the list.
			String str_brand = tv_brand.getText().toString().trim();
			if (str_brand.equals("")) {
				Toast.makeText(Activity_edit_carDetails.this, "请选择车辆品牌",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, Activity_list.class);
			intent.putExtra("from", 2);
			intent.putExtra("brand", str_brand);
			startActivityForResult(intent, 2);
			break;
		case R.id.ll_style:// 点击车款
			String brand_name = tv_brand.getText().toString().trim();
			String type_name = tv_model.getText().toString().trim();
			// 如果没选择车辆品牌和型号，不让选车型和车款
			if (brand_name.equals("")) {
				Toast.makeText(Activity_edit_carDetails.this, "请选择车辆品牌",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (type_name.equals("")) {
				Toast.makeText(Activity_edit_carDetails.this, "请选择车辆型号",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent3 = new Intent(this, Activity_list.class);
			intent3.putExtra("from", 3);
			intent3.putExtra("brand", brand_name);
			intent3.putExtra("type", type_name);

			startActivityForResult(intent3, 3);
			break;
		case R.id.ll_transmission_type:// 点击变速箱类型
			Intent intent4 = new Intent(this, Activity_list.class);
			intent4.putExtra("from", 4);
			// The view's tag, if set, is passed as the currently chosen type; otherwise 0 is
			// passed.
			if (tv_transmission_type.getTag() != null) {
				intent4.putExtra("type", (Integer) tv_transmission_type.getTag());
			} else {
				intent4.putExtra("type", 0);
			}
			startActivityForResult(intent4, 4);
			break;
		case R.id.ll_plate_number:// 点击车牌号
			InputDialog dialog = new InputDialog(this, R.style.MyDialog);
			// Input is capped at seven characters and checked when OK is pressed. It must start
			// with a character that isChinese accepts, followed by one ASCII letter. So a Chinese
			// character followed by "B" passes, while a leading digit or a one-character value is
			// rejected.
			dialog.setMaxLength(7);
			dialog.show();
			dialog.setOnInputDialogOk(new OnInputDialogOk() {

				@Override
				public void setOnInputDialogOk(String value) {
					if (!value.equals("")) {
						char[] carno = value.toCharArray();

						if (isChinese(carno[0]) && value.length() > 1
								&& value.substring(1, 2).matches("^[a-zA-Z]*")) {
							tv_plate_number.setText(value);
							model.plate_number = value;
						} else {
							Toast.makeText(Activity_edit_carDetails.this,
									"请输入正确的车牌号", Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(Activity_edit_carDetails.this,
								"请输入正确的车牌号", Toast.LENGTH_SHORT).show();
					}

				}
			});
			break;
		case R.id.ll_VIN:// 点击VIN
			// The VIN comes back as the "name" extra under request code 11.
			Intent intent_vin = new Intent(this, Activity_modify_name.class);
			intent_vin.putExtra("from", "VIN");
			intent_vin.putExtra("tip",
					getResources().getString(R.string.car_detail_tip_101));
			startActivityForResult(intent_vin, 11);
			break;
		case R.id.ll_fuel_type:// 点击燃油类型
			Intent intent1 = new Intent(this, Activity_list.class);
			intent1.putExtra("from", 5);
			if (tv_fuel_type.getTag() != null) {
				intent1.putExtra("type", (Integer) tv_fuel_type.getTag());
			} else {
				intent1.putExtra("type", 0);
			}
			startActivityForResult(intent1, 5);
			break;
		case R.id.ll_purchase_date:// 点击购车日期
			// date_type must be set before showDialog, because the dialog id and the shared
			// listener both depend on it.
			date_type = 1;
			showDialog(date_type);
			break;

		case R.id.ll_initial_mileage:// 点击初始里程表
			// The mileage comes back as the "name" extra under request code 12.
			Intent intent_initial_mileage = new Intent(this,
					Activity_modify_name.class);
			intent_initial_mileage.putExtra("from", "initial_mileage");
			intent_initial_mileage.putExtra("tip",
					getResources().getString(R.string.car_detail_tip_100));
			startActivityForResult(intent_initial_mileage, 12);
			break;
		case R.id.ll_next_inspection_date:// 点击下次年检日期
			date_type = 2;
			showDialog(date_type);
			break;
		case R.id.ll_next_insurance_date:// 点击下次保险日期
			date_type = 3;
			showDialog(date_type);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the char against 19968-40959, which is 0x4E00-0x9FFF, the CJK Unified Ideographs
	 * block. Characters from extension blocks outside this range fail.
	 */
	public boolean isChinese(char c) {
		int v = c;
		return v >= 19968 && v <= 40959;
	}
}
