/*
 * Offers two tappable panels. One opens the location search screen. The other sends the phone's
 * current address and coordinates as a pick-me-up request. The request must pass three checks in
 * onClick (a non-empty token, not a visitor, at least one car with a device number) and two in
 * pickMeUp (a location fix and a network connection). Only then is a Protocol_reportMyLocation
 * sent, with this fragment as its delegate. The delegate callbacks close the progress dialog and
 * post to _handler, which shows the result toast.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.Activity_Location_seek;
import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.protocol.Protocol_reportMyLocation;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

public class OtherFragment  extends mYBaseFragment implements
		View.OnClickListener, Protocol_reportMyLocation.Protocol_reportMyLocationDelegate{
	
	private TextView hint_one;
	private TextView hint_two;
	private View layout;
	private ProgressDialog progDialog;
	
	View layout_pickme;
	View layout_seek;
	
	static final int msg_reportMyLocation_success = 0x00;
	/**
	 * The failure code is the success code plus one, so the codes are 0 and 1 and the switch in
	 * _handler can tell them apart.
	 */
	static final int msg_reportMyLocation_fail = msg_reportMyLocation_success+ 1;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // layout must be assigned before initUI runs, because initUI looks up every child view
        // through it.
        layout = inflater.inflate(R.layout.fragment_other, null);
        initUI();
        return layout;
	}

	@Override
	public void onPause() { 
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUI(){
        hint_one = (TextView) layout.findViewById(R.id.tv_other_hint_one);
        hint_two = (TextView) layout.findViewById(R.id.tv_other_hint_two);
        
        layout_pickme = (RelativeLayout) layout.findViewById(R.id.layout_pickme);
        layout_seek = layout.findViewById(R.id.layout_seek);
        
        layout_pickme.setOnClickListener(this);
        layout_seek.setOnClickListener(this);
	}

	public void onClick(View v) {
        switch (v.getId()){  
        case R.id.layout_seek:
        	startActivity(new Intent(getActivity(), Activity_Location_seek.class));
        	break;
        case R.id.layout_pickme:
        	// An empty token, a visitor account and a car list with no device number all end in
        	// the same not-registered toast.
        	if (UserInfo.getInstance().token.equals("")){
    			Toast.makeText(getActivity(), "当前用户未完成车机注册，暂无权限使用本功能", Toast.LENGTH_SHORT).show();
    			break;
        	}else if (UserInfo.getInstance().bVisiter){
				Toast.makeText(getActivity(), "当前用户未完成车机注册，暂无权限使用本功能", Toast.LENGTH_SHORT).show();
				break;
        	}else{			
				// haveCar becomes true at the first car with a non-empty devNo; an empty car list
				// leaves it false.
				boolean haveCar = false;
				for (Model_car model : UserInfo.getInstance().array_cars) {
					if (!model.devNo.equals("")){
						haveCar = true;
						break;
					}
				}
					
				if (haveCar){
					pickMeUp();
				}else{
					Toast.makeText(getActivity(), "当前用户未完成车机注册，暂无权限使用本功能", Toast.LENGTH_SHORT).show();
				}
        	}
			break;	
	    }
	}

	private void pickMeUp(){
		// A zero longitude or latitude counts as no location fix yet, so either one being exactly
		// 0.0 blocks the request.
		if (AppConstants.lon != 0.0 && AppConstants.lat != 0.0){
			if (getConnectNetState()){
				showProgressDialog("正在发送");
				// Registering this fragment as delegate routes the protocol's result to the two
				// update methods below.
				Protocol_reportMyLocation _protocol = new Protocol_reportMyLocation().setDelete(this);
				_protocol.setData(AppConstants.address, AppConstants.lon, AppConstants.lat);
				new Network().send(_protocol, 1);
			}else{
				Toast.makeText(getActivity(), AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
			}	
		}else{
			Toast.makeText(getActivity(), "抱歉，还未定位到当前位置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void showProgressDialog(String content) {
		// One dialog is created lazily and reused, and it is only shown when not already visible,
		// so repeated sends just replace its message.
		if (progDialog == null)
			progDialog = new ProgressDialog(getActivity());
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if(!progDialog.isShowing()){
		progDialog.show();
		}
		
	}
	
	@Override
	protected void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	Handler _handler = new Handler(){
        public void handleMessage (Message msg){
            switch (msg.what){
              case msg_reportMyLocation_success:
		      		Toast.makeText(getActivity(), "来接我的指令已经提交！"+"\n"+"车辆收到指令会有消息提示，请耐心等待~", Toast.LENGTH_LONG).show();
                  break;
              case msg_reportMyLocation_fail:
		      		Toast.makeText(getActivity(), str_reportMyLocation, Toast.LENGTH_SHORT).show();
		      		break;
            }
        }
    };
	/**
	 * Holds the last failure text. updateReportMyLocationFailed writes it before posting the fail
	 * message, so the handler reads the new text.
	 */
	String str_reportMyLocation = "";
	@Override
	public void updateReportMyLocationSuccess(String successMsg) {
		dissmissProgressDialog();
		_handler.sendEmptyMessage(msg_reportMyLocation_success);
	}

	@Override
	public void updateReportMyLocationFailed(String failedMsg) {
		str_reportMyLocation = failedMsg;
		dissmissProgressDialog();
		_handler.sendEmptyMessage(msg_reportMyLocation_fail);
	}
	

}
