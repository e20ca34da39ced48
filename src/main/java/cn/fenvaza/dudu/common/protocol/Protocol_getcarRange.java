/*
 * Fetches the configured ranges for the logged-in user and appends one Model_ranges per entry to a
 * caller-supplied list, then reports through a delegate. setDelegate and setData must both be
 * called before parseProtocol, which uses them without null checks. packageProtocol takes token
 * and user_id from the UserInfo singleton and sends map_flag as the fixed string "1".
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_ranges;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_getcarRange extends ProtocolBase 
{
	final static String  CMD = "getCarRange";
	
	Protocol_getcarRangeDelegate delegate;
	ArrayList<Model_ranges> array_range;
	
	public Protocol_getcarRange setDelegate(Protocol_getcarRangeDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}
	
	/**
	 * The list is kept by reference and appended to without clearing, so repeated calls accumulate
	 * entries.
	 */
	public void setData(ArrayList<Model_ranges> array_range)
	{
		this.array_range = array_range;
	}
	@Override
	public String getUrl() 
	{
		return "http://devhost.example/NewVehicle/getCarRange";
	}

	@Override
	public String packageProtocol() 
	{
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("user_id", UserInfo.getInstance().user_id);
			_joRequest.put("map_flag", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) 
	{
		if ( null != strResponse ) 
		{
			JSONTokener _jtParser = new JSONTokener(strResponse);
			try {

				// nextValue returns whatever top-level value the reply holds; a reply that is a
				// JSON array, such as "[1]", fails this cast and goes to the ClassCastException
				// branch.
				JSONObject _joRoot = (JSONObject)_jtParser.nextValue();
				int _code = _joRoot.getInt("code");
				String _error = "";
				if ( 0 == _code ) 
				{
					JSONArray	_rangesArrays = _joRoot.getJSONArray("ranges");
					for(int i=0;i<_rangesArrays.length();i++)
					{
						Model_ranges model = new Model_ranges();
						JSONObject obj = _rangesArrays.getJSONObject(i);
						model.id = obj.getString("id");
						model.name = obj.getString("name");
						// getDouble and getInt throw JSONException when the value is missing or
						// not numeric, which ends the loop with the earlier ranges already added
						// to the list.
						model.center_lon = obj.getDouble("center_lon");
						model.center_lat = obj.getDouble("center_lat");
						model.radius = obj.getInt("radius");
						model.elec_config = obj.getString("elec_config");
						array_range.add(model);
					}
					
					delegate.getCarRangeSuccess();
				}
				else 
				{
					_error = _joRoot.getString("msg");
					delegate.getCarRangeFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getCarRangeFailed("网络异常，请重试");
			} catch (ClassCastException e) {
				e.printStackTrace();
				delegate.getCarRangeFailed("网络异常，请重试");
			}
		}
		else 
		{
			delegate.getCarRangeFailed("网络异常，请重试");
		}
		// Every path returns false; the outcome reaches callers only via the delegate.
		return false;
	}

	public static interface Protocol_getcarRangeDelegate
	{
		void getCarRangeSuccess();
		void getCarRangeFailed(String error);
	}
}
