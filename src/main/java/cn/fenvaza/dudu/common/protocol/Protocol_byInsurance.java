/*
 * Submits an insurance purchase. setData supplies a Model_byInsurance, and packageProtocol copies
 * its car details, its three Model_price lists and its stop-coverage pair into one JSON body
 * alongside the session token. parseProtocol turns the reply's code into a success or failure call
 * on the delegate. The model, its lists and its extra_stop object must all be non-null before
 * packaging, since only JSONException is caught there.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_byInsurance;
import cn.fenvaza.dudu.common.model.Model_price;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_byInsurance extends ProtocolBase
{
	public Protocol_byInsurance setDelete(Protocol_byInsuranceDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	static final String CMD = "byInsurance";

	Protocol_byInsuranceDelegate delegate;

	Model_byInsurance model_byInsurance;

	public void setData(Model_byInsurance model_byInsurance)
	{
		this.model_byInsurance = model_byInsurance;
	}

	@Override
	public String getUrl()
	{
		return "http://api.host.example:151/NewVehicle/byInsurance";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("token", UserInfo.getInstance().token);

			_joRequest.put("car_id", model_byInsurance.car_id);
			_joRequest.put("first_register_time", model_byInsurance.first_register_time);
			_joRequest.put("seat_count", model_byInsurance.seat_count);
			_joRequest.put("car_price", model_byInsurance.car_price);
			
			// Each list becomes a JSON array of {has, price} objects in list order, so two entries
			// give [{has,price},{has,price}]. An empty list yields an empty array rather than
			// dropping the key.
			JSONArray array_base = new JSONArray();
			for (int i = 0; i < model_byInsurance.array_base.size(); i++)
			{
				Model_price model = model_byInsurance.array_base.get(i);
				JSONObject obj = new JSONObject();
				obj.put("has", model.has);
				obj.put("price", model.price);
				array_base.put(obj);
			}
			_joRequest.put("base", array_base);
			
			JSONArray array_extra1 = new JSONArray();
			for (int i = 0; i < model_byInsurance.array_extra1.size(); i++)
			{
				Model_price model = model_byInsurance.array_extra1.get(i);
				JSONObject obj = new JSONObject();
				obj.put("has", model.has);
				obj.put("price", model.price);
				array_extra1.put(obj);
			}
			_joRequest.put("extra1", array_extra1);
			
			JSONArray array_extra2 = new JSONArray();
			for (int i = 0; i < model_byInsurance.array_extra2.size(); i++)
			{
				Model_price model = model_byInsurance.array_extra2.get(i);
				JSONObject obj = new JSONObject();
				obj.put("has", model.has);
				obj.put("price", model.price);
				array_extra2.put(obj);
			}
			_joRequest.put("extra2", array_extra2);
			
			// extra_stop is sent as a nested object rather than an array, holding stop_coverage
			// and stop_days.
			JSONObject obj_extra_stop = new JSONObject();
			obj_extra_stop.put("stop_coverage", model_byInsurance.extra_stop.stop_coverage);
			obj_extra_stop.put("stop_days", model_byInsurance.extra_stop.stop_days);
			_joRequest.put("extra_stop", obj_extra_stop);
			
		}
		catch (JSONException e)
		{
			// A failed put is only printed, and the partly built object is still serialized and
			// returned.
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	public interface Protocol_byInsuranceDelegate
	{
		public void byInsuranceSuccess();

		public void byInsuranceFailed(String error);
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
					// Success carries no data, and no other field of the reply is read.
					delegate.byInsuranceSuccess();
				}
				else
				{
					String _error = _joData.getString("msg");
					delegate.byInsuranceFailed(_error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				delegate.byInsuranceFailed("网络请求失败！");
			}
		}
		else
		{
			delegate.byInsuranceFailed("网络请求失败！");
		}

		return false;
	}
}
