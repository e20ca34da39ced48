/*
 * Submits an account identifier with a verification value and reports back through a delegate with
 * no payload on success. No session token is included; the body holds only user and vertify.
 */
package cn.fenvaza.dudu.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getBackPasswordVertify extends ProtocolBase {

	final String CMD = "getBackPasswordVertify";

	public Protocol_getBackPasswordVertify setDelete(
			Protocol_getBackPasswordVertifyDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	Protocol_getBackPasswordVertifyDelegate delegate;

	public interface Protocol_getBackPasswordVertifyDelegate {
		public void getBackPasswordVertifySuccess();

		public void getBackPasswordVertifyFailed(String error);
	}

	String user;
	String vertify;

	/**
	 * Both strings are sent under the keys user and vertify exactly as stored.
	 */
	public void setData(String user, String vertify) {
		this.user = user;
		this.vertify = vertify;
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
			_joRequest.put("vertify", vertify);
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
				// Only code is read on success; a non-zero code forwards the server msg to the
				// failure callback.
				if (code == 0) {

					delegate.getBackPasswordVertifySuccess();
				} else {
					String error = _joResult.getString("msg");
					delegate.getBackPasswordVertifyFailed(error);
				}

			} catch (JSONException e) {
				// Malformed JSON, or a missing code or msg, ends here with the fixed
				// network-failure message.
				e.printStackTrace();
				delegate.getBackPasswordVertifyFailed("网络请求失败！");
			}
		} else {
			delegate.getBackPasswordVertifyFailed("网络请求失败！");
		}
		return false;
	}

}
