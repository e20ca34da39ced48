/*
 * Collects a phone number and password, checks them locally, and registers the account through
 * Protocol_register. onClick handles each registered view. The register button validates input
 * before calling registerByNet, the checkbox flips isCheckAgreement, and the show-password text
 * toggles masking. The delegate callbacks store the server's reply in fields and post to handler.
 * On success, handler opens Activity_vertify with the phone, password and returned type. On
 * failure, it either routes to Activity_login or shows the message.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.protocol.Protocol_register;
import cn.fenvaza.dudu.common.views.ActionSheet;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

public class Activity_register extends BaseActivity implements View.OnClickListener,ActionSheet.ActionSheetListener,Protocol_register.Protocol_registerDelegate
{
  private EditText et_uesrname;
  private EditText et_password;
  private Button btn_register;
  ImageButton ibtn_check;
  private ImageView iv_back;
  private TextView tv_show_password;
  private TextView tv_private;
  /** 是否同意服务条款  */
  boolean isCheckAgreement = true;
  /** 是否显示密码  */
  boolean bShowPassword = false;
  /**
   * Failure text from registerFailed, read by handler. It is compared with one exact message to
   * choose the login path.
   */
  String str_register = "";
  /**
   * Type returned by registerSuccess, passed to Activity_vertify as the "type" extra.
   */
  String str_type = "";
  final static int msg_register_success = 0;
  final static int msg_register_fail = 1;
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    initUI();
  }
  public void showActionSheet()
  {
    ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("找回密码").setCancelableOnTouchOutside(true).setListener(this).show();
  }
  /**用户注册*/
  public void registerByNet(String uesr,String password){
    if (getConnectNetState())
    {
      showProgressDialog("正在注册");
      Protocol_register _protocol = new Protocol_register();
      _protocol.setDelete(this);
      _protocol.setData(this, uesr, password);
      /* 开始生成回调 */
      Network network = new Network();
      network.send(_protocol, 1);
    } else
    {
      Toast.makeText(Activity_register.this, AppConstants.net_connect_tip,300).show();
    }
  }
  public void initUI(){
    et_uesrname = (EditText) findViewById(R.id.et_uesrname);
    et_password = (EditText) findViewById(R.id.et_password);
    btn_register = (Button) findViewById(R.id.btn_register);
    iv_back = (ImageView) findViewById(R.id.iv_back);
    tv_show_password = (TextView) findViewById(R.id.tv_show_password);
    tv_private = (TextView) findViewById(R.id.tv_private);
    ibtn_check = (ImageButton) findViewById(R.id.ibtn_check);
    
    tv_show_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
    
    btn_register.setOnClickListener(this);
    iv_back.setOnClickListener(this);
    tv_show_password.setOnClickListener(this);
    tv_private.setOnClickListener(this);
    ibtn_check.setOnClickListener(this);
    // isCheckAgreement starts true, so the box first shows ticked and registration is allowed
    // until the user unticks it.
    if (isCheckAgreement)
    {
      ibtn_check.setImageResource(R.drawable.btn_check_selected_2x);
    }
    else
    {
      ibtn_check.setImageResource(R.drawable.btn_check_normal_2x);
    }
  }
  Handler handler = new Handler()
  {
    public void handleMessage(android.os.Message msg)
    {
      switch (msg.what)
      {
      case msg_register_success:
        Toast.makeText(Activity_register.this, "用户注册成功，请输入验证码激活后方可登陆", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Activity_register.this, Activity_vertify.class);
        // The phone and password are read from the fields again when the reply arrives, not taken
        // from the values that were sent.
        intent.putExtra("phone", et_uesrname.getText().toString().trim());
        intent.putExtra("password", et_password.getText().toString().trim());
        intent.putExtra("type", str_type);
        startActivity(intent);
        // Finishing removes this screen from the back stack once verification starts.
        finish();
        break;

      case msg_register_fail:
        // Only this exact server message leads to login. The user is sent there with the phone
        // and password prefilled; other failures show the server message.
        if (str_register.equals("用户名已存在"))
        {
          Toast.makeText(Activity_register.this, str_register + ",请直接登录", Toast.LENGTH_SHORT).show();
          Intent loginintent = new Intent(Activity_register.this, Activity_login.class);
          loginintent.putExtra("phone", et_uesrname.getText().toString().trim());
          loginintent.putExtra("password", et_password.getText().toString().trim());
          startActivity(loginintent);
        }
        else
        {
          Toast.makeText(Activity_register.this, str_register, Toast.LENGTH_SHORT).show();
        }
        break;
      }
    };
  };
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.iv_back:
      finish();
      break;
    case R.id.tv_show_password:
      // bShowPassword is flipped after the branch, so each tap alternates between plain and masked
      // text. The label names the next action.
      if (!bShowPassword)
      {
        et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        tv_show_password.setText("隐藏密码");
      } else
      {
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tv_show_password.setText("显示密码");
      }
      bShowPassword = !bShowPassword;
      et_password.postInvalidate();
      break;

    case R.id.btn_register:
    	String user = et_uesrname.getText().toString().trim();
        String password = et_password.getText().toString().trim();
      // Checks run in this order, and only the first failure is shown; an empty phone and a
      // malformed one give the same message. Example: "1380013800" has 10 digits and fails the
      // length test. "abc12345678" has 11 characters but fails the digit-only match, which must
      // cover the whole string. " 13800138000 " passes after trim. A password of 5 characters is
      // rejected even when the phone is valid.
      if(user.equals("")){
    	  Toast.makeText(this, "请输入手机号进行注册", Toast.LENGTH_SHORT).show();
      }
      else if(password.equals("")){
        Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
      }
      else if(!isCheckAgreement){
        Toast.makeText(this, "请先选择同意服务条款", Toast.LENGTH_SHORT).show();
      }
      else if (!(user.length()==11&&user.matches("^[0-9]*")))//正则表达式 验证数字
      {
        Toast.makeText(this, "请输入手机号进行注册", Toast.LENGTH_SHORT).show();
      }else if (password.length()<6) {
		Toast.makeText(this, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
	}else {
        registerByNet(user,password);
      }
      // The keyboard is hidden on every tap of this button, whether or not validation passed.
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(btn_register.getWindowToken(), 0); // 强制隐藏键盘
      break;
    case R.id.ibtn_check:
      // Ticking only changes local state. The register button reads it on its next tap.
      if (isCheckAgreement)
      {
        isCheckAgreement = false;
        ibtn_check.setImageResource(R.drawable.btn_check_normal_2x);
      } else
      {
        isCheckAgreement = true;
        ibtn_check.setImageResource(R.drawable.btn_check_selected_2x);
      }
      break;
    case R.id.tv_private:
    	startActivity(new Intent(this,Activity_protocol.class));
      break;

    default:
      break;
    }
  }
  
  public void closeInputMeth() {
    InputMethodManager inputMethodManager = 
        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(
        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
  @Override
  public void onDismiss(ActionSheet actionSheet, boolean isCancel)
  {

  }

  @Override
  public void onOtherButtonClick(ActionSheet actionSheet, int index)
  {

    Intent intent = new Intent();
    switch (index)
    {
    case 0:
      startActivity(intent);
      break;

    default:
      break;
      }

  }

	@Override
	public void registerSuccess(String type)
	{
		dissmissProgress();
		// The type is stored before the message is posted, so handler puts the new value into the
		// intent.
		str_type = type;
		handler.sendEmptyMessage(msg_register_success);
	}

	@Override
	public void registerFailed(String errorMessage)
	{
		dissmissProgress();
		str_register = errorMessage;
		handler.sendEmptyMessage(msg_register_fail);
	}

}
