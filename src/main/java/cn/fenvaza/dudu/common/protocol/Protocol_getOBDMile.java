/*
 * Reads a vehicle's dashboard mileage. The token and car id that the caller sets are posted, and
 * the total_mile number at the top level of the reply is wrapped in a ModelDashboardMileage and
 * passed to the delegate.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.ModelDashboardMileage;
import cn.fenvaza.dudu.tools.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getOBDMile extends  ProtocolBase{
	
	static final String CMD = "getOBDMile";
	
 /**
  * The token is taken from setToken, not from UserInfo, so it must be set before packing; car_id
  * is sent as a JSON number.
  */
 String token;	long car_id;

 	
 	Protocol_GetOBDMileDelegate delegate;
 	public  Protocol_getOBDMile setDelete(Protocol_GetOBDMileDelegate delegate){
 		this.delegate = delegate;
 		return this;
 	}
 	public static interface Protocol_GetOBDMileDelegate{
 		
 		public void getOBDMileSuccess(ModelDashboardMileage m);
 		
 		public void getOBDMileFailed(String nsError);
 		
 	}
 	
 public void setToken(String token2){
 	token = token2;
 }
 	public void setCar_id(long id){
 		
 		car_id = id;
 		
 		
 	}
 	@Override
 	public String getUrl() {

		return "http://app.vehicle-api.example:151/NewVehicle/"+CMD;
	}

	@Override
	public String packageProtocol() {
		// 组包在此处填写
		
		JSONObject _joRequest = new JSONObject();
		try {
			
			_joRequest.put("token", token);
			_joRequest.put("car_id", car_id);
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return _joRequest.toString();
		
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		// 解包在此处完成
		
		MyLog.e("getOBDMile解析：",strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				
				int _code = _joData.getInt("code");
				if(_code==0){
					ModelDashboardMileage _m = new ModelDashboardMileage();
					// total_mile is read at the top level, not under data; getDouble throws if it
					// is missing or not numeric, which leads to the failure callback.
					double  total_mile = _joData.getDouble("total_mile");
					_m.setTotal_mile(total_mile);
					delegate.getOBDMileSuccess(_m);
				}else{
					
					String _error = _joData.getString("msg");
					delegate.getOBDMileFailed(_error);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getOBDMileFailed("获取仪表盘里程失败！");
		}
			

	}else{
		delegate.getOBDMileFailed("获取仪表盘里程失败！");
	}
		// Always false; the mileage or the error goes only to the delegate.
		return false;
	}

}
