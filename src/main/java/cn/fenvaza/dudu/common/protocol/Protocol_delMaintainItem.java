/*
 * Deletes one maintenance item of the currently active car. setData stores the item id, and
 * packageProtocol pairs it with the token and UserInfo's active car id. parseProtocol reports the
 * reply's code to the delegate.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除保养项
 *
 */
public class Protocol_delMaintainItem extends ProtocolBase {
	
	public Protocol_delMaintainItem setDelete(Protocol_delMaintainItemDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	final static String CMD = "delMaintainItem";
	@Override
	public String getUrl() {
		return "http://api.host.example:151/NewVehicle/delMaintainItem";
	}
	
	String itemId;
	public void setData(String id){
		this.itemId = id;
	}
	
	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			// The car comes from UserInfo when the body is built, not from setData. If the active
			// car changes between setData and sending, the request targets the new car.
			_joRequest.put("vel_id", UserInfo.getInstance().active_car_id);
			_joRequest.put("maintain_id", itemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}
	
	public interface Protocol_delMaintainItemDelegate{
		public void delMaintainItemSuccess();
		public void delMaintainItemFailed(String error);
	}
	Protocol_delMaintainItemDelegate delegate;

	@Override
	public boolean parseProtocol(String strResponse) {
		
		if(strResponse != null){
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if(code == 0){
					delegate.delMaintainItemSuccess();
				}else{
					// A nonzero code with no msg makes getString throw, so the catch reports the
					// fixed network-failure text.
					String error = _joResult.getString("msg");
					delegate.delMaintainItemFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.delMaintainItemFailed("网络请求失败！");
			}
		}else{
			delegate.delMaintainItemFailed("网络请求失败！");
		}
		return false;
	}

}
