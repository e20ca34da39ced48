/*
 * Sends an account identifier with no session token. On success it passes a type and a user id
 * read from the reply to the delegate; on failure it passes the server's msg or a fixed message.
 */
package cn.fenvaza.dudu.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_forgetPassword extends ProtocolBase {

	final String CMD = "forgetPassword";

	public Protocol_forgetPassword setDelete(
			Protocol_forgetPasswordDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	Protocol_forgetPasswordDelegate delegate;

	public interface Protocol_forgetPasswordDelegate {
		public void forgetPasswordSuccess(String type, String user_id);

		public void forgetPasswordFailed(String error);
	}

	String user;

	/**
	 * user is the only field in the request body.
	 */
	public void setData(String user) {
		this.user = user;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-api.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("user", user);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);

				int code = _joResult.getInt("code");
				// Even with code 0, a missing type or user_id throws and is reported through
				// forgetPasswordFailed.
				if (code == 0) {
					// type is read as an int and turned into text, so a reply type of 2 reaches
					// the delegate as "2".
					String type = _joResult.getInt("type") + "";
					String user_id = _joResult.getString("user_id");

					delegate.forgetPasswordSuccess(type, user_id);
				} else {
					String error = _joResult.getString("msg");
					delegate.forgetPasswordFailed(error);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.forgetPasswordFailed("网络请求失败！");
			}
		} else {
			delegate.forgetPasswordFailed("网络请求失败！");
		}
		return false;
	}

}
