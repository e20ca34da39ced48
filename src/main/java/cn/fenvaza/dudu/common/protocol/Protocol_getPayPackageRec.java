/*
 * Fetches the package purchase records for the active car and passes them to the delegate. The
 * token and active_car_id come from UserInfo at packing time. Each entry of the data array becomes
 * a Model_Package_rec whose fields are all read as required strings, and the collected list goes
 * to getPayPackageRecSuccess.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_Package_rec;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getPayPackageRec extends ProtocolBase {

	static final String CMD = "getPayPackageRec";

	/**
	 * Created once per instance and only ever appended to, so parsing twice on the same instance
	 * hands the delegate records from both replies.
	 */
	ArrayList<Model_Package_rec> resuly_list = new ArrayList<Model_Package_rec>();

	Protocol_getPayPackageRecDelegate delegate;

	public Protocol_getPayPackageRec setDelete(
			Protocol_getPayPackageRecDelegate delegate) {
		this.delegate = delegate;
		return this;

	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-api.example:151/NewVehicle/" + CMD;

	}

	public interface Protocol_getPayPackageRecDelegate {
		public void getPayPackageRecSuccess(ArrayList<Model_Package_rec> array);

		public void getPayPackageRecFailed(String error);
	}

	@Override
	public String packageProtocol() {
		// 组包在此处填写

		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			// car_id is the UserInfo singleton's active car at packing time, so switching cars
			// before packing changes which records are requested.
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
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

				int _code = _joData.getInt("code");
				if (_code == 0) {
					JSONArray _joResult = _joData.getJSONArray("data");
					if (_joResult != null) {
						for (int i = 0; i < _joResult.length(); i++) {
							Model_Package_rec model = new Model_Package_rec();
							JSONObject _joItem = _joResult.getJSONObject(i);
							// getString throws on any missing field, ending the parse with a
							// failure; records appended before that stay in resuly_list.
							model.id = _joItem.getString("id");
							model.name = _joItem.getString("name");
							model.originalPrice = _joItem
									.getString("originalPrice");
							model.discountPrice = _joItem
									.getString("discountPrice");
							model.callAmount = _joItem.getString("callAmount");
							model.fluxAmount = _joItem.getString("fluxAmount");
							model.smsAmount = _joItem.getString("smsAmount");
							model.validDays = _joItem.getString("validDays");
							model.packageDesp = _joItem
									.getString("packageDesp");
							model.beginDate = _joItem.getString("beginDate");
							model.endDate = _joItem.getString("endDate");
							model.payTime = _joItem.getString("payTime");
							resuly_list.add(model);

						}
					}
					// Also called when the data array is empty, in which case the list holds only
					// records from earlier parses, if any.
					delegate.getPayPackageRecSuccess(resuly_list);

				} else {

					String _error = _joData.getString("msg");
					delegate.getPayPackageRecFailed(_error);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getPayPackageRecFailed("网络请求失败！");
			}

		} else {

			delegate.getPayPackageRecFailed("网络请求失败！");

		}
		// Always false; the delegate carries the outcome.
		return false;
	}
}
