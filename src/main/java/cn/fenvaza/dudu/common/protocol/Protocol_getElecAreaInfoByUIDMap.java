/*
 * Fetches the current user's circular areas and appends them, as range models, to a list the
 * caller supplied through setData. packageProtocol sends the shared token and user id with a fixed
 * map_flag. parseProtocol reads the reply as a top-level JSON object. Code zero copies each entry
 * of the root ranges array, then signals success with no arguments, so the caller reads the
 * results from its own list. Other codes forward msg, and null replies or JSON errors forward a
 * fixed message. The method returns false on every path.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_ranges;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_getElecAreaInfoByUIDMap extends ProtocolBase {
	
	static final String CMD = "getElecAreaInfoByUIDMap";

	public interface Protocol_getElecAreaInfoByUIDMapDelegate
	{
		public void getElecAreaInfoByUIDMapSuccess();
		public void getElecAreaInfoByUIDMapFailed(String msg);
	}

	Protocol_getElecAreaInfoByUIDMapDelegate delegate;

	public Protocol_getElecAreaInfoByUIDMap setDelegate(Protocol_getElecAreaInfoByUIDMapDelegate delegate){ //设置delegate 
		this.delegate = delegate;
		return this;
	}
	

	/**
	 * Null until setData runs, and parseProtocol appends to it without a check, so setData must
	 * come before any parse.
	 */
	ArrayList<Model_ranges> array_range;
	
	
	public void setData(ArrayList<Model_ranges> array_range){
		this.array_range = array_range;
	}

	@Override
	public String getUrl()
	{
		return "http://api.example:151/NewVehicle/getElecAreaInfoByUIDMap";
	}


	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token",UserInfo.getInstance().token);
			_joRequest.put("user_id", UserInfo.getInstance().user_id);
			// The map flag is fixed at "1"; nothing passed to setData changes the request body.
			_joRequest.put("map_flag", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return _joRequest.toString();
	}


	@Override
	public boolean parseProtocol(String strResponse)
	{
		Model_ranges model;

		if (strResponse != null) {
			JSONTokener _jtParser = new JSONTokener(strResponse);
			JSONObject _joRoot;
			try {
				// The cast requires the reply's top-level value to be a JSON object.
				_joRoot = (JSONObject)_jtParser.nextValue();

				int _code = _joRoot.getInt("code");

				if (_code == 0) {
					// Unlike the other replies parsed here, the ranges array sits at the root, not
					// under a data object.
					JSONArray _rangesArrays = _joRoot.getJSONArray("ranges");
					
					for (int i = 0; i < _rangesArrays.length(); i ++)
					{
						model = new Model_ranges();
						
						JSONObject obj = _rangesArrays.getJSONObject(i);
						
						model.id = obj.getString("id");
						model.name = obj.getString("name");
						model.center_lon = obj.getDouble("center_lon");
						model.center_lat = obj.getDouble("center_lat");
						// Radius is read with getInt and the centre with getDouble, so a value
						// that cannot be coerced throws and fails the whole reply.
						model.radius = obj.getInt("radius");
						model.elec_config = obj.getString("elec_config");
						
						array_range.add(model);
					}	
					
					delegate.getElecAreaInfoByUIDMapSuccess();
					
				} else {
					//解析基本错误
					String _error = _joRoot.getString("msg");	
					delegate.getElecAreaInfoByUIDMapFailed(_error);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getElecAreaInfoByUIDMapFailed("网络异常，请重试");
			}
		} else {
			delegate.getElecAreaInfoByUIDMapFailed("网络异常，请重试");
		}

		return false;
	}


}
