/*
 * Requests an insurance quote for a car and writes the priced result into a Model_calcInsurance
 * supplied by the caller. setData stores that model and the car details, and packageProtocol sends
 * only the details plus the session token. On code 0, parseProtocol fills the model's three
 * Model_price lists, its extra_stop values and both totals. Only after that does it call
 * calcInsuranceSuccess, so the delegate reads a complete model. That model is the state shared
 * between caller and parser.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_calcInsurance;
import cn.fenvaza.dudu.common.model.Model_price;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_calcInsurance extends ProtocolBase
{
	public Protocol_calcInsurance setDelete(Protocol_calcInsuranceDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	static final String CMD = "calcInsurance";

	Protocol_calcInsuranceDelegate delegate;

	/**
	 * This is the output holder. Its lists and extra_stop must already exist, because
	 * parseProtocol adds to and assigns into them.
	 */
	Model_calcInsurance model_calcInsurance;

	int car_id;
	String first_register_time;
	int seat_count;
	long car_price;

	public void setData(Model_calcInsurance model_calcInsurance, int car_id, String first_register_time, int seat_count, long car_price)
	{
		this.model_calcInsurance = model_calcInsurance;
		this.car_id = car_id;
		this.first_register_time = first_register_time;
		this.seat_count = seat_count;
		this.car_price = car_price;
	}

	@Override
	public String getUrl()
	{
		return "http://api.host.example:151/NewVehicle/calcInsurance";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", car_id);
			_joRequest.put("first_register_time", first_register_time);
			_joRequest.put("seat_count", seat_count);
			_joRequest.put("car_price", car_price);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	public interface Protocol_calcInsuranceDelegate
	{
		public void calcInsuranceSuccess();

		public void calcInsuranceFailed(String error);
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
					// Entries are appended without clearing the list. A model reused for a second
					// quote therefore keeps the first quote's entries ahead of the new ones: a
					// two-item base parsed twice leaves four items in array_base.
					JSONArray array_base = _joData.getJSONArray("base");
					for (int i = 0; i < array_base.length(); i++)
					{
						Model_price model_price = new Model_price();
						JSONObject obj_base = array_base.getJSONObject(i);
						model_price.has = obj_base.getBoolean("has");
						model_price.price = obj_base.getInt("price");
						model_calcInsurance.array_base.add(model_price);
					}
					
					JSONArray array_extra1 = _joData.getJSONArray("extra1");
					for (int i = 0; i < array_extra1.length(); i++)
					{
						Model_price model_price = new Model_price();
						JSONObject obj_base = array_extra1.getJSONObject(i);
						model_price.has = obj_base.getBoolean("has");
						model_price.price = obj_base.getInt("price");
						model_calcInsurance.array_extra1.add(model_price);
					}
					
					JSONArray array_extra2 = _joData.getJSONArray("extra2");
					for (int i = 0; i < array_extra2.length(); i++)
					{
						Model_price model_price = new Model_price();
						JSONObject obj_base = array_extra2.getJSONObject(i);
						model_price.has = obj_base.getBoolean("has");
						model_price.price = obj_base.getInt("price");
						model_calcInsurance.array_extra2.add(model_price);
					}
					
					// extra_stop must be an object in the reply. If it or any key below is
					// missing, getJSONObject or getInt throws and the failure path runs, while the
					// lists already filled keep their entries.
					JSONObject obj_extra_stop = _joData.getJSONObject("extra_stop");
					model_calcInsurance.extra_stop.stop_coverage = obj_extra_stop.getInt("stop_coverage");
					model_calcInsurance.extra_stop.stop_days = obj_extra_stop.getInt("stop_days");
					
					// Both totals are read as ints, like each price.
					model_calcInsurance.business_total = _joData.getInt("business_total");
					model_calcInsurance.insurance_total = _joData.getInt("insurance_total");
					
					delegate.calcInsuranceSuccess();
				}
				else
				{
					String _error = _joData.getString("msg");
					delegate.calcInsuranceFailed(_error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				delegate.calcInsuranceFailed("网络请求失败！");
			}
		}
		else
		{
			delegate.calcInsuranceFailed("网络请求失败！");
		}

		return false;
	}
}
