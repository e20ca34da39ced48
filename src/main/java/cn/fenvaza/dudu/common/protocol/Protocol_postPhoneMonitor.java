/*
 * Asks the server to monitor a phone number for the user's active car, and reports the server's
 * answer through a delegate. setPhone stores the number. packageProtocol builds the JSON body from
 * that number plus the token and car id read from the UserInfo singleton. parseProtocol turns the
 * reply into exactly one success or failure callback.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话监听
 */
public class Protocol_postPhoneMonitor extends ProtocolBase {
	Protocol_postPhoneMonitorDelegate delegate;
	final static String CMD = "postPhoneMonitor";
	String phone;

	/**
	 * Returns this so the delegate can be set in a chained call. It must be set before
	 * parseProtocol runs, because every branch there calls it.
	 */
	public Protocol_postPhoneMonitor setDelete(Protocol_postPhoneMonitorDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * 传递数据：token 用户token car_id 当前绑定车辆id phone_num 被监控手机号
	 */
	@Override
	public String getUrl() {
		return "http://api.carlink.example:151/NewVehicle/" + CMD;
	}

	/**
	 * 获取HTTP请求正文
	 * 
	 */
	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			// If setPhone was never called, phone is null, and JSONObject.put with a null value
			// removes the key, so phone_num is then left out of the body.
			_joRequest.put("phone_num", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	/**
	 * 接收相应数据
	 */
	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				String _error = "";
				// A missing or non-numeric code throws JSONException, which ends in the generic
				// failure message in the catch block.
				int _code = _joData.getInt("code");
				if (_code == 0) {
					delegate.postPhoneMonitorSuccess();
				} else {
					_error = _joData.getString("msg");
					delegate.postPhoneMonitorFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.postPhoneMonitorFailed("网络请求失败！");
			}
		} else {
			delegate.postPhoneMonitorFailed("网络请求失败！");
		}
		return false;
	}

	public interface Protocol_postPhoneMonitorDelegate {
		public void postPhoneMonitorSuccess();

		public void postPhoneMonitorFailed(String error);
	}

}
