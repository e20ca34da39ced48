/*
 * Logs a user in with a username, password and check code. packageProtocol sends the password
 * through Tools.getMD5Str. On code 0, parseProtocol copies the credentials into the UserInfo
 * singleton and persists them with AccessUserInfoKeeper. It then fills the singleton's token,
 * profile fields and car list from the reply before calling the success callback. setData must run
 * first, since it supplies the Context used for persisting.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证用户登录
 */
public class Protocol_postVertify extends ProtocolBase {

	Protocol_postVertifyDelegate delegate;
	final String CMD = "postVertify";

	public Protocol_postVertify setDelete(Protocol_postVertifyDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/** 上传参数 */
	Context context;
	String user;
	String password;
	String vertify;

	public void setData(Context context, String user, String password, String vertify) {
		this.context = context;
		this.user = user;
		this.password = password;
		this.vertify = vertify;
	}

	/**
	 * 传递数据：user 用户名 password 用户密码 vertify 校验码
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
			_joRequest.put("user", user);
			// Only the value returned by Tools.getMD5Str is sent. The plain password stays in the
			// field and is what gets stored on success.
			_joRequest.put("password", Tools.getMD5Str(password));
			_joRequest.put("vertify", vertify);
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
				JSONObject _joResult = new JSONObject(strResponse);
				String error = "";
				int code = _joResult.getInt("code");
				if (code == 0) {
					UserInfo userInfo = UserInfo.getInstance();
					// 保存用户名和密码
					if (user != null && !user.equals("")) {
						userInfo.username = user;
					}
					if (password != null && !password.equals("")) {
						userInfo.password = password;
					}
					// Credentials are written before the reply's other fields are read. If a later
					// getString throws, they stay written even though the failure callback runs.
					AccessUserInfoKeeper.writeUserInfo(context, userInfo); // 保存用户名密码
					// 保存用户信息到单例
					userInfo.token = _joResult.getString("token");
					userInfo.nick_name = _joResult.getString("name");
					userInfo.avatar_url = _joResult.getString("avatar_url");
					userInfo.new_message_count = _joResult.getInt("new_message_count");
					userInfo.user_mobile = _joResult.getString("user_mobile");
					userInfo.user_id = _joResult.getString("user_id");
					userInfo.isSign = _joResult.getString("isSign");
					JSONArray array_cars = _joResult.getJSONArray("cars");
					if (array_cars != null) {
						for (int i = 0; i < array_cars.length(); i++) {
							JSONObject _jocar = array_cars.getJSONObject(i);
							Model_car _car = new Model_car();
							_car.devNo = _jocar.getString("devNo");
							_car.card = _jocar.getString("velCarNo");
							// isBand arrives as a number and is stored as text, so 1 becomes "1".
							_car.isBand = _jocar.getInt("isBand") + "";
							_car.id = _jocar.getString("velId") + "";
							_car.velMobile = _jocar.getString("velMobile");
							_car.vel_brand = _jocar.getString("vel_brand");
							// When this car's id equals the active car id already in UserInfo, its
							// plate text becomes active_car_card.
							if (_car.id.equals(userInfo.active_car_id)) {
								userInfo.active_car_card = _car.card;
							}
							// Cars are appended, and nothing here clears array_cars first. A
							// malformed entry throws after earlier cars have already been added.
							userInfo.array_cars.add(_car);
						}
					}
					// 登录成功
					delegate.postVertifySuccess();
				} else {
					// 登录失败
					error = _joResult.getString("msg");
					delegate.postVertifyFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.postVertifyFailed("网络请求失败！");
			}
		} else {
			delegate.postVertifyFailed("网络请求失败！");
		}
		return false;
	}

	public interface Protocol_postVertifyDelegate {
		public void postVertifySuccess();

		public void postVertifyFailed(String error);
	}

}
