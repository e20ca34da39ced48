/*
 * Deletes one of the user's cars by id and notifies a delegate. The id stored by setData is sent
 * in the request and also echoed to the success callback, so the caller learns which car was
 * removed without the reply carrying it.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_deleteMyCar extends ProtocolBase {

	static final String CMD = "deleteMyCar";

	public Protocol_deleteMyCar setDelete(Protocol_deleteMyCarDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	Protocol_deleteMyCarDelegate delegate;

	public interface Protocol_deleteMyCarDelegate {
		public void deleteMyCarSuccess(String car_id);

		public void deleteMyCarFailed(String msg);
	}

	String car_id;

	public void setData(String car_id) {
		this.car_id = car_id;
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
			_joRequest.put("car_id", car_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		// A null or malformed reply, or a missing code or msg, ends in deleteMyCarFailed. Returns
		// false on every path.
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				int _code = _joData.getInt("code");
				if (_code == 0) {
					// The id comes from this object, not from the reply, so it is whatever setData
					// last stored.
					delegate.deleteMyCarSuccess(car_id);
				} else {
					String _error = _joData.getString("msg");
					delegate.deleteMyCarFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.deleteMyCarFailed("网络请求失败！");
			}
		} else {
			delegate.deleteMyCarFailed("网络请求失败！");
		}
		return false;
	}

}
