/*
 * Sends a request to delete one run record and reports the outcome through a delegate. setDelete
 * supplies the delegate and setData the two ids. packageProtocol builds the body from those fields
 * plus the session token. parseProtocol turns the reply into exactly one delegate call.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_delRunRecord extends ProtocolBase {

	static final String CMD = "delRunRecord";
	Protocol_delRunRecordDelegate delegate;

	public Protocol_delRunRecord setDelete(
			Protocol_delRunRecordDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public interface Protocol_delRunRecordDelegate {
		public void delRunRecordSuccess(String msg);

		public void delRunRecordFailed(String msg);
	}

	String car_id;
	String record_id;

	/**
	 * The car id goes out under the key vel_id and the record id under p_id.
	 */
	public void setData(String carid, String id) {
		this.car_id=carid;
		this.record_id = id;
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
			_joRequest.put("vel_id", this.car_id);
			_joRequest.put("p_id", this.record_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (null != strResponse) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				int _code = _joData.getInt("code");
				if (_code == 0) {
					JSONObject data = _joData.getJSONObject("data");
					String result = data.getString("result");
					if (result.equals("0")) {
						delegate.delRunRecordSuccess("删除成功");
					} else {
						delegate.delRunRecordFailed("删除失败");
					}
				} else {
					String _error = _joData.getString("msg");
					delegate.delRunRecordFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.delRunRecordFailed("网络请求失败！");
			}
		} else {
			delegate.delRunRecordFailed("网络请求失败");
		}
		return false;
	}

}
