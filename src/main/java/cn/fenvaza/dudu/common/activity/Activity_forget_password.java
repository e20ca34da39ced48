/*
 * Runs the first step of password recovery. It shows a check code made on the device, makes the
 * user enter an 11-character account and retype that code, and only then asks the server to start
 * recovery. The request goes through Protocol_forgetPassword with this activity as its delegate.
 * Its success or failure callback stores the result in fields and posts a message. The handler
 * then either opens Activity_get_back_password or shows the error text.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.protocol.Protocol_forgetPassword;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import java.util.Random;

public class Activity_forget_password extends BaseActivity implements View.OnClickListener, Protocol_forgetPassword.Protocol_forgetPasswordDelegate {
	ImageView iv_back;
	View layout_change;
	TextView tv_number;
	Button btn_ok;

	EditText et_input_number;
	EditText et_phone_email;

	/**
	 * Holds the code currently shown in tv_number. init replaces this starting value before any
	 * click can be handled, and each refresh overwrites it, so only the latest shown code is
	 * accepted.
	 */
	String str_vertify = "1234";
	String user_id = "";
	String type = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		findView();
		setListener();
		init();
	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		layout_change = findViewById(R.id.layout_change);

		tv_number = (TextView) findViewById(R.id.tv_number);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		et_input_number = (EditText) findViewById(R.id.et_input_number);
		et_phone_email = (EditText) findViewById(R.id.et_phone_email);
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		layout_change.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	void init() {
		tv_number.setText(getRandom());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ok:
			// 校验账号和验证码输入
			String str_input_number = et_input_number.getText().toString().trim();
			String str_user = et_phone_email.getText().toString().trim();

			if (str_user.equals("")) {
				showToast(R.string.forget_password_tip_1);
				break;
			}
			// Only the length is checked, so any 11 characters pass here.
			if (str_user.length() != 11) {//手机号
				showToast(R.string.forget_password_tip_6);
				break;
			}

			if (str_input_number.equals("")) {
				showToast(R.string.forget_password_tip_2);
				break;
			}
			// Exact string match against the displayed code, so a code shown before a refresh is
			// rejected.
			if (!str_vertify.equals(str_input_number)) {
				showToast(R.string.forget_password_tip_4);
				break;
			}
			forgetPasswordByNet(str_user);
			break;
		case R.id.layout_change:
			String str = getRandom();
			tv_number.setText(str);
			break;
		}
	}

	// 获取随机数
	String getRandom() {
		// Takes the decimal text of a random double and keeps characters 2 to 5, skipping the
		// leading "0.". For example, 0.73145... gives "7314".
		Random rand = new Random();
		String str = rand.nextDouble() + "";
		// A string shorter than six characters is kept whole, so the code is then not cut to four
		// characters.
		if (str.length() >= 6) {
			str = str.substring(2, 6);
		}
		// Storing the code here is what the OK check compares against, so callers never set it
		// themselves.
		str_vertify = str;
		return str;
	}

	public void forgetPasswordByNet(String user) {
		// Without a connection, no dialog is shown and nothing is sent; only a toast appears.
		if (getConnectNetState()) {
			showProgressDialog(R.string.forget_password_tip_5);
			Protocol_forgetPassword _protocol = new Protocol_forgetPassword().setDelete(this);
			_protocol.setData(user);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	//发送验证码成功
	public void forgetPasswordSuccess(String type, String user_id) {
		// The fields are set before the message is posted because the handler reads them when it
		// builds the intent.
		this.type = type;
		this.user_id = user_id;
		dissmissProgress();
		handler.sendEmptyMessage(msg_forgetPassword_success);
	}

	String str_forgetPassword = "";

	//发送验证码失败
	public void forgetPasswordFailed(String errorMessage) {
		str_forgetPassword = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_forgetPassword_fail);
	}

	final static int msg_forgetPassword_success = 0;
	final static int msg_forgetPassword_fail = 1;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, here the one
	 * creating the activity, so the UI work triggered by the callbacks runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_forgetPassword_success:
				Intent intent = new Intent(Activity_forget_password.this, Activity_get_back_password.class);
				// The account is read again from the input field at this point rather than taken
				// from the request that was sent.
				intent.putExtra("user", et_phone_email.getText().toString().trim());
				intent.putExtra("user_id", user_id);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
				break;
			case msg_forgetPassword_fail:
				showToast(str_forgetPassword);
				break;
			}
		}

	};

}
