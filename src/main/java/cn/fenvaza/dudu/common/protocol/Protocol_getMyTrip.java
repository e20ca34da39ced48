/*
 * Requests one vehicle's trip records for a date and appends them to a list the caller supplies.
 * setDelete sets the delegate and setData sets the inputs; getUrl and packageProtocol describe the
 * request, and parseProtocol reads the reply. Parsing adds one Model_my_trip per entry of the
 * reply's data array and then signals the delegate, which reads that same list.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_my_trip;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMyTrip extends ProtocolBase {

	static final String CMD = "getMyTrip";

	String car_no;
	String the_date;
	String query_flag;
	/**
	 * This list is not created here; it is the list the caller hands to setData. Parsing only
	 * appends, so entries from an earlier reply stay unless the caller clears the list.
	 */
	ArrayList<Model_my_trip> array_data;
	Protocol_getMyTripDelegate delegate;

	public Protocol_getMyTrip setDelete(Protocol_getMyTripDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public interface Protocol_getMyTripDelegate {

		public void getMyTripSuccess();

		public void getMyTripFailed(String nsError);

	}

	/**
	 * Call this before packageProtocol and parseProtocol, because both read these fields; car_no
	 * is sent under the key vel_id.
	 */
	public void setData(ArrayList<Model_my_trip> array_data, String car_no,
			String the_date, String query_flag) {
		this.array_data = array_data;
		this.car_no = car_no;
		this.the_date = the_date;
		this.query_flag = query_flag;
	}

	@Override
	public String getUrl() {

		return "http://app.vehicle-api.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		// 组包在此处填写

		JSONObject _joRequest = new JSONObject();
		try {

			// The session token is read from the UserInfo singleton when the request is packed,
			// not supplied through setData.
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("vel_id", car_no);
			_joRequest.put("the_date", the_date);
			_joRequest.put("query_flag", query_flag);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return _joRequest.toString();

	}

	@Override
	public boolean parseProtocol(String strResponse) {
		// 解包在此处完成

		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);

				// getInt throws JSONException when code is missing or not numeric; the catch below
				// then reports failure.
				int _code = _joData.getInt("code");
				if (_code == 0) {
					JSONArray array_obj = _joData.getJSONArray("data");

					for (int i = 0; i < array_obj.length(); i++) {
						Model_my_trip model = new Model_my_trip();
						JSONObject obj = array_obj.getJSONObject(i);
						// optString returns an empty string for a missing key, so absent fields
						// become empty values instead of aborting the parse. Every field is kept
						// as text, numbers included.
						model.total_cost = obj.optString("total_cost");
						model.per_cost = obj.optString("per_cost");
						model.win_percent = obj.optString("win_percent");
						model.ignition_time = obj.optString("ignition_time");
						model.flameout_time = obj.optString("flameout_time");
						model.begin_position = obj.optString("begin_position");
						model.end_position = obj.optString("end_position");
						model.run_duration = obj.optString("run_duration");
						model.run_mileage = obj.optString("run_mileage");
						model.oil_consume = obj.optString("oil_consume");
						model.per_oil_consume = obj
								.optString("per_oil_consume");
						model.drive_score = obj.optString("drive_score");
						model.speed_up_count = obj.optString("speed_up_count");
						model.speed_down_count = obj
								.optString("speed_down_count");
						model.turn_count = obj.optString("turn_count");
						model.over_speed_count = obj
								.optString("over_speed_count");
						model.avg_speed = obj.optString("avg_speed");
						model.over_idle_duration = obj
								.optString("over_idle_duration");
						model.over_idle_count = obj.optString("over_idle_count");
						model.vel_condi_score = obj
								.optString("vel_condi_score");
						model.vel_condi_grade = obj
								.optString("vel_condi_grade");
						model.synthetical_analyse = obj
								.optString("synthetical_analyse");
						model.road_condition = obj.optString("road_condition");
						model.gold_amount = obj.optString("gold_amount");
						model.brake_system = obj.optString("brake_system");
						model.gear_system = obj.optString("gear_system");
						model.engine_system = obj.optString("engine_system");
						array_data.add(model);

					}

					// Called once, after every entry has been appended, so the delegate sees the
					// complete list.
					delegate.getMyTripSuccess();
				} else {

					// getString throws if msg is missing, which also leads to the catch and its
					// fixed failure message.
					String _error = _joData.getString("msg");
					delegate.getMyTripFailed(_error);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getMyTripFailed("网络请求失败！");
			}

		} else {
			delegate.getMyTripFailed("网络请求失败！");
		}
		// Returns false on every path; success or failure reaches the caller only through the
		// delegate.
		return false;
	}

}
