/*
 * Fetches a car examination report for one date and appends one Model_carExamReport per reply item
 * to a list owned by the caller, then signals the delegate. setData supplies the list, the date
 * and the car id. The delegate carries no data, so the caller reads the filled list afterward.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_carExamReport;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getCarExamReport extends ProtocolBase {

	static final String CMD = "getCarExamReport";
	ArrayList<Model_carExamReport> array_data;
	String date;
	String carId;

	public Protocol_getCarExamReport setDelete(
			Protocol_getCarExamReportDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	Protocol_getCarExamReportDelegate delegate;

	public interface Protocol_getCarExamReportDelegate {
		public void getCarExamReportSuccess();
		public void getCarExamReportFailed(String error);
	}

	/**
	 * array_data must be non-null and is appended to, not replaced, so passing the same list twice
	 * keeps the earlier rows.
	 */
	public void setData(ArrayList<Model_carExamReport> array_data, String date,
			String carid) {
		this.array_data = array_data;
		this.date = date;
		this.carId = carid;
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
			_joRequest.put("car_id", carId);
			// The date is sent under gps_date exactly as given.
			_joRequest.put("gps_date", date);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				int _code = _joData.getInt("code");
				if (_code == 0) {
					// A missing data array also lands in the JSONException handler and reports
					// failure.
					JSONArray array = _joData.getJSONArray("data");

					// Each item must carry name, value_exam, result, value_reference and unit.
					// getString throws on a missing one, so items added before it stay in the list
					// while the failure callback runs.
					for (int i = 0; i < array.length(); i++) {
						Model_carExamReport model = new Model_carExamReport();
						JSONObject obj = array.getJSONObject(i);

						model.name = obj.getString("name");
						model.value_exam = obj.getString("value_exam");
						model.result = obj.getString("result");
						model.value_reference = obj
								.getString("value_reference");
						model.unit = obj.getString("unit");

						array_data.add(model);
					}
					// Success is signalled only after every item has been added.
					delegate.getCarExamReportSuccess();
				} else {
					String _error = _joData.getString("msg");
					delegate.getCarExamReportFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getCarExamReportFailed("网络请求失败！");
			}
		} else {
			delegate.getCarExamReportFailed("网络请求失败！");
		}
		return false;
	}

}
