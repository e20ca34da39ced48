/*
 * Unbinds a car from the account after the user confirms. The "car_id" and "obd" intent extras are
 * read in init, and the obd value is shown on screen. The confirm dialog's positive button sends
 * Protocol_unbindCar. Its delegate callbacks post to a Handler: on success it returns RESULT_OK
 * and finishes; on failure it shows a toast with the error and passes the message to
 * Network.IsLoginOut.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.protocol.Protocol_unbindCar;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

/**
 * 解除绑定车机
 */
public class Activity_unbind_car extends BaseActivity
		implements
			View.OnClickListener,
			Protocol_unbindCar.Protocol_unbindCarDelegate {

	ImageView iv_back;
	TextView tv_obd;
	Button btn_unbinding;
	/**
	 * str_unbindCar carries the failure text from the delegate callback to the handler.
	 */
	String intent_car_id = "", intent_obd = "", str_unbindCar = "";
	private ProgressDialog progDialog;

	final static int msg_unbindCar_success = 0, msg_unbindCar_fail = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_car);
		// Views are found first because setListener and init both use them.
		findView();
		setListener();
		init();
	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_obd = (TextView) findViewById(R.id.tv_obd);
		btn_unbinding = (Button) findViewById(R.id.btn_unbinding);
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		btn_unbinding.setOnClickListener(this);
	}

	void init() {
		Intent intent = getIntent();
		intent_car_id = intent.getStringExtra("car_id");
		intent_obd = intent.getStringExtra("obd");
		tv_obd.setText(intent_obd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back :
				finish();
				break;
			case R.id.btn_unbinding :
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("取消绑定后，APP的很多功能将无法实现。");
				// Only this button sends the request; the negative button just lets the dialog
				// close.
				builder.setPositiveButton("狠心解绑", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						unbindCarByNet(intent_car_id, intent_obd);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.create().show();
				break;
		}
	}

	public void unbindCarByNet(String car_id, String obd) {
		if (getConnectNetState() == true) {
			// The progress dialog appears only when a request is actually sent; both callbacks
			// dismiss it.
			showProgressDialog("正在解除绑定车机");
			Protocol_unbindCar _protocol = new Protocol_unbindCar().setDelete(this);
			_protocol.setData(this, car_id, obd);
			Network network = new Network();
			network.send(_protocol, 1);
		} else {
			Toast.makeText(this, AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void unbindCarSuccess(String car_id) {
		dissmissProgress();
		handler.sendEmptyMessage(msg_unbindCar_success);
	}

	@Override
	public void unbindCarFailed(String errorMessage) {
		str_unbindCar = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_unbindCar_fail);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msg_unbindCar_success :
					// Returns the launching intent, so the caller gets back the car_id and obd
					// extras with RESULT_OK.
					setResult(RESULT_OK, getIntent());
					finish();
					break;
				case msg_unbindCar_fail :
					Toast.makeText(Activity_unbind_car.this, str_unbindCar, Toast.LENGTH_SHORT).show();
					// The server's error text is passed on to Network.IsLoginOut along with this
					// activity.
					Network.IsLoginOut(str_unbindCar, Activity_unbind_car.this);
					break;
			}
		}
	};

}
