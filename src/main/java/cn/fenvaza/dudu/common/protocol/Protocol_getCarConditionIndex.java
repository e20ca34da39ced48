/*
 * Loads a car's condition index into a caller-owned Model_car_condition_index and then signals the
 * delegate. setData must supply the model and the car id before parseProtocol runs. parseProtocol
 * fills three parts of the model: fault totals from data_total, fault entries grouped by type from
 * data, and car details from data2. Parsed items are appended to the model's existing collections
 * and are not cleared here, so reusing one model across requests accumulates entries. The delegate
 * learns only success or failure, and the caller reads the results from the model it passed in.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_car_condition_index;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getCarConditionIndex extends ProtocolBase {

	static final String CMD = "getCarConditionIndex";
	Protocol_getCarConditionIndexDelegate delegate;
	Model_car_condition_index model_data;
	String car_id;

	public Protocol_getCarConditionIndex setDelegate(
			Protocol_getCarConditionIndexDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public interface Protocol_getCarConditionIndexDelegate {
		public void getCarConditionIndexSuccess();

		public void getCarConditionIndexFailed(String msg);
	}

	/**
	 * model_data must be non-null, because parseProtocol creates the inner Model_total and
	 * Model_data instances through it.
	 */
	public void setData(Model_car_condition_index model_data, String car_id) {
		this.model_data = model_data;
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
			_joRequest.put("begin_time", "");
			_joRequest.put("end_time", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		// load data
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				int _code = _joData.getInt("code");
				if (_code == 0) {
					// getJSONArray throws if data_total is missing, which aborts the parse and
					// reports failure.
					JSONArray json_data_total = _joData
							.getJSONArray("data_total");

					// Each total needs both fault_count and fault_type. getString makes a missing
					// one fail the whole reply, and totals already appended stay in the model.
					for (int i = 0; i < json_data_total.length(); i++) {
						JSONObject obj = json_data_total.getJSONObject(i);
						Model_car_condition_index.Model_total model = model_data.new Model_total();
						model.fault_count = obj.getString("fault_count");
						model.fault_type = obj.getString("fault_type");
						model_data.array_model_total.add(model);
					}

					// group fault entries by fault_type
					JSONArray json_data = _joData.getJSONArray("data");
					// Entries are bucketed by fault_type in map_model_data, and a list is created
					// the first time a type appears. For example, types A, B, A give A two entries
					// and B one, each list in reply order.
					for (int i = 0; i < json_data.length(); i++) {
						JSONObject obj = json_data.getJSONObject(i);
						String fault_type = obj.optString("fault_type");
						ArrayList<Model_car_condition_index.Model_data> array_data = model_data.map_model_data
								.get(fault_type);
						if (array_data == null) {
							array_data = new ArrayList<Model_car_condition_index.Model_data>();
							model_data.map_model_data.put(fault_type,
									array_data);
						}

						Model_car_condition_index.Model_data model = model_data.new Model_data();
						// optString is used here, so missing fields in an entry do not fail the
						// parse.
						model.gps_time = obj.optString("gps_time");
						model.fault_code = obj.optString("fault_code");
						model.fault_definition_cn = obj
								.optString("fault_definition_cn");
						model.fault_definition_en = obj
								.optString("fault_definition_en");
						model.category = obj.optString("category");
						model.fault_information = obj
								.optString("fault_information");

						array_data.add(model);
					}

					// data2 itself is required because getJSONObject throws without it, while the
					// fields read from it are optional.
					JSONObject json_obj = _joData.getJSONObject("data2");
					model_data.vel_condi_score = json_obj
							.optString("vel_condi_score");
					model_data.vel_brand = json_obj.optString("vel_brand");
					model_data.vel_model = json_obj.optString("vel_model");
					model_data.vel_carno = json_obj.optString("vel_carno");
					model_data.last_gps_time = json_obj
							.optString("last_gps_time");
					model_data.link_url = json_obj.optString("link_url");
					// obd_state is overwritten only when the key is present, so an earlier value
					// in the model survives a reply without it.
					if (json_obj.has("obd_state")) {
						model_data.obd_state = json_obj.optString("obd_state");
					}
					// *** set result ***
					delegate.getCarConditionIndexSuccess();

				} else {
					String _error = _joData.getString("msg");
					delegate.getCarConditionIndexFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getCarConditionIndexFailed("网络请求失败！");
			}
		} else {
			delegate.getCarConditionIndexFailed("网络请求失败！");
		}
		return false;
	}

}
