/*
 * Requests the next maintenance suggestions for the active car at a given mileage and passes the
 * parsed items to a delegate. The caller sets the delegate and the mileage before the request is
 * built. packageProtocol reads the login token and car id from the UserInfo singleton at that
 * moment. parseProtocol turns the reply into a fresh list for getMaintainSuggestNextSuccess, or
 * reports a message through getMaintainSuggestNextFailed.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_maintenance_advice;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMaintainSuggestNext extends ProtocolBase {
	final static String CMD = "getMaintainSuggestNext";
	Protocol_getMaintainSuggestNextDelegate delegate;
	String strMileage;
	List<Model_maintenance_advice> resultList;

	public interface Protocol_getMaintainSuggestNextDelegate {
		public void getMaintainSuggestNextSuccess(
				List<Model_maintenance_advice> resultList);

		public void getMaintainSuggestNextFailed(String string);

	}

	/**
	 * Returns this so the delegate can be set in the same expression that creates the request.
	 */
	public Protocol_getMaintainSuggestNext setDelegate(
			Protocol_getMaintainSuggestNextDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(String mileage) {
		strMileage = mileage;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-service.example:151/NewVehicle/getMaintainSuggestNext";
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("vel_id", UserInfo.getInstance().active_car_id);
			// Sent exactly as given to setData, with no check that it is numeric.
			_joRequest.put("mileage_total", strMileage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				// A new list is made on each parse, so a list handed to an earlier success
				// callback is not changed by a later reply.
				resultList = new ArrayList<Model_maintenance_advice>();
				JSONObject _joResult = new JSONObject(strResponse);
				int _code = _joResult.getInt("code");
				if (_code == 0) {
					JSONArray dataArray = _joResult.getJSONArray("data");
					if (dataArray != null) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject object = dataArray.getJSONObject(i);
							Model_maintenance_advice model = new Model_maintenance_advice();
							// optString yields an empty string and optInt yields 0 for missing
							// fields, so a sparse item still produces a model instead of failing
							// the whole reply.
							model.mitem_name = object.optString("mitem_name");
							model.mitem_id = object.optString("mitem_id");
							model.next_mileage = object
									.optString("next_mileage");
							model.next_time = object.optString("next_time");
							model.over_flag = object.optString("over_flag");
							model.mitem_type = object.optString("mitem_type");
							model.interval_mileage = object.optString("interval_mileage");
							model.interval_time = object.optString("interval_time");
							model.photo_id = object.optInt("photo_id");
                            resultList.add(model);
						}
					}
					delegate.getMaintainSuggestNextSuccess(resultList);
				} else {
					// If the error reply has no msg, getString throws and the catch below reports
					// the fixed failure message instead.
					String _error = _joResult.getString("msg");
					delegate.getMaintainSuggestNextFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getMaintainSuggestNextFailed("网络请求失败！");
			}
		} else {
			delegate.getMaintainSuggestNextFailed("网络请求失败！");
		}
		// Every path returns false; the outcome reaches the caller only through the delegate.
		return false;
	}

}
