/*
 * Registers a new user. setData stores the username and password. packageProtocol sends the
 * username with a fixed suffix and the password passed through Tools.getMD5Str. On code 0,
 * parseProtocol passes the reply's type string to the success callback. Otherwise it passes the
 * server's msg, or a generic message when the reply is null or cannot be parsed.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册新用户
 */
public class Protocol_register extends ProtocolBase {

	Protocol_registerDelegate delegate;
	final String CMD = "register";

	public Protocol_register setDelete(Protocol_registerDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/** 上传参数 */
	Context context;
	String user;
	String password;

	public void setData(Context context, String user, String password) {
		this.context = context;
		this.user = user;
		this.password = password;
	}

	/**
	 * 传递数据：user 用户名 password 用户密码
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
			// The fixed text "&lj" is appended to the username, so "alice" is sent as "alice&lj".
			_joRequest.put("user", user + "&lj");
			// Only the value returned by Tools.getMD5Str is sent.
			_joRequest.put("password", Tools.getMD5Str(password));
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
					// 注册成功，返回该用户类型
					String type = _joResult.getString("type");
					delegate.registerSuccess(type);

				} else {
					// 注册失败
					error = _joResult.getString("msg");
					delegate.registerFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.registerFailed("网络请求失败！");
			}
		} else {
			delegate.registerFailed("网络请求失败！");
		}
		return false;
	}

	public interface Protocol_registerDelegate {
		public void registerSuccess(String type);

		public void registerFailed(String error);
	}

}
