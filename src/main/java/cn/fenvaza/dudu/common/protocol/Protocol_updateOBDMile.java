/*
 * Reports a new total mileage reading for the active car's OBD device to the server. setData
 * stores the mileage string, and packageProtocol sends it as total_mile with the session token and
 * the active car id from UserInfo. parseProtocol reports back through the delegate registered with
 * setDelete.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_updateOBDMile extends ProtocolBase
{
  static final String CMD = "updateOBDMile";

  Protocol_UpdateOBDMileDelegate delegate;

  public Protocol_updateOBDMile setDelete(Protocol_UpdateOBDMileDelegate delegate)
  {
    this.delegate = delegate;
    return this;
  }
  String mile;
  public void setData(String mile)
  {
    this.mile = mile;
  }


  @Override
  public String getUrl()
  {
    return "http://app.carservice.example:151/NewVehicle/updateOBDMile";
  }

  @Override
  public String packageProtocol()
  {
    JSONObject _joRequest = new JSONObject();
    try
    {
      _joRequest.put("token", UserInfo.getInstance().token);
      _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
      // The mileage is sent exactly as the string given to setData, with no numeric check here.
      _joRequest.put("total_mile",mile);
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
      JSONTokener _jtParser = new JSONTokener(strResponse);
      JSONObject _joRoot;
      try
      {
        _joRoot = (JSONObject) _jtParser.nextValue();
        // The code is read as text and parsed to an int; only 0 counts as success.
        int _code = Integer.valueOf(_joRoot.getString("code"));
        if (_code == 0)
        {
          // On success the delegate receives the same mileage string that was sent, since no data
          // is read from the reply.
          delegate.updateOBDMileSuccess(mile);
        }
        else
        {
          String _error = _joRoot.getString("msg");
          delegate.updateOBDMileFailed(_error);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        delegate.updateOBDMileFailed("更新失败！");
      }
    }
    else
    {
      delegate.updateOBDMileFailed("更新失败！");
    }
    return false;
  }

  public static interface Protocol_UpdateOBDMileDelegate
  {
    public void updateOBDMileSuccess(String mile);

    public void updateOBDMileFailed(String errorMsg);
  }
}
