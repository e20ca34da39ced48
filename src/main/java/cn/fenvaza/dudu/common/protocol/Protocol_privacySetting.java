/*
 * Sends a privacy setting flag for the user's active car. setData stores the flag, and
 * packageProtocol puts it in the body beside the token and car id from UserInfo. parseProtocol
 * reports code 0 as success, and any other code as failure with the server's msg.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置
 */
public class Protocol_privacySetting extends ProtocolBase {
	Protocol_privacySettingDelegate delegate;
	final static String CMD = "privacySetting";
	String open_flag;

	/**
	 * Returns this for chaining. Every branch of parseProtocol calls the delegate set here.
	 */
	public Protocol_privacySetting setDelete(Protocol_privacySettingDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(String open_flag) {
		this.open_flag = open_flag;
	}

	/**
	 * 传递数据:token 用户token car_id 设备id open_flag 公开设置状态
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
			// A null open_flag, meaning setData was not called, removes the key, so the body then
			// carries only token and car_id.
			_joRequest.put("open_flag", open_flag);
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
				int _code = _joData.getInt("code");
				// Only code 0 counts as success. A reply without code throws and is reported with
				// the generic failure text.
				if (_code == 0) {
					delegate.privacySettingSuccess();
				} else {
					_error = _joData.getString("msg");
					delegate.privacySettingFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.privacySettingFailed("网络请求失败！");
			}
		} else {
			delegate.privacySettingFailed("网络请求失败！");
		}
		return false;
	}

	public interface Protocol_privacySettingDelegate {
		public void privacySettingSuccess();

		public void privacySettingFailed(String error);
	}

}
