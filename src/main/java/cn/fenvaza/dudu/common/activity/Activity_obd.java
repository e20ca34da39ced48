/*
 * Shows the active car's plate, box device number and bound state. If a device is bound and the
 * network is up, it then asks the server for the dashboard mileage. The request's success or error
 * comes back through the delegate methods, which post the mileage or the message to handler for
 * display.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelDashboardMileage;
import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.protocol.Protocol_getOBDMile;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * OBD 盒子信息：当前车辆的车牌、OBD 设备号、绑定状态，以及 OBD 上报的仪表盘里程（getOBDMile）。
 */
public class Activity_obd extends TitleBaseActivity implements Protocol_getOBDMile.Protocol_GetOBDMileDelegate {
	@ViewInject(R.id.tv_obd_car)
	private TextView tv_obd_car;
	@ViewInject(R.id.tv_obd_devno)
	private TextView tv_obd_devno;
	@ViewInject(R.id.tv_obd_state)
	private TextView tv_obd_state;
	@ViewInject(R.id.tv_obd_mile)
	private TextView tv_obd_mile;

	static final int msg_getOBDMile_success = 0;
	static final int msg_getOBDMile_fail = 1;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dissmissProgress();
			if (msg.what == msg_getOBDMile_success) {
				// For example, a total of 1234.56 shows as "1234.6 KM".
				tv_obd_mile.setText(String.format("%.1f KM", (Double) msg.obj));
			} else {
				showToast((String) msg.obj);
				Network.IsLoginOut((String) msg.obj, Activity_obd.this);
			}
		}
	};

	@Override
	public int setContentContainer() {
		return R.layout.activity_obd;
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("OBD");
		setLeftButton(R.drawable.img_title_back, backOnClick);
		return true;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		Model_car car = null;
		// There is no break, so if several cars share the active id the last one wins; no match
		// leaves car null.
		for (Model_car model : UserInfo.getInstance().array_cars) {
			if (model.id.equals(UserInfo.getInstance().active_car_id)) {
				car = model;
			}
		}
		// With no active car only the plate line is set and no request is sent.
		if (car == null) {
			tv_obd_car.setText("暂无车辆");
			return;
		}
		tv_obd_car.setText(car.card);
		// An empty devNo means no box is bound; the device line and state both say so, and no
		// mileage is requested.
		tv_obd_devno.setText(car.devNo.equals("") ? "未绑定" : car.devNo);
		tv_obd_state.setText(car.devNo.equals("") ? "未绑定" : "已绑定");
		if (!getConnectNetState()) {
			showToast(AppConstants.net_connect_tip);
		} else if (!car.devNo.equals("")) {
			showProgressDialog("获取OBD里程中");
			Protocol_getOBDMile _protocol = new Protocol_getOBDMile().setDelete(this);
			_protocol.setToken(UserInfo.getInstance().token);
			// The car id is held as a string and must parse as a long, or parseLong throws.
			_protocol.setCar_id(Long.parseLong(car.id));
			new Network().send(_protocol, 1);
		}
	}

	@Override
	public void getOBDMileSuccess(ModelDashboardMileage m) {
		handler.obtainMessage(msg_getOBDMile_success, m.getTotal_mile()).sendToTarget();
	}

	@Override
	public void getOBDMileFailed(String nsError) {
		handler.obtainMessage(msg_getOBDMile_fail, nsError).sendToTarget();
	}
}
