/*
 * Looks up fuel price entries for an address and appends them to a list the caller supplies. The
 * request carries only the address and no token. Each entry of the reply's data array becomes a
 * Model_oil_info with a title and a price, after which the delegate is told of success.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_oil_info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getOilInfo extends ProtocolBase {

	final String CMD = "getOilInfo";

	String address;
	ArrayList<Model_oil_info> array_data;
	Protocol_getOilInfoDelegate delegate;

	public Protocol_getOilInfo setDelete(Protocol_getOilInfoDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	
	
	/**
	 * array_data must be a non-null list that the caller keeps; parsing appends to it and never
	 * replaces it.
	 */
	public void setData(ArrayList<Model_oil_info> array_data,String address) {
		this.array_data = array_data;
	   this.address = address;		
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
			_joRequest.put("address", address);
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
				JSONObject _joResult = new JSONObject(strResponse);

				int code = _joResult.getInt("code");
				if (code == 0) {
					JSONArray array_obj = _joResult.getJSONArray("data");

					for (int i = 0; i < array_obj.length(); i++) {
						JSONObject obj = array_obj.getJSONObject(i);

						Model_oil_info model = new Model_oil_info();

						// getString throws when title or price is missing, so parsing stops with a
						// failure; entries already added stay in the list.
						model.title = obj.getString("title");
						model.price = obj.getString("price");

						array_data.add(model);
					}

					// The success callback carries no data; the caller reads the list it passed to
					// setData.
					delegate.getOilInfoSuccess();
				} else {
					
					String error =  _joResult.getString("msg");
					delegate.getOilInfoFailed(error);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getOilInfoFailed("网络请求失败！");
			}

		} else {

			delegate.getOilInfoFailed("网络请求失败！");
		}
		// Always false; results arrive through the list and the delegate.
		return false;
	}

	public interface Protocol_getOilInfoDelegate {

		public void getOilInfoSuccess();

		public void getOilInfoFailed(String nsError);

	}
}
