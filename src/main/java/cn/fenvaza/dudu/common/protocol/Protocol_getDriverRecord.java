/*
 * Fetches driving records for the active car, optionally for one month, together with that month's
 * summary. setData sets the query flag and, in its two-argument form, the year_month.
 * packageProtocol sends these with the shared UserInfo token and the active car id. parseProtocol
 * builds a monthly summary and a list of trip records and appends them to lists held by this
 * instance. It then hands them to the delegate with the month and year the server reported, and
 * passes on the raw response object for fields that are not copied.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_driver_record;
import cn.fenvaza.dudu.common.model.Model_driver_record_permonth;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getDriverRecord extends ProtocolBase
{
	static final String CMD = "getDriveRecordByMonth";
	Protocol_getDriverRecordDelegate delegate;
	/**
	 * year_month starts as a request parameter but is overwritten by the month the server returns,
	 * so a later packageProtocol on the same instance asks for that month.
	 */
	String year_month ,year;
	String query_flag;
	/**
	 * Each successful parse appends one summary here and one record list to array_driverrecord, so
	 * across repeated calls on one instance the callback receives every month parsed so far.
	 */
	ArrayList<Model_driver_record_permonth> array_driverpermonth = new ArrayList<Model_driver_record_permonth>();
	ArrayList<List<Model_driver_record>> array_driverrecord = new ArrayList<List<Model_driver_record>>();


	public Protocol_getDriverRecord setDelete(
			Protocol_getDriverRecordDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}
	
	/**
	 * Leaves any earlier year_month in place, so the request can still carry a month that was set
	 * before.
	 */
	public void setData( String query_flag)
	{
		
		this.query_flag = query_flag;
	}
	
	public void setData(String year_month, String query_flag)
	{
		this.year_month = year_month;
		this.query_flag = query_flag;
	}

	@Override
	public String getUrl()
	{

		return "http://api.carservice.example:151/NewVehicle/getDriveRecordByMonth";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_vid", UserInfo.getInstance().active_car_id);
			// year_month is sent only when it is non-empty; otherwise the key is left out of the
			// request.
			if (year_month != null && !year_month.equals("")) 
			{
				_joRequest.put("year_month", year_month);
			}
			_joRequest.put("query_flag", query_flag);
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse)
	{
		if (strResponse != null)
		{
			try
			{
				JSONObject _joData = new JSONObject(strResponse);
				int _code = _joData.getInt("code");
				if (_code == 0)
				{
					// 正确返回						
					// 获取月度汇总
					JSONObject array_joResult = _joData.getJSONObject("data");                   
					JSONObject _joresult_driverpermonth = array_joResult.getJSONObject("driveRecordsAllCost");
						Model_driver_record_permonth	permmonth =new Model_driver_record_permonth();
						permmonth.per_oil_consume = _joresult_driverpermonth.getString("per_oil_consume");
						permmonth.total_cost = _joresult_driverpermonth.getString("total_cost");
						permmonth.run_mileage = _joresult_driverpermonth.getString("run_mileage");
						permmonth.run_duration = _joresult_driverpermonth.getString("run_duration");
						// the_month and the_year are stored both in the summary and in this
						// instance's fields, and the success callback receives the field values.
						permmonth.year_month = _joresult_driverpermonth.getString("the_month");
						permmonth.year = _joresult_driverpermonth.getString("the_year");
						
						year_month=_joresult_driverpermonth.getString("the_month");
						year = _joresult_driverpermonth.getString("the_year");
						array_driverpermonth.add(permmonth);
						
					//获取行车记录
					JSONArray _joresult_driver =array_joResult.getJSONArray("driveRecords");
					
					// An empty driveRecords array still adds an empty record list, keeping one
					// list for each parsed month.
					if(_joresult_driver!=null)
					{
						ArrayList<Model_driver_record> recordlist = new ArrayList<Model_driver_record>();

						//无数据时 length()=0;
						for(int i =0;i< _joresult_driver.length();i++)
						{
							JSONObject _joresult_record =_joresult_driver.getJSONObject(i);
							Model_driver_record driverrecord =new Model_driver_record();
							// All fifteen fields are required strings. A single missing key aborts
							// the whole parse and reports failure, even though the month summary
							// was already appended.
							driverrecord.per_oil_consume=_joresult_record.getString("per_oil_consume");
							driverrecord.flameout_time=_joresult_record.getString("flameout_time");
							driverrecord.ignition_time=_joresult_record.getString("ignition_time");
							driverrecord.total_cost=_joresult_record.getString("total_cost");
							driverrecord.begin_position=_joresult_record.getString("begin_position");
							driverrecord.vel_id=_joresult_record.getString("vel_id");
							driverrecord.end_position=_joresult_record.getString("end_position");
							driverrecord.gold_amount=_joresult_record.getString("gold_amount");
							driverrecord.run_mileage=_joresult_record.getString("run_mileage");
							driverrecord.run_duration=_joresult_record.getString("run_duration");
							driverrecord.drive_score=_joresult_record.getString("drive_score");
							driverrecord.id=_joresult_record.getString("id");
							driverrecord.run_remark=_joresult_record.getString("run_remark");
							driverrecord.begin_pos=_joresult_record.getString("begin_pos");
							driverrecord.end_pos=_joresult_record.getString("end_pos");
							
							recordlist.add(driverrecord);
		
						}
						
						array_driverrecord.add(recordlist);
					}
				
				// Passes the accumulated lists, not just the items of this response.
				delegate.getDriverRecordSuccess(array_driverpermonth,array_driverrecord,year_month,year,_joData);
					
				}
				else
				{
					// 错误返回
					// 获取错误信息
					String _error = _joData.getString("msg");
					delegate.getDriverRecordFailed(_error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// json格式 错误 网络请求失败
				delegate.getDriverRecordFailed("网络请求失败！");
			}
		}
		else
		{
			// 网络请求失败
			delegate.getDriverRecordFailed("网络请求失败！");

		}
		// Always false; results reach the caller only through the delegate.
		return false;
	}

	public interface Protocol_getDriverRecordDelegate
	{
		public void getDriverRecordSuccess(ArrayList<Model_driver_record_permonth> permonthList,
				ArrayList<List<Model_driver_record>> recordList,String year_month,String year,JSONObject data);

		/**
		 * @param errorMsg 服务器返回错误 或者 解析json格式错误 或者 网络请求失败
		 */
		public void getDriverRecordFailed(String errorMsg);
	}
	
}
