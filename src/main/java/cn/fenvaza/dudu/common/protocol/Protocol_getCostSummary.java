/*
 * Requests a cost summary for the user's active car between two dates and fills a summary model
 * the caller supplies with the total and the per-item costs. setDelete registers the delegate, and
 * setData gives the model and the date range. packageProtocol sends these with the shared UserInfo
 * token and the active car id. parseProtocol fills the model and then tells the delegate the
 * result.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_cost_summary;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getCostSummary extends ProtocolBase
{
	final String CMD="getCostSummary";
	Protocol_GetCostSummaryDelegate delegate;
	Model_cost_summary model_cost_summary; //费用汇总
	/**
	 * Sent as strings; a null date is sent as the text "null" because packageProtocol concatenates
	 * it with an empty string.
	 */
	String start_date,end_date;
	
	public Protocol_getCostSummary setDelete(Protocol_GetCostSummaryDelegate delegate ) 
	{
        this.delegate = delegate;
        return this; 
	}
	public void setData(Model_cost_summary model_cost_summary,String start_date,String end_date)
	{			
		this.model_cost_summary=model_cost_summary;
		this.start_date=start_date;
		this.end_date=end_date;
	}
	
	@Override
	public String getUrl() 
	{

		return "http://api.carservice.example:151/NewVehicle/getCostSummary";
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("car_id",UserInfo.getInstance().active_car_id);
            _joRequest.put("start_date",""+start_date);
            _joRequest.put("end_date",""+end_date);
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
		if(strResponse!=null)
		{
			try
			{
				JSONObject _jorequest= new JSONObject(strResponse);
				int code =_jorequest.getInt("code");
				if(code == 0 )
				{
					// total_cost and cost_detail are read from the top level of the response, not
					// from a data object. Detail items are appended to the model's existing list,
					// so reusing one model across requests keeps the older items.
					model_cost_summary.total_cost=_jorequest.getString("total_cost");
					JSONArray _jaCost=_jorequest.getJSONArray("cost_detail");
					for (int i = 0; i <_jaCost.length(); i++) 
					{
						Model_cost_summary.Model_cost model = model_cost_summary.new Model_cost();
						JSONObject obj=_jaCost.getJSONObject(i);
						model.title=obj.getString("title");
						model.value=obj.getString("value");
						
						model_cost_summary.array_model_cost.add(model);
					}
					delegate.getCostSummarySuccess();
				}
				else
				{
					// A missing msg here throws JSONException, so the delegate gets the
					// data-parsing message instead.
					String error=_jorequest.getString("msg");
					delegate.getCostSummaryFailed(error);
				}
				
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				delegate.getCostSummaryFailed("数据解析错误 ,请重试！");
			}
			
		}
		else
		{		 
			delegate.getCostSummaryFailed("网络异常 ,请重试！");
		}
		
		// Always false; success and failure are reported only through the delegate.
		return false;
	}
	
	public  interface Protocol_GetCostSummaryDelegate
	{
		/**
		 * @tag    成功获取费用汇总信息
		 */
		public void getCostSummarySuccess();
		
		/**
		 * @tag 获取费用汇总信息失败
		 * @param errorMsg 服务器返回错误 或者 解析json格式错误 或者 网络请求失败
		 */
		public void getCostSummaryFailed(String errorMsg);
	}
}
