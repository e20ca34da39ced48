/*
 * Builds the paged request for vehicle analysis records and turns the reply into
 * Model_vehicleAnalysis objects. Callers set the delegate and call setData before the request is
 * sent. packageProtocol reads the session token and active car id from UserInfo. parseProtocol
 * appends the parsed records to the caller's list and reports the outcome through the delegate,
 * not through its return value.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_vehicleAnalysis;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_vehicleAnalysisList extends ProtocolBase {
	Protocol_vehicleAnalysisListDelegate delegate;
	static final String CMD = "vehicleAnalysisList";

	public Protocol_vehicleAnalysisList setDelegate(
			Protocol_vehicleAnalysisListDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * This list belongs to the caller and is appended to without being cleared, so successive
	 * pages build up in it. It must be non-null before a reply is parsed.
	 */
	ArrayList<Model_vehicleAnalysis> array_data;
	int page_start;
	int page_size;

	public void setData(ArrayList<Model_vehicleAnalysis> array_data, int page_start, int page_size) {
		this.array_data = array_data;
		this.page_start = page_start;
		this.page_size = page_size;
	}

	@Override
	public String getUrl() {
		return "http://app.service.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			// page_start and page_size are sent exactly as given to setData; they stay 0 if
			// setData was never called.
			_joRequest.put("page_start", page_start);
			_joRequest.put("page_size", page_size);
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
				// Only code 0 counts as success; any other code passes the server's msg string to
				// the failure callback.
				if (_code == 0) {
					JSONArray array = _joData.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Model_vehicleAnalysis model = new Model_vehicleAnalysis();
						// Every field is read with getString, so a missing key throws and jumps to
						// the catch. Records added before that point stay in the list even though
						// the failure callback runs.
						model.vel_id = obj.getString("vel_id");
						model.vel_carno = obj.getString("vel_carno");
						model.brand_logo = obj.getString("brand_logo");
						model.the_week = obj.getString("the_week");
						model.begin_date = obj.getString("begin_date");
						model.end_date = obj.getString("end_date");
						model.run_mileage = obj.getString("run_mileage");
						model.oil_consume = obj.getString("oil_consume");
						model.total_cost = obj.getString("total_cost");
						array_data.add(model);
					}
					
					delegate.vehicleAnalysisListSuccess();
				} else {
					String _error = _joData.getString("msg");
					delegate.vehicleAnalysisListFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.vehicleAnalysisListFailed("网络请求失败！");
			}
		} else {
			delegate.vehicleAnalysisListFailed("网络请求失败！");
		}
		// Returns false on every path; callers get the result only through the delegate callbacks.
		return false;
	}

	public interface Protocol_vehicleAnalysisListDelegate {
		void vehicleAnalysisListSuccess();

		void vehicleAnalysisListFailed(String error);
	}

}
