/*
 * Fetches the user's saved favourite places and fills a caller-supplied list with them.
 * packageProtocol sends only the shared token. On code zero, parseProtocol turns each entry of the
 * data array into a favourite model, appends it, reverses the list and signals success without
 * arguments. Other codes forward msg; a null reply or a JSON error forwards a fixed message.
 * parseProtocol returns false on every path.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_favorite;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getFavorite extends ProtocolBase {
	
	static final String CMD = "getFavorite";

	public interface Protocol_getFavoriteDelegate
	{
		public void getFavoriteSuccess();
		public void getFavoriteFailed(String msg);
	}

	Protocol_getFavoriteDelegate delegate;

	public Protocol_getFavorite setDelegate(Protocol_getFavoriteDelegate delegate){ //设置delegate 
		this.delegate = delegate;
		return this;
	}
	

	/**
	 * Owned by the caller and filled in place; setData must run before parsing because appends are
	 * not null-checked.
	 */
	ArrayList<Model_favorite> array_data;
	
	
	public void setData(ArrayList<Model_favorite> array_data){
		this.array_data = array_data;
	}

	@Override
	public String getUrl()
	{
		return "http://api.example:151/NewVehicle/getFavorite";
	}


	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token",UserInfo.getInstance().token);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return _joRequest.toString();
	}


	@Override
	public boolean parseProtocol(String strResponse)
	{
		JSONObject _joData;

		if (strResponse != null) {
			MyLog.e("strResponse", strResponse);
			
			try {
				_joData = new JSONObject(strResponse);

				int _code = _joData.getInt("code");

				if (_code == 0) {
					JSONArray array = _joData.getJSONArray("data");
					for(int i = 0;i<array.length();i++) {
						JSONObject obj = array.getJSONObject(i);
						Model_favorite model = new Model_favorite();
						model.id = obj.getString("id");
						model.name = obj.getString("name");
						model.address = obj.getString("address");
						// Coordinates arrive as strings and are converted with Double.valueOf, not
						// read as JSON numbers.
						model.lon = Double.valueOf(obj.getString("lon"));
						model.lat = Double.valueOf(obj.getString("lat"));
						
						array_data.add(model);
					}

					// Reverses the whole list, including anything already in it before this parse.
					// For example, a server order of A, B, C becomes C, B, A for the caller.
					Collections.reverse(array_data);
					
					delegate.getFavoriteSuccess();
					
				} else {
					//解析基本错误
					String _error = _joData.getString("msg");	
					delegate.getFavoriteFailed(_error);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getFavoriteFailed("网络请求失败！");	
			}
		} else {
			delegate.getFavoriteFailed("网络请求失败！");
		}

		return false;
	}


}
