/*
 * Fetches the active car's maintenance history into a caller-supplied Model_maintenance_list, as
 * Protocol_getMyMaintenanceRecord does, but it accepts missing sections and reads a remark for
 * each record. It declares its own delegate interface with the same method names, so an
 * implementer of the other request's interface is not accepted here. The caller sets the delegate
 * and the model, then reads the results from the model after getMyMaintenanceRecordSuccess.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_maintenance_list;
import cn.fenvaza.dudu.common.model.Model_maintenance_record;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMyNewMaintenanceRecord extends ProtocolBase {
	final static String CMD = "getMyNewMaintenanceRecord";
	Protocol_getMyMaintenanceRecordDelegate delegate;
	Model_maintenance_list model_maintenance;

	public interface Protocol_getMyMaintenanceRecordDelegate {
		public void getMyMaintenanceRecordSuccess();

		public void getMyMaintenanceRecordFailed(String strMsg);
	}

	public Protocol_getMyNewMaintenanceRecord setDelete(
			Protocol_getMyMaintenanceRecordDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(Model_maintenance_list model_maintenance) {
		this.model_maintenance = model_maintenance;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-service.example:151/NewVehicle/getMyNewMaintenanceRecord";
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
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
					// Both lists are emptied as soon as a success code arrives, before any
					// parsing. A JSON failure partway through therefore leaves them partly filled
					// rather than holding the previous results.
					model_maintenance.array_model_total.clear();
					model_maintenance.array_model_record.clear();

					JSONObject _jaRecord = _joData.getJSONObject("data");
					// total and detail are each optional; an absent array simply leaves its list
					// empty.
					if (_jaRecord.has("total")) {
						JSONArray array_total = _jaRecord
								.getJSONArray("total");
						for (int i = 0; i < array_total.length(); i++) {
							JSONObject obj = array_total.getJSONObject(i);
							Model_maintenance_list.Model_total model_total = model_maintenance.new Model_total();
							if (obj.has("type"))
								model_total.type = obj.getString("type");
							model_total.count = obj.getString("count");
							model_maintenance.array_model_total
									.add(model_total);
						}
					}
					if (_jaRecord.has("detail")) {
						JSONArray array_detail = _jaRecord
								.getJSONArray("detail");
						for (int i = 0; i < array_detail.length(); i++) {
							JSONObject obj = array_detail.getJSONObject(i);
							Model_maintenance_record model = new Model_maintenance_record();
							model.id = obj.getString("id");
							model.fact_mileage = obj.getString("fact_mileage");
							model.item = obj.getString("item");
							model.money = obj.getString("money");
							model.plan_mileage = obj.getString("plan_mileage");
							model.date = obj.getString("date");
							model.type = obj.getString("type");
							// remark is required here, so a record without it fails the whole
							// reply.
							model.remark = obj.getString("remark");
							model_maintenance.array_model_record.add(model);
							// The model's date takes the first record's date; if detail is missing
							// or empty, date keeps whatever the model held before.
							if (i == 0) {
								model_maintenance.date = model.date;
							}
						}
					}

					delegate.getMyMaintenanceRecordSuccess();
				} else {
					String _error = _joData.getString("msg");
					delegate.getMyMaintenanceRecordFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getMyMaintenanceRecordFailed("我的保养记录获取失败");
			}
		} else {
			delegate.getMyMaintenanceRecordFailed("我的保养记录获取失败");
		}
		return false;
	}

}
