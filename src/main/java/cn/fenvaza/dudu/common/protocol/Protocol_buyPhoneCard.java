/*
 * Places a phone-card purchase. setData stores the id, and packageProtocol combines it with the
 * token, user name and active car id from the UserInfo singleton into a JSON body. parseProtocol
 * turns the reply's code into a delegate call. setDelete must be called before parsing, since the
 * delegate is used without a null check.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_bill;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_buyPhoneCard extends ProtocolBase
{
	public Protocol_buyPhoneCard setDelete(Protocol_buyPhoneCardDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	static final String CMD = "buyPhoneCard";

	Protocol_buyPhoneCardDelegate delegate;
	Model_bill model_bill;
	String phone_card_id;
	int id;

	public void setData(Model_bill model_bill, String phone_card_id, int id)
	{
		this.model_bill = model_bill;
		this.phone_card_id = phone_card_id;
		this.id = id;
	}

	@Override
	public String getUrl()
	{
		return "http://api.host.example:151/NewVehicle/buyPhoneCard";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("user_name", UserInfo.getInstance().username);
			_joRequest.put("id", id);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	public interface Protocol_buyPhoneCardDelegate
	{
		public void buyPhoneCardSuccess(String phoneNumber);

		public void buyPhoneCardFailed(String error);
	}

	@Override
	public boolean parseProtocol(String strResponse)
	{
		// This runs before the null check, so MyLog.e also receives null when no reply arrived.
		MyLog.e("buyPhoneCard解析：", strResponse);
		if (strResponse != null)
		{
			try
			{
				JSONObject _joData = new JSONObject(strResponse);

				int _code = _joData.getInt("code");

				if (_code == 0)
				{
					// On code 0 the callback gets a fixed success text, not a phone number read
					// from the reply.
					delegate.buyPhoneCardSuccess("购买成功");
				}
				else
				{
					String _error = _joData.getString("msg");
					delegate.buyPhoneCardFailed(_error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				delegate.buyPhoneCardFailed("网络请求失败！");
			}
		}
		else
		{
			delegate.buyPhoneCardFailed("网络请求失败！");
		}
		return false;
	}
}
