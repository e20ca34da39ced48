/*
 * Deletes a notification for the user's active car and reports through a delegate. The caller sets
 * only the notification id. The token and car id are read from the UserInfo singleton when
 * packageProtocol runs, so they reflect the state at that moment, not when setNotification_id was
 * called.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_deleteNotification extends ProtocolBase {

	final String CMD = "deleteNotification";

	public Protocol_deleteNotification setDelete(
			ProtocolNotificationDelDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	ProtocolNotificationDelDelegate delegate;

	public interface ProtocolNotificationDelDelegate {
		public void getNotificationDelSuccess(String msg);

		public void getNotificationDelFailed(String error);
	}

	String notification_id;

	public void setNotification_id(String notification_id) {
		this.notification_id = notification_id;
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
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			// String concatenation turns the id into text, so a null id is sent as the text null.
			_joRequest.put("notification_id", notification_id + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {

		// The raw reply is logged before the null check, so a null reply is logged as "=====null".
		MyLog.e("NoticitionDelete解析：", "=====" + strResponse);
		if (strResponse != null) {
			try {
				JSONObject _jorequest = new JSONObject(strResponse);

				int code = _jorequest.getInt("code");
				// Only code 0 counts as success. The success message is a fixed string, not taken
				// from the reply.
				if (code == 0) {

					delegate.getNotificationDelSuccess("删除成功");
				} else {
					String error = _jorequest.getString("msg");
					delegate.getNotificationDelFailed(error);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getNotificationDelFailed("网络异常 ,请重试！");
			}
		} else {
			delegate.getNotificationDelFailed("网络异常 ,请重试！");
		}
		return false;
	}

}
