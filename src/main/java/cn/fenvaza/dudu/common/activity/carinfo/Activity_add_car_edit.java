/*
 * Collects the remaining details of a car being added and submits them to the server. On creation
 * it reads the brand, series, year, displacement and transmission saved under "add_car_save_step",
 * shows them and copies them into a ModelCarInfo. It then sets the purchase date to today and the
 * inspection and insurance dates to one year later. Clicks open date pickers, child activities for
 * mileage, VIN and fuel type, or a popup keypad for the plate prefix, and every result is written
 * both to its view and to the model. Pressing add checks the plate and fuel type, then sends the
 * model through Protocol_addCarDetail, whose callbacks reach a Handler that ends the screen on
 * success.
 */
package cn.fenvaza.dudu.common.activity.carinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.Activity_imageview;
import cn.fenvaza.dudu.common.activity.Activity_list;
import cn.fenvaza.dudu.common.activity.Activity_modify_name;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail.Protocol_addCarDetailDelegate;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own click listener for every clickable row and the delegate for the save
 * request, so all user input and the network result go through onClick, onActivityResult and the
 * two callback methods.
 */
public class Activity_add_car_edit extends BaseActivity implements OnClickListener, Protocol_addCarDetailDelegate {
	RelativeLayout bt_plate_city, bt_plate_provice;
	TextView tv_brand, tv_model, tv_style, tv_emissions, tv_transmission_type, tv_fuel_type, tv_purchase_date, tv_initial_mileage, tv_next_inspection_date, tv_next_insurance_date, tv_VIN;
	EditText tv_plate_number;
	TextView tv_plate_provice, tv_plate_city;
	LinearLayout ll_brand, ll_model, ll_style, ll_emissions, ll_plate_number, ll_VIN, ll_fuel_type, ll_purchase_date, ll_initial_mileage, ll_next_inspection_date, ll_next_insurance_date;
	ImageView iv_back, iv_VIN;
	TextView tv_add;
	/**
	 * Selects which date the shared picker listener updates: 1 purchase, 2 inspection, 3
	 * insurance. The same number is used as the dialog id, and it stays 0 until a date row is
	 * tapped.
	 */
	int date_type = 0;
	/**
	 * Picker state for the three dates; months use the zero-based Calendar numbering and are only
	 * shifted by one when formatted.
	 */
	int mYear, mMonth, mDay;
	int inspection_Year, inspection_Month, inspection_Day;
	int insurance_Year, insurance_Month, insurance_Day;
	ModelCarInfo model;
	PopupWindow pop;
	View popView;
	int screenWidth, screenHeight;
	/**
	 * Values read back from preferences in getStepData; a missing key yields an empty string.
	 */
	String brand, brand_logo, series, year, displacement, transmission;
	String[] letter_list;
	String[] provice_list;
	/**
	 * Layout must be set before init, because init looks up views and writes into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car_edit);
		init();
	}

	/**
	 * Screen size and the two keypad arrays are loaded here rather than in onCreate, and this
	 * still runs before any tap can open the keypad popup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		letter_list=getResources().getStringArray(R.array.letter_list);
		provice_list=getResources().getStringArray(R.array.provice_list);
	}
	
	/**
	 * Order matters: the model must exist before findView and getStepData, and the views must
	 * exist before getStepData and initdate write text into them.
	 */
	private void init(){
		model=new ModelCarInfo();
		findView();
		getStepData();
		initdate();
	}
	
