/*
 * Fee summary screen for one car. onCreate wires up the views and listeners, shows the active car
 * from UserInfo, then requests that car's trips. The success callback posts to a Handler, which
 * fills the progress bar from the first trip. The car label keeps the selected car's id in its
 * tag; that id is sent with the request and handed to the car picker. Choosing another car updates
 * the label and tag and requests again, and the other rows open related screens.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.maintenance.Activity_account_by_car;
import cn.fenvaza.dudu.common.model.Model_my_trip;
import cn.fenvaza.dudu.common.protocol.Protocol_getMyTrip;
import cn.fenvaza.dudu.common.views.FeeProgressBar;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Activity_fee extends Activity implements View.OnClickListener,
		Protocol_getMyTrip.Protocol_getMyTripDelegate {

	private FeeProgressBar mFeebar;
	private ImageView iv_back;
	ImageView iv_share;
	private TextView tv_car_no;
	TextView tv_reduce_money;
	private ArrayList<Model_my_trip> array_data;
	private View layout_trip_statistics;
	private View layout_calc_insurance;
	private View layout_account_by_car;
	static final int msg_getMyTrip_success = 0;
	static final int msg_getMyTrip_fail = 1;
	
	/**
	 * Holds the date part of the first trip's ignition time. It is set on a successful load and
	 * passed to the trip list screen, and stays "" until then.
	 */
	String cur_date = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee);
		array_data = new ArrayList<Model_my_trip>();

		findView();

		// Must come after findView, since it sets listeners on the views found there.
		setListener();

		init();

		getMyTripByNet();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		layout_trip_statistics.setOnClickListener(this);
		layout_calc_insurance.setOnClickListener(this);
		layout_account_by_car.setOnClickListener(this);
		tv_car_no.setOnClickListener(this);
		tv_reduce_money.setOnClickListener(this);
		tv_reduce_money.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	}

	private void findView() {
		mFeebar = (FeeProgressBar) findViewById(R.id.feebar);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		tv_car_no = (TextView) findViewById(R.id.tv_car_no);
		layout_trip_statistics = findViewById(R.id.layout_trip_statistics);
		layout_calc_insurance = findViewById(R.id.layout_calc_insurance);
		layout_account_by_car = findViewById(R.id.layout_account_by_car);
		tv_reduce_money = (TextView)findViewById(R.id.tv_reduce_money);
		
	}

	void init() {
		tv_car_no.setText(UserInfo.getInstance().active_car_card);
		// The tag, not the text, carries the car id used for requests.
		tv_car_no.setTag(UserInfo.getInstance().active_car_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:// 分享
			UMShare.takeScrToShare(this, "乐嘟嘟", "乐嘟嘟分享");
			break;
		case R.id.tv_car_no:
			Intent intent = new Intent(this, Activity_change_car.class);
			intent.putExtra("id", (String) tv_car_no.getTag());
			// onActivityResult handles request code 0 as the returned car choice.
			intent.putExtra("car_no", tv_car_no.getText());
			startActivityForResult(intent,0);
			break;
		case R.id.tv_reduce_money:
			Intent reduceIntent = new Intent(this, Activity_getMyTrip.class);
			reduceIntent.putExtra("date", cur_date);
			startActivity(reduceIntent);
			break;
		case R.id.layout_trip_statistics://行程统计
			startActivity(new Intent(this, Activity_totalTripStatistics.class));
			break;
		case R.id.layout_calc_insurance://保险
			startActivity(new Intent(this, Activity_calc_insurance.class));
			break;
		case R.id.layout_account_by_car://养车记账
			startActivity(new Intent(this, Activity_account_by_car.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {// 车辆
			case 0:
				String id = data.getStringExtra("id");
				String car_no = data.getStringExtra("car_no");
				tv_car_no.setText(car_no);
				tv_car_no.setTag(id);
				
				// Requests trips again for the new car. getMyTripByNet clears the list first, so
				// the old trips are removed.
				getMyTripByNet();
				break;
			}
		}
	}

	Handler _handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case msg_getMyTrip_success:
				if (array_data.size() > 0) {
					Model_my_trip model = array_data.get(0);
					// The first 10 characters are kept as the date. A shorter time leaves cur_date
					// unchanged.
					if (model.ignition_time.length() >= 10) {
						cur_date = model.ignition_time.substring(0, 10);
					}
					mFeebar.setShowNum(model.total_cost);
					// An empty win percentage is shown as 0; any other text is parsed as a float.
					if (model.win_percent.equals("")) {
						mFeebar.setBeatMuch((float) 0);
					} else {
						mFeebar.setBeatMuch(Float.valueOf(model.win_percent));
					}
				}
				break;
			case msg_getMyTrip_fail:

				break;

			default:
				break;
			}
		};
	};

	void getMyTripByNet() {
		Protocol_getMyTrip _protocol = new Protocol_getMyTrip()
				.setDelete(this);
		// The list is cleared before sending because the protocol receives this same list and the
		// handler reads element 0 as the result.
		array_data.clear();
		String str_car_no = (String) tv_car_no.getTag();
		// Sends the car id from the label's tag, the fixed date string "9999-12-31" and "3",
		// exactly as given.
		_protocol.setData(array_data, str_car_no, "9999-12-31", "3");
		Network network = new Network();
		network.send(_protocol, 1);
	}

	@Override
	public void getMyTripFailed(String message) {
		_handler.sendEmptyMessage(msg_getMyTrip_fail);
	}

	@Override
	public void getMyTripSuccess() {
		_handler.sendEmptyMessage(msg_getMyTrip_success);
	}
}
