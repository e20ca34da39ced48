/*
 * Presents a phone-number and password form and signs the user in, either with the typed
 * credentials or as a visitor using the device id. The form is prefilled from the launching intent
 * or from stored user info. loginByNet checks connectivity, shows a progress dialog and sends a
 * Protocol_login whose delegate is this activity. Each of the three delegate callbacks stores its
 * data in fields and then posts one message to handler, which opens the main screen, the password
 * reset screen or the verification screen, or shows the error. The fields must be written before
 * the message is sent, because handler reads them when the message arrives.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.views.ActionSheet;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

public class Activity_login extends BaseActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener,
		Protocol_login.ProtocolLoginDelegate {
	private ImageView iv_backgroud, mImgCleanUserName, mImgCleanPassWord;
	private EditText et_user, et_password;
	private Button btn_login, btn_visitor_login, btn_forget_password,btn_register;
	private ImageView iv_back;
	/**
	 * Time of the last Back press that showed the exit toast, in milliseconds; starting at 0 makes
	 * the first press always show the toast.
	 */
	private long exitTime = 0;
	/**
	 * These four strings hold the latest login callback's data so that handler can read it after
	 * the message is delivered.
	 */
	String str_login = "";
	String str_username="";
	String str_password="";
	String str_type="";
	/**
	 * Message codes for handler; each delegate callback sends exactly one of them.
	 */
	static final int msg_login_success = 4;
	static final int msg_login_fail = 5;
	static final int msg_login_activate=6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
		// When both "phone" and "password" extras exist, they fill the form only if both are
		// non-empty. If either extra is absent, the stored username, when present and non-empty,
		// fills the user field instead.
		if(getIntent()!=null){
			if(getIntent().getStringExtra("phone")!=null&&getIntent().getStringExtra("password")!=null){
				if(!getIntent().getStringExtra("phone").equals("")&&!getIntent().getStringExtra("password").equals("")){
					et_user.setText(getIntent().getStringExtra("phone"));
					et_password.setText(getIntent().getStringExtra("password"));
				}
			}else{
			UserInfo mUserInfo=AccessUserInfoKeeper.readUserInfo(this);
			if(mUserInfo!=null&&!mUserInfo.username.equals("")){
				et_user.setText(mUserInfo.username);
				MyLog.e("initUI", mUserInfo.username);
				String mHeadPicUrl=UserInfo.getInstance().avatar_url;
			}
			}
			
		}

	}
	public void showActionSheet() {
		ActionSheet.createBuilder(this, getSupportFragmentManager() ).setCancelButtonTitle("取消")
				.setOtherButtonTitles("找回密码").setCancelableOnTouchOutside(true).setListener(this).show();
	}


	/**
	 * A request is sent only when connected; otherwise a toast is shown and no dialog opens. In
	 * this file, type 0 is used with an empty device_id for password login, and type 1 with the
	 * real device id for visitor login.
	 */
	public void loginByNet(String str_tip,String user, String password, int type, String device_id) {
		if (getConnectNetState()) {
			showProgressDialog(str_tip);
			// Passing this activity as the delegate routes the result to getLoginSuccess,
			// getLoginFailed or getLoginActivate.
			Protocol_login _protocol = new Protocol_login().setDelete(this);
			_protocol.setData(this,user, password, type, device_id);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	public void initUI() {

		iv_backgroud = (ImageView) findViewById(R.id.iv_backgroud);
		et_user = (EditText) findViewById(R.id.et_uesrname);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_visitor_login = (Button) findViewById(R.id.btn_visitor_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_forget_password = (Button) findViewById(R.id.btn_forget_password);
		mImgCleanUserName= (ImageView)findViewById(R.id.img_login_delete_username);
		mImgCleanPassWord= (ImageView)findViewById(R.id.img_login_delete_password);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_register.setOnClickListener(this);
		btn_forget_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_visitor_login.setOnClickListener(this);
		mImgCleanUserName.setOnClickListener(this);
		mImgCleanPassWord.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_backgroud.setOnClickListener(this);
		// The clear-password icon is visible only while the field has text; the username clear
		// icon gets no watcher and keeps its layout visibility.
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0){
				mImgCleanPassWord.setVisibility(View.VISIBLE);
				}else{
					mImgCleanPassWord.setVisibility(View.INVISIBLE);	
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_backgroud:
			closeInputMeth();
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, Activity_register.class));
			break;
		case R.id.img_login_delete_username:
			et_user.setText("");
			break;
		case R.id.img_login_delete_password:
			et_password.setText("");
			break;
		case R.id.btn_login:
			// Both fields are trimmed, so input made only of spaces counts as empty and is
			// rejected before any request is made.
			String user = et_user.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			if (user.equals("")) {
				showToast("请输入手机号");
			}else if (password.equals("")) {
				showToast("请输入密码");
			} else {
				loginByNet("正在登录,请稍候",user, password, 0, "");
			}
			// The keyboard is hidden whether validation passed or failed.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btn_register.getWindowToken(), 0);
			break;
		case R.id.btn_visitor_login:
			// The device id from TelephonyManager is passed as the last login argument together
			// with type 1.
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
			String device_id =  tm.getDeviceId();
			loginByNet("正在以游客身份登录,请稍候","test_32e22fa4f6bd", "123456", 1, device_id);
			break;
		case R.id.btn_forget_password:
			startActivity(new Intent(this, Activity_forget_password.class));
			break;
		default:
			// Clicks on any other view only hide the keyboard for both fields.
			InputMethodManager _imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			_imm.hideSoftInputFromWindow(et_user.getWindowToken(), 0);
			_imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
			break;
		}
	}

	public void closeInputMeth() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity_login.this.INPUT_METHOD_SERVICE);
		// The token comes from the currently focused view, so this runs when the background is
		// tapped while one of the fields holds focus.
		inputMethodManager.hideSoftInputFromWindow(
				Activity_login.this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent = new Intent();
		switch (index) {

		case 0:
			startActivity(intent);
			break;
		}
	}

	@Override
	public void getLoginSuccess(String password) {
		// The password is saved before the message is sent, so handler can compare it against the
		// default password.
		str_password=password;
		dissmissProgress();
		handler.sendEmptyMessage(msg_login_success); 
	}

	@Override
	public void getLoginFailed(String errorMessage) {
		str_login = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_login_fail);
	}
	@Override
	public void getLoginActivate(String username,String password,String type,
			String msg) {
		// These values are stored for the verification screen, which receives them as the "phone",
		// "password" and "type" extras.
		str_username=username;
		str_password=password;
		str_type=type;
		dissmissProgress();
		handler.sendEmptyMessage(msg_login_activate);
	}
	/**
	 * onKeyDown(双击退出程序)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// For example, with exitTime 0, a press at t=10000 gives a difference above 2000, so
			// the toast is shown and exitTime becomes 10000. A second press at t=11500 gives 1500,
			// so the activity finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case msg_login_success:
				// 默认密码000000需先重置密码
				if(str_password.equals("000000")){
					Intent in = new Intent(Activity_login.this, Activity_reset_password.class);
					in.putExtra("from", "login");
					in.putExtra("user_id", UserInfo.getInstance().user_id);
					startActivity(in);
				}else{
				showToast("登录成功");
				startActivity(new Intent(Activity_login.this, MainActivity.class));
				finish();
				}
				break;
			// The server's error text saved by getLoginFailed is shown as it is.
			case msg_login_fail:
				showToast(str_login);
				break;
			case msg_login_activate:
				// The verification screen is opened on top, and this activity stays open behind
				// it.
				Intent intent=new Intent(Activity_login.this,Activity_vertify.class);
				intent.putExtra("phone", str_username);
				intent.putExtra("password", str_password);
				intent.putExtra("type", str_type);
				startActivity(intent);
				break;

			}
		}
	};

}
