/*
 * Submits a user feedback message together with a type and reports through a delegate. setData
 * stores the text and the type, and packageProtocol adds the session token. parseProtocol logs the
 * raw reply, maps code 0 to feedbackSuccess, and passes any other code to feedbackFailed with the
 * server's msg.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_feedback extends ProtocolBase {

	final String CMD = "feedback";

	public Protocol_feedback setDelegate(Protocol_feedbackDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	Protocol_feedbackDelegate delegate;

	public interface Protocol_feedbackDelegate {
		public void feedbackSuccess();

		public void feedbackFailed(String error);
	}

	String msg;
	String type;

	/**
	 * Both values are put into the request body unchanged, under the keys msg and type.
	 */
	public void setData(String msg, String type) {
		this.msg = msg;
		this.type = type;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-api.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("msg", msg);
			_joRequest.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			MyLog.e("strResponse", strResponse);
			try {
				JSONObject _joResult = new JSONObject(strResponse);

				int code = _joResult.getInt("code");
				if (code == 0) {

					delegate.feedbackSuccess();
				} else {
					String error = _joResult.getString("msg");
					delegate.feedbackFailed(error);
				}

			} catch (JSONException e) {
				// Malformed JSON, or a missing code or msg, ends here with the fixed failure
				// message.
				e.printStackTrace();
				delegate.feedbackFailed("网络请求失败！");
			}
		} else {
			// A null reply gets its own log line, but the delegate sees the same message as for a
			// malformed reply.
			MyLog.e("strResponse", "strResponse  null");
			delegate.feedbackFailed("网络请求失败！");
		}
		return false;
	}

}