	void findView() {
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_style = (TextView) findViewById(R.id.tv_style);
		tv_emissions = (TextView) findViewById(R.id.tv_emissions);
		tv_transmission_type = (TextView) findViewById(R.id.tv_transmission_type);
		tv_plate_number = (EditText) findViewById(R.id.tv_plate_number);
		tv_VIN = (TextView) findViewById(R.id.tv_VIN);
		tv_fuel_type = (TextView) findViewById(R.id.tv_fuel_type);
		tv_purchase_date = (TextView) findViewById(R.id.tv_purchase_date);
		tv_initial_mileage = (TextView) findViewById(R.id.tv_initial_mileage);
		tv_next_inspection_date = (TextView) findViewById(R.id.tv_next_inspection_date);
		tv_next_insurance_date = (TextView) findViewById(R.id.tv_next_insurance_date);
		ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
		ll_model = (LinearLayout) findViewById(R.id.ll_model);
		ll_style = (LinearLayout) findViewById(R.id.ll_style);
		ll_emissions = (LinearLayout) findViewById(R.id.ll_emissions);
		ll_VIN = (LinearLayout) findViewById(R.id.ll_VIN);
		ll_fuel_type = (LinearLayout) findViewById(R.id.ll_fuel_type);
		ll_purchase_date = (LinearLayout) findViewById(R.id.ll_purchase_date);
		ll_initial_mileage = (LinearLayout) findViewById(R.id.ll_initial_mileage);
		ll_next_inspection_date = (LinearLayout) findViewById(R.id.ll_next_inspection_date);
		ll_next_insurance_date = (LinearLayout) findViewById(R.id.ll_next_insurance_date);
		ll_brand.setOnClickListener(this);
		ll_model.setOnClickListener(this);
		ll_style.setOnClickListener(this);
		ll_emissions.setOnClickListener(this);
		ll_VIN.setOnClickListener(this);
		ll_fuel_type.setOnClickListener(this);
		ll_purchase_date.setOnClickListener(this);
		ll_initial_mileage.setOnClickListener(this);
		ll_next_inspection_date.setOnClickListener(this);
		ll_next_insurance_date.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		bt_plate_city=(RelativeLayout)findViewById(R.id.bt_plate_city);
		bt_plate_city.setOnClickListener(this);

		bt_plate_provice=(RelativeLayout)findViewById(R.id.bt_plate_provice);
		bt_plate_provice.setOnClickListener(this);
		
		tv_plate_provice=(TextView)findViewById(R.id.tv_plate_provice);
		tv_plate_city=(TextView)findViewById(R.id.tv_plate_city);
		iv_VIN = (ImageView) findViewById(R.id.iv_VIN);
		iv_VIN.setOnClickListener(this);
	}
	
	/**
	 * Missing keys give empty strings, so the text views are then blank, and a transmission value
	 * outside "1" to "6" leaves the transmission view untouched.
	 */
	void getStepData(){
		SharedPreferences sp=getSharedPreferences("add_car_save_step", Context.MODE_PRIVATE);
		brand=sp.getString("add_car_save_brand", "");
		brand_logo=sp.getString("add_car_save_brand_logo", "");
		series=sp.getString("add_car_save_series", "");
		year=sp.getString("add_car_save_year", "");
		displacement=sp.getString("add_car_save_displacement", "");
		transmission=sp.getString("add_car_save_transmission", "");
		tv_brand.setText(brand);
		tv_model.setText(series);
		tv_style.setText(year);
		tv_emissions.setText(displacement);
		if(transmission.equals("1")){
			tv_transmission_type.setText(getResources().getString(R.string.car_detail_tip_201));
		}else if(transmission.equals("2")){
			tv_transmission_type.setText(getResources().getString(R.string.car_detail_tip_202));
		}else if(transmission.equals("3")){
			tv_transmission_type.setText(getResources().getString(R.string.car_detail_tip_203));
		}else if(transmission.equals("4")){
			tv_transmission_type.setText(getResources().getString(R.string.car_detail_tip_204));
		}else if(transmission.equals("5")){
			tv_transmission_type.setText(getResources().getString(R.string.car_detail_tip_205));
		}else if(transmission.equals("6")){
			tv_transmission_type.setText(getResources().getString(R.string.car_detail_tip_206));
		}
		model.vehicle_brand = brand;
		model.brand_logo = brand_logo;
		model.vel_model = series;
		model.vel_type= year;
		// Turns the displacement text into a whole number scaled by 1000, using its first three
		// characters. Example: "1.6" gives 1.6f * 1000f, which prints as "1600.0"; dropping the
		// last two characters leaves "1600", stored as 1600.
		String value =String.valueOf(Float.parseFloat(displacement.substring(0, 3))*1000f);
		Integer intvalue=Integer.parseInt(value.substring(0, value.length()-2));
		model.emissions = intvalue;
		model.transmission_type = transmission;
	}

