/*
 * Fetches the maintenance item list for the user's active car and passes it to a delegate as
 * id/name models. packageProtocol sends the shared token and active car id. On code zero,
 * parseProtocol appends one model per data entry and hands over the list; other codes forward msg,
 * and null replies or JSON errors forward a fixed message. setDelegate must come first, because it
 * also creates the list that parsing appends to. parseProtocol returns false on every path.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_maintenance_item;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMaintainItem extends ProtocolBase {
	
	static final String CMD = "getMaintainItem";

	public interface Protocol_getMaintainItemDelegate
	{
		public void getMaintainItemSuccess(ArrayList<Model_maintenance_item> maintenance_item);
		public void getMaintainItemFailed(String msg);
	}

	Protocol_getMaintainItemDelegate delegate;

	public Protocol_getMaintainItem setDelegate(Protocol_getMaintainItemDelegate delegate){ //设置delegate 
		this.delegate = delegate;
		// Each call starts a new empty list, so results do not pile up across parses as long as
		// setDelegate is called again before each one.
		array_maintenance_item = new ArrayList<Model_maintenance_item>();
		return this;
	}
	

	private ArrayList<Model_maintenance_item> array_maintenance_item;
	
	@Override
	public String getUrl()
	{
		return "http://api.example:151/NewVehicle/getMaintainItem";
	}


	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token",UserInfo.getInstance().token);
			// The car id comes from UserInfo at request time, so switching the active car before
			// sending changes which car is queried.
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return _joRequest.toString();
	}


	@Override
	public boolean parseProtocol(String strResponse)
	{
		JSONObject _joData;

		if (strResponse != null) {
			try {
				_joData = new JSONObject(strResponse);

				int _code = _joData.getInt("code");

				if (_code == 0) {
					JSONArray array_item = _joData.getJSONArray("data");
					for(int i = 0;i<array_item.length();i++) {
						JSONObject obj = array_item.getJSONObject(i);
						Model_maintenance_item model = new Model_maintenance_item();
						// The server's mitem_id and mitem_name become id and name.
						model.id = obj.getString("mitem_id");
						model.name = obj.getString("mitem_name");
						
						array_maintenance_item.add(model);
					}
					
					// The delegate receives the list this object holds, not a copy, so a later
					// setDelegate call replaces the object's list without touching the one already
					// handed out.
					delegate.getMaintainItemSuccess(array_maintenance_item);
					
				} else {
					//解析基本错误
					String _error = _joData.getString("msg");	
					delegate.getMaintainItemFailed(_error);	
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getMaintainItemFailed("网络请求失败！");	
			}
		} else {
			delegate.getMaintainItemFailed("网络请求失败！");
		}

		return false;
	}

}
