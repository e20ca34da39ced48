/*
 * Uploads a new avatar image for the signed-in user and stores the resulting image address in the
 * shared session. setData supplies the image payload and file name, and packageProtocol sends them
 * with the session token. On a code 0 reply, parseProtocol copies imgUrl into UserInfo.avatar_url
 * before telling the delegate.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updateHeadImg extends ProtocolBase
{
  static final String CMD = "updateHeadImg";
  Protocol_updateHeadImgDelegate delegate;
  /**
   * img goes into the body exactly as passed, so the caller must already have it in the text form
   * the server expects.
   */
  public void setData(Context context,String img,String file_name)
  {
    this.context = context;
    this.file_name = file_name;
    this.img = img;
  }
  Context context;
  String file_name;
  public String img;

  public Protocol_updateHeadImg setDelegate(Protocol_updateHeadImgDelegate delegate)
  {
    this.delegate = delegate;
    return this;
  }

  @Override
  public String getUrl()
  {
    // This endpoint uses a different host and port from the other requests in this package.
    return "http://resource.carservice.example:83/NewVehicle/updateHeadImg";
  }


  @Override
  public String packageProtocol()
  {
    JSONObject _joRequest = new JSONObject();
    try
    {
      _joRequest.put("token", UserInfo.getInstance().token);
      _joRequest.put("file_name", file_name);
      _joRequest.put("img", img);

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
      JSONObject _joRoot;
      try
      {
        _joRoot = new JSONObject(strResponse);
        int _status = Integer.valueOf(_joRoot.getString("code"));
        if (_status == 0)
        {
          String headImg = _joRoot.getString("imgUrl");
          // The session avatar is updated before the success callback, so the delegate already
          // sees the new URL. On any failure, avatar_url keeps its old value.
          UserInfo.getInstance().avatar_url = headImg;
          delegate.updateHeadImgSuccess();

        }
        else
        {
          String _error = _joRoot.getString("msg");
          delegate.updateHeadImgFailed(_error);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        // A malformed reply, or one without imgUrl, fails with the same fixed message as a null
        // response.
        delegate.updateHeadImgFailed("网络请求失败！");
      }
    }
    else
    {
      delegate.updateHeadImgFailed("网络请求失败！");
    }
    return false;
  }

  public static interface Protocol_updateHeadImgDelegate
  {
    public void updateHeadImgSuccess();

    public void updateHeadImgFailed(String errorMsg);
  }
}
