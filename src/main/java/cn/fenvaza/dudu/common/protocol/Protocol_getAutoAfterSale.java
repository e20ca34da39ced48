/*
 * Requests after-sale data and reports through a delegate whose success callback carries no
 * payload. packageProtocol builds no JSON body, and parseProtocol checks only the code before
 * calling back.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_sale;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getAutoAfterSale extends ProtocolBase {

	final String CMD = "getAutoAfterSale";

	public Protocol_getAutoAfterSale setDelete(
			Protocol_getAutoAfterSaleDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	Protocol_getAutoAfterSaleDelegate delegate;

	public interface Protocol_getAutoAfterSaleDelegate {
		public void getAutoAfterSaleSuccess();

		public void getAutoAfterSaleFailed(String error);
	}

	ArrayList<Model_sale> array_sale;

	public void setData(ArrayList<Model_sale> array_sale) {
		this.array_sale = array_sale;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-api.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		// No request fields are sent for this command.
		return "";
	}

	/**
	 * Success depends only on code being 0. Any non-zero code passes the server msg to the failure
	 * callback, and a null or malformed reply gets a fixed message.
	 */
	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);

				int code = _joResult.getInt("code");
				if (code == 0) {
					UserInfo.getInstance();
					delegate.getAutoAfterSaleSuccess();
				} else {
					String error = _joResult.getString("msg");
					delegate.getAutoAfterSaleFailed(error);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getAutoAfterSaleFailed("网络请求失败！");
			}
		} else {
			delegate.getAutoAfterSaleFailed("网络请求失败！");
		}
		return false;
	}

}
