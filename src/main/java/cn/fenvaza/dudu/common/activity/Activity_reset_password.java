/*
 * Lets the user choose a new password and sends it with the user id from the launching intent.
 * onClick checks the two fields in a fixed order and stops at the first failed check with a toast,
 * so only a fully valid entry reaches resetPasswordByNet. The protocol callbacks keep the error
 * text and post a code to handler, which reports the outcome on the activity's thread. When the
 * "from" extra is "login", success also opens MainActivity before this page closes.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.protocol.Protocol_resetPassword;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

/**
 * 重置密码
 */
public class Activity_reset_password extends BaseActivity implements View.OnClickListener,
		Protocol_resetPassword.Protocol_resetPasswordDelegate {

	/**
	 * 布局
	 */
	ImageView iv_back;
	EditText et_password;
	EditText et_next_password;
	Button btn_ok;

	/**
	 * 网络请求
	 */
	String str_resetPassword = "";
	static final int msg_resetPassword_success = 0;
	static final int msg_resetPassword_fail = 1;
	private ProgressDialog progDialog;

	/**
	 * 参数
	 */
	String str_user_id = "";
	String str_from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		findView();
		setListener();
		init();
	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_password = (EditText) findViewById(R.id.et_password);
		et_next_password = (EditText) findViewById(R.id.et_next_password);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	void init() {
		// Either extra may be absent and read as null; str_from is compared with "login".equals,
		// so null just means no jump to MainActivity.
		str_from = getIntent().getStringExtra("from");
		str_user_id = getIntent().getStringExtra("user_id");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ok:
			// The checks run on trimmed text in this order: empty, shorter than 6 characters,
			// empty confirmation, mismatch, then six zeros. Example: "12345" stops at the length
			// check, while "000000" typed twice passes the first four checks and is refused by the
			// last.
			String password = et_password.getText().toString().trim();
			if (et_password.getText().toString().trim().equals("")) {
				Toast.makeText(Activity_reset_password.this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (et_password.getText().toString().trim().length() < 6) {
				Toast.makeText(Activity_reset_password.this, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (et_next_password.getText().toString().trim().equals("")) {
				Toast.makeText(Activity_reset_password.this, "请再输入一次", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!et_password.getText().toString().trim().equals(et_next_password.getText().toString().trim())) {
				Toast.makeText(Activity_reset_password.this, "输入的两次密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			if (et_password.getText().toString().trim().equals("000000")) {
				Toast.makeText(this, "密码不允许设置为6个0", Toast.LENGTH_SHORT).show();
				break;
			}
			// The trimmed value is what gets sent, so spaces typed around the password are
			// dropped.
			resetPasswordByNet(password);
			break;
		default:
			break;
		}
	}

	public void resetPasswordByNet(String password) {
		if (getConnectNetState()) {
			Protocol_resetPassword _protocol = new Protocol_resetPassword().setDelete(this);
			_protocol.setData(this, str_user_id, password);
			new Network().send(_protocol, 1);
		}
		else {
			Toast.makeText(Activity_reset_password.this, AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void resetPasswordSuccess() {
		// Any progress dialog is dismissed before the result is handed to handler.
		dissmissProgress();
		handler.sendEmptyMessage(msg_resetPassword_success);
	}

	@Override
	public void resetPasswordFailed(String errorMessage) {
		// The server's text is kept so the failure toast can show it.
		str_resetPassword = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_resetPassword_fail);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_resetPassword_success:
				Toast.makeText(Activity_reset_password.this, "成功修改密码", Toast.LENGTH_SHORT).show();
				// Only a launch with from="login" opens MainActivity; any other caller simply
				// returns to its previous screen when this page finishes.
				if ("login".equals(str_from)) {
					startActivity(new Intent(Activity_reset_password.this, MainActivity.class));
				}
				finish();

				break;
			case msg_resetPassword_fail:
				Toast.makeText(Activity_reset_password.this, str_resetPassword, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
