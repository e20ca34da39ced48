/*
 * Shows one on/off privacy switch whose state is kept on the server. After the views are injected,
 * init fetches the state through Protocol_getPrivacySetting. Each delegate callback stores its
 * result in a field and then posts a message to handler, which redraws the row or shows an error
 * on the thread that created it. Tapping the switch sends the opposite value through
 * Protocol_privacySetting. str_state changes only when that request reports success, so the icon
 * follows the last value the server returned or accepted.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_reminding;
import cn.fenvaza.dudu.common.protocol.Protocol_getPrivacySetting;
import cn.fenvaza.dudu.common.protocol.Protocol_privacySetting;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.ScreenUtils;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class Activity_privacy_setting extends TitleBaseActivity implements Protocol_getPrivacySetting.Protocol_getPrivacySettingDelegate,Protocol_privacySetting.Protocol_privacySettingDelegate
{
	@ViewInject(R.id.layout_main)
	private LinearLayout layout_main;
	String str_number;
	/**
	 * Stays null until getPrivacySettingSuccess assigns it. refreshView and the tap handler both
	 * compare it with "0".
	 */
	String str_state;
	/**
	 * Holds the value sent by the last tap. privacySettingSuccess copies it into str_state.
	 */
	String str_pendingState;
	/**
	 * Holds the error text from the last failed fetch. It is assigned before the failure message
	 * is posted, so handler shows the new text.
	 */
	String str_getRemindingSetting = "";
	String str_postRemindingSetting = "";
	ArrayList<Model_reminding> array_model_reminding;
	/**
	 * Message codes for handler. Each delegate callback posts exactly one of these four codes.
	 */
	final static int msg_getPrivacySetting_success = 0;
	final static int msg_getPrivacySetting_fail = 1;
	final static int msg_privacySetting_success = 2;//设置
	final static int msg_privacySetting_fail = 3;
	@Override
	public int setContentContainer()
	{
		return R.layout.activity_reminding_setting;
	}
	@Override
	public void setInject()
	{
		// Injection must come before init, because a successful fetch ends in refreshView, which
		// uses layout_main.
		ViewUtils.inject(this);
		init();
	}
	/**获取隐私设置*/
	public void getRemindingSettingByNet(){
		if (getConnectNetState())
		{
			showProgressDialog("正在获得隐私设置");
			if (array_model_reminding==null) {
				array_model_reminding = new ArrayList<Model_reminding>();
			}
			Protocol_getPrivacySetting _protocol = new Protocol_getPrivacySetting();
			_protocol.setDelete(this);
			/* 开始生成回调 */
			Network network = new Network();
			network.send(_protocol, 1);
		} else
		{
			Toast.makeText(this, AppConstants.net_connect_tip,Toast.LENGTH_SHORT).show();
		}
	}
	/**修改隐私设置*/
	public void privacySettingByNet(String state){
		if (getConnectNetState())
		{
		    showProgressDialog("正在修改隐私设置");
			Protocol_privacySetting _protocol = new Protocol_privacySetting();
			_protocol.setDelete(this);
			_protocol.setData(state);
			/* 开始生成回调 */
			Network network = new Network();
			network.send(_protocol, 1);
		} else
		{
			Toast.makeText(this, AppConstants.net_connect_tip,Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public boolean initTitleBar()
	{
        setTitleText("隐私设置");
        View.OnClickListener leftButtonOnClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };
        setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		return true;
	}

	/**
	 * Delegate results are passed through here so that view changes run on the thread that created
	 * the handler. Both success codes rebuild the row from str_state.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case msg_getPrivacySetting_success://获取设置
					refreshView();
					break;
				case msg_getPrivacySetting_fail://获取设置
					Toast.makeText(Activity_privacy_setting.this, str_getRemindingSetting, Toast.LENGTH_SHORT).show();
					Network.IsLoginOut(str_getRemindingSetting,
							Activity_privacy_setting.this);
					break;
				case msg_privacySetting_success://设置成功
					refreshView();
					break;
				case msg_privacySetting_fail://设置失败
					Toast.makeText(Activity_privacy_setting.this, str_postRemindingSetting, Toast.LENGTH_SHORT).show();
					Network.IsLoginOut(str_postRemindingSetting,
							Activity_privacy_setting.this);
					break;
				default:
					break;
			}
		};
	};

	void refreshView()
	{
		// Clearing first stops repeated calls from stacking extra rows. refreshView runs once for
		// each successful fetch or change.
		layout_main.removeAllViews();
		final View view = getLayoutInflater().inflate(R.layout.item_reminding, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		final ImageView iv_state = (ImageView) view.findViewById(R.id.iv_state);	
		tv_name.setText("隐私设置");
		// "0" means off and any other value shows on. str_state is set only by
		// getPrivacySettingSuccess or by privacySettingSuccess after the toggle below.
		if (str_state.equals("0"))
		{
			iv_state.setImageResource(R.drawable.ico_slip_off);
		}
		else
		{
			iv_state.setImageResource(R.drawable.ico_slip_on);
		}
		
		iv_state.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The requested value is kept aside, and only a successful reply stores it and
				// redraws the icon.
				if (str_state.equals("0"))
				{
					str_pendingState = "1";
				}
				else
				{
					str_pendingState = "0";
				}
				// Example: with str_state "0", a tap sends "1". If that request fails, str_state
				// stays "0" and the icon does not change.
				privacySettingByNet(str_pendingState);
			}
		});
		layout_main.addView(view);
		
		TextView tv_warn = new TextView(this);
		tv_warn.setText("开启后，您的车辆位置和行车数据将不会上传至我们的服务器，如果您不希望分享您的车辆位置信息和行车数据，请选择关闭，谢谢。");
		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = ScreenUtils.dip2px(this, 10);
		tv_warn.setPadding(padding, padding, padding, padding);
		layout_main.addView(tv_warn);
	}
	
	void init()
	{
		getRemindingSettingByNet();
	}
	@Override
	public void getPrivacySettingSuccess(String state)
	{
		dissmissProgress();
		// The state is stored before the message is posted, so the refreshView that handler runs
		// reads the new value.
		str_state = state;
		handler.sendEmptyMessage(msg_getPrivacySetting_success);
	}
	@Override
	public void getPrivacySettingFailed(String errorMessage)
	{
		str_getRemindingSetting = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_getPrivacySetting_fail);
	}
	@Override
	public void privacySettingSuccess()
	{
		dissmissProgress();
		// Only here does the pending value become the shown state. A failure leaves str_state as
		// it was.
		str_state = str_pendingState;
		handler.sendEmptyMessage(msg_privacySetting_success);
	}
	@Override
	public void privacySettingFailed(String errorMessage)
	{
		str_postRemindingSetting = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_privacySetting_fail);
	}
}
