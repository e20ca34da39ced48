/*
 * Shows the traffic, balance, call-time and SMS figures for the current user's SIM, and links to
 * the package and recharge screens. setInject binds the annotated views and then runs init. init
 * looks the views up again, fills in the plate number and, if a network connection is available,
 * sends Protocol_getTrafficInfo with model_trafficInfo as the object to fill. The protocol reports
 * back through the two delegate methods, which post a message to handler. handleMessage then
 * either redraws from model_trafficInfo or shows the failure text kept in str_getTrafficInfo.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_flowInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_getTrafficInfo;
import cn.fenvaza.dudu.common.views.PercentageCircle;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityFlow extends TitleBaseActivity
	implements Protocol_getTrafficInfo.Protocol_getTrafficInfoDelegate
{
	/**
	 * Message codes for handler: success redraws the figures, failure shows the error text.
	 */
	static final int GET_PARKLIST_SUCCESS = 0;
	static final int GET_PARKLIST_FAILED = 1;
	@ViewInject(R.id.tv_plate_number)
	private TextView tv_plate_number;
	@ViewInject(R.id.tv_activate_time)
	private TextView tv_activate_time;
	@ViewInject(R.id.tv_validity)
	private TextView tv_validity;
	@ViewInject(R.id.tv_flow_residue)
	private TextView tv_flow_residue;
	@ViewInject(R.id.tv_flow_sum)
	private TextView tv_flow_sum;
	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;
	@ViewInject(R.id.tv_call_time)
	private TextView tv_call_time;
	@ViewInject(R.id.tv_message_residue)
	private TextView tv_message_residue;
	@ViewInject(R.id.tv_month_flow)
	private TextView tv_month_flow;
	/**
	 * This field has no injection annotation, so only findView assigns it, and updateUI depends on
	 * findView having run first.
	 */
	private PercentageCircle iv_flow_round;
	/**
	 * The same instance is handed to the protocol in getFlowByNetWork and read by updateUI after
	 * the success message.
	 */
	Model_flowInfo model_trafficInfo = new Model_flowInfo();
	/**
	 * getTrafficInfoFailed writes this just before the failure message is posted, so handleMessage
	 * reads the newest error text.
	 */
	String str_getTrafficInfo = "";
	
	@Override
	public int setContentContainer(){return R.layout.activity_flow;}

	@Override
	public void setInject() {ViewUtils.inject(this); init();}
	
	@Override
	public boolean initTitleBar()
	{
		setTitleText(getResources().getString(R.string.activityFlow_title));
		View.OnClickListener leftButtonOnClick = new View.OnClickListener ()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back,leftButtonOnClick);
	    return true;
	}
	
	void init()
	{
		findView();
		getFlowByNetWork();
	}
	/**
	 * The handler is created as a field when the activity is constructed, so it is bound to that
	 * thread's looper. handleMessage therefore runs where the views can be touched, whatever
	 * thread the protocol callbacks arrive on.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case GET_PARKLIST_SUCCESS:
					updateUI();
					break;
				case GET_PARKLIST_FAILED:
					showToast(str_getTrafficInfo);
					// After the toast, the same text is passed to Network.IsLoginOut together with
					// this activity.
					Network.IsLoginOut(str_getTrafficInfo,ActivityFlow.this);
					break;
			}
		}
	};
	void updateUI()
	{
		String str_active_time = "";
		// Only the first 10 characters are kept; a null value or one shorter than 10 leaves the
		// label showing just its prefix text.
		if (model_trafficInfo.sim_active_time != null && model_trafficInfo.sim_active_time.length() >= 10)
		{
			str_active_time = model_trafficInfo.sim_active_time.substring(0,10);
		}
		String str_sim_valid_time = "";
		if (model_trafficInfo.sim_valid_time != null && model_trafficInfo.sim_valid_time.length() >= 10)
		{
			str_sim_valid_time = model_trafficInfo.sim_valid_time.substring(0,10);
		}
		
		tv_activate_time.setText(getResources().getString(R.string.activityFlow_tip_2) + str_active_time);
		tv_validity.setText(getResources().getString(R.string.activityFlow_tip_3) + str_sim_valid_time);
		
		// The total is shown twice, on tv_flow_sum and tv_month_flow, each with its own prefix and
		// an "M" suffix.
		tv_flow_sum.setText(getResources().getString(R.string.activityFlow_tip_4) + model_trafficInfo.total_traffic + "M");
		tv_flow_residue.setText(model_trafficInfo.remain_traffic + "");
		tv_balance.setText(model_trafficInfo.remain_phone_bill + "");
		tv_call_time.setText(model_trafficInfo.remain_call_time + "");
		tv_message_residue.setText(model_trafficInfo.remain_sms + "");
		
		tv_month_flow.setText(getResources().getString(R.string.activityFlow_tip_5) + model_trafficInfo.total_traffic + "M");
		// When total_traffic is not zero, the circle is given 1 minus remain_traffic / total_traffic, which is the consumed share.
		float percentage = 0;
		// The zero check keeps the division from running when the total is 0; percentage then
		// stays 0 and the circle is set to 1 - 0 = 1.
		if (model_trafficInfo.total_traffic != 0)
		{
			percentage = model_trafficInfo.remain_traffic / model_trafficInfo.total_traffic;
		}
		iv_flow_round.setPercentage(1 - percentage);
	}
	@OnClick({R.id.btn_flow_myPackage, R.id.btn_flow_recharge})
	public void itemOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_flow_recharge:
				// Visitors get a toast and stay on this screen; only registered users reach the
				// package list.
				if (UserInfo.IsVisiter())
				{
					showToast(getResources().getString(R.string.tip_visiter_register));
					break;
				}
				Intent _intent = new Intent(this,ActivityFlowSetMeal.class);
				startActivity(_intent);
				// This screen closes when the package list opens, and ActivityFlowSetMeal starts a
				// fresh ActivityFlow when the user goes back.
				finish();
				break;
			case R.id.btn_flow_myPackage:
				// Unlike recharge, this path leaves this screen open beneath the package page.
				Intent _intent2 = new Intent(this,Activity_pay_lddpackage.class);
				startActivity(_intent2);
				break;
		}
	}
	
	private void findView() {
		tv_plate_number = (TextView) findViewById(R.id.tv_plate_number);
		tv_activate_time = (TextView) findViewById(R.id.tv_activate_time);
		tv_validity = (TextView) findViewById(R.id.tv_validity);
		tv_flow_residue = (TextView) findViewById(R.id.tv_flow_residue);
		tv_flow_sum = (TextView) findViewById(R.id.tv_flow_sum);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_call_time = (TextView) findViewById(R.id.tv_call_time);
		tv_message_residue = (TextView) findViewById(R.id.tv_message_residue);
		tv_month_flow = (TextView) findViewById(R.id.tv_month_flow);
		iv_flow_round = (PercentageCircle) findViewById(R.id.iv_flow_round);
		// The plate number comes from the stored user data, not from the traffic reply, so it
		// appears before the request finishes.
		tv_plate_number.setText(UserInfo.getInstance().active_car_card);
	}
	private void getFlowByNetWork()
	{
		// Without a connection, only a toast is shown and the figures stay unset.
		if (getConnectNetState())
		{
			showProgressDialog(R.string.activityFlow_tip_1);
			Protocol_getTrafficInfo _protocol = new Protocol_getTrafficInfo().setDelete(this);
			_protocol.setData(model_trafficInfo);
			new Network().send(_protocol,1);
		}
		else
		{
			showToast(AppConstants.net_connect_tip);
		}
	}
	static final String BUY_PACKAGE_SUCCESS = "buy_success";
	@Override
	public void getTrafficInfoFailed(String message) {
		dissmissProgress();
		// The message is stored before posting so that handleMessage finds it when it runs.
		str_getTrafficInfo = message;
		handler.sendEmptyMessage(GET_PARKLIST_FAILED);
	}
	@Override
	public void getTrafficInfoSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(GET_PARKLIST_SUCCESS);
	}
}
