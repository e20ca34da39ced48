/*
 * Asks the server for a check code tied to the current user and passes it as a string to a
 * delegate. packageProtocol reads token, user id, mobile and active car id from the UserInfo
 * singleton. parseProtocol maps the reply onto the success or failure callback, so setDelete must
 * be called first.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getcoupons extends ProtocolBase 
{
	final static String  CMD = "callFenvazaCheckCode";
	Protocol_getcouponsDelegate delegate;
	public Protocol_getcoupons setDelete(Protocol_getcouponsDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}
	
	@Override
	public String getUrl() 
	{
		return "http://api.example:151/NewVehicle/callFenvazaCheckCode";
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("user_id", UserInfo.getInstance().user_id);
			_joRequest.put("user_mobile", UserInfo.getInstance().user_mobile);
			// vel_id falls back to "0" when no active car is set, whether the id is null or empty.
			if(UserInfo.getInstance().active_car_id != null && !UserInfo.getInstance().active_car_id.equals(""))
			{
				_joRequest.put("vel_id", UserInfo.getInstance().active_car_id);
			}
			else 
			{
				_joRequest.put("vel_id", "0");
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) 
	{
		if ( null != strResponse ) 
		{
			JSONObject _jorequest = null;
			try {
				_jorequest = new JSONObject(strResponse);
				int code = _jorequest.getInt("code");
				if (code == 0) 
				{
					String coupons = _jorequest.getString("fenvazaCheckCode");
					// getString throws rather than returning null for a missing key, so in
					// practice only an empty value reaches the else branch, which hands a fixed
					// notice to the success callback.
					if(coupons != null && !coupons.equals(""))
					{
						delegate.getcouponsSuccess(coupons);
					}
					else
					{
						delegate.getcouponsSuccess("您当前没有优惠信息");
					}
				} 
				
				
				else 
				{
					String error = _jorequest.getString("msg");
					delegate.getcouponsFailed(error);
				}
				} catch (JSONException e) 
				{
				delegate.getcouponsFailed("网络请求失败");
				}
		} else 
		{
			delegate.getcouponsFailed("网络请求失败");
		}
		// Always returns false; results go only through the delegate.
		return false;
	}

	
	public static interface Protocol_getcouponsDelegate
	{
		void getcouponsSuccess(String coupons);
		void getcouponsFailed(String error);
	}

}
