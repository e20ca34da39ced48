/*
 * Lets the user set the next due date and mileage for one maintenance item and save them to the
 * server. init reads the item from the intent and seeds mYear, mMonth and mDay, which drive both
 * the date picker and the date text in tv_time. The current mileage is read from shared
 * preferences and drawn as six digit cells. Saving checks the entered mileage against that current
 * mileage, then sends an update protocol with this activity as its delegate. The delegate
 * callbacks pass the outcome to the handler, which on success copies the new values into the item
 * and returns it to the caller as the result.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_maintenance_advice;
import cn.fenvaza.dudu.common.protocol.Protocol_updMaintainRemindInfo;
import cn.fenvaza.dudu.common.views.MyDatePicker;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.SharedPreferencesUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.Calendar;

/**
 * 保养建议编辑页面
 */
public class Activity_maintenance_adviceedit extends BaseActivity implements
		View.OnClickListener, Protocol_updMaintainRemindInfo.Protocol_updMaintainRemindInfoDelegate {

	ImageView iv_back, iv_caricon;
	TextView tv_title, tv_time, tv_carno, tv_cartype;
	TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6;
	TextView tv_interval;
	ToggleButton iv_switch;
	ImageButton bt_calendar;
	EditText et_mile;

	Button bt_save;

	String strTime, strMile;
	/**
	 * Current mileage as text, from getMile; used both for the digit cells and as the lower bound
	 * when saving.
	 */
	String mile;
	
	/**
	 * Date last shown or accepted; mMonth is zero-based, as in Calendar and DatePicker.
	 */
	private int mYear, mMonth, mDay;

	int textColor;
	
	private static final int DATE_DIALOG_ID = 1;

	Model_maintenance_advice advice;

	/**
	 * What codes the delegate callbacks post to the handler.
	 */
	final static int msg_updataInfo_success = 2;
	final static int msg_updataInfo_fail = 3;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_updataInfo_success:
				showToast(R.string.maintenace_tip_704);
				// The saved values are copied from the screen rather than from the protocol, so
				// the returned item holds exactly what was sent; the list screen matches it by
				// mitem_id.
				advice.next_time = tv_time.getText().toString();
				advice.next_mileage = et_mile.getText().toString().trim();
				Intent intent = new Intent(Activity_maintenance_adviceedit.this,
						Activity_maintenance_advice.class);
				intent.putExtra("item", advice);
				setResult(RESULT_OK,  intent);				
				finish();
				break;			
			case msg_updataInfo_fail:
				String adderror = (String) msg.obj;
				showToast(adderror);
				// The failure message is shown and also passed to Network.IsLoginOut.
				Network.IsLoginOut(adderror, Activity_maintenance_adviceedit.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_adviceedit);
		findView();
		init();
		getMile();
		getCar();
		setOBDMile(mile);
	}
	
	/**
	 * 获取控件
	 */
	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);		
		bt_calendar = (ImageButton) findViewById(R.id.bt_calendar);
		et_mile = (EditText) findViewById(R.id.et_mile);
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
		iv_switch = (ToggleButton) findViewById(R.id.iv_switch);
		tv_interval = (TextView) findViewById(R.id.tv_interval);

		iv_back.setOnClickListener(this);
		bt_calendar.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		
		iv_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(advice != null){
					// Unchecked shows the mileage interval with km, checked shows the time
					// interval with 月, and an empty interval clears the text; init shows the
					// mileage interval first, matching the unchecked state.
					if(!isChecked){					
						if(!TextUtils.isEmpty(advice.interval_mileage)){
							tv_interval.setText(advice.interval_mileage + "km");				
						}else{
							tv_interval.setText("");
						}
					}else{	
						if(!TextUtils.isEmpty(advice.interval_time)){
							tv_interval.setText(advice.interval_time + "月");			
						}else{
							tv_interval.setText("");
						}					
					}
				}
			}			
		});
	}
	
	void init(){
		if (getIntent() != null) {
			advice = (Model_maintenance_advice) getIntent().getSerializableExtra("item");

			strTime = advice.next_time;
			strMile = advice.next_mileage;	
			
			// A stored time longer than eight characters is split at its first and last "-" into
			// year, month and day, so a month part of 5 gives mMonth 4. Otherwise the picker
			// starts at today, but tv_time keeps its layout text.
			if (!TextUtils.isEmpty(strTime) && !strTime.equals("null") && strTime.length() > 8){
				int firstDot = strTime.indexOf("-");
				int lastDot = strTime.lastIndexOf("-");
				mYear = Integer.parseInt(strTime.substring(0, firstDot));
				mMonth = Integer.parseInt(strTime.substring(firstDot + 1, lastDot)) - 1;
				mDay = Integer.parseInt(strTime.substring(lastDot + 1, strTime.length()));
				
				updateDateDisplay(mYear, mMonth, mDay);
			}else{
				
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				
			}
			// An empty mileage, or the literal text "null", leaves the field empty.
			if (!TextUtils.isEmpty(strMile) && !strMile.equals("null")){
				et_mile.setText(strMile);
			}
			
			tv_interval.setText(TextUtils.isEmpty(advice.interval_mileage) ? "" : advice.interval_mileage + "km");
			String mItemName = advice.mitem_name;
			// Only the first mitem_name.length() characters, the item name, are colored blue.
			String title = mItemName + " 的下一次保养提醒:：";
			textColor = this.getResources().getColor(R.color.blue);
			Spannable span = new SpannableString(title);
			span.setSpan(new ForegroundColorSpan(textColor), 0, mItemName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_title.setText(span);
		}
	}
	
	private void updateDateDisplay(int year, int month, int day) {
		// Adds 1 back to the zero-based month and pads the year to four digits and the month and
		// day to two, so month index 0 and day 5 print as 01 and 05.
		String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
		tv_time.setText(date);
	}

	private void getCar() {
		if (UserInfo.getInstance() != null) {
			UserInfo userinfo = UserInfo.getInstance();
			String active_id = userinfo.active_car_id;
			// Looks up the active car by id among the user's cars and shows its brand, model, type
			// and logo; if none matches, those views keep their layout values.
			for (ModelCarInfo _carinfo : userinfo.array_cardetails){
				if (_carinfo.id.equals(active_id)) {
					tv_carno.setText(_carinfo.vehicle_brand + " "+ _carinfo.vel_model);
					tv_cartype.setText(_carinfo.vel_type);
					// The drawable name is brand_logo without its last four characters, so
					// "logo.png" gives "logo", looked up in package cn.fenvaza.ldd. brand_logo needs
					// at least four characters.
					int resID = this.getResources().getIdentifier(
							_carinfo.brand_logo.substring(0, _carinfo.brand_logo.length() - 4), 
							"drawable","cn.fenvaza.ldd");
					iv_caricon.setImageResource(resID);
					break;
				}
			}
		}
		getMile();
		setOBDMile(mile);
	}
	
	void getMile() {	
		// Reads the int stored under "preference_mileage_key" as a decimal string, using 0 when
		// absent.
		mile = String.valueOf(SharedPreferencesUtil.getInstance().getInt("preference_mileage_key", 0));
	}
	
	/**
	 * Fills the six cells left to right, padding with leading zeros, so "1234" shows 0,0,1,2,3,4.
	 * With six or more characters only the first six are shown, and an empty string changes
	 * nothing.
	 */
	void setOBDMile(String cur_mile){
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
			/*判断输入的里程是否小于当前里程*/
			if(!TextUtils.isEmpty(et_mile.getText().toString().trim())){
				if(Integer.parseInt(et_mile.getText().toString().trim()) < Integer.parseInt(mile)){
					showToast(R.string.activity_note_car_tip_11);
					break;
				}
			}
			updataMaintenanceInfoByNetWork(et_mile.getText().toString().trim(),
						tv_time.getText().toString(), advice.mitem_id);
			break;
		default:
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
           new DatePickerDialog.OnDateSetListener() {
           public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	
        	   	/*保养日期须晚于当前日期*/
        	   Calendar c = Calendar.getInstance();
		       int now_year= c.get(Calendar.YEAR);
		       int now_month = c.get(Calendar.MONTH); 
		       int now_day = c.get(Calendar.DAY_OF_MONTH);
			   boolean flag = false;
			   if(now_year < year){
				   flag = true;
			   }else if(now_year == year){
				   if(now_month < monthOfYear){
					   flag = true;
				   }else if(now_month == monthOfYear){
					   if(now_day < dayOfMonth){
						   flag = true;
					   }
				   }
			   }
			   
			   if(flag){
				   mYear = year;
		           mMonth = monthOfYear;
		           mDay = dayOfMonth;
		           updateDateDisplay(mYear, mMonth, mDay);
			   }else{
				   showToast(R.string.activity_note_car_tip_10);
			   }   
        }
    };
	
    void updataMaintenanceInfoByNetWork(String mile , String time , String name ){
		// Without a connection only a toast is shown; otherwise a progress dialog stays up until
		// one of the delegate callbacks dismisses it.
		if (getConnectNetState()) {
			showProgressDialog("修改保养建议中");
			// setDelete registers this activity for the success and failure callbacks.
			Protocol_updMaintainRemindInfo _protocol = new Protocol_updMaintainRemindInfo().setDelete(this);
			_protocol.setData(mile,time,name);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
		    // showDialog builds this once per id; onPrepareDialog then resets it to the current
		    // date fields each time it is shown, so reopening starts at the last accepted date.
		    MyDatePicker _datepickerDialog = null;
		    switch (id) {
		        case DATE_DIALOG_ID:
		        	_datepickerDialog = new MyDatePicker(
		                    this,
		                    mDateSetListener,
		                    mYear, mMonth, mDay);
		            break;
		    }
		    return _datepickerDialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
		    case DATE_DIALOG_ID:
		        ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		        break;
	    }
    }

	@Override
	public void updMaintainRemindInfoSuccess() {
		dissmissProgress();
		// The result intent and finish are handled by the handler rather than here.
		handler.sendEmptyMessage(msg_updataInfo_success);
	}

	@Override
	public void updMaintainRemindInfoFailed(String message) {
		dissmissProgress();
		Message msg = handler.obtainMessage(msg_updataInfo_fail);
		msg.obj = message;
		handler.sendMessage(msg);
	}
    
}
