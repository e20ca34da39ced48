/*
 * Switches the account's default car on the server and, on success, mirrors the change into the
 * UserInfo singleton. setData must store car_id and car_no first. packageProtocol sends the token
 * and car_id, and parseProtocol applies both stored values to UserInfo before notifying the
 * delegate.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换默认车辆
 *
 */
public class Protocol_changeDefaultCar extends ProtocolBase {
	
	public Protocol_changeDefaultCar setDelete(Protocol_changeDefaultCarDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	final String CMD = "changeDefaultCar";
	@Override
	public String getUrl() {
		return "http://api.host.example:151/NewVehicle/changeDefaultCar";
	}

	String car_id;
	String car_no;
	public void setData(String car_id, String car_no){
		this.car_id = car_id;
		this.car_no = car_no;
	}
	
	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			// car_no is not sent; it is kept only to update active_car_card after success.
			_joRequest.put("car_id", car_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}
	
	public interface Protocol_changeDefaultCarDelegate{
		public void changeDefaultCarSuccess(String carId);
		public void changeDefaultCarFailed(String error);
	}
	Protocol_changeDefaultCarDelegate delegate;

	@Override
	public boolean parseProtocol(String strResponse) {
		
		if(strResponse != null){
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if(code == 0){
					UserInfo userInfo = UserInfo.getInstance();
					// UserInfo is updated before the callback, so the delegate already sees the
					// new active car. On any failure path it is left unchanged.
					userInfo.active_car_id = car_id;
					userInfo.active_car_card = car_no;
					delegate.changeDefaultCarSuccess(car_id);
				}else{
					String error = _joResult.getString("msg");
					delegate.changeDefaultCarFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.changeDefaultCarFailed("网络请求失败！");
			}
		}else{
			delegate.changeDefaultCarFailed("网络请求失败！");
		}
		
		return false;
	}

}
