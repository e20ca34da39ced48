/*
 * Fetches a driving-status summary for one car and copies it into a status model the caller
 * supplies. setDate gives the model and the car id; the context is stored but not read by these
 * methods. packageProtocol sends the shared UserInfo token with that car id. parseProtocol fills
 * the model and then notifies the delegate. The delegate and the model must both be set before a
 * response is parsed, because both are dereferenced on the success path.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.common.model.Model_carStatus;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getCarStatus extends ProtocolBase
{
	final String CMD="getCarStatus";
	Protocol_getCarStatusDelegate delegate;
	Model_carStatus model_carStatus;
	Context context;
	String car_id;
	String date;

		public Protocol_getCarStatus setDelete(Protocol_getCarStatusDelegate delegate ) 
		{
            this.delegate = delegate;
            return this; 
		}
		
		/**
		 * Stores the output model and the car id sent in the request; the date field is not
		 * assigned here.
		 */
		public void setDate(Context context,Model_carStatus model_carStatus,String car_id)
		{
			this.context=context;
			this.model_carStatus=model_carStatus;
			this.car_id=car_id;

		}
		@Override
		public String getUrl() 
		{

			return "http://api.carservice.example:151/NewVehicle/getCarStatus";
		}

		@Override
		public String packageProtocol() 
		{
			JSONObject _joRequest = new JSONObject();
	        try
	        {
                _joRequest.put("token", UserInfo.getInstance().token);
                _joRequest.put("car_id",car_id);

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
			if(strResponse !=null)
			{
				try
				{
					JSONObject _joData = new JSONObject(strResponse);
					int code = _joData.getInt("code");
					
					if (code == 0)
					{
						
						// last_run_date and the three grade fields below are copied as they are,
						// and optString yields an empty string when any of them is absent.
						JSONObject _jocarstatus=_joData.getJSONObject("data");
						model_carStatus.last_run_date=_jocarstatus.optString("last_run_date");
						
						// Each of the nine counter and score fields gets the server value, or "0"
						// when the key is missing or empty, so these model fields never hold an
						// empty string. For example, {"turn_count":""} stores "0" and
						// {"turn_count":"3"} stores "3".
						if(_jocarstatus.has("per_oil_consume")&&!_jocarstatus.optString("per_oil_consume").equals(""))
						{
							model_carStatus.per_oil_consume=_jocarstatus.optString("per_oil_consume");
						}
						else
						{
							model_carStatus.per_oil_consume="0";
						}
						
						//熄火超时js
						if(_jocarstatus.has("over_idle_count")&&!_jocarstatus.optString("over_idle_count").equals(""))
						{
							model_carStatus.over_idle_count=_jocarstatus.optString("over_idle_count");
						}
						else
						{
							model_carStatus.over_idle_count="0";
						}
						//快速起步js
						if(_jocarstatus.has("speed_up_count")&&!_jocarstatus.optString("speed_up_count").equals(""))
						{
							model_carStatus.speed_up_count=_jocarstatus.optString("speed_up_count");
						}
						else
						{
							model_carStatus.speed_up_count="0";
							
						}
						//紧急刹车js
						if(_jocarstatus.has("speed_down_count")&&!_jocarstatus.optString("speed_down_count").equals(""))
						{
							model_carStatus.speed_down_count=_jocarstatus.optString("speed_down_count");
						}
						else
						{
							model_carStatus.speed_down_count="0";
							
						}
						//急转弯js
						if(_jocarstatus.has("turn_count")&&!_jocarstatus.optString("turn_count").equals(""))
						{
							model_carStatus.turn_count=_jocarstatus.optString("turn_count");
						}
						else
						{
							model_carStatus.turn_count="0";
						}
						//安全指数
						if(_jocarstatus.has("safe_score")&&!_jocarstatus.optString("safe_score").equals(""))
						{
							model_carStatus.safe_score=_jocarstatus.optString("safe_score");
						}
						else
						{
							model_carStatus.safe_score="0";
						}
						//经济档位指数
						if(_jocarstatus.has("drive_score")&&!_jocarstatus.optString("drive_score").equals(""))
						{
							model_carStatus.drive_score=_jocarstatus.optString("drive_score");
						}
						else
						{
							model_carStatus.drive_score="0";
						}
						//行车条件js
						if(_jocarstatus.has("vel_condi_score")&&!_jocarstatus.optString("vel_condi_score").equals(""))
						{
							model_carStatus.vel_condi_score=_jocarstatus.optString("vel_condi_score");
						}
						else
						{
							model_carStatus.vel_condi_score="0";
						}
						//最高分
						if(_jocarstatus.has("max_score")&&!_jocarstatus.optString("max_score").equals(""))
						{
							model_carStatus.max_score=_jocarstatus.optString("max_score");
						}
						else
						{
							model_carStatus.max_score="0";
						}
						model_carStatus.drive_grade=_jocarstatus.optString("drive_grade");
						model_carStatus.vel_condi_grade=_jocarstatus.optString("vel_condi_grade");
						model_carStatus.pecc_grade=_jocarstatus.optString("pecc_grade");
						
						// The raw response string is passed along so the delegate can read fields
						// that are not copied into the model.
						delegate.getCarStatusSuccess(strResponse);
					
					}
					
					// code is a local int fixed above, so exactly one of the success or failure
					// callbacks runs for a parsed response.
					if (code != 0)
					{
						// optString gives an empty message when msg is absent, rather than
						// throwing.
						String errormsg=_joData.optString("msg");
						delegate.getCarStatusFailed(strResponse,errormsg);
					}
					
					
				}
				catch(Exception e)
				{
					
					// Catches any exception raised while parsing or filling the model, and
					// forwards its message together with the raw response.
					delegate.getCarStatusFailed(strResponse,e.getMessage().toString());
					e.printStackTrace();
				}
			
			}
			else
			{		
				// A null response means the request produced nothing; the delegate still receives
				// the null response value alongside the message.
				delegate.getCarStatusFailed(strResponse,"网络异常，请重试");
			}
			// Always false; the outcome is delivered only through the delegate.
			return false;
		}
		public  interface Protocol_getCarStatusDelegate
		{
			public void getCarStatusSuccess(String response);
			
			/**
			 * @param errorMsg 服务器返回错误 或者 解析json格式错误 或者 网络请求失败
			 */
			public void getCarStatusFailed(String response,String errorMsg);
		}
}
