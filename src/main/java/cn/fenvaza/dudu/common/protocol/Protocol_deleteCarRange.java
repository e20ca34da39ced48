/*
 * Asks the server to delete one car range by id and reports back through a delegate, with no
 * payload on success. setDelegate and setData are expected to run before parseProtocol, because
 * parseProtocol calls the delegate on every path.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_deleteCarRange extends ProtocolBase {

	static final String CMD = "deleteCarRange";
	Protocol_deleteCarRangeDelegate delegate;
	String range_id;

	public Protocol_deleteCarRange setDelegate(
			Protocol_deleteCarRangeDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public interface Protocol_deleteCarRangeDelegate {
		public void deleteCarRangeSuccess();

		public void deleteCarRangeFailed(String msg);
	}

	/**
	 * range_id and the session token from UserInfo make up the whole request body.
	 */
	public void setData(String range_id) {
		this.range_id = range_id;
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
			_joRequest.put("range_id", range_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();

	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {

			JSONTokener _jtParser = new JSONTokener(strResponse);
			try {
				JSONObject _joRoot = (JSONObject) _jtParser.nextValue();
				// code is read as a string and converted with Integer.valueOf. A non-numeric value
				// raises NumberFormatException, which the JSONException handler below does not
				// catch, so it propagates to the caller.
				int _code = Integer.valueOf(_joRoot.getString("code"));
				if (_code == 0) {
					delegate.deleteCarRangeSuccess();
				} else {
					String _error = _joRoot.getString("msg");
					delegate.deleteCarRangeFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable replies and null replies give the delegate the same fixed message.
				delegate.deleteCarRangeFailed("网络异常，请重试");
			}
		} else {
			delegate.deleteCarRangeFailed("网络异常，请重试");
		}
		return false;
	}

}
