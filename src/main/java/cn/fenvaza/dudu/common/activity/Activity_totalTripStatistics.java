/*
 * Shows driving statistics from the first day of the month five months back until now: a block of
 * overall totals, then one inflated row per month. onCreate creates an empty model, binds the
 * views and sends a request through Network, passing that same model to the protocol through
 * setData. The success and failure callbacks only post messages to the Handler, which runs
 * refreshView or shows a Toast with the stored failure text. Tapping a month row opens
 * Activity_getMyTrip with that month's date.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_trip_statistics;
import cn.fenvaza.dudu.common.protocol.ProtocolGetTotalTripStatistics;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.Calendar;

public class Activity_totalTripStatistics extends Activity implements ProtocolGetTotalTripStatistics.ProtocolGetTotalTripStatisticsDelegate, View.OnClickListener {
	private LinearLayout layout_main; // 主布局文件
	private TextView tv_distance; // 里程
	private TextView mTvPreMileCost; // 每公里成本
	private TextView tv_total_cost; // 总成本
	private TextView tv_total_oil_cost; // 油耗
	TextView tv_drive_count; // 驾驶次数
	TextView tv_run_duration; // 行驶时间
	private TextView tv_carno; // 车牌号
	TextView tv_driving_grade; // 驾驶等级
	private TextView tv_nowtime; // 现在的时间
	private TextView mTvAvgSpeed; // 平均时速
	private TextView mTvAvgOilCost; // 百公里油耗
	private ImageView iv_back; // 返回
	private ImageView iv_share; // 分享

	/**
	 * Failure text from getTotalTripStatisticsFailed, kept here so the Handler can show it when
	 * the fail message arrives.
	 */
	String str_getTotalTripStatistics = "";

	/**
	 * Message codes posted by the two protocol callbacks and switched on in the Handler.
	 */
	static final int msg_getTotalTripStatistics_success = 0;
	static final int msg_getTotalTripStatistics_fail = 1;

	Model_trip_statistics model_trip_statistics;

	static final int GET_TRIPSTATISTCS_SUCCESS_MODEL = 0;
	static final int GET_TRIPSTATISTCS_SUCCESS_ARRAY = 1;
	static final int GET_TRIPSTATISTCS_ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_trip_statistics);
		
		// The model must exist before searchGetTotalTripStatistics passes it to the protocol,
		// because refreshView later reads this same instance.
		model_trip_statistics = new Model_trip_statistics();

		initView();
		initListener();
		searchGetTotalTripStatistics();
		
	}

	/*
	 * 初始化
	 */
	private void initView() {
		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		mTvAvgOilCost = (TextView) findViewById(R.id.tv_average_oil_cost);
		mTvAvgSpeed = (TextView) findViewById(R.id.tv_average_speed);
		tv_carno = (TextView) findViewById(R.id.tv_carno);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_nowtime = (TextView) findViewById(R.id.tv_nowtime);
		mTvPreMileCost = (TextView) findViewById(R.id.tv_per_mile_cost);
		tv_total_cost = (TextView) findViewById(R.id.tv_total_cost);
		tv_total_oil_cost = (TextView) findViewById(R.id.tv_total_oil_cost);

		tv_drive_count = (TextView) findViewById(R.id.tv_drive_count);
		tv_run_duration = (TextView) findViewById(R.id.tv_run_duration);
		tv_driving_grade = (TextView) findViewById(R.id.tv_driving_grade);

		// Builds the period label from the same five-month offset the request uses. For example,
		// if the current month is July, subtracting five gives February. Calendar.MONTH counts
		// from zero, so the code adds one before printing.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -5);
		String str_now = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月至今";
		tv_nowtime.setText(str_now);
		tv_carno.setText(UserInfo.getInstance().active_car_card);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	/**
	 * Fills the totals from model.totalTrip, then appends one inflated row to layout_main per
	 * entry in array_month_info. Rows are only added and never removed, so each call adds a full
	 * set.
	 */
	public void refreshView() {
		mTvAvgOilCost.setText(model_trip_statistics.totalTrip.per_oil_consume); // 百公里油耗
		mTvAvgSpeed.setText(model_trip_statistics.totalTrip.average_speed); // 平均时速
		tv_distance.setText(model_trip_statistics.totalTrip.run_mileage); // 里程
		mTvPreMileCost.setText(model_trip_statistics.totalTrip.per_cost); // 公里成本
		tv_total_cost.setText(model_trip_statistics.totalTrip.total_cost); // 总成本
		tv_total_oil_cost.setText(model_trip_statistics.totalTrip.oil_consume); // 总的油耗

		tv_drive_count.setText(model_trip_statistics.totalTrip.drive_count); // 汽车驾驶次数

		tv_driving_grade.setText(model_trip_statistics.totalTrip.driving_grade); // 驾驶等级评价

		// run_duration is read as seconds. For example, 3725 gives 1 h, 2 m and 5 s, shown as
		// "01:02:05". A zero skips the update and leaves the layout's own text.
		if (model_trip_statistics.totalTrip.run_duration != 0) {
			int h = model_trip_statistics.totalTrip.run_duration / 60 / 60;
			int m = (model_trip_statistics.totalTrip.run_duration / 60) % 60;
			int s = model_trip_statistics.totalTrip.run_duration % 60;
			tv_run_duration.setText(String.format("%1$02d:%2$02d:%3$02d", h, m, s));
		}

		for (int i = 0; i < model_trip_statistics.array_month_info.size(); i++) {
			final Model_trip_statistics.Model_item _model = model_trip_statistics.array_month_info.get(i);
			View inflate = getLayoutInflater().inflate(R.layout.item_trip_statistics, null);
			TextView tv_searchmouth = (TextView) inflate.findViewById(R.id.tv_searchmouth); // 月份日期
			// These locals share names with the activity fields but point at the views inside this
			// row, not at the totals block.
			TextView mTvAvgOilCost = (TextView) inflate.findViewById(R.id.tv_average_oil_cost); // 百公里油耗
			TextView mTvAvgSpeed = (TextView) inflate.findViewById(R.id.tv_average_speed); // 平均时速
			TextView tvDesc = (TextView) inflate.findViewById(R.id.tv_desc); // 驾驶评价
			TextView tv_distance = (TextView) inflate.findViewById(R.id.tv_distance); // 里程
			TextView mTvPreMileCost = (TextView) inflate.findViewById(R.id.tv_per_mile_cost); // 每公里成本
			TextView tv_total_cost = (TextView) inflate.findViewById(R.id.tv_total_cost); // 总成本
			TextView tv_total_oil_cost = (TextView) inflate.findViewById(R.id.tv_total_oil_cost); // 油耗
			TextView tv_drive_count = (TextView) inflate.findViewById(R.id.tv_drive_count); // 驾驶次数
			TextView tv_run_duration = (TextView) inflate.findViewById(R.id.tv_run_duration); // 行驶时间

			View layout_month = inflate.findViewById(R.id.layout_month); //月份的布局，点击的时候需要跳转到报表里

			if (_model.run_duration != 0) {
				int h = _model.run_duration / 60 / 60;
				int m = (_model.run_duration / 60) % 60;
				int s = _model.run_duration % 60;
				tv_run_duration.setText(String.format("%1$02d:%2$02d:%3$02d", h, m, s));
			}

			tv_drive_count.setText(_model.drive_count);

			// 设置不同的评价色彩
			if (_model.driving_grade.equals("优")) {
				tvDesc.setTextColor(this.getResources().getColor(R.color.descyou));
			} else if (_model.driving_grade.equals("良")) {
				tvDesc.setTextColor(this.getResources().getColor(R.color.descliang));
			} else {
				tvDesc.setTextColor(this.getResources().getColor(R.color.descother));
			}
			tvDesc.setText(_model.driving_grade);

			tv_distance.setText(_model.run_mileage);
			// Each value is parsed as a double; a non-numeric or null string throws here. per_cost
			// keeps its decimals, while the others are cut to an int by the cast, so "12.7" shows
			// as 12.
			mTvPreMileCost.setText(String.valueOf(Double.parseDouble(_model.per_cost)));
			tv_total_cost.setText(String.valueOf((int) Double.parseDouble(_model.total_cost)));
			tv_total_oil_cost.setText(String.valueOf((int) Double.parseDouble(_model.oil_consume)));
			mTvAvgOilCost.setText(String.valueOf((int) Double.parseDouble(_model.per_oil_consume)));
			mTvAvgSpeed.setText(String.valueOf((int) Double.parseDouble(_model.average_speed)));
			// date的格式为yyyy-mm-dd，需要获取月
			String str_month = "";
			// Expects yyyy-mm-dd at the start of date: characters 0–3 are the year and 5–6 the
			// month. A shorter string leaves the label empty.
			if (_model.date.length() >= 10) {
				str_month = _model.date.substring(0, 4) + "年" + _model.date.substring(5, 7) + "月";
			}
			tv_searchmouth.setText(str_month);

			layout_month.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same length check as the label, so a row without a full date does
					// nothing when tapped. Only the first ten characters are sent as the "date"
					// extra.
					if(_model.date.length() >= 10){
						Intent intent = new Intent(Activity_totalTripStatistics.this,Activity_getMyTrip.class);
						intent.putExtra("date",_model.date.substring(0, 10));
						startActivity(intent);
					}
				}
			});
			
			layout_main.addView(inflate);
		}
	}

	/**
	 * Created with the activity, so its messages run on the main thread, where the views can be
	 * changed.
	 */
	Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_getTotalTripStatistics_success: {
				refreshView();
			}
				break;
			case msg_getTotalTripStatistics_fail: {
				Toast.makeText(Activity_totalTripStatistics.this, str_getTotalTripStatistics, Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 获取从五个月前至今的行程报表
	 */
	void searchGetTotalTripStatistics() {
		// Requests from the first day of the month five months back, formatted as yyyy-MM-dd to
		// match the period label shown by initView.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -5);
		String currentDate = String.format("%1$04d-%2$02d-%3$02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1);
		// This activity is registered as the delegate, so the result arrives through
		// getTotalTripStatisticsSuccess or getTotalTripStatisticsFailed.
		ProtocolGetTotalTripStatistics _protocol = new ProtocolGetTotalTripStatistics().setDelete(this);
		_protocol.setData(model_trip_statistics, currentDate, "0");
		Network _network = new Network();
		_network.send(_protocol, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			UMShare.takeScrToShare(this, "乐嘟嘟", "乐嘟嘟分享");
			break;
		default:
			break;
		}
	}

	@Override
	public void getTotalTripStatisticsFailed(String failedMsg) {
		// The message is stored before posting so the Handler reads the new text when it shows the
		// Toast.
		this.str_getTotalTripStatistics = failedMsg;
		_handler.sendEmptyMessage(msg_getTotalTripStatistics_fail);
	}

	@Override
	public void getTotalTripStatisticsSuccess() {
		// Only signals completion; the data is taken from model_trip_statistics when refreshView
		// runs.
		_handler.sendEmptyMessage(msg_getTotalTripStatistics_success);
	}

}
