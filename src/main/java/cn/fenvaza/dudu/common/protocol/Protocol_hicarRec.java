/*
 * Sends a file count for the active car and user, then tells the delegate whether the server
 * accepted it. setDelete must come before parseProtocol. setData supplies the count, which
 * packageProtocol places under "file_count" beside token, car id and user id from the UserInfo
 * singleton.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_hicarRec extends ProtocolBase 
{
	final static String  CMD = "hicarRec";
	Protocol_hicarRecDelegate delegate;
	String 	  filecount;
	
	public Protocol_hicarRec setDelete(Protocol_hicarRecDelegate delegate)
	{
		this.delegate = delegate;
		return this;
		
	}
	
	public void setData(String filecount)
	{
		this.filecount = filecount;
	}
	@Override
	public String getUrl()
	{
		return "http://api.example:151/NewVehicle/hicarRec";
	}

	@Override
	public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
            _joRequest.put("user_id", UserInfo.getInstance().user_id);
            // The count is sent as the string given to setData; a null count leaves the key out of
            // the body.
            _joRequest.put("file_count",filecount);
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		 if ( strResponse != null )
		    {
		        try
		        {
		            JSONObject _joResult = new JSONObject(strResponse);
		            int code = _joResult.getInt("code");
		            if ( code == 0 )
		            {
		   
		            	delegate.hicarRecSuccess();
		            }
		            else
		            {
		            	// Any non-zero code gets the same fixed message as a network failure; the
		            	// server's msg field is not read here.
		            	delegate.hicarRecFail("网络请求失败");
		            }
		        }
		        catch ( JSONException e )
		        {
		        	delegate.hicarRecFail("网络请求失败");
		        }
		    }
		    else
		    {
		      
		    	delegate.hicarRecFail("网络请求失败");
		    }
		
		// Returns false on every path.
		return false;
	}
	
	public static interface Protocol_hicarRecDelegate
	{
		void hicarRecSuccess();
		void hicarRecFail(String error);
		
	}

}
