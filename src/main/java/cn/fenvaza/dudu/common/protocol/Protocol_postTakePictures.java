/*
 * Asks the server to take a picture for the user's active car. The body carries only the token and
 * car id read from the UserInfo singleton. parseProtocol reports the server's code through the
 * delegate: success for 0, failure with the server's msg otherwise.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照
 */
public class Protocol_postTakePictures extends ProtocolBase {
	Protocol_postTakePicturesDelegate delegate;
	final static String CMD = "postTakePictures";

	public Protocol_postTakePictures setDelete(Protocol_postTakePicturesDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * 传递数据：token 用户token car_id 当前绑定车辆id
	 */
	@Override
	public String getUrl() {
		return "http://api.carlink.example:151/NewVehicle/" + CMD;
	}

	/**
	 * 获取HTTP请求正文
	 * 
	 */
	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	/**
	 * 接收相应数据
	 */
	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				String _error = "";
				// Any code other than 0 reads msg. If msg is missing, getString throws and the
				// generic failure text is reported instead of the server's message.
				int _code = _joData.getInt("code");
				if (_code == 0) {
					delegate.postTakePicturesSuccess();
				} else {
					_error = _joData.getString("msg");
					delegate.postTakePicturesFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.postTakePicturesFailed("网络请求失败！");
			}
		} else {
			delegate.postTakePicturesFailed("网络请求失败！");
		}
		// Returns false on every path. Callers learn the outcome only through the delegate.
		return false;
	}

	public interface Protocol_postTakePicturesDelegate {
		public void postTakePicturesSuccess();

		public void postTakePicturesFailed(String error);
	}

}
