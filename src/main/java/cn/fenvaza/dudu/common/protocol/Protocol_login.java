/*
 * Logs a user in and, on success, loads the reply into the shared UserInfo singleton: token,
 * profile fields, car list and active car. setData supplies the context, credentials, login type
 * and a token, and setDelete supplies the delegate. packageProtocol hashes the password with
 * Tools.getMD5Str before sending. parseProtocol splits the reply three ways by code. A code of 0
 * fills UserInfo and calls getLoginSuccess, 2 calls getLoginActivate with the server's type and
 * msg, and any other code calls getLoginFailed.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;
import android.os.Environment;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_login extends ProtocolBase 
{
	final String  CMD = "login";

	String token;
	String user;
	String  password;
	ProtocolLoginDelegate delegate;
	Context context;
	/**
	 * Login type; the value 1 marks the session as a visitor, which skips saving user info through
	 * AccessUserInfoKeeper.
	 */
	int type;
	
	public Protocol_login setDelete(ProtocolLoginDelegate delegate)
	{
		this.delegate = delegate;
		return this;
		
	}
	
	public void setData(Context context,String user,String password,int type,String token)
	{
		this.context = context;
		this.user = user;
		this.password = password;
		this.type = type;
		this.token = token;
	}
	
	
	@Override
	public String getUrl() 
	{
		return "http://api.example:151/NewVehicle/login";
	}

	
	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("phone",user);
			_joRequest.put("password", Tools.getMD5Str(password));
			_joRequest.put("type",type);
			_joRequest.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString(); 
	}

	@Override
	public boolean parseProtocol(String strResponse) 
	{
		if ( null != strResponse ) 
		{
			JSONObject _joResult = null;
			try {
				_joResult = new JSONObject(strResponse);
				
				int code = _joResult.getInt("code");
				String error = "";
				String mtype ="";
				if ( code == 0 ) 
				{
					UserInfo userInfo = UserInfo.getInstance();
					userInfo.token = _joResult.getString("token");
					userInfo.nick_name = _joResult.getString("name");
					userInfo.avatar_url = _joResult.getString("avatar_url");
					// An empty new_message_count becomes 0; any other value goes through
					// Integer.parseInt.
					if(_joResult.getString("new_message_count").equals(""))
					{
						userInfo.new_message_count = 0;
					
					}
					else
					{
						userInfo.new_message_count = Integer.parseInt(_joResult.getString("new_message_count"));
					}
					userInfo.gold_coin = _joResult.getString("gold_coin");
					// optString gives an empty string when active_car_id is absent, and the
					// default-car step after the loop relies on that.
					userInfo.active_car_id = _joResult.optString("active_car_id");
					userInfo.isSign = _joResult.optString("isSign");
					
					userInfo.username = user;
					// Stores the password as passed to setData, not the hash that was sent.
					userInfo.password = password;
					userInfo.user_id = _joResult.getString("user_id");
					userInfo.user_mobile = _joResult.optString("user_mobile");
					
					if(type == 1)
					{
						userInfo.bVisiter = true;
					}
					else
					{
						userInfo.bVisiter = false;
				
						//保存用户信息
						AccessUserInfoKeeper.writeUserInfo(context, userInfo);
						MyLog.e("Protocol_login",userInfo.username);
					}
					
						// The UserInfo fields above are already written, and for non-visitors
						// already saved, before the car list is parsed. A malformed car entry
						// therefore reports failure with UserInfo partly updated. Clearing first
						// keeps cars from an earlier login out of the list.
						userInfo.array_cars.clear();
						JSONArray array_cars = _joResult.getJSONArray("cars");
						for(int i=0;i<array_cars.length();i++)
						{
							JSONObject _jocar = array_cars.getJSONObject(i);
							Model_car _car = new Model_car();
							_car.devNo = _jocar.getString("devNo");
							_car.card = _jocar.getString("velCarNo");
							_car.isBand = ""+_jocar.getInt("isBand");
							_car.id=""+_jocar.getString("velId");
							_car.velMobile = _jocar.getString("velMobile");
							_car.vel_brand = _jocar.getString("vel_brand");
							
							// active_car_card is set only for the car whose id matches
							// active_car_id; with no match it keeps its previous value until the
							// default step below.
							if (_car.id.equals(userInfo.active_car_id))
								userInfo.active_car_card = _car.card;
							userInfo.array_cars.add(_car);
						}
						
						// 没有当前车辆时默认选第一辆
						if (userInfo.active_car_id.equals("") && userInfo.array_cars.size() > 0) {
							// For example, with no active_car_id and cars with ids "12" then "15",
							// car "12" and its card become active.
							userInfo.active_car_id = userInfo.array_cars.get(0).id;
							userInfo.active_car_card = userInfo.array_cars.get(0).card;
						}
					// Hands the plain password, not the hash, on to the delegate.
					delegate.getLoginSuccess(password);
				}
				else if(code == 2)
				{
					mtype = _joResult.getString("type");
					error = _joResult.getString("msg");
					delegate.getLoginActivate(user,password,mtype,error);
				}
				else 
				{
					error = _joResult.getString("msg");
					delegate.getLoginFailed(error);
				}

				
			} catch (JSONException e) 
			{
				e.printStackTrace();
				delegate.getLoginFailed("网络请求失败！");
			}
			
		}
		else
		{
			delegate.getLoginFailed("网络请求失败！");
		}
		return false;
	}
	
	/**
	 * Appends one line per call to dudu_token.txt in the external storage root: a timestamp and
	 * the token separated by a tab, encoded as gb2312. The file is created if missing, and an
	 * IOException is only printed.
	 */
	void writeToken(String token)
	{
		File file = new File(Environment.getExternalStorageDirectory()+ File.separator +"dudu_token.txt");
		try 
		{
			if (!file.exists()) 
			{
				file.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(file,true);
			OutputStreamWriter writer = new OutputStreamWriter(out,"gb2312");
			Date day=new Date();     
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			writer.write(df.format(day)+"\t"+token+"\n");
			writer.flush();
			writer.close();
			out.close();

		} catch (IOException e1) 
		{
			e1.printStackTrace();
		}
	}

	public static interface ProtocolLoginDelegate
	{
		void getLoginSuccess(String password);
		void getLoginFailed(String error);
		void getLoginActivate(String user, String password,
				String typ, String error);
	}

}
