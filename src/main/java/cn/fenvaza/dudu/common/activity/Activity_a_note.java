/*
 * Records one car expense entry and returns it to the caller. On start it shows the active car's
 * plate and today's date. The category comes back from ActivityAnoteType, which sets a numeric
 * type code and shows or hides the mileage and oil rows. The date comes from a DatePickerDialog
 * that refuses days after today. Saving validates the fields, fills the shared model and sends
 * ProtocolAddBookkeepingRecord. Its delegate callbacks post to _handler, which on success returns
 * the model with RESULT_OK or on failure shows the server's message.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelBookKeep;
import cn.fenvaza.dudu.common.protocol.ProtocolAddBookkeepingRecord;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Activity_a_note extends BaseActivity implements ProtocolAddBookkeepingRecord.ProtocolAddBookkeepingRecordDelegate,View.OnClickListener {
	/**
	 * Extra key under which the saved ModelBookKeep is put into the result intent on success.
	 */
	public static final String ser_key_ModelBookKeep = "ser_key_ModelBookKeep";
	/**
	 * What codes posted to _handler by the two delegate callbacks.
	 */
	static final int msg_addBookkeepingRecord_success = 0;
	static final int msg_addBookkeepingRecord_fail = 1;
	ImageView iv_back;
	private TextView tv_save;
	private ImageButton ibtn_type;
	private TextView tv_card;
	private TextView tv_type;
	private EditText et_cost;
	private TextView tv_time;
	private EditText et_remark;
	private EditText et_mile;
	private EditText et_oil;

	/**
	 * Id passed to showDialog and matched in both onCreateDialog and onPrepareDialog, so the three
	 * must stay in step.
	 */
	static final int DATE_DIALOG_ID = 10;
	/**
	 * Last accepted date; mMonth is zero-based as Calendar and DatePicker give it, and one is
	 * added only when it is formatted for display.
	 */
	int mYear;
	int mMonth;
	int mDay;

	View layout_mile;
	View layout_oil;
	View layout_div;

	/**
	 * Category code "0" to "7" set in onActivityResult; it stays empty until a category is picked,
	 * and save refuses while it is empty.
	 */
	String type = "";
	/**
	 * Failure text stored by addBookkeepingRecordFailed before the message is posted, so the
	 * handler can read it.
	 */
	String str_addBookkeepingRecord = "";
	/**
	 * Filled in addBookkeepingRecord, given its id on success, then serialized back to the caller;
	 * mileage and oil go only to the protocol, not into this model.
	 */
	ModelBookKeep model = new ModelBookKeep();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anote);
		findView();
		setListener();
		// Runs after findView's updateDateDisplay and rewrites the same day in the same
		// four-two-two digit pattern.
		setCurTime();

	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		ibtn_type.setOnClickListener(this);
		tv_time.setOnClickListener(this);
	}
	
	public void setCurTime(){
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String format = df.format(new Date());
		tv_time.setText(format);
		
	}

	/**
	 * Sends only when connected: it shows a progress dialog, copies the fields into model (title
	 * is the category label shown on screen) and sends the request. Offline it only shows tip_1115
	 * and leaves model unchanged.
	 */
	void addBookkeepingRecord(String type,String cost,String date,String bak,String mile,String oil){
		
		if (getConnectNetState()) {
			showProgressDialog("正在保存，请稍后");
			this.model.type=type;
			this.model.cost=cost;
			this.model.title=tv_type.getText().toString();
			this.model.remarks=bak;
			this.model.date=date;
			ProtocolAddBookkeepingRecord _protocol = new ProtocolAddBookkeepingRecord().setDelete(this);
			_protocol.setData(type, cost, date,bak,mile,oil);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	
	}
	
	
	
	
	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		ibtn_type = (ImageButton) findViewById(R.id.ibtn_type);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et_cost = (EditText) findViewById(R.id.et_cost);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_mile = (EditText) findViewById(R.id.et_mile);
		et_oil = (EditText) findViewById(R.id.et_oil);


		// Plate of the car currently marked active in the UserInfo singleton.
		tv_card.setText(UserInfo.getInstance().active_car_card);
		
	
		// Seeds mYear, mMonth and mDay with today so the first date dialog opens on the current
		// day.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay(mYear,mMonth,mDay);
		
		layout_mile = findViewById(R.id.layout_mile);
		layout_oil = findViewById(R.id.layout_oil);
		layout_div = findViewById(R.id.layout_div);

	}
	
	/**
	 * The callbacks only record results and post a code; toasts, setting the result and finishing
	 * happen here, on the looper this handler was created on.
	 */
	Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 记账保存成功
			case msg_addBookkeepingRecord_success:
				showToast(R.string.activity_note_car_tip_2);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(ser_key_ModelBookKeep, model);
				// Reuses the launching intent as the result, so its original extras travel back
				// together with the model.
				getIntent().putExtras(mBundle);
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			// 记账保存失败
			case msg_addBookkeepingRecord_fail:

				showToast(str_addBookkeepingRecord);
				break;


			}
		}
	};
	
	@Override
	public void addBookkeepingRecordSuccess(String id) {
		// Set before posting so the returned model already carries the server id.
		model.id=id;
		dissmissProgress();
		_handler.sendEmptyMessage(msg_addBookkeepingRecord_success);
	}

	@Override
	public void addBookkeepingRecordFailed(String failedMsg) {
		str_addBookkeepingRecord=failedMsg;
		dissmissProgress();
		_handler.sendEmptyMessage(msg_addBookkeepingRecord_fail);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, the category picker, is handled; a label matching none of the
		// branches updates tv_type but leaves type and the row visibility as they were.
		if (resultCode == RESULT_OK && requestCode == 0) {
			String str = data.getStringExtra("type");
			tv_type.setText(str);
			// Only this first label maps to code 0 and shows the mileage, oil and divider rows;
			// every other label hides them.
			if (str.equals("加油")) {
				type="0";
				layout_mile.setVisibility(View.VISIBLE);
				layout_oil.setVisibility(View.VISIBLE);
				layout_div.setVisibility(View.VISIBLE);
			}else if (str.equals("美容")) {
				type="1";
				layout_mile.setVisibility(View.GONE);
				layout_oil.setVisibility(View.GONE);
				layout_div.setVisibility(View.GONE);
			}else if (str.equals("维修")) {
				type="2";
				layout_mile.setVisibility(View.GONE);
				layout_oil.setVisibility(View.GONE);
				layout_div.setVisibility(View.GONE);
			}else if (str.equals("路桥")) {
				type="3";
				layout_mile.setVisibility(View.GONE);
				layout_oil.setVisibility(View.GONE);
				layout_div.setVisibility(View.GONE);
			}else if (str.equals("保险")) {
				type="4";
				layout_mile.setVisibility(View.GONE);
				layout_oil.setVisibility(View.GONE);
				layout_div.setVisibility(View.GONE);
			}else if (str.equals("罚款")) {
				type="5";
				layout_mile.setVisibility(View.GONE);
				layout_oil.setVisibility(View.GONE);
				layout_div.setVisibility(View.GONE);
			}else if (str.equals("停车")) {
				type="6";
				layout_mile.setVisibility(View.GONE);
				layout_oil.setVisibility(View.GONE);
				layout_div.setVisibility(View.GONE);
			}else if (str.equals("其他")) {
				type="7";
				layout_mile.setVisibility(View.GONE);
				layout_oil.setVisibility(View.GONE);
				layout_div.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_save:
			
			// All inputs are trimmed, so a field holding only spaces counts as empty.
			String cost = et_cost.getText().toString().trim();
			String date = tv_time.getText().toString().trim();
			String bak = et_remark.getText().toString().trim();
			String mile = et_mile.getText().toString().trim();
			String oil = et_oil.getText().toString().trim();


				if (type.equals("")) {
					showToast(R.string.activity_note_car_tip_3);
					break;
				}
				if (cost.equals("")) {
					showToast(R.string.activity_note_car_tip_4);
					break;
				}
				if (date.equals("")) {
					showToast(R.string.activity_note_car_tip_5);
					break;
				}
				
				// 费用只可以输入整数，不能输入小数、空格。
				if (!cost.matches("^[0-9]*$") ) {
					showToast(R.string.maintenace_tip_605);
					break;
				}
				
				
				// 费用不能达到1千万；
				if (cost!=null&&Float.parseFloat(cost)>(float)10000000||Float.parseFloat(cost)==(float)10000000){
					showToast(R.string.maintenace_tip_604);
					break;
				}
				// 费用不能为0。
				if (cost!=null&&Float.parseFloat(cost)==(float)0){
					showToast(R.string.maintenace_tip_606);
					break;
				}

				
				// A remark of 101 or more characters is rejected; 100 is accepted.
				if (bak!=null&&bak.length()>100) {
					showToast(R.string.activity_note_car_tip_8);
					break;
				}
			
				addBookkeepingRecord(type, cost, date, bak, mile, oil);
		
			

			break;

		case R.id.ibtn_type:
			startActivityForResult( new Intent(Activity_a_note.this, ActivityAnoteType.class), 0);
			break;
			
		case R.id.tv_time:
			showDialog(DATE_DIALOG_ID);
			
		default:
			break;
		}
	}

	/**
	 * Month is zero-based, so index 0 prints as 01; the year is padded to four digits and the day
	 * to two, matching setCurTime's pattern.
	 */
	private void updateDateDisplay(int year,int month,int day) {
		String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);

		tv_time.setText(date);
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this,
            		mDateSetListener ,
                        mYear, mMonth, mDay);

            break;
        }
        return dialog;
    } 
	

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                	// Compares the pick with today year first, then month, then day; both months
                	// are zero-based, so they can be compared directly. A later day only shows a
                	// toast and keeps the previous date.
                	Calendar c= Calendar.getInstance();
                	int now_year=c.get(Calendar.YEAR);
                	int now_month=c.get(Calendar.MONTH);
                	int now_day=c.get(Calendar.DAY_OF_MONTH);
                	// 选择的日期不能晚于今天
                	boolean flag =false;
                	if (now_year<year) {
                		flag=true;
					}else if(now_year==year){
						if (now_month<monthOfYear) {
							flag=true;
						}else if(now_month==monthOfYear){
							if (now_day<dayOfMonth) {
								flag=true;
							}
						}
					}
                	if (flag) {
                		showToast(R.string.activity_note_car_tip_1);
					}else{
						mYear = year;
		                mMonth = monthOfYear;
		                mDay = dayOfMonth;
		                updateDateDisplay(mYear,mMonth,mDay);
					}
                }
            };
    

            
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        }
    }
}
