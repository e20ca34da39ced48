/*
 * Downloads the list of maintenance items, each with an id, name and type, and passes them to a
 * delegate. The result list is created in setDelegate, so setDelegate must run before
 * parseProtocol. The request itself sends only the login token.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_maintenance_item;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMaintenanceItemList extends ProtocolBase {
	final static String CMD = "getMaintenanceItemList";
	Protocol_getMaintenanceItemListDelegate delegate;
	private ArrayList<Model_maintenance_item> array_maintenance_item;

	public interface Protocol_getMaintenanceItemListDelegate {
		public void getMaintenanceItemListSuccess(
				ArrayList<Model_maintenance_item> array_maintenance_item);

		public void getMaintenanceItemListFailed(String strMsg);
	}

	public Protocol_getMaintenanceItemList setDelegate(
			Protocol_getMaintenanceItemListDelegate delegate) {
		this.delegate = delegate;
		// Creating the list here means each setDelegate call starts an empty list, while repeated
		// parses without it append to the same one.
		array_maintenance_item = new ArrayList<Model_maintenance_item>();
		return this;
	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-service.example:151/NewVehicle/getMaintenanceItemList";
	}

	@Override
	public String packageProtocol() {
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
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				int _code = _joData.getInt("code");
				if (_code == 0) {
					JSONArray array_item = _joData.getJSONArray("data");
					for (int i = 0; i < array_item.length(); i++) {
						JSONObject obj = array_item.getJSONObject(i);
						Model_maintenance_item model = new Model_maintenance_item();
						// All three fields are required. One entry lacking any of them throws, and
						// the whole reply is reported as a failure, though entries parsed before
						// it stay in the list.
						model.id = obj.getString("id");
						model.name = obj.getString("name");
						model.type = obj.getString("type");
						array_maintenance_item.add(model);
					}

					// The delegate receives this field's list itself, not a copy.
					delegate.getMaintenanceItemListSuccess(array_maintenance_item);
				} else {
					String _error = _joData.getString("msg");
					delegate.getMaintenanceItemListFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getMaintenanceItemListFailed("网络请求失败！");
			}
		} else {
			delegate.getMaintenanceItemListFailed("网络请求失败！");
		}
		return false;
	}
}
