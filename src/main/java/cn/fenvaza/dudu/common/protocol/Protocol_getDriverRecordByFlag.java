/*
 * Builds a JSON request for run records filtered by a flag for the user's active car, then turns
 * the JSON reply into a list of per-month record models handed to a delegate. setData stores the
 * flag, and packageProtocol sends it with the token and car id read from the shared UserInfo
 * instance. parseProtocol reads a code field. Zero maps the nested data.run_rec_byflag array; any
 * other code forwards the server's msg; a null reply or any JSON error forwards a fixed message.
 * Results travel only through the delegate, since parseProtocol returns false on every path.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_driver_record_permonth;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getDriverRecordByFlag extends ProtocolBase {
	
	static final String CMD = "getRunRecordByFlag";

	public interface Protocol_getDriverRecordByFlagDelegate
	{
		public void getDriverRecordByFlagSuccess(ArrayList<Model_driver_record_permonth> driverrecord_permonth);
		public void getDriverRecordByFlagFailed(String msg);
	}

	/**
	 * parseProtocol calls into this with no null check, so setDelete must run before a reply is
	 * parsed.
	 */
	Protocol_getDriverRecordByFlagDelegate delegate;

	public Protocol_getDriverRecordByFlag setDelete(Protocol_getDriverRecordByFlagDelegate delegate){ //设置delegate 
		this.delegate = delegate;
		return this;
	}
	
	String stat_flag;

	/**
	 * Created once per instance and only appended to, so a second parse on the same object adds
	 * its rows after the earlier ones.
	 */
	ArrayList<Model_driver_record_permonth> query_result = new ArrayList<Model_driver_record_permonth>();
	
	public void setData(String stat_flag){
		this.stat_flag = stat_flag;
	}


	@Override
	public String getUrl()
	{
		return "http://api.example:151/NewVehicle/getRunRecordByFlag";
	}


	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token",UserInfo.getInstance().token);
			_joRequest.put("car_vid", UserInfo.getInstance().active_car_id);
			_joRequest.put("stat_flag", stat_flag);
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
					//成功
					JSONArray _joresult_driverpermonth = _joData.getJSONObject("data").getJSONArray("run_rec_byflag");

					if (_joresult_driverpermonth!=null) 
					{
						for(int i=0;i<_joresult_driverpermonth.length();i++){
							// Every field is read with getString, which throws on a missing key,
							// so one incomplete item sends the whole reply to the fixed-message
							// failure instead of a partial list.
							JSONObject query_item = _joresult_driverpermonth.getJSONObject(i);
							
							Model_driver_record_permonth permmonth = new Model_driver_record_permonth();
							permmonth.per_oil_consume = query_item.getString("per_oil_consume");
							permmonth.total_cost = query_item.getString("total_cost");
							permmonth.run_mileage = query_item.getString("run_mileage");
							permmonth.run_duration = query_item.getString("run_duration");
							// The server's the_date value is stored as year_month.
							permmonth.year_month = query_item.getString("the_date");
							
							query_result.add(permmonth);
						}
	
						delegate.getDriverRecordByFlagSuccess(query_result);
					}
					
				} else {
					//解析基本错误
					String _error = _joData.getString("msg");	
					delegate.getDriverRecordByFlagFailed(_error);	
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getDriverRecordByFlagFailed("网络请求失败！");	
			}
		} else {
			delegate.getDriverRecordByFlagFailed("网络请求失败！");
		}
		return false;
	}

}
