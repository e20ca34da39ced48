/*
 * Runs the second step of password recovery. It shows the account passed from
 * Activity_forget_password and picks a hint by the "type" extra. It then sends the typed
 * verification code with that account through Protocol_getBackPasswordVertify. The delegate
 * callbacks post messages to the handler: success opens Activity_reset_password with the account,
 * its id and "from" set to "vertify", and failure shows the server's error text.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.protocol.Protocol_getBackPasswordVertify;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

public class Activity_get_back_password extends BaseActivity implements View.OnClickListener, Protocol_getBackPasswordVertify.Protocol_getBackPasswordVertifyDelegate {
	ImageView iv_back;
	Button btn_ok;
	TextView tv_phone, tv_tip;

	EditText et_vertify;

	/**
	 * Error text from the failure callback, kept until the handler shows it.
	 */
	String str_postVertify = "";
	String str_user = "";
	String str_user_id = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_back_password);
		findView();
		setListener();
		init();
	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		et_vertify = (EditText) findViewById(R.id.et_vertify);
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * Reads the three extras set by the previous screen. A type other than "1" or "2" leaves the
	 * tip text as the layout has it.
	 */
	void init() {
		Intent intent = getIntent();
		String str_type = intent.getStringExtra("type");
		str_user = intent.getStringExtra("user");
		str_user_id = intent.getStringExtra("user_id");
		tv_phone.setText(str_user);
		if (str_type.equals("1")) {
			tv_tip.setText(getResources().getString(R.string.find_password_tip_1));
		} else if (str_type.equals("2")) {
			tv_tip.setText(getResources().getString(R.string.find_password_tip_2));
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ok:
			String str_vertify = et_vertify.getText().toString().trim();
			// Only emptiness is checked here; the server decides whether the code is right.
			if (str_vertify.length() <= 0) {
				showToast(R.string.find_password_tip_3);
				break;
			}
			postVertifyByNet(str_user, str_vertify);
			// The keyboard is hidden after the request is started, and also when no connection was
			// found.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);
			break;
		}
	}

	public void postVertifyByNet(String user, String vertify) {
		// When offline, only a toast is shown and nothing is sent.
		if (getConnectNetState()) {
			showProgressDialog(R.string.find_password_tip_4);
			Protocol_getBackPasswordVertify _protocol = new Protocol_getBackPasswordVertify()
					.setDelete(this);
			_protocol.setData(user, vertify);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	public void getBackPasswordVertifySuccess() {
		// The progress dialog is closed before the message is posted, so the result appears
		// without it.
		dissmissProgress();
		handler.sendEmptyMessage(msg_getBackPasswordVertify_success);
	}

	public void getBackPasswordVertifyFailed(String errorMessage) {
		str_postVertify = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_getBackPasswordVertify_fail);
	}

	final static int msg_getBackPasswordVertify_success = 0;
	final static int msg_getBackPasswordVertify_fail = 1;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_getBackPasswordVertify_success:
				showToast(R.string.find_password_tip_5);
				Intent intent = new Intent(Activity_get_back_password.this, Activity_reset_password.class);
				// Tells the next screen that the user arrived through code verification.
				intent.putExtra("from", "vertify");
				intent.putExtra("user", str_user);
				intent.putExtra("user_id", str_user_id);
				startActivity(intent);
				// Finishing removes this step, so going back from the reset screen does not return
				// here.
				finish();
				break;
			case msg_getBackPasswordVertify_fail:
				showToast(str_postVertify);
				break;
			}
		}

	};
}
