/*
 * Registers the device's push-service user id and channel id with the server for the signed-in
 * user. setData supplies the Context and the two ids. packageProtocol sends them with the session
 * token and an api_key value read from app metadata through Utils.getMetaValue. parseProtocol
 * reports the reply code to the delegate set with setDelete.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.dudu.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_uploadPushInfo extends ProtocolBase
{
  static final String CMD = "baiduPushUserId";


  Protocol_uploadPushInfoDelegate delegate;

  Context context;
  public Protocol_uploadPushInfo setDelete(Protocol_uploadPushInfoDelegate delegate)
  {
    this.delegate = delegate;
    return this;
  }

  String userId;
  String channelID;

  /**
   * The Context must be set before packageProtocol, because it is used to look up the api_key
   * metadata.
   */
  public void setData(Context context,String userId, String channelID)
  {
    this.context = context;
    this.userId = userId;
    this.channelID = channelID;
  }

  @Override
  public String getUrl()
  {
    return "http://app.carservice.example:151/NewVehicle/baiduPushUserId";
  }

  @Override
  public String packageProtocol()
  {
    JSONObject _joRequest = new JSONObject();
    try
    {
      _joRequest.put("token", UserInfo.getInstance().token);
      _joRequest.put("bd_user_id", userId);
      _joRequest.put("bd_channel_id", channelID);
      // The apply id is not passed in; it is read from the app's metadata each time the request is
      // packaged.
      _joRequest.put("bd_apply_id", Utils.getMetaValue(context,"api_key"));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return _joRequest.toString();
  }

  @Override
  public boolean parseProtocol(String strResponse)
  {
    if (strResponse != null)
    {
      // The raw reply is logged before parsing, so replies that then fail to parse are logged as
      // well.
      MyLog.e("strResponse",strResponse);
      JSONObject _joData;
      try
      {
        _joData = new JSONObject(strResponse);
        int _code = _joData.getInt("code");
        if (_code == 0)
        {
          // A code 0 reply carries nothing that is read, so the success callback has no arguments.
          delegate.uploadPushInfoSuccess();

        }
        else
        {
          String _error = _joData.getString("msg");
          delegate.uploadPushInfoFailed(_error);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        delegate.uploadPushInfoFailed("网络请求失败！");
      }
    }
    else
    {
      delegate.uploadPushInfoFailed("网络请求失败！");
    }
    return false;
  }
  public interface Protocol_uploadPushInfoDelegate
  {
    public void uploadPushInfoSuccess();
    public void uploadPushInfoFailed(String errorMsg);
  }

}
