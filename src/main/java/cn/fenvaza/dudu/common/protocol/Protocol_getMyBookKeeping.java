/*
 * Queries the active car's bookkeeping records between two dates for a given type and appends them
 * to a list the caller provides. The caller sets the delegate, the date range, the type and the
 * target list before use. packageProtocol sends these with the token and car id. parseProtocol
 * fills the list and signals GetMyBookKeepingSuccess without arguments, so the caller reads the
 * records from its own list.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.ModelBookKeep;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_getMyBookKeeping extends ProtocolBase {
	final static String CMD = "getMyBookkeeping";
	ProtocolGetMyBookKeepingDelegate delegate;
	ArrayList<ModelBookKeep> array_data;
	String start_date;
	String end_date;
	String type;

	public interface ProtocolGetMyBookKeepingDelegate {
		public void GetMyBookKeepingSuccess();

		public void GetMyBookKeepingError(String strMsg);
	}

	public Protocol_getMyBookKeeping setDelete(
			ProtocolGetMyBookKeepingDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setData(ArrayList<ModelBookKeep> array_data) {
		this.array_data = array_data;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-service.example:151/NewVehicle/getMyBookkeeping";

	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			// The dates and type are passed through unchanged, in whatever format the caller
			// supplies.
			_joRequest.put("start_date", start_date);
			_joRequest.put("end_date", end_date);
			_joRequest.put("type", type);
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

				// The code is taken in its string form and converted with Integer.valueOf, so a
				// reply code of "0" selects the success branch.
				int _code = Integer.valueOf(_joRoot.getString("code"));
				if (_code == 0) {
					JSONArray recordarray = _joRoot.getJSONArray("record");
					if (recordarray.length() >= 1) {
						for (int i = 0; i < recordarray.length(); i++) {
							JSONObject _joRecord = recordarray.getJSONObject(i);
							ModelBookKeep _model = new ModelBookKeep();
							// All six fields are required. A record missing one throws, and
							// records parsed before it remain in the caller's list.
							_model.cost = _joRecord.getString("cost");
							_model.id = _joRecord.getString("id");
							_model.type = _joRecord.getString("type");
							_model.title = _joRecord.getString("title");
							_model.remarks = _joRecord.getString("remarks");
							_model.date = _joRecord.getString("date");
							// Records are appended and the list is not cleared here, so reusing it
							// across requests accumulates results.
							array_data.add(_model);
						}
					}
					delegate.GetMyBookKeepingSuccess();
				} else {
					String _error = _joRoot.getString("msg");
					delegate.GetMyBookKeepingError(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.GetMyBookKeepingError("网络异常 ,请重试");
			}
		} else {
			delegate.GetMyBookKeepingError("网络异常 ,请重试");
		}
		return false;
	}
}
