/*
 * Fetches trip statistics for the active car from start_date onward and writes them into a
 * Model_trip_statistics owned by the caller. Before the request is made, the caller sets the
 * delegate with setDelete and the model, start date and query flag with setData. On code 0,
 * parseProtocol reads data.total into totalTrip and each entry of data.months into the month list.
 * It then signals success with no arguments, because the results live in the shared model.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_trip_statistics;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程统计--从start_date至今的总计和每月数据，填入Model_trip_statistics
 */
public class ProtocolGetTotalTripStatistics extends ProtocolBase {
	final static String CMD = "getTotalTripStatistics";
	ProtocolGetTotalTripStatisticsDelegate delegate;
	Model_trip_statistics model;
	String start_date;
	String query_flag;

	public interface ProtocolGetTotalTripStatisticsDelegate {
		public void getTotalTripStatisticsSuccess();

		public void getTotalTripStatisticsFailed(String strMsg);
	}

	public ProtocolGetTotalTripStatistics setDelete(
			ProtocolGetTotalTripStatisticsDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(Model_trip_statistics model, String start_date,
			String query_flag) {
		this.model = model;
		this.start_date = start_date;
		this.query_flag = query_flag;
	}

	@Override
	public String getUrl() {
		return "http://api.vehicle-app.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			_joRequest.put("start_date", start_date);
			_joRequest.put("query_flag", query_flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	// 一条统计（总计或某月）
	static Model_trip_statistics.Model_item parseItem(JSONObject obj) throws JSONException {
		Model_trip_statistics.Model_item item = new Model_trip_statistics.Model_item();
		item.per_oil_consume = obj.getString("per_oil_consume");
		item.average_speed = obj.getString("average_speed");
		item.run_mileage = obj.getString("run_mileage");
		item.per_cost = obj.getString("per_cost");
		item.total_cost = obj.getString("total_cost");
		item.oil_consume = obj.getString("oil_consume");
		item.drive_count = obj.getString("drive_count");
		item.driving_grade = obj.getString("driving_grade");
		item.run_duration = obj.getInt("run_duration");
		item.date = obj.optString("date");
		return item;
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joRoot = new JSONObject(strResponse);
				if (_joRoot.getInt("code") == 0) {
					JSONObject _joData = _joRoot.getJSONObject("data");
					model.totalTrip = parseItem(_joData.getJSONObject("total"));
					JSONArray _jaMonths = _joData.getJSONArray("months");
					// Clearing first keeps repeated calls from piling up months; with three month
					// objects the list ends with three items, in reply order. A parse error
					// partway through leaves totalTrip already replaced and the list partly filled
					// when the failure callback fires.
					model.array_month_info.clear();
					for (int i = 0; i < _jaMonths.length(); i++) {
						model.array_month_info.add(parseItem(_jaMonths.getJSONObject(i)));
					}
					delegate.getTotalTripStatisticsSuccess();
					return true;
				} else {
					delegate.getTotalTripStatisticsFailed(_joRoot.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getTotalTripStatisticsFailed("网络请求失败！");
			}
		} else {
			delegate.getTotalTripStatisticsFailed("网络请求失败！");
		}
		return false;
	}
}
