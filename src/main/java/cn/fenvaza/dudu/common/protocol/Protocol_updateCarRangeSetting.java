/*
 * Sends one geographic range setting for a car and reports whether the server accepted it. setData
 * stores the car id and the range's id, name, centre longitude and latitude, radius and io_config,
 * all as strings. packageProtocol nests the range values under a range object beside the session
 * token and car id. parseProtocol checks only the reply code before calling the delegate.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_updateCarRangeSetting extends ProtocolBase
{
  static final String CMD = "updateCarRangeSetting";

  Protocol_updateCarRangeSettingDelegate delegate;

  public Protocol_updateCarRangeSetting setDelegate(Protocol_updateCarRangeSettingDelegate delegate)
  {
    this.delegate = delegate;
    return this;
  }

  String str_car_id;
  String id;
  String name;
  String center_lon;
  String center_lat;
  String radius;
  String io_config;

  /**
   * Must be called before packageProtocol. Any field left null is left out of the body, because
   * JSONObject.put with a null value removes the key.
   */
  public void setData(String str_car_id, String id, String name, String center_lon, String center_lat, String radius, String io_config)
  {
    this.str_car_id = str_car_id;
    this.id = id;
    this.name = name;
    this.center_lon = center_lon;
    this.center_lat = center_lat;
    this.radius = radius;
    this.io_config = io_config;
  }

  @Override
  public String getUrl()
  {
    return "http://app.carservice.example:151/NewVehicle/updateCarRangeSetting";
  }

  @Override
  public String packageProtocol()
  {
    JSONObject _joRequest = new JSONObject();
    try
    {
      _joRequest.put("token", UserInfo.getInstance().token);
      // The car id comes from setData, not from the active car in UserInfo, so a range can be set
      // for a car other than the active one.
      _joRequest.put("car_id", str_car_id);
      JSONObject obj = new JSONObject();
      obj.put("id",id);
      obj.put("name",name);
      obj.put("center_lon",center_lon);
      obj.put("center_lat",center_lat);
      obj.put("radius",radius);
      obj.put("io_config",io_config);
      // The body has the shape {token, car_id, range:{id, name, center_lon, center_lat, radius,
      // io_config}}, and every range value is sent as a string.
      _joRequest.put("range",obj);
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
        // The code is read as text and parsed to an int; 0 means success, and the reply holds no
        // other data that is used.
        int _code = Integer.valueOf(_joRoot.getString("code"));
        if (_code == 0)
        {
          delegate.updateProtocolUpdateCarRangeSettingSuccess();
        }
        else
        {
          String _error = _joRoot.getString("msg");
          delegate.updateProtocolUpdateCarRangeSettingFailed(_error);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        // A malformed reply and a null response both give the same fixed message, while a refusal
        // from the server passes along its own msg.
        delegate.updateProtocolUpdateCarRangeSettingFailed("网络异常，请重试");
      }
    }
    else
    {
      delegate.updateProtocolUpdateCarRangeSettingFailed("网络异常，请重试");
    }
    return false;
  }

  public static interface Protocol_updateCarRangeSettingDelegate
  {
    public void updateProtocolUpdateCarRangeSettingSuccess();

    public void updateProtocolUpdateCarRangeSettingFailed(String errorMsg);
  }
}
