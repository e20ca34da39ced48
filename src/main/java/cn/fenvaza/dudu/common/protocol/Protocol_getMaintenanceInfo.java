/*
 * Fetches the active car's current mileage, last maintenance record and next planned maintenance,
 * and writes them into a Model_maintenanceInfo the caller supplies. setDelete and setData must
 * both be called before the reply is parsed. parseProtocol fills the given model in place and then
 * calls getMaintenanceInfoSuccess with no arguments, so the caller reads the results from its own
 * model. The request carries only the token and the active car id from UserInfo.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_maintenanceInfo;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMaintenanceInfo extends ProtocolBase {
	final static String CMD = "getMaintenanceInfo";
	Protocol_getMaintenanceInfoDelegate delegate;
	Model_maintenanceInfo model_maintenanceInfo;

	public interface Protocol_getMaintenanceInfoDelegate {
		public void getMaintenanceInfoSuccess();

		public void getMaintenanceInfoFailed(String strMsg);
	}

	public Protocol_getMaintenanceInfo setDelete(
			Protocol_getMaintenanceInfoDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(Model_maintenanceInfo model_maintenanceInfo) {
		this.model_maintenanceInfo = model_maintenanceInfo;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-service.example:151/NewVehicle/getMaintenanceInfo";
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
					model_maintenanceInfo.car_mile = _joData
							.optString("car_mile");
					// Both record blocks are optional, and each field inside them is copied only
					// when present, so a missing field leaves whatever the model already held.
					if (_joData.has("last_record")) {
						JSONObject last_obj = _joData
								.getJSONObject("last_record");
						if (last_obj.has("mile_title")) {
							model_maintenanceInfo.last_mile_title = last_obj
									.getString("mile_title");
						}
						if (last_obj.has("date")) {
							model_maintenanceInfo.last_date = last_obj
									.getString("date");
						}
						if (last_obj.has("mile")) {
							model_maintenanceInfo.last_mile = last_obj
									.getString("mile");
						}
						if (last_obj.has("cost")) {
							model_maintenanceInfo.last_cost = last_obj
									.getString("cost");
						}
						// Splitting on commas drops trailing empty pieces, so "a,b," gives two
						// items. A present but empty items_str gives one empty item, because this
						// check tests only has().
						String array_items_str[] = last_obj.has("items_str") ? last_obj
								.getString("items_str").split(",") : new String[0];

						// Items are appended to the model's existing list and nothing here clears
						// it, so parsing twice into the same model keeps the earlier items.
						for (int n = 0; n < array_items_str.length; n++) {
							model_maintenanceInfo.array_last_items_str
									.add(array_items_str[n]);
						}
					}
					if (_joData.has("next_record")) {
						JSONObject next_obj = _joData
								.getJSONObject("next_record");
						if (next_obj.has("mile_title")) {
							model_maintenanceInfo.next_mile_title = next_obj
									.optString("mile_title");
						}
						if (next_obj
								.has("mile")) {
							model_maintenanceInfo.next_mile = next_obj
									.optString("mile");
						}
						if (next_obj
								.has("suggest")) {
							model_maintenanceInfo.next_suggest = next_obj
									.optString("suggest");
						}

						// Unlike the last record, an absent or empty items_str here yields no
						// items at all, because the length test runs before splitting.
						String array_next_items_str[] = next_obj.optString("items_str").length() > 0 ? next_obj
								.optString("items_str").split(",") : new String[0];
						for (int n = 0; n < array_next_items_str.length; n++) {
							model_maintenanceInfo.array_next_items_str
									.add(array_next_items_str[n]);
						}
					}

					delegate.getMaintenanceInfoSuccess();
				} else {
					String _error = _joData.getString("msg");
					delegate.getMaintenanceInfoFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getMaintenanceInfoFailed("网络请求失败！");
			}
		} else {
			delegate.getMaintenanceInfoFailed("网络请求失败！");
		}
		return false;
	}

}