	/**
	 * 初始化时间控件上的日期
	 */
	private void initdate() {
		// Purchase is today, while inspection and insurance keep the same month and day in the
		// next year. The purchase date is applied first, and its check against the other two dates
		// reads whatever they hold at that moment.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); 
		mMonth = c.get(Calendar.MONTH); 
		mDay = c.get(Calendar.DAY_OF_MONTH); 
		inspection_Year = c.get(Calendar.YEAR)+1;
		inspection_Month = c.get(Calendar.MONTH); 
		inspection_Day = c.get(Calendar.DAY_OF_MONTH);
		insurance_Year = c.get(Calendar.YEAR)+1;
		insurance_Month = c.get(Calendar.MONTH); 
		insurance_Day = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay(mYear, mMonth, mDay);
		inspection_updateDateDisplay(inspection_Year, inspection_Month, inspection_Day);
		insurance_updateDateDisplay(insurance_Year, insurance_Month, insurance_Day);
	}
	/**
	 * 更新控件显示的时间
	 */
	private void updateDateDisplay(int year, int month, int day) {
		// Formats as yyyy-MM-dd with the month shifted up by one, so month 0 shows as "01" and day
		// 5 as "05"; the model copy is read back from the view.
		String date=String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
		tv_purchase_date.setText(date);
		model.purchase_date = tv_purchase_date.getText().toString().trim();
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date util_date=null;
		try {
			util_date = myFormatter.parse(model.purchase_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

        Calendar cal = Calendar.getInstance();
        cal.setTime(util_date);

        // Zero-padded yyyy-MM-dd strings sort the same way as the dates, so a plain string
        // comparison tells whether inspection falls on or before purchase; if so it is moved to
        // purchase plus one year.
        if (model.inspection_date.compareTo(model.purchase_date) <=0){
            cal.add(Calendar.YEAR, 1);
            model.inspection_date = myFormatter.format(cal.getTime());
            tv_next_inspection_date.setText(model.inspection_date);
        }

        if (model.insurance_date.compareTo(model.purchase_date) <=0){
            // The calendar is reset to the purchase date here, because the inspection branch above
            // may already have advanced it by a year.
            cal.setTime(util_date);
            cal.add(Calendar.YEAR, 1);
            model.insurance_date = myFormatter.format(cal.getTime());
            tv_next_insurance_date.setText(model.insurance_date);
        }
	}
	
	/**
	 * Unlike the purchase date, setting the inspection date never adjusts the other dates.
	 */
	private void inspection_updateDateDisplay(int year, int month, int day) {
		String date=String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
		tv_next_inspection_date.setText(date);
		model.inspection_date = tv_next_inspection_date.getText().toString().trim();
	}
	
	private void insurance_updateDateDisplay(int year, int month, int day) {
		String date=String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
		tv_next_insurance_date.setText(date);
		model.insurance_date = tv_next_insurance_date.getText().toString().trim();
	}
	
	/**
	 * One listener serves all three picker dialogs, so it relies on date_type having been set just
	 * before showDialog was called.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			switch (date_type) {
			case 1:
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDateDisplay(mYear, mMonth, mDay);
				break;
			case 2:
				inspection_Year = year;
				inspection_Month = monthOfYear;
				inspection_Day = dayOfMonth;
				inspection_updateDateDisplay(inspection_Year, inspection_Month, inspection_Day);
				break;
			case 3:
				insurance_Year = year;
				insurance_Month = monthOfYear;
				insurance_Day = dayOfMonth;
				insurance_updateDateDisplay(insurance_Year, insurance_Month, insurance_Day);
				break;
			}
		}
	};
	
	/**
	 * The platform calls this only once per id and reuses that dialog on later showDialog calls,
	 * so the starting date here matters only the first time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case 1:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay); 
		case 2:
			return new DatePickerDialog(this, mDateSetListener, inspection_Year, inspection_Month, inspection_Day);
		case 3:
			return new DatePickerDialog(this, mDateSetListener, insurance_Year, insurance_Month, insurance_Day);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case 2:
			((DatePickerDialog) dialog).updateDate(inspection_Year, inspection_Month, inspection_Day);
			break;
		case 3:
			((DatePickerDialog) dialog).updateDate(insurance_Year, insurance_Month, insurance_Day);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.tv_add:
			// Checks run in order and stop at the first failure with a toast: the plate must be
			// non-empty, exactly 5 characters long, and a fuel type other than "" or "0" must have
			// been picked.
			if (tv_plate_number.getText().toString().equals("")) {
				Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (tv_plate_number.getText().toString().length() != 5) {
				Toast.makeText(this, "请输入正确车牌号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (model.fuel_type.equals("") || model.fuel_type.equals("0")) {
				Toast.makeText(this, "请选择燃油型号", Toast.LENGTH_SHORT).show();
				break;
			}
			// The full plate is the province picked from the keypad, then the letter picked from
			// the keypad, then the typed 5 characters.
			model.plate_number = tv_plate_provice.getText().toString().trim() + tv_plate_city.getText().toString().trim()+tv_plate_number.getText().toString().trim();
			addCarDetailByNetWork("正在保存新添车辆");
			break;
		case R.id.bt_plate_provice: 
			// Any open keypad is closed first, so only one popup is ever referenced by pop.
			if(pop!=null){
				pop.dismiss();
				pop=null;
			}
			showKeywordPop(provice_list,1);
			break;
		case R.id.bt_plate_city:
			if(pop!=null){
				pop.dismiss();
				pop=null;
			}
			showKeywordPop(letter_list,2);
			break;
		case R.id.ll_VIN:
			Intent intent_vin = new Intent(this, Activity_modify_name.class);
			intent_vin.putExtra("from", "VIN");
			intent_vin.putExtra("tip", getResources().getString(R.string.car_detail_tip_101));
			intent_vin.putExtra("text", tv_VIN.getText());
			// Request code 3 routes the returned text to the VIN branch of onActivityResult.
			this.startActivityForResult(intent_vin, 3);
			break;
		case R.id.iv_VIN:
			Intent intent = new Intent();
			intent.setClass(this, Activity_imageview.class);
			intent.putExtra("type", 1);
			intent.putExtra("url", R.drawable.vel_frame_number);
			startActivity(intent);
			break;
		case R.id.ll_fuel_type:
			Intent intentFuelTpye=new Intent(this, Activity_list.class);
			intentFuelTpye.putExtra("from", 5);
			// The list activity gets the current fuel type from the view's tag when one is set,
			// and 0 otherwise.
			if(tv_fuel_type.getTag()!=null){
				intentFuelTpye.putExtra("type", (Integer)tv_fuel_type.getTag());
			}else{
				intentFuelTpye.putExtra("type", 0);
			}
			startActivityForResult(intentFuelTpye,2);
			break;
		case R.id.ll_purchase_date:
			date_type = 1;
			showDialog(date_type);
			break;
		case R.id.ll_initial_mileage:
			Intent intent_initial_mileage = new Intent(this, Activity_modify_name.class);
			intent_initial_mileage.putExtra("from", "initial_mileage");
			intent_initial_mileage.putExtra("tip", getResources().getString(R.string.car_detail_tip_100));
			intent_initial_mileage.putExtra("text", tv_initial_mileage.getText());
			this.startActivityForResult(intent_initial_mileage, 1);
			break;
		case R.id.ll_next_inspection_date:
			date_type = 2;
			showDialog(date_type);
			break;
		case R.id.ll_next_insurance_date:
			date_type = 3;
			showDialog(date_type);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled child activity leaves the view and the model
		// unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				String name=data.getStringExtra("name");
				if (name != null) {
					tv_initial_mileage.setText(name);
				}
				// The model is refreshed from the view even when no name came back, so it keeps
				// the text already shown.
				model.initial_mileage = tv_initial_mileage.getText().toString().trim();
				break;
			case 2:
				String fuel_type=data.getStringExtra("name");
				int type=data.getIntExtra("type", 0);
				tv_fuel_type.setText(fuel_type);
				// The fuel type is stored as the decimal text of the returned integer, so the
				// default 0 becomes "0", which the add check treats as not chosen.
				model.fuel_type=""+type;
				break;
			case 3:
				String VIN=data.getStringExtra("name");
				if (VIN != null) {
					tv_VIN.setText(VIN);
				}
				model.VIN = tv_VIN.getText().toString().trim();
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is intercepted; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Going back reopens the transmission step explicitly and finishes this screen, instead of
	 * relying on the back stack.
	 */
	private void back(){
		Intent intent=new Intent();
		intent.setClass(this, Activity_add_car_transmission.class);
		startActivity(intent);
		overridePendingTransition(R.anim.add_car_activityenter, R.anim.add_car_activityexit);
		finish();
	}

	static final int msg_addCarDetail_success = 0;
	static final int msg_addCarDetail_fail = 1;
	/**
	 * Holds the message that the callback thread passes to the handler, which reads it when
	 * showing the toast.
	 */
	String str_addCarDetail = "";
	/**
	 * Without a connection only a toast is shown and nothing is sent. With one, a progress dialog
	 * stays up until one of the two callbacks dismisses it.
	 */
	private void addCarDetailByNetWork(String tip) {
		if (getConnectNetState()) {
			showProgressDialog(tip);
			Protocol_addCarDetail _protocol = new Protocol_addCarDetail().setDelete(this);
			_protocol.setData(model);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void addCarDetailSuccess() {
		str_addCarDetail="保存成功";
		dissmissProgress();
		// The outcome is passed through the handler so the toast, navigation and finish run on the
		// handler's thread rather than on the thread that made the callback.
		handler.sendEmptyMessage(msg_addCarDetail_success);
	}

	@Override
	public void addCarDetailFailed(String message) {
		str_addCarDetail=message;
		dissmissProgress();
		handler.sendEmptyMessage(msg_addCarDetail_fail);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case msg_addCarDetail_success:
				Toast.makeText(Activity_add_car_edit.this, str_addCarDetail, Toast.LENGTH_SHORT).show();
				// The "add_car_save_from" entry picks the follow-up: "vertify" opens MainActivity,
				// any other value, including a missing one, broadcasts a car-list refresh; the
				// screen finishes in both cases.
				SharedPreferences sp=getSharedPreferences("add_car_save_step", Context.MODE_APPEND);
				String from=sp.getString("add_car_save_from", "carinfo");
				if(from.equals("vertify")){
					intent=new Intent(Activity_add_car_edit.this, MainActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent("mainactivity_carlist_refresh");
					sendBroadcast(intent);
				}
				finish();
				break;
			case msg_addCarDetail_fail:
				Toast.makeText(Activity_add_car_edit.this, str_addCarDetail, Toast.LENGTH_SHORT).show();
				// The failure message is also passed to Network.IsLoginOut along with this
				// activity.
				Network.IsLoginOut(str_addCarDetail, Activity_add_car_edit.this);
				break;
			}
		};
	};
	
	/**
	 *显示车牌省份或城市字母键盘
	 */
	private void showKeywordPop(String[] keyword,int type) {
		// Province keys get a popup two fifths of the screen tall, letter keys one third; both
		// span the full width and appear at the bottom of the root layout.
		popView=LayoutInflater.from(this).inflate(R.layout.layout_keyword_pop, null);
		switch(type){
		case 1:
		    pop = new PopupWindow(popView, screenWidth, screenHeight * 2 / 5);
			break;
		case 2:
		    pop = new PopupWindow(popView, screenWidth, screenHeight * 1 / 3);
		}
		GridView grid=(GridView)popView.findViewById(R.id.key_grid);
		LinearLayout ll_dismiss=(LinearLayout)popView.findViewById(R.id.ll_dismiss);
		GridPopAdapter adapter=new GridPopAdapter(keyword);
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long arg3) {
				// Choosing a key only sets the matching prefix view; the popup stays open until
				// the dismiss row is tapped.
				if(type==1){
					tv_plate_provice.setText((String) adapter.getItem(position));
				}
                if (type==2){
					tv_plate_city.setText((String) adapter.getItem(position));
				}
			}
		});
		
		ll_dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing pop after dismissing lets onClick tell that no keypad is open.
				if(pop!=null){
					pop.dismiss();
					pop=null;
				}
			}
		});
		
		grid.setAdapter(adapter);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation((View) findViewById(R.id.add_car_edit_all),Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Serves one string per grid cell from the array it was given; each position is also used as
	 * its item id.
	 */
	private class GridPopAdapter extends BaseAdapter{
		String[]mData;
		public GridPopAdapter(String[] data){
			this.mData=data;
		}
		@Override
		public int getCount() {
			return mData.length;
		}
		@Override
		public Object getItem(int index) {
			return mData[index];
		}
		@Override
		public long getItemId(int id) {
			return id;
		}
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			// A fresh cell view is inflated for every call, and the recycled view passed in is not
			// used.
			View view1=LayoutInflater.from(Activity_add_car_edit.this).inflate(R.layout.item_keyword, null);
			TextView tv_key=(TextView)view1.findViewById(R.id.tv_key);
			tv_key.setText(mData[position]);
			return view1;
		}
	}
}
