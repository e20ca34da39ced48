/*
 * Shows the user's reminder switches and changes them one at a time through the server. init
 * requests the settings into array_model_reminding. The get-protocol callbacks post a code to
 * handler: on success it rebuilds the rows with refreshView, and on failure it shows the error
 * text and passes it to Network.IsLoginOut. Tapping a switch stores that view in clickImageView
 * and posts the opposite state, but the icon and the model's state change only when the
 * post-success message arrives. A state of "0" means off and any other value means on.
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
import cn.fenvaza.dudu.common.protocol.Protocol_getRemindingSetting;
import cn.fenvaza.dudu.common.protocol.Protocol_postRemindingSetting;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 提醒设置
 */
public class Activity_reminding_setting extends TitleBaseActivity implements
		Protocol_getRemindingSetting.Protocol_getRemindingSettingDelegate,
		Protocol_postRemindingSetting.Protocol_postRemindingSettingDelegate {

	/**
	 * The get-settings protocol receives this same list object, and refreshView later draws its
	 * rows from it.
	 */
	ArrayList<Model_reminding> array_model_reminding;

	/**
	 * 获得提醒设置
	 */
	String str_getRemindingSetting = "";
	/**
	 * Message codes for handler; the get and post pairs use the distinct values 0 to 3, so one
	 * switch can route all four outcomes.
	 */
	static final int msg_getRemindingSetting_success = 0;
	static final int msg_getRemindingSetting_fail = 1;

	/**
	 * 修改提醒设置
	 */
	String str_postRemindingSetting = "";
	String str_number;
	String str_state;
	static final int msg_postRemindingSetting_success = 2;
	static final int msg_postRemindingSetting_fail = 3;

	@ViewInject(R.id.layout_main)
	private LinearLayout layout_main;

	/**
	 * The protocol callbacks only record their result and post a code here, so views and toasts
	 * are handled on the thread that created the activity, whose Looper a no-argument Handler
	 * binds to.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_getRemindingSetting_success:
				refreshView();
				break;
			case msg_getRemindingSetting_fail:
				Toast.makeText(Activity_reminding_setting.this, str_getRemindingSetting, Toast.LENGTH_SHORT).show();
				Network.IsLoginOut(str_getRemindingSetting, Activity_reminding_setting.this);
				break;
			case msg_postRemindingSetting_success:
				// The switch flips only after the server confirms. It inverts the state stored on
				// the tapped view's model, so the tag and icon stay in step: "0" turns on, any
				// other value turns off.
				if (clickImageView != null) {
					Model_reminding model = (Model_reminding) clickImageView.getTag();
					if (!model.state.equals("0")) {
						clickImageView.setImageResource(R.drawable.ico_slip_off);
						model.state = "0";
					}
					else {
						clickImageView.setImageResource(R.drawable.ico_slip_on);
						model.state = "1";
					}
				}
				break;
			case msg_postRemindingSetting_fail:
				Toast.makeText(Activity_reminding_setting.this, str_postRemindingSetting, Toast.LENGTH_SHORT).show();
				Network.IsLoginOut(str_postRemindingSetting, Activity_reminding_setting.this);
				break;
			}
		}
	};

	/**
	 * 获得车辆提醒设置
	 */
	public void getRemindingSettingByNet() {
		if (getConnectNetState()) {
			showProgressDialog("正在获得车辆提醒设置");
			// The list is created only on the first call; later calls hand the protocol the same
			// list object.
			if (array_model_reminding == null) {
				array_model_reminding = new ArrayList<>();
			}
			Protocol_getRemindingSetting _protocol = new Protocol_getRemindingSetting().setDelete(this);
			_protocol.setData(array_model_reminding);
			new Network().send(_protocol, 1);
		}
		else {
			Toast.makeText(this, AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提醒设置
	 * 
	 * @param number
	 * @param state
	 */
	public void postRemindingSettingByNet(String number, String state) {
		if (getConnectNetState()) { // 存在网络
			showProgressDialog("正在修改提醒设置");
			Protocol_postRemindingSetting _protocol = new Protocol_postRemindingSetting().setDelete(this);
			// The requested state is sent as is, and the local switch is left untouched until
			// postRemindingSettingSuccess posts its code.
			_protocol.setData(number, state);
			new Network().send(_protocol, 1);
		}
		else {
			Toast.makeText(this, AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
		}
	}

	void refreshView() {
		// The old rows are cleared first so each successful load redraws the page instead of
		// appending a second copy of every row.
		layout_main.removeAllViews();
		for (int i = 0; i < array_model_reminding.size(); i++) {
			final Model_reminding model = array_model_reminding.get(i);
			final String remindName = model.name;
			// Six reminder types are skipped by name; they stay in array_model_reminding but get
			// no row, so they cannot be switched from this page.
			if (remindName.equals("车辆碰撞")) {
				continue;
			}
			if (remindName.equals("活动资讯提醒")) {
				continue;
			}
			if (remindName.equals("温馨提醒")) {
				continue;
			}
			if (remindName.equals("来接我提醒")) {
				continue;
			}
			if (remindName.equals("电瓶低电压")) {
				continue;
			}
			if (remindName.equals("设备断电或离线")) {
				continue;
			}
			View view = getLayoutInflater().inflate(R.layout.item_reminding, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			final ImageView iv_state = (ImageView) view.findViewById(R.id.iv_state);
			// The model rides on the switch as its tag, and both the click listener and the
			// success message read and change the state through it.
			iv_state.setTag(model);
			tv_name.setText(model.name);
			if (model.state.equals("0")) {
				iv_state.setImageResource(R.drawable.ico_slip_off);
			}
			else {
				iv_state.setImageResource(R.drawable.ico_slip_on);
			}
			iv_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped view is remembered so the success message knows which switch to
					// flip. Example: a row in state "0" sends "1"; on success the handler finds
					// "0" there, sets it to "1" and shows the on icon.
					clickImageView = (ImageView) v;
					Model_reminding tag_model = (Model_reminding) iv_state.getTag();
					String state;
					if (tag_model.state.equals("0")) {
						state = "1";
					}
					else {
						state = "0";
					}
					postRemindingSettingByNet(tag_model.number, state);
				}
			});
			layout_main.addView(view);

		}
	}

	/**
	 * This is the last tapped switch, shared by the click listeners and handler; while it is still
	 * null, a success message changes nothing.
	 */
	private ImageView clickImageView;

	@Override
	public void getRemindingSettingSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_getRemindingSetting_success);
	}

	@Override
	public void getRemindingSettingFailed(String message) {
		str_getRemindingSetting = message;
		dissmissProgress();
		handler.sendEmptyMessage(msg_getRemindingSetting_fail);
	}

	@Override
	public void postRemindingSettingSuccess(String number, String state) {
		this.str_number = number;
		this.str_state = state;
		dissmissProgress();
		handler.sendEmptyMessage(msg_postRemindingSetting_success);
	}

	@Override
	public void postRemindingSettingFailed(String message) {
		str_postRemindingSetting = message;
		dissmissProgress();
		handler.sendEmptyMessage(msg_postRemindingSetting_fail);
	}

	@Override
	public int setContentContainer() {
		return R.layout.activity_reminding_setting;
	}

	@Override
	public void setInject() {
		// The @ViewInject fields must be filled before init, because the first successful load
		// draws into layout_main.
		ViewUtils.inject(Activity_reminding_setting.this);
		init();
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("提醒设置");
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// The back arrow only closes the page; no setting is sent from here.
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		return true;
	}

	void init() {
		getRemindingSettingByNet();
	}
}
