/*
 * Sends an image payload with a file name for the active car and reports only success or failure
 * to a delegate. setData stores the payload, which packageProtocol places under "data" next to the
 * token and car id from the UserInfo singleton. parseProtocol needs the delegate set through
 * setDelegate beforehand.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_hi_car extends ProtocolBase 
{
	final static String  CMD = "dialogueCar";
	
	Protocol_hi_carDelegate delegate;
	Context context;
	public String img;
	String file_name;
	
	public Protocol_hi_car setDelegate(Protocol_hi_carDelegate delegate)
	{
		this.delegate = delegate;
		return this;
		
	}
	
	public void setData(Context context,String img,String file_name)
	{
		this.context = context;
		this.img = img;
		this.file_name = file_name;
	}
	
	@Override
	public String getUrl() 
	{
		return "http://api.example:151/NewVehicle/dialogueCar";
	}

	@Override
	public String packageProtocol() 
	{
		JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
            _joRequest.put("data", img);
            _joRequest.put("file_name",file_name);
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) 
	{
		if ( null != strResponse ) 
		{
			try {
				JSONObject _joRoot = new JSONObject(strResponse);
				// code is read as a string and then converted, so both a numeric 0 and the string
				// "0" count as success, because getString turns a number into its text.
				int _code = Integer.valueOf(_joRoot.getString("code"));
				String _error;
				if ( 0 == _code ) 
				{
					delegate.dialogueCarSuccess();
				}
				else 
				{
					_error = _joRoot.getString("msg");
					delegate.dialogueCarFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();	
				delegate.dialogueCarFailed("网络请求失败！");
			}
		}
		else 
		{
			delegate.dialogueCarFailed("网络请求失败！");
		}
		// Always false; the outcome is reported only to the delegate.
		return false;
	}

	public static interface Protocol_hi_carDelegate
	{
		void dialogueCarSuccess();
		void dialogueCarFailed(String error);
	}
}
