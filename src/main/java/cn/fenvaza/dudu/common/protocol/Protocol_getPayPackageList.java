/*
 * Fetches the list of purchasable packages for the current user and reports them through the
 * delegate interface of Protocol_getPhoneCardList. Only the token is sent. Items in the reply's
 * card array become Model_phonecard objects in a freshly created list, which is passed to
 * getPhoneCardListSuccess.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_phonecard;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getPayPackageList extends ProtocolBase {

	static final String CMD = "getPayPackageList";

	
	ArrayList<Model_phonecard> array_model_phonecard;

	/**
	 * Uses the delegate type of Protocol_getPhoneCardList, so one listener can receive the results
	 * of either request.
	 */
	Protocol_getPhoneCardList.Protocol_getPhoneCardListDelegate delegate;

	public Protocol_getPayPackageList setDelete(
			Protocol_getPhoneCardList.Protocol_getPhoneCardListDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * The stored list is replaced when a reply parses successfully, so the list passed here gets
	 * no results; read them from the delegate callback.
	 */
	public void setData(ArrayList<Model_phonecard> array_model_phonecard ) {
		this.array_model_phonecard = array_model_phonecard;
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
			_joRequest.put("token", UserInfo.getInstance().token);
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
					// Entries are read from the card key, not data as in the other requests here.
					JSONArray array_card = _joData.getJSONArray("card");
					array_model_phonecard = new ArrayList<Model_phonecard>();
					
					for (int i = 0; i < array_card.length(); i++) {

						JSONObject obj = array_card.getJSONObject(i);

						Model_phonecard model = new Model_phonecard();

						// id and the four numeric fields throw if missing or not numeric, which
						// fails the parse; those four values are narrowed from double to float.
						// The four optString fields fall back to empty text.
						model.id = obj.getInt("id");
						model.title = obj.getString("title");
						model.traffic = (float) obj.getDouble("traffic");
						model.original_price = (float) obj
								.getDouble("original_price");
						model.price = (float) obj.getDouble("price");
						model.valid_duration = (float)obj.getDouble("valid_duration");
						model.call_amount = obj.optString("call_amount");
						model.sms_amount = obj.optString("sms_amount");
						model.description = obj.optString("description");
						model.valid_flag = obj.optString("valid_flag");
						
						array_model_phonecard.add(model);

					}

					// Receives the new list built above, not the one given to setData.
					delegate.getPhoneCardListSuccess(array_model_phonecard);

				} else {

					String _error = _joData.getString("msg");
					delegate.getPhoneCardListFailed(_error);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getPhoneCardListFailed("网络请求失败！");
			}

		} else {

			delegate.getPhoneCardListFailed("网络请求失败！");

		}
		// Always false; the outcome is delivered through the delegate.
		return false;
	}

}
