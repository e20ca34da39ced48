/*
 * Saves one reminder setting for the user's active car. setData stores a reminder number and its
 * state. packageProtocol sends the two values joined into a single state field, with the token and
 * car id taken from UserInfo. parseProtocol reports the result through the delegate, and on
 * success passes back the same number and state.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒设置
 */
public class Protocol_postRemindingSetting extends ProtocolBase {
	Protocol_postRemindingSettingDelegate delegate;
	final static String CMD = "postRemindingSetting";
	/**
	 * Both fields start as empty strings, so if setData is never called the body's state field is
	 * just ",".
	 */
	String number = "";
	String state = "";

	public Protocol_postRemindingSetting setDelete(
			Protocol_postRemindingSettingDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(String number, String state) {
		this.number = number;
		this.state = state;
	}

	/**
	 * 传递数据:token 用户token car_id 设备id state 设置状态，格式为 number,state
	 */
	@Override
	public String getUrl() {
		return "http://api.carlink.example:151/NewVehicle/" + CMD;
	}

	/**
	 * 获取HTTP请求正文
	 */
	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			// The number and state are joined with a comma into one field. For example, number "3"
			// and state "1" give "3,1".
			_joRequest.put("state", number + "," + state);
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
		// Logs the raw reply before the null check, so a null reply is logged too.
		MyLog.e("strResponse", strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				String _error = "";
				int _code = _joData.getInt("code");
				if (_code == 0) {
					// The success callback receives the values held in this object, not values
					// read from the reply.
					delegate.postRemindingSettingSuccess(number, state);
				} else {
					_error = _joData.getString("msg");
					delegate.postRemindingSettingFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.postRemindingSettingFailed("网络请求失败！");
			}
		} else {
			delegate.postRemindingSettingFailed("网络请求失败！");
		}
		return false;
	}

	public interface Protocol_postRemindingSettingDelegate {
		public void postRemindingSettingSuccess(String number, String state);

		public void postRemindingSettingFailed(String error);
	}

}
