/*
 * Requests one page of car exam reports for the user's active car and appends the parsed reports
 * to a list the caller supplies. The caller registers a delegate with setDelete, then gives the
 * target list and paging values with setData. packageProtocol builds the JSON body from the shared
 * UserInfo token, the active car id and the paging values. parseProtocol fills the list and
 * reports either success or an error message to the delegate. The list is only ever appended to,
 * so the caller decides whether to clear it between pages.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_CarExamReportList;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getCarExamReportList extends ProtocolBase
{
	static final String CMD = "getCarExamReportList";
	
	/**
	 * Receives the outcome of every parse, so it must be set before parseProtocol runs.
	 */
	Protocol_getCarExamReportListDelegate delegate;
	/**
	 * Owned by the caller; parseProtocol adds to it without clearing, so repeated calls accumulate
	 * entries.
	 */
	ArrayList<Model_CarExamReportList> array_model_carExamReportList;
	int start_page;
	int page_count;
	
	public Protocol_getCarExamReportList setDelete(Protocol_getCarExamReportListDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	
	public void setData(ArrayList<Model_CarExamReportList> array_model_carExamReportList,
			int start_page, int page_count)
	{
		this.array_model_carExamReportList = array_model_carExamReportList;
		this.start_page = start_page;
		this.page_count=page_count;
	}
	
	@Override
	public String getUrl()
	{

		return "http://api.carservice.example:151/NewVehicle/getCarExamReportList";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			_joRequest.put("start_page", start_page);
			_joRequest.put("page_count", page_count);
	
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
				// A code of 0 means success, and any other code passes the server's msg to the
				// delegate. A missing code, data array or any of the five report fields throws
				// JSONException and reports the generic failure instead, after earlier entries of
				// the same response have already been added to the list.
				int _code = _joData.getInt("code");
				if (_code == 0)
				{
					// 正确返回
					JSONArray array_data = _joData.getJSONArray("data");
					for(int i=0;i<array_data.length();i++)
					{
						Model_CarExamReportList model= new Model_CarExamReportList();
						JSONObject obj =array_data.getJSONObject(i);
						model.type=obj.getString("type");
						model.date=obj.getString("date");
						model.car_card=obj.getString("car_card");
						model.car_id=obj.getString("car_id");
						model.brand_logo=obj.getString("brand_logo");
						
						array_model_carExamReportList.add(model);
					}
					
					delegate.getCarExamReportListSuccess();
				}
				else
				{
					// 错误返回
					// 获取错误信息
					String _error = _joData.getString("msg");
					delegate.getCarExamReportListFailed(_error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// json格式 错误 网络请求失败
				delegate.getCarExamReportListFailed("网络请求失败！");
			}
		}
		else
		{
			// 网络请求失败
			delegate.getCarExamReportListFailed("网络请求失败！");
		}
		// Returns false on every path; results reach the caller only through the delegate and the
		// list.
		return false;
	}
	
	public interface Protocol_getCarExamReportListDelegate
	{
		public void getCarExamReportListSuccess();

		/**
		 * @param errorMsg 服务器返回错误 或者 解析json格式错误 或者 网络请求失败
		 */
		public void getCarExamReportListFailed(String errorMsg);
	}

}
