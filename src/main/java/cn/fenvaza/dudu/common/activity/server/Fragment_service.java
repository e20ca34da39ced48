/*
 * Service-centre screen: each tile in the inflated layout gets its own click handler. Depending on
 * the tile, it opens an in-app page through Activity_webview with url and name extras, opens an
 * external viewer with ACTION_VIEW, starts ActivityFlow, or sends a key-clear command. The
 * key-clear request is a network protocol with this fragment as its delegate. Its success and
 * failure callbacks post codes to handler, which shows the toast on the thread whose Looper
 * handler was created with.
 */
package cn.fenvaza.dudu.common.activity.server;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.fenvaza.dudu.common.activity.ActivityFlow;
import cn.fenvaza.dudu.common.activity.Activity_webview;
import cn.fenvaza.dudu.common.fragment.mYBaseFragment;
import cn.fenvaza.dudu.common.protocol.Protocol_keyClearParameterSetting;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

/**
 * 服务中心 主界面
 * 
 */
public class Fragment_service extends mYBaseFragment implements Protocol_keyClearParameterSetting.Protocol_keyClearParameterSettingDelegate {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_service, null);
		init(view);
		return view;
	}
	
	
	/**
	 * Runs once per onCreateView. Each findViewById here expects the tile to exist in
	 * fragment_service; a missing id would make setOnClickListener throw.
	 */
	void init(View view){
		//一键救援
		RelativeLayout layout_rescue=(RelativeLayout) view.findViewById(R.id.layout_rescue);
		layout_rescue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),Activity_webview.class);
				intent.putExtra("url", "https://test2-mobilesdk.pingan.com.cn:41851/ebusiness/upingan/welcome.html?WT.mc_id=sc03-app-jiangsu&WT.port_id=02");
				intent.putExtra("name", "车险优惠");
				startActivity(intent);
			}
		});
		
		//车辆代驾预约
		RelativeLayout layout_drive=(RelativeLayout) view.findViewById(R.id.layout_drive);
		layout_drive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到web页面
				Intent intent=new Intent(getActivity(),Activity_webview.class);
				intent.putExtra("url", "http://h5.edaijia.cn/app/index.html?from=01050147");
				intent.putExtra("name", "专属代驾");
				startActivity(intent);
			}
		});
		
		//客服中心
		RelativeLayout layout_customer_service=(RelativeLayout) view.findViewById(R.id.layout_customer_service);
		layout_customer_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.35.com");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		//违章缴费
		RelativeLayout layout_illegal_payment=(RelativeLayout) view.findViewById(R.id.layout_illegal_payment);
		layout_illegal_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The violation page needs a logged-in user: a null UserInfo instance or an empty
				// user_id shows tip_1101. Otherwise user_id is appended as the userId query
				// parameter.
				if (UserInfo.getInstance()==null || TextUtils.isEmpty(UserInfo.getInstance().user_id)) {
					showToast(R.string.tip_1101);
					return;
				}
				Intent intent=new Intent(getActivity(),Activity_webview.class);
				String url = "http://api.carservice.example:151/NewVehicle/toIllegal.do?userId="+UserInfo.getInstance().user_id;
				intent.putExtra("url", url);
				intent.putExtra("name", "违章查询");
				startActivity(intent);
			}
		});
		
		//费用预缴
		RelativeLayout layout_expenses_prepaid=(RelativeLayout) view.findViewById(R.id.layout_expenses_prepaid);
		layout_expenses_prepaid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo ui = UserInfo.getInstance();
				// Prepaid fees need at least one bound car; a null or empty car list shows the
				// same tip as a missing login.
				if (ui.array_cars == null || ui.array_cars.size() == 0) {
					showToast(R.string.tip_1101);
					return;
				}
				startActivity(new Intent(getActivity(),ActivityFlow.class));
			}
		});
		
		//购买obd
		RelativeLayout layout_buy_obd=(RelativeLayout) view.findViewById(R.id.layout_buy_obd);
		layout_buy_obd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.35.com");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			}
		});
		
		//一键清码
		RelativeLayout layout_keyClear=(RelativeLayout) view.findViewById(R.id.layout_keyClear);
		layout_keyClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key-clear command is only sent when Tools.getUserInfoState returns true for
				// the hosting activity.
				if (Tools.getUserInfoState(getActivity())) {
					keyClearParameterSettingByNet();
				}
			}
		});
		
		RelativeLayout rl_friend_activity = (RelativeLayout) view.findViewById(R.id.rl_friend_activity);
		rl_friend_activity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Tools.getUserInfoState(getActivity())) {
					Uri uri = Uri.parse("http://www.35.com");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
	}
	
	/************************************返回结果****************************************/
	static final int msg_keyClearParameterSetting_success = 0;
	static final int msg_keyClearParameterSetting_fail = 1;
	
	// 一键清码
	public void keyClearParameterSettingByNet() {
		// With no connection, only a toast is shown. Otherwise the protocol takes this fragment as
		// its delegate through setDelete and is sent by Network with the argument 1.
		if (getConnectNetState()) {
			Protocol_keyClearParameterSetting protocol = new Protocol_keyClearParameterSetting().setDelete(this);
			new Network().send(protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void keyClearParameterSettingSuccess() {
		// Dismisses the progress dialog, then posts the success code so that handler shows the
		// confirmation toast.
		dissmissProgressDialog();
		handler.sendEmptyMessage(msg_keyClearParameterSetting_success);
	}

	@Override
	public void keyClearParameterSettingFailed(String errorMessage) {
		// The error text travels in msg.obj and is cast back to String in handleMessage.
		Message msg = new Message();
		msg.what = msg_keyClearParameterSetting_fail;
		msg.obj = errorMessage;
		handler.sendMessage(msg);
	}
	
	/**
	 * Created along with the fragment using the no-argument constructor, so it is bound to that
	 * thread's Looper. Unknown codes fall to default and are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_keyClearParameterSetting_success:
				//一键清码
				Fragment_service.this.showToast("成功发送一键清码指令");
				break;
			case msg_keyClearParameterSetting_fail:
				String msg_tip = (String) msg.obj;
				Fragment_service.this.showToast(msg_tip);
				break;
			default:
				break;
			}
		}
	};
}
