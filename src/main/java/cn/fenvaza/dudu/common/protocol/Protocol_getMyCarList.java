/*
 * Loads the user's car list and fills a caller-supplied list with one ModelCarInfo per car. It
 * then mirrors that list into the shared array_cardetails of the UserInfo singleton. The caller
 * sets the delegate and the target list first. Success is signalled with no arguments, so the
 * results are read from the caller's list or the shared copy.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMyCarList extends ProtocolBase {
	final static String CMD = "getMyCarList";
	Protocol_getMyCarListDelegate delegate;
	ArrayList<ModelCarInfo> array_modelCarInfo;

	public interface Protocol_getMyCarListDelegate {
		public void getMyCarListSuccess();

		public void getMyCarListFailed(String strMsg);
	}

	public Protocol_getMyCarList setDelete(
			Protocol_getMyCarListDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(ArrayList<ModelCarInfo> array_modelCarInfo) {
		this.array_modelCarInfo = array_modelCarInfo;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-service.example:151/NewVehicle/getMyCarList";
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			// The token is added only when it is non-empty; with an empty token the request body
			// is just {}.
			if (!UserInfo.getInstance().token.equals("")) {
				_joRequest.put("token", UserInfo.getInstance().token);

			}
			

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
					JSONArray array_car = _joData.getJSONArray("cars");
					for (int i = 0; i < array_car.length(); i++) {
						JSONObject obj = array_car.getJSONObject(i);
						ModelCarInfo model = new ModelCarInfo();
						model.id = obj.getString("vel_id");
						model.vehicle_brand = obj.getString("vel_brand");
						model.vel_model = obj.getString("vel_model");
						model.vel_type = obj.getString("vhicle_type");
						// discharge must parse as a whole number: "2000" sets emissions to 2000.
						// "1.6" throws NumberFormatException, which is caught, so that car is
						// still added with emissions left as on the new model.
						try {
							model.emissions = Integer.valueOf(obj
									.getString("discharge"));
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
						model.transmission_type = obj.getString("transmission");
						model.plate_number = obj.getString("vel_carno");
						model.VIN = obj.getString("vin_code");
						model.fuel_type = obj.getString("fuel_type");
						model.initial_mileage = obj.getString("first_mileage");
						model.purchase_date = obj.getString("buy_date");
						model.inspection_date = obj.getString("ncheck_date");
						model.insurance_date = obj.getString("ninsure_date");
						model.brand_logo = obj.getString("brand_logo");
						model.dev_no = obj.getString("dev_no");
						model.is_bind = obj.getString("is_bind");
						// imei, imsi and vel_mobile are optional; every other field is required,
						// and its absence fails the whole reply.
						if (obj.has("imei")) {
							model.imei = obj.getString("imei");
						}
						if (obj.has("imsi")) {
							model.imsi = obj.getString("imsi");
						}
						if (obj.has("vel_mobile")) {
							model.vel_mobile = obj.getString("vel_mobile");
						}
						array_modelCarInfo.add(model);
					}
					// Clearing before addAll makes the shared list an exact copy of the caller's
					// list, including any entries it held before this parse. On a JSON failure the
					// loop never reaches this point, and the shared list is left unchanged.
					UserInfo.getInstance().array_cardetails.clear();
					UserInfo.getInstance().array_cardetails
							.addAll(array_modelCarInfo);
					delegate.getMyCarListSuccess();
				} else {
					String _error = _joData.getString("msg");
					delegate.getMyCarListFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getMyCarListFailed("网络请求失败！");
			}
		} else {
			delegate.getMyCarListFailed("网络请求失败！");
		}
		return false;
	}
}
