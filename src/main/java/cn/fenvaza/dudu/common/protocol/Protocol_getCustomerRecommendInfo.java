/*
 * Loads the current user's recommendation record: current recommended customers, money totals,
 * historical recommendations and the user's recommend code. packageProtocol sends the shared
 * UserInfo token and user id. parseProtocol reads everything from the response's data object,
 * building two lists held in this instance plus one money model. It hands all four values to the
 * delegate in a single success call. A parse error or a non-zero code goes to the failure callback
 * instead.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_recommendMoneyInfo;
import cn.fenvaza.dudu.common.model.Model_recommendUserInfo;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getCustomerRecommendInfo extends ProtocolBase
{
	static final String CMD = "getCustomerRecommendInfo";
	Protocol_getCustomerRecommendInfoDelegate delegate;
	/**
	 * Both lists live as long as this object and are only appended to, so parsing a second
	 * response with the same instance adds to the earlier entries.
	 */
	ArrayList<Model_recommendUserInfo> result = new ArrayList<Model_recommendUserInfo>();
	ArrayList<Model_recommendUserInfo> his_result = new ArrayList<Model_recommendUserInfo>();

	public Protocol_getCustomerRecommendInfo setDelete(
			Protocol_getCustomerRecommendInfoDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	

	@Override
	public String getUrl()
	{
		
		return "http://api.carservice.example:151/NewVehicle/getCustomerRecommendInfo";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("user_id", UserInfo.getInstance().user_id);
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
					
					JSONObject _data = _joData.getJSONObject("data");
					//当前推荐订单
					JSONArray Userinfo = _data
							.getJSONArray("userinfo");
					// An empty array leaves result empty; a missing userinfo key throws from
					// getJSONArray and ends in the failure callback.
					if(Userinfo != null && Userinfo.length()>0){
						for (int i = 0; i < Userinfo.length(); i++)
						{
							JSONObject userinfo = Userinfo.getJSONObject(i);
							
							Model_recommendUserInfo model = new Model_recommendUserInfo();
							
							model.customer_name = userinfo
									.getString("customer_name");
							model.c_mobile = userinfo
									.getString("c_mobile");
							model.discount_price = userinfo
									.getString("discount_price");
							// purchase_state is read as an int, so a non-numeric value fails the
							// whole response.
							model.purchase_state = userinfo.getInt("purchase_state");
							
							result.add(model);
						}
						
					}
					
					JSONObject Moneyinfo = _data
							.getJSONObject("moneyinfo");
					// The money model is created before Moneyinfo is examined, so on success the
					// delegate always receives a non-null money object.
					Model_recommendMoneyInfo money_model = new Model_recommendMoneyInfo();
					if(Moneyinfo != null){
						
						money_model.total_money = Moneyinfo.getString("total_money");
						money_model.take_money = Moneyinfo.getString("take_money");
						money_model.surplus_money = Moneyinfo.getString("surplus_money");
						money_model.surplus_cash = Moneyinfo.getString("surplus_cash");
						money_model.withdraws_cash = Moneyinfo.getString("withdraws_cash");
						money_model.take_count = Moneyinfo.getString("take_count");
						money_model.total_count = Moneyinfo.getString("total_count");
						money_model.surplus_count = Moneyinfo.getString("surplus_count");

					}
					//历史推荐订单
					JSONArray history_Userinfo = _data
							.getJSONArray("history_rec");
					if(history_Userinfo != null && history_Userinfo.length()>0){
						for (int i = 0; i < history_Userinfo.length(); i++)
						{
							JSONObject his_userinfo = history_Userinfo.getJSONObject(i);
							
							Model_recommendUserInfo model = new Model_recommendUserInfo();
							
							model.customer_name = his_userinfo
									.getString("customer_name");
							model.c_mobile = his_userinfo
									.getString("c_mobile");
							model.discount_price = his_userinfo
									.getString("discount_price");
							model.purchase_state = his_userinfo.getInt("purchase_state");
							
							his_result.add(model);
						}
						
					}
					
					// recommend_code is read last; if it is absent, the lists already built stay
					// in the fields, but the delegate gets only the failure callback.
					String recommend_code = _data.getString("recommend_code");
					delegate.getCustomerRecommendInfoSuccess(result,money_model,his_result,recommend_code);
				}
				else
				{
					// A non-zero code reports the server's msg; a missing msg throws and is
					// reported as the generic network failure.
					String _error = _joData.getString("msg");
					delegate.getCustomerRecommendInfoFailed(_error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				delegate.getCustomerRecommendInfoFailed("网络请求失败！");
			}
		}
		else
		{
			// 网络请求失败
			delegate.getCustomerRecommendInfoFailed("网络请求失败！");
		}
		return false;
	}
	
	public interface Protocol_getCustomerRecommendInfoDelegate
	{
		public void getCustomerRecommendInfoSuccess(ArrayList<Model_recommendUserInfo> result,
				Model_recommendMoneyInfo moneyModel,ArrayList<Model_recommendUserInfo> history_result,String recommend_code);

		/**
		 * @param errorMsg 服务器返回错误 或者 解析json格式错误 或者 网络请求失败
		 */
		public void getCustomerRecommendInfoFailed(String errorMsg);
	}


}
