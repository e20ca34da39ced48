/*
 * Adds one bookkeeping entry for the active car. The caller sets a delegate with setDelete and the
 * entry fields with setData; packageProtocol then builds the JSON body with the user's token and
 * active car id. parseProtocol turns the reply into exactly one delegate callback: on code 0 the
 * new record's id from data.id goes to the success callback, and any other code passes the
 * server's msg to the failure callback.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记账--添加一条记录，成功时返回新记录的id
 */
public class ProtocolAddBookkeepingRecord extends ProtocolBase {
	final static String CMD = "addBookkeepingRecord";
	ProtocolAddBookkeepingRecordDelegate delegate;
	String type;
	String cost;
	String date;
	String remarks;
	String mile;
	String oil;

	public interface ProtocolAddBookkeepingRecordDelegate {
		public void addBookkeepingRecordSuccess(String id);

		public void addBookkeepingRecordFailed(String strMsg);
	}

	public ProtocolAddBookkeepingRecord setDelete(
			ProtocolAddBookkeepingRecordDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	// 类型、费用、日期、备注、里程、油量（里程和油量只在加油时填写）
	public void setData(String type, String cost, String date, String remarks,
			String mile, String oil) {
		this.type = type;
		this.cost = cost;
		this.date = date;
		this.remarks = remarks;
		this.mile = mile;
		this.oil = oil;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-service.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		// A field that setData left null is omitted from the body, because org.json's put removes
		// the key for a null value.
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			_joRequest.put("type", type);
			_joRequest.put("cost", cost);
			_joRequest.put("date", date);
			_joRequest.put("remarks", remarks);
			_joRequest.put("mile", mile);
			_joRequest.put("oil", oil);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		// A null response, a reply that is not JSON, and a reply missing code, msg or data.id all
		// end in the failure callback; only success returns true. The delegate must be set before
		// this runs.
		if (strResponse != null) {
			try {
				JSONObject _joRoot = new JSONObject(strResponse);
				if (_joRoot.getInt("code") == 0) {
					delegate.addBookkeepingRecordSuccess(_joRoot.getJSONObject("data").getString("id"));
					return true;
				} else {
					delegate.addBookkeepingRecordFailed(_joRoot.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.addBookkeepingRecordFailed("网络请求失败！");
			}
		} else {
			delegate.addBookkeepingRecordFailed("网络请求失败！");
		}
		return false;
	}
}
