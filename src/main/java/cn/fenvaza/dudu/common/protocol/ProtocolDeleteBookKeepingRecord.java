/*
 * Deletes one bookkeeping record by id. After setDelete and setRecord_id, packageProtocol sends
 * the token and the record id. parseProtocol then reports either success with the same id that was
 * sent, since the reply's data is not read, or failure with the server's msg.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记账--删除一条记录，成功时回传被删记录的id
 */
public class ProtocolDeleteBookKeepingRecord extends ProtocolBase {
	final static String CMD = "deleteBookkeepingRecord";
	ProtocolDeleteBookKeepingRecordDelegate delegate;
	String record_id;

	public interface ProtocolDeleteBookKeepingRecordDelegate {
		public void getDeleteBookKeepingRecordSuccess(String record_id);

		public void getDeleteBookKeepingRecordFailed(String strMsg);
	}

	public ProtocolDeleteBookKeepingRecord setDelete(
			ProtocolDeleteBookKeepingRecordDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-service.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("record_id", record_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		// A null input, bad JSON or a missing code or msg all report the fixed network-failure
		// text; true is returned only on code 0, and the delegate must already be set.
		if (strResponse != null) {
			try {
				JSONObject _joRoot = new JSONObject(strResponse);
				if (_joRoot.getInt("code") == 0) {
					delegate.getDeleteBookKeepingRecordSuccess(record_id);
					return true;
				} else {
					delegate.getDeleteBookKeepingRecordFailed(_joRoot.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getDeleteBookKeepingRecordFailed("网络请求失败！");
			}
		} else {
			delegate.getDeleteBookKeepingRecordFailed("网络请求失败！");
		}
		return false;
	}
}
