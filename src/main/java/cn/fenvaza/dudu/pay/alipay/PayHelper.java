package cn.fenvaza.dudu.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付. The payment service is not available here: pay() always reports the payment as not
 * made (PayFailed), on the main thread, unless a test has set testPaid.
 */
public class PayHelper {

	public interface PayResultListener {
		void PaySuccess(String result);

		void PayFailed(String result);
	}

	/** The order number of the last getOutTradeNo call. */
	public static String TradeNo = "";

	/** Set only by tests: makes pay() report "支付成功". */
	static boolean testPaid = false;

	private PayResultListener mListener;

	public PayHelper(Activity activity) {
	}

	public void setPayListener(PayResultListener listener) {
		mListener = listener;
	}

	/** 订单号：时间 + 套餐 id + 3 位随机数，例如 "1506011230451742" */
	public static String getOutTradeNo(int id) {
		String time = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
		TradeNo = time + id + (100 + new Random().nextInt(900));
		return TradeNo;
	}

	/**
	 * @param orderInfo the order string from the server
	 * @param sign its signature
	 */
	public void pay(String orderInfo, String sign) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (testPaid) {
					mListener.PaySuccess("支付成功");
				} else {
					mListener.PayFailed("支付失败");
				}
			}
		});
	}
}
