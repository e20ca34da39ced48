/*
 * Shows a monthly fee breakdown for the user's active car and lets the user step back or forward
 * one month at a time. The chosen month is held as one running count, mMomthSum. setAllTime turns
 * that count into the label, the first and last date strings and the neighbouring-month button
 * texts, then starts the cost request. The request fills the shared Model_cost_summary, and the
 * delegate callbacks post a message to the handler. The handler turns each item into a percentage
 * share for the progress bar, and taps on a bar segment come back through onClickFeeStatistics to
 * update the text fields.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_cost_summary;
import cn.fenvaza.dudu.common.protocol.Protocol_getCostSummary;
import cn.fenvaza.dudu.common.views.FeeStatisticsProgressBar;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.StringTools;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.dudu.tools.ValuesTools;
import cn.fenvaza.ldd.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Activity_fee_statistics extends BaseActivity implements
		View.OnClickListener, Protocol_getCostSummary.Protocol_GetCostSummaryDelegate,
		FeeStatisticsProgressBar.feeStatisticsProgressBarInterface {
	
	ImageView iv_back;
	ImageView iv_share;
	private FeeStatisticsProgressBar mFsprogressBar;
	private TextView tv_carno;
	private TextView tv_curtime;
	private Button btn_lastmonth;
	private Button btn_netxtmonth;
	/**
	 * Month count where year = count / 12 and month = count % 12, with a zero remainder meaning
	 * December of the year before; it starts at ValuesTools.getMonthCount(), which also limits
	 * forward steps.
	 */
	private int mMomthSum;
	Model_cost_summary model_cost_summary;
	/**
	 * Static, so shared by all instances; holds the total from the last successful response and is
	 * the denominator for every share.
	 */
	static double money = 0;
	String start_date;
	String end_date;
	TextView tv_percent;
	TextView tv_value;
	private ProgressDialog progDialog;
	
	/**
	 * 服务器返回信息
	 */
	String str_getCostSummary = "";
	
	/**
	 * 获取费用统计成功
	 */
	static final int msg_getCostSummary_success = 0;
	/**
	 * 获取费用统计失败
	 */
	static final int msg_getCostSummary_fail = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_statistics);
		mMomthSum = ValuesTools.getMonthCount();
		model_cost_summary = new Model_cost_summary();
		// findView must run before initDate, because initDate reaches setAllTime, which writes to
		// these views.
		findView();
		setListener();
		initDate();
	}

	/**
	 * Clears the model and the display before each request, so the previous month's figures never
	 * stay on screen; with no network it shows a toast and returns without sending.
	 */
	void searchGetCostSummary() {
		model_cost_summary.clear();
		mFsprogressBar.cleanView();
		tv_percent.setText("");
		tv_value.setText("");
		if (getConnectNetState() == false) {
			Toast.makeText(this, AppConstants.net_connect_tip,
					Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog("获取费用统计中");
		Protocol_getCostSummary _protocol = new Protocol_getCostSummary()
				.setDelete(this);
		// The protocol fills this same model instance, and the handler later reads total_cost and
		// array_model_cost from it.
		_protocol.setData(model_cost_summary, start_date, end_date);
		new Network().send(_protocol, 1);
	}

	private void initDate() {
		tv_carno.setText(UserInfo.getInstance().active_car_card);
		setAllTime(mMomthSum);
	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		mFsprogressBar = (FeeStatisticsProgressBar) findViewById(R.id.feeStatisticsProgressBar1);
		mFsprogressBar.setFeeStatisticsProgressBarInterface(this);
		tv_carno= (TextView) findViewById(R.id.tv_carno);
		tv_curtime = (TextView)findViewById(R.id.tv_curtime);
		btn_lastmonth = (Button) findViewById(R.id.btn_lastmonth);
		btn_netxtmonth = (Button) findViewById(R.id.btn_netxtmonth);
		tv_percent = (TextView)findViewById(R.id.tv_percent);
		tv_value = (TextView)findViewById(R.id.tv_value);
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		btn_lastmonth.setOnClickListener(this);
		btn_netxtmonth.setOnClickListener(this);
	}

	/**
	 * 设置上个月、这个月、下个月的数据
	 * 
	 * @param monthSum
	 *            当前月份累积总数
	 */
	public void setAllTime(int monthSum) {
		String curtime = "";
		// Example: count 24241 gives month 1 and year 2020, shown as 2020年1月; count 24240 gives
		// remainder 0, which becomes month 12 of 2019.
		int month = (monthSum % 12);
		int year = (monthSum / 12);
		if (month == 0) {
			month = 12;
			--year;
		}
		curtime = year + "年" + month + "月";
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence month - 1; day 1 makes getActualMaximum return
		// that month's length, e.g. 29 for February 2020.
		c.set(year, month - 1, 1);
		int max_date = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		MyLog.e("max_date", "" + max_date);
		start_date = year + "-" + StringTools.getString(month) + "-" + "01";
		end_date = year + "-" + StringTools.getString(month) + "-" + max_date;
		tv_curtime.setText(curtime);

		int lastMonth = 0;
		int nextMonth = 0;
		nextMonth = month + 1;
		if (nextMonth > 12) {
			// December plus one is 13, and 13 % 12 wraps it to 1.
			nextMonth = (nextMonth % 12);
		}
		lastMonth = month - 1;
		// January minus one is 0, which wraps to 12.
		if (lastMonth == 0) {
			lastMonth = 12;
		}
		btn_lastmonth.setText(StringTools.getString(lastMonth)
				+ "月");

		MyLog.e("monthSum", "monthSum" + monthSum);
		MyLog.e("ValuesTools.getMonthCount()", "ValuesTools.getMonthCount()"
				+ ValuesTools.getMonthCount());
		// At or past the current month count the next button is hidden, so no month after the
		// starting one can be chosen.
		if (monthSum >= ValuesTools.getMonthCount()) {
			btn_netxtmonth.setVisibility(View.INVISIBLE);
		} else {
			btn_netxtmonth.setVisibility(View.VISIBLE);
			btn_netxtmonth.setText(StringTools.getString(nextMonth)
					+ "月");
		}
		
		// Every month change, including the first from initDate, sends a new request.
		searchGetCostSummary();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			UMShare.takeScrToShare(Activity_fee_statistics.this, "乐嘟嘟",
					"乐嘟嘟分享");
			break;
		case R.id.btn_lastmonth:
			--mMomthSum;
			setAllTime(mMomthSum);
			break;
		case R.id.btn_netxtmonth:
			++mMomthSum;
			setAllTime(mMomthSum);
			break;
		}
	}

	/**
	 * Delegate callbacks post empty messages here, so the view updates run on the thread that
	 * built the handler during activity construction.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_getCostSummary_success:
				money = Double
						.parseDouble(model_cost_summary.total_cost);
				mFsprogressBar.setMoney(model_cost_summary.total_cost);
				ArrayList<Model_cost_summary.Model_cost> array = model_cost_summary.array_model_cost;
				MyLog.e("array", "array" + array.size());
				float[] valuesCount = new float[array.size()];
				float temp = 0;
				DecimalFormat df = new DecimalFormat("#####0.0");
				for (int i = 0; i < array.size(); i++) {
					Model_cost_summary.Model_cost curModel = array.get(i);
					float value1 = Float.parseFloat(String
							.valueOf(curModel.value));
					// Share rounded to one decimal, e.g. 30 of a 120 total gives 25.0; a zero
					// total gives 0 instead of dividing.
					float value = money == 0 ? 0 : Float.parseFloat(df
							.format((value1 * 100) / money));
					// the last share takes the remainder so the total is exactly 100%
					if (i == array.size() - 1) {
						valuesCount[i] = Float.parseFloat(df.format(100-temp));
					} else {
						valuesCount[i] = value;
					}
					// Sum of the rounded shares so far; for three equal items, 33.3 and 33.3 leave
					// 33.4 for the last.
					temp = temp + valuesCount[i];
					// The first item's title, share and value are shown until a segment is tapped.
					if (i==0) {
						tv_percent.setText(curModel.title + valuesCount[i] + "%");
						tv_value.setText(curModel.value);
					}
				}

				mFsprogressBar.setValue(valuesCount, array);
				mFsprogressBar.setLength(0, true);
				break;			
			case msg_getCostSummary_fail:
				showToast(str_getCostSummary);
				Network.IsLoginOut(str_getCostSummary, Activity_fee_statistics.this);
				break;
			}
		}
	};

	@Override
	public void getCostSummarySuccess() {
		// Dismisses the dialog before posting, so the spinner closes whatever the handler then
		// does.
		dissmissProgress();
		handler.sendEmptyMessage(msg_getCostSummary_success);
	}

	@Override
	public void getCostSummaryFailed(String failedMsg) {
		// The message is saved in the field because the posted message carries no payload.
		str_getCostSummary = failedMsg;
		dissmissProgress();
		handler.sendEmptyMessage(msg_getCostSummary_fail);
	}

	@Override
	public void onClickFeeStatistics(String title, String value, float percent) {
		tv_percent.setText(title+percent+"%");
		tv_value.setText(value);
	}
	
	
}
