/*
 * Shows an order passed in the starting intent and pays for it in three network steps. payOnClick
 * asks for a signature for the order, a valid signature starts payment through PayHelper, and a
 * successful payment sends addFlux for the order's serial number. Sign and addFlux results are
 * posted as messages to handler, which closes the progress dialog before acting; the payment
 * listener calls addFlux or shows a toast directly. serial_number, title and total_cost are read
 * once in setInject and reused by every request.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.fenvaza.dudu.common.protocol.Protocol_addFlux;
import cn.fenvaza.dudu.common.protocol.Protocol_getSign;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.pay.alipay.PayHelper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 确认订单：显示 ActivityFlowSetMeal 传来的订单（id, generate_time, serial_number, title, count,
 * total_cost），确认后以订单流水号签名、支付，支付成功后 addFlux 充值流量。
 */
public class ActivityConfirmOrder extends TitleBaseActivity implements Protocol_getSign.Protocol_getSignDelegate,
		PayHelper.PayResultListener, Protocol_addFlux.Protocol_addFluxDelegate {
	@ViewInject(R.id.tv_order_serial)
	private TextView tv_order_serial;
	@ViewInject(R.id.tv_order_time)
	private TextView tv_order_time;
	@ViewInject(R.id.tv_order_title)
	private TextView tv_order_title;
	@ViewInject(R.id.tv_order_count)
	private TextView tv_order_count;
	@ViewInject(R.id.tv_order_cost)
	private TextView tv_order_cost;

	private PayHelper mPay;
	String serial_number, title;
	int total_cost;
	static final int msg_sign_success = 0;
	static final int msg_toast = 1;
	static final int msg_addFlux_again = 2;

	/**
	 * Created as a field, the handler belongs to the thread that builds the activity, so its
	 * messages run where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dissmissProgress();
			switch (msg.what) {
			case msg_sign_success:
				String[] orderSign = (String[]) msg.obj;
				// Index 0 is the order info and index 1 the sign, as packed in getSignSuccess.
				mPay.pay(orderSign[0], orderSign[1]);
				break;
			case msg_toast:
				showToast((String) msg.obj);
				break;
			case msg_addFlux_again:
				addFlux();
				break;
			}
		}
	};

	@Override
	public int setContentContainer() {
		return R.layout.activity_confirm_order;
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("确认订单");
		setLeftButton(R.drawable.img_title_back, backOnClick);
		return true;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		serial_number = getIntent().getStringExtra("serial_number");
		title = getIntent().getStringExtra("title");
		total_cost = getIntent().getIntExtra("total_cost", 0);
		tv_order_serial.setText(serial_number);
		tv_order_time.setText(getIntent().getStringExtra("generate_time"));
		tv_order_title.setText(title);
		tv_order_count.setText(String.valueOf(getIntent().getIntExtra("count", 0)));
		tv_order_cost.setText(total_cost + " 元");
		mPay = new PayHelper(this);
		mPay.setPayListener(this);
	}

	@OnClick(R.id.btn_order_pay)
	public void payOnClick(View v) {
		if (getConnectNetState()) {
			showProgressDialog(R.string.activityFlow_tip_20);
			Protocol_getSign _protocol = new Protocol_getSign().setDelete(this);
			_protocol.setData(title, "嘟嘟全国流量包", String.valueOf(total_cost), serial_number);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	/**
	 * Counts addFluxAgain calls; it is never reset, so it spans the whole life of this screen.
	 */
	int trySbumit = 0;

	void addFlux() {
		showProgressDialog(R.string.activityFlow_tip_14);
		Protocol_addFlux _protocol = new Protocol_addFlux().setDelete(this);
		_protocol.setData(serial_number);
		new Network().send(_protocol, 1);
	}

	void toast(String text) {
		handler.obtainMessage(msg_toast, text).sendToTarget();
	}

	@Override
	public void getSignSuccess(String orderInfo, String sign) {
		// A null or empty value in either part is treated the same as a failed request.
		if (orderInfo == null || orderInfo.equals("") || sign == null || sign.equals("")) {
			toast(getString(R.string.activityFlow_tip_21));
		} else {
			handler.obtainMessage(msg_sign_success, new String[] { orderInfo, sign }).sendToTarget();
		}
	}

	@Override
	public void getSignFailed(String error) {
		toast(getString(R.string.activityFlow_tip_21));
	}

	@Override
	public void PaySuccess(String result) {
		// Only this exact result string leads to addFlux; any other text is only shown.
		if (result.equals("支付成功")) {
			addFlux();
		} else {
			showToast(result);
		}
	}

	@Override
	public void PayFailed(String result) {
		showToast("支付失败");
	}

	@Override
	public void addFluxSuccess(String date) {
		toast(date);
	}

	@Override
	public void addFluxFailed(String err) {
		toast(err);
	}

	/**
	 * With the pre-increment, calls one and two send another request and the third gives up, so
	 * addFlux is sent at most three times for this screen.
	 */
	@Override
	public void addFluxAgain() {
		// 最多重复提交三次
		if (++trySbumit < 3) {
			handler.sendEmptyMessage(msg_addFlux_again);
		} else {
			toast("购买失败，请联系客服");
		}
	}
}
