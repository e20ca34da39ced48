/*
 * Screen that asks the server for a coupon and shows it. The button checks connectivity, shows a
 * progress dialog and sends the coupon protocol with this activity as delegate. The delegate
 * callbacks dismiss the dialog and post the server's text to a Handler, which updates the views.
 * The share icon shares a screenshot with a fixed title and tip text.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.protocol.Protocol_getcoupons;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

public class Activity_coupons extends BaseActivity implements View.OnClickListener,Protocol_getcoupons.Protocol_getcouponsDelegate {

	ImageView iv_back;
	ImageView iv_share;
	Button get_coupons;
	TextView et_coupons;
	TextView tv_coupons1;
	TextView tv_coupons2;
	TextView tv_coupons3;
	/**
	 * Message codes for the handler. For either code, the callbacks put the server's text in
	 * msg.obj.
	 */
	static final int get_coupons_fail = 1;
	static final int get_coupons_success = 0;

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_coupons);
		findView();
	}
	private void findView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		get_coupons = (Button) findViewById(R.id.get_coupons);
		et_coupons = (TextView) findViewById(R.id.et_coupons);
		tv_coupons1 = (TextView) findViewById(R.id.tv_coupons1);
		tv_coupons2 = (TextView) findViewById(R.id.tv_coupons2);
		tv_coupons3 = (TextView) findViewById(R.id.tv_coupons3);
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		get_coupons.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			UMShare.takeScrToShare(this, "乐嘟嘟", getResources().getString(R.string.coupons_tip2));
			break;
		case R.id.get_coupons:
			getCoupongsByNet();
			break;
		}
	}
	private void getCoupongsByNet() {
		if (getConnectNetState()) {
			showProgressDialog(R.string.coupons_tip);
			Protocol_getcoupons _protocol = new Protocol_getcoupons().setDelete(this);
			Network network = new Network();
			network.send(_protocol, 1);
		}else {
			// When offline, nothing is sent and no progress dialog appears.
			showToast(R.string.tip_1115);
		}
	}
	
    /**
     * The handler is created while the activity is built on the UI thread, so handleMessage runs
     * there and can touch views whatever thread the callbacks use.
     */
    Handler handler=new Handler(){  
    	@Override  
    	public void handleMessage(Message msg) {  
    		switch (msg.what) {   
			case get_coupons_success: 
				String coupons = (String)msg.obj;
				et_coupons.setText(coupons);
				// When the returned text equals the coupons_tip1 string, only the third hint line
				// is shown. Any other text is treated as a coupon and shows the first two lines
				// instead.
				if(coupons.equals(getResources().getString(R.string.coupons_tip1))){
					tv_coupons1.setVisibility(View.GONE);
					tv_coupons2.setVisibility(View.GONE);
					tv_coupons3.setVisibility(View.VISIBLE);
				}else{
					tv_coupons1.setVisibility(View.VISIBLE);
					tv_coupons2.setVisibility(View.VISIBLE);
					tv_coupons3.setVisibility(View.GONE);
				}
				break;
			case get_coupons_fail:
				String str_feedback = (String)msg.obj;
				showToast(str_feedback);
				// The failure text also goes to Network.IsLoginOut, along with this activity.
				Network.IsLoginOut(str_feedback,Activity_coupons.this);
				break;
				
    		}  
    	}  
    };   
	@Override
	public void getcouponsSuccess(String message) {
		dissmissProgress();
		Message msg = handler.obtainMessage(get_coupons_success);
		msg.obj = message;
		handler.sendMessage(msg);
	}
	@Override
	public void getcouponsFailed(String message) {
		dissmissProgress();	
		Message msg = handler.obtainMessage(get_coupons_fail);
		msg.obj = message;
		handler.sendMessage(msg);
	}
}
