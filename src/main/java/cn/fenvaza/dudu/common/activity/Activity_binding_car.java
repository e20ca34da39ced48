/*
 * Binds a twelve-character device number to a car; the number can be typed in or scanned with
 * CaptureActivity. For an existing car id it sends Protocol_bindCar. For "newcar" it first sends
 * Protocol_bindcar_new, whose success returns a vehicle id that Protocol_bindMyCar then binds. The
 * delegate callbacks store results in fields and post codes to handler. When launched from
 * "carinfo", success returns the number, updates the shared car list and sends broadcasts;
 * otherwise it goes to MainActivity.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.protocol.Protocol_bindCar;
import cn.fenvaza.dudu.common.protocol.Protocol_bindMyCar;
import cn.fenvaza.dudu.common.protocol.Protocol_bindcar_new;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

public class Activity_binding_car extends BaseActivity implements View.OnClickListener, Protocol_bindCar.Protocol_bindCarDelegate,
		Protocol_bindcar_new.Protocol_bindNewCarDelegate, Protocol_bindMyCar.Protocol_bindMyCarDelegate {
	ImageView iv_back;
	TextView tv_skip;
	View layout_scan;
	EditText et_obd;
	Button btn_binding;
	/**
	 * Codes posted to handler; the bindCar and bindMyCar callbacks share the first two.
	 */
	static final int msg_bindCar_success = 0;
	static final int msg_bindCar_fail = 1;
	static final int msg_bindNewCar_success = 2;
	static final int msg_bindNewCar_fail = 3;

	/**
	 * Failure message shared by all three protocols, set just before the fail code is posted.
	 */
	String str_bindCar = "";
	/**
	 * Either a real car id or the value "newcar", which is replaced by vel_id once the new vehicle
	 * exists, so the success path records the right id.
	 */
	String intent_car_id = "";
	String intent_car_plate = "";
	/**
	 * "carinfo" hides the skip button and makes success return a result instead of opening
	 * MainActivity; init expects this extra to be present.
	 */
	String from = "";
	String vel_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_car);
		findView();
		setListener();
		init();
	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
		et_obd = (EditText) findViewById(R.id.et_obd);
		btn_binding = (Button) findViewById(R.id.btn_binding);
		layout_scan = findViewById(R.id.layout_scan);
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		tv_skip.setOnClickListener(this);
		btn_binding.setOnClickListener(this);
		layout_scan.setOnClickListener(this);
	}

	void init() {
		Intent intent = getIntent();
		intent_car_id = intent.getStringExtra("car_id");
		intent_car_plate = intent.getStringExtra("car_plate");
		from = intent.getStringExtra("from");
		if (from.equals("carinfo")) {
			tv_skip.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_skip:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.layout_scan:
			Intent _intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(_intent, 0);
			break;

		case R.id.btn_binding:
			String str_obd = et_obd.getText().toString().trim();
			// Only a length of exactly twelve is accepted, so 11 or 13 characters both show the
			// tip.
			if (str_obd.equals("") || str_obd.length() < 12 || str_obd.length() > 12) {
				showToast(R.string.activity_binding_car_tip);
			} else {
				if (!intent_car_id.equals("newcar")) {
					bindCarByNet(intent_car_id, str_obd);
				} else {
					bindNewCarByNet(str_obd);
				}

			}

			break;
		}
	}

	/**
	 * Shows no progress dialog; bindMyCarByNet shows one once the new vehicle id arrives.
	 */
	private void bindNewCarByNet(String str_obd) {
		if (getConnectNetState()) {
			Protocol_bindcar_new _protocol = new Protocol_bindcar_new().setDelete(this);
			_protocol.setData(this, str_obd);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}

	}

	public void bindCarByNet(String car_id, String obd) {
		if (getConnectNetState()) {
			showProgressDialog(R.string.activity_binding_car_bind_tip_100);
			Protocol_bindCar _protocol = new Protocol_bindCar().setDelete(this);

			_protocol.setData(this, car_id, obd);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}

	}

	public void bindMyCarByNet(String car_id, String obd) {
		if (getConnectNetState()) {
			showProgressDialog(R.string.activity_binding_car_bind_tip_100);
			Protocol_bindMyCar _protocol = new Protocol_bindMyCar().setDelete(this);

			_protocol.setData(car_id, obd);
			new Network().send(_protocol, 1);
		} else {
			showToast(R.string.tip_1115);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Reached after both a direct bind and the second step of the new-car path.
			case msg_bindCar_success:
				if (from.equals("carinfo")) {
					Intent intent = getIntent();
					// Returns the bound number to the caller under "dev_no".
					intent.putExtra("dev_no", et_obd.getText().toString().trim());
					setResult(RESULT_OK, intent);
					
					// 关联成功的时候，通知首页车辆列表更新
					Intent intent2 = new Intent("mainactivity_carlist_refresh");
					sendBroadcast(intent2);

					// Brand read from the add_car_save_step preferences, or empty when none is
					// stored.
					SharedPreferences pref = getSharedPreferences("add_car_save_step", Context.MODE_APPEND);
					Model_car model = new Model_car();
					model.devNo = et_obd.getText().toString().trim();
					model.card = intent_car_plate;
					model.isBand = "0";
					model.id = intent_car_id;
					model.velMobile = " ";
					model.vel_brand = pref.getString("add_car_save_brand", "");
					if (UserInfo.getInstance().array_cars != null) {
						// An empty list means this is the first car: it is added, made active, and
						// refresh_car_id is broadcast. The duplicate check below then finds it, so
						// it is not added twice.
						if (UserInfo.getInstance().array_cars.size() == 0) {// 绑定第一辆车
							UserInfo.getInstance().array_cars.add(model);
							UserInfo.getInstance().active_car_id = intent_car_id;
							UserInfo.getInstance().active_car_card = intent_car_plate;
							Intent refresh_intent = new Intent("refresh_car_id");
							sendBroadcast(refresh_intent);
						}
						Boolean hasCar=false;
						// Adds the car only if no entry with the same id exists, so rebinding a
						// listed car leaves the list unchanged.
						for (Model_car entry : UserInfo.getInstance().array_cars) {
							if(entry.id.equals(intent_car_id)){
								hasCar = true;
							}
						}
						if(!hasCar){
							UserInfo.getInstance().array_cars.add(model);
						}

					}

					finish();

				} else {
					startActivity(new Intent(Activity_binding_car.this, MainActivity.class));
					finish();
				}
				break;
			case msg_bindCar_fail:
				showToast(str_bindCar);
				Network.IsLoginOut(str_bindCar, Activity_binding_car.this);
				break;
			case msg_bindNewCar_success:
				// Without a returned vehicle id nothing further happens; otherwise the new id
				// replaces "newcar" and the second bind request is sent.
				if (vel_id != null && !vel_id.equals("")) {// 让后台关联我的车
				intent_car_id = vel_id;
				String str_obd = et_obd.getText().toString().trim();
				bindMyCarByNet(vel_id, str_obd);
				}
				break;
			case msg_bindNewCar_fail:
				showToast(str_bindCar);
				Network.IsLoginOut(str_bindCar, Activity_binding_car.this);
				break;

			}
		}
	};

	@Override
	public void bindCarSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_bindCar_success);
	}

	@Override
	public void bindCarFailed(String errorMessage) {
		str_bindCar = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_bindCar_fail);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The scanned text from the "result" extra only fills the field; the user still has to
			// press bind.
			String scanResult = data.getExtras().getString("result");
			et_obd.setText(scanResult);
		}
	}

	@Override
	public void bindNewCarSuccess(String velid) {
		// Stored for the handler, which uses it to start the second bind step.
		vel_id = velid;
		handler.sendEmptyMessage(msg_bindNewCar_success);
		
	}

	@Override
	public void bindNewCarFailed(String errorMessage) {
		
		str_bindCar = errorMessage;
		handler.sendEmptyMessage(msg_bindCar_fail);
	}

	@Override
	public void bindMyCarSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_bindCar_success);
	}

	@Override
	public void bindMyCarFailed(String errorMessage) {
		str_bindCar = errorMessage;
		dissmissProgress();
		handler.sendEmptyMessage(msg_bindCar_fail);
	}

}
