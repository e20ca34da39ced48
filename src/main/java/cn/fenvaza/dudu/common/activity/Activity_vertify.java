/*
 * Runs the screen where the user types the verification code sent to their phone or email, then
 * submits it or asks for a new one after a 120-second wait. The countdown runs on its own thread
 * and shares mCountDown with the handler, which shows each tick and turns the resend button back
 * on when the count ends. Submitting goes through Protocol_postVertify, and a resend goes through
 * Protocol_login with urltype 0. Both protocols report back through delegate callbacks. Those
 * callbacks only post message codes, so all widget work happens in handleMessage. A successful
 * submit records where the user came from and moves on to Activity_add_car.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.carinfo.Activity_add_car;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.protocol.Protocol_postVertify;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

/**
 * 第一次进入车驾管登录获取验证码
 */
public class Activity_vertify extends BaseActivity implements View.OnClickListener, Protocol_postVertify.Protocol_postVertifyDelegate,Protocol_login.ProtocolLoginDelegate{

	ImageView iv_back;
	Button btn_ok;
	TextView tv_phone,tv_tip;
	Button vertify_get;
	EditText et_vertify;
	EditText vertify_inputphone;

	/**
	 * The countdown thread lowers this value once per second, and the handler reads it for the
	 * button text and resets it to 120 when the count ends.
	 */
	int mCountDown = 120; // 验证码倒计时
	final static int msg_postVertify_success = 0;
	final static int msg_postVertify_fail = 1;
	final static int vertify_countdown_start = 2; // 开始倒计时
	final static int vertify_countdown_end = 3; // 等待倒计时结束
	final static int vertify_again_success = 4;   // 获取验证码登录成功
	final static int vertify_again_fail = 5;   // 获取验证码登录失败
	final static int vertify_again_activate = 6;  // 再次获取验证码登录，需要激活
	/**
	 * The error text from postVertifyFailed is stored here before the fail message is posted, so
	 * the handler shows the latest error.
	 */
	String  str_postVertify = "";
	/**
	 * Set from the "phone" intent extra in init and sent unchanged with both the submit and the
	 * resend requests.
	 */
	String str_user = "";
	String str_password = "";
	/**
	 * A Handler built with no Looper is bound to the thread that creates the activity, so every
	 * case below runs on that thread.
	 */
	Handler handler = new  Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case msg_postVertify_success:{
				showToast(R.string.find_password_tip_5);
				
				//记录下单步车驾管的来源
				SharedPreferences pref  =  getSharedPreferences("add_car_save_step",   MODE_APPEND); 
				SharedPreferences.Editor editor  =  pref.edit();
				editor.putString("add_car_save_from", "vertify");
				editor.commit(); 
				
				Intent intent  = new Intent(Activity_vertify.this, Activity_add_car.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The same source marker is also passed directly to Activity_add_car as the "from"
				// extra.
				intent.putExtra("from", "vertify");
				startActivity(intent);
				finish();
			}
				break;
			case msg_postVertify_fail:
				showToast(str_postVertify);
				break;
			case vertify_countdown_start:
				// Each tick shows the remaining seconds; for example, after three ticks from 120
				// the button reads "117S".
				vertify_get.setText(String.valueOf(mCountDown)+"S");
				break;
			case vertify_countdown_end:
				// The count is reset so that the next countdown starts again from 120.
				mCountDown = 120;
				vertify_get.setEnabled(true);
				vertify_get.setText(R.string.vertify_get);
				break;
			case vertify_again_activate:
				// When a resend answers through getLoginActivate, the button is locked again and a
				// fresh countdown thread starts.
				vertify_get.setEnabled(false);
				new Thread(VertifyCountDown).start();
				break;
			}
		}
	};

	/**
	 * 判断是否还有时间间隔
	 */
	private Runnable VertifyCountDown=new Runnable(){
		@Override
		public void run() {
			// If the thread is interrupted, the exception is only logged and the loop goes on, so
			// it always counts down to zero before sending the end message.
			while (mCountDown > 0) {
				try {
					Thread.sleep(1000);
					mCountDown--;
					handler.sendEmptyMessage(vertify_countdown_start);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(vertify_countdown_end);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_vertify);
		
		findView();
		setListener();
		init();
	}

	/*
	 * 查找控件
	 */
	void findView(){
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		tv_phone = (TextView) this.findViewById(R.id.tv_phone);
		tv_tip = (TextView) this.findViewById(R.id.tv_tip);
		et_vertify= (EditText) this.findViewById(R.id.et_vertify);
		vertify_inputphone= (EditText) this.findViewById(R.id.vertify_inputphone);
		vertify_get = (Button) this.findViewById(R.id.vertify_get);
		// The button starts disabled and reads "120S", because init starts the countdown at once
		// for the code that has already been sent.
		vertify_get.setText(String.valueOf(mCountDown)+"S");
		vertify_get.setEnabled(false);

		et_vertify.requestFocus();// 获取焦点。
	}
	
	/*
	 * 设置监听器
	 */
	void setListener(){
		iv_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		vertify_get.setOnClickListener(this);
	};
	
	/*
	 * 初始化控件
	 */
	void init(){
		Intent intent = getIntent();
		String str_type = intent.getStringExtra("type");
		str_user = intent.getStringExtra("phone");
		str_password = intent.getStringExtra("password");

		tv_phone.setText(str_user);
		vertify_inputphone.setText(str_user);
		// The caller must supply the "type" extra. "1" picks the phone wording and "2" picks the
		// email wording; any other value leaves the tip text from the layout.
		if(str_type.equals("1")){
			tv_tip.setText("我们已经把验证码发送到这个号码");
		}else if(str_type.equals("2")){
			tv_tip.setText("我们已经把验证码发送到这个邮箱");
		}
		new Thread(VertifyCountDown).start(); // 验证码倒计时
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_ok:{
			String str_vertify = et_vertify.getText().toString().trim();
			// An empty code, or one made only of spaces, shows a tip and sends nothing.
			if(str_vertify.length()<=0){
				showToast(R.string.find_password_tip_3);
				break;
			}
			postVertifyByNet(str_user,str_password,str_vertify);
			// The soft keyboard is hidden after the request is sent.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);
		}
			break;

		case R.id.vertify_get:

			// A resend reuses the login request with urltype 0 and an empty tip and device id; the
			// button is only locked again if getLoginActivate fires.
			loginByNet("",str_user,str_password, 0,"");
			
			break;

		default:
			break;
		}
	}

	/**
	 * 提交验证码
	 * @param user
	 * @param password
	 * @param vertify
	 */
	public void postVertifyByNet(String user,String password,String vertify) {
		// When offline, only a toast is shown and no progress dialog opens; otherwise the dialog
		// is closed in postVertifySuccess or postVertifyFailed.
		if (getConnectNetState()) {
			showProgressDialog(R.string.find_password_tip_4);
			Protocol_postVertify _protocol = new Protocol_postVertify().setDelete(this);
			_protocol.setData(this,user, password, vertify);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}
	
	@Override
	public void postVertifySuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_postVertify_success);
	}

	@Override
	public void postVertifyFailed(String errorMessage) {
		str_postVertify = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_postVertify_fail);
	}


	/**
	 * 获取验证码登录成功
	 */
	@Override
	public void getLoginSuccess(String password) {
		handler.sendEmptyMessage(vertify_again_success);

	}

	/**
	 * 获取验证码登录失败
	 */
	@Override
	public void getLoginFailed(String errorMessage) {
		handler.sendEmptyMessage(vertify_again_fail);
	}

	@Override
	public void getLoginActivate(String username, String password,
			String type, String msg) {
		handler.sendEmptyMessage(vertify_again_activate);
	}
	

	/**
	 *  登录服务(获取验证码登录)
	 * @param str_tip             提示语
	 * @param str_username        用户名
	 * @param str_password        密码
	 * @param urltype             登录类型(0：获取验证码)
	 * @param str_deviceId        设备号
	 */
	public void loginByNet(String str_tip,final String str_username,final String str_password,int urltype,String str_deviceId) {
		// Unlike postVertifyByNet, this shows no progress dialog; when offline it shows the
		// tip_1115 string instead.
		if(getConnectNetState()){
			Protocol_login _protocol=new Protocol_login().setDelete(this);
			_protocol.setData(this,str_username,str_password,urltype,str_deviceId);
			new Network().send(_protocol,1);
		}
		else{
			showToast(R.string.tip_1115);
		}
	}


	
}
