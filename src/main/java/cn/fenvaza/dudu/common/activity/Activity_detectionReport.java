/*
 * Shows a vehicle exam report for one car and one date, both passed in through intent extras.
 * After view injection, init shows the car number and the trimmed date, then requests the report
 * only if both the date and the car id are present. The protocol gets the shared list and
 * delegates back to this activity. The callbacks dismiss the progress dialog and post to a
 * Handler, which builds one table row per entry on success.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_carExamReport;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarExamReport;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class Activity_detectionReport extends TitleBaseActivity implements
		Protocol_getCarExamReport.Protocol_getCarExamReportDelegate {
	
	/**
	 * The report protocol receives this list in setData. The success callback carries no data, so
	 * updateUI reads the rows from this list.
	 */
	ArrayList<Model_carExamReport> array_data;
	final static int GET_PARKLIST_SUCCESS = 0;
	final static int GET_PARKLIST_FAILED = 1;
	
	@ViewInject(R.id.tv_carno)
	private TextView tv_carno;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	String str_report_date = "";
	String str_carNo = "";
	String str_carId = "";
	
	/**
	 * Appends one inflated row per report entry to ll_item_data. It does not remove rows that are
	 * already there.
	 */
	private void updateUI() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_item_data);
		for (int i = 0; i < array_data.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.item_activity_detection_report, null);
			
			TextView tx_serialNumber = (TextView)view.findViewById(R.id.tv_data_serial_number);
			TextView tx_name = (TextView)view.findViewById(R.id.tv_detection_project);
			TextView tx_detection_result = (TextView) view.findViewById(R.id.tv_detection_value);
			TextView tx_detection_resulut = (TextView) view.findViewById(R.id.tv_detection_result);
			TextView tx_reference_value = (TextView) view.findViewById(R.id.tv_reference_value);
			TextView tx_unit = (TextView) view.findViewById(R.id.tv_unit);
			
			// Serial numbers start at 1, so the entry at index 0 is labelled "1".
			tx_serialNumber.setText(new StringBuilder(String.valueOf(i+1)).toString());
			tx_name.setText(new StringBuilder(String.valueOf(array_data.get(i).name)).toString());
			// An empty exam value is shown as a dashed placeholder in dark grey instead of being
			// left blank.
			if (array_data.get(i).value_exam != "" && !array_data.get(i).value_exam.equals("")) {
				tx_detection_result.setText(new StringBuilder(String.valueOf(array_data.get(i).value_exam)).toString());
			} else {
				tx_detection_result.setText("—— ——");
				tx_detection_result.setTextColor(0xFF202020);
			}
			// Maps the result code to a symbol and a colour. "H" shows a red ↑, "L" a red ↓, "N"
			// its own letter in green and "E" a red "!". Any other code shows its raw text in the
			// default colour.
			if (array_data.get(i).result != "H" && !array_data.get(i).result.equals("H")) {
				if (array_data.get(i).result != "L" && !array_data.get(i).result.equals("L")) {
					if (array_data.get(i).result != "N" && !array_data.get(i).result.equals("N")) {
						if (array_data.get(i).result != "E" && !array_data.get(i).result.equals("E")) {
							tx_detection_resulut.setText(array_data.get(i).result);
						} else {
							tx_detection_resulut.setText("!");
							tx_detection_resulut.setTextColor(0xFFFB7289);
						}
					} else {
						tx_detection_resulut.setText(array_data.get(i).result);
						tx_detection_resulut.setTextColor(0xFF99F288);
					}
				} else {
					tx_detection_resulut.setText("↓");
					tx_detection_resulut.setTextColor(0xFFFB7289);
				}
			} else {
				tx_detection_resulut.setText("↑");
				tx_detection_resulut.setTextColor(0xFFFB7289);
			}
			tx_reference_value.setText(new StringBuilder(String.valueOf(array_data.get(i).value_reference)).toString());
			tx_unit.setText(new StringBuilder(String.valueOf(array_data.get(i).unit)).toString());
			
			ll.addView(view);
		}
		
	}

	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            switch(msg.what){
            case GET_PARKLIST_SUCCESS:
            	// An empty report still reaches updateUI, which then adds no rows.
            	if (array_data.size() == 0) {
            		showToast(R.string.tip_302);
				}
            	updateUI();
                break;
            // On failure, the callback only dismisses the dialog, and no message is shown to the
            // user.
            case GET_PARKLIST_FAILED:
                break;
            }
		}
	};
	
	void init(){
		array_data = new ArrayList<Model_carExamReport>();
		Intent intent = getIntent();
		str_report_date = intent.getStringExtra("date");
		str_carNo = intent.getStringExtra("carNo");
		str_carId = intent.getStringExtra("carId");
		tv_carno.setText(str_carNo);
		// A missing date becomes "", so the length and equals checks below never hit null.
		if (str_report_date == null || str_report_date.equals("")) {
			str_report_date = "";
		}
		// Only the first 19 characters are shown. A 25-character value shows characters 0 to 18,
		// while an 18-character value leaves tv_date unset.
		if (str_report_date.length() >= 19) {
			tv_date.setText(str_report_date.substring(0, 19));
		}
		// The report is fetched only when both the date and the car id are present. Otherwise the
		// list is still empty, so the no-data toast appears right away.
		if (!str_report_date.equals("") && str_carId != null && !str_carId.equals("")) {
			getCarExamReportByNetWork();
		} else {
			if (array_data.size() == 0) {
				showToast(R.string.tip_302);
			}
		}
	}

	/**从网络获取检测报告*/
	void getCarExamReportByNetWork() {
		if (getConnectNetState()) {
			showProgressDialog(R.string.tip_303);
			
			Protocol_getCarExamReport _protocol = new Protocol_getCarExamReport().setDelete(this);
			_protocol.setData(array_data, str_report_date, str_carId);
			Network network = new Network();
			network.send(_protocol, 1);
		}else {
			showToast(R.string.tip_1115);
		}
	}

	@Override
	public int setContentContainer() {
		return R.layout.activity_detection_report;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		// inject must come before init, because init writes to tv_carno and tv_date.
		init();
	}

	@Override
	public boolean initTitleBar() {
		setTitleText(this.getResources().getString(R.string.tip_304));

		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		return true;
	}


	@Override
	public void getCarExamReportFailed(String message) {
		dissmissProgress();
		handler.sendEmptyMessage(GET_PARKLIST_FAILED);
	}

	@Override
	public void getCarExamReportSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(GET_PARKLIST_SUCCESS);
	}

}
