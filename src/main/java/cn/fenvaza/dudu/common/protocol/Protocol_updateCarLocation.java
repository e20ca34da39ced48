/*
 * Asks the server for the latest position of the active car and turns the reply into a
 * Model_carLocation. packageProtocol builds the request body from the session token and active car
 * id held by the UserInfo singleton, and getUrl names the endpoint. parseProtocol reads the reply
 * and reports the result only through the delegate registered with setDelegate, so that delegate
 * has to be set before any reply is parsed.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_carLocation;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updateCarLocation extends ProtocolBase
{
  static final String CMD = "updateCarLocation";

  Protocol_updateCarLocationDelegate delegate;

  public Protocol_updateCarLocation setDelegate(Protocol_updateCarLocationDelegate delegate)
  {
    this.delegate = delegate;
    return this;
  }

  @Override
  public String getUrl()
  {
    return "http://app.carservice.example:151/NewVehicle/updateCarLocation";
  }

  @Override
  public String packageProtocol()
  {
    JSONObject _joRequest = new JSONObject();
    try
    {
      // The request has no inputs of its own: both values are read from UserInfo at packaging
      // time, so it always targets whichever car is active at that moment.
      _joRequest.put("token", UserInfo.getInstance().token);
      _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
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
      try
      {
        JSONObject _joresult = new JSONObject(strResponse);
        // Only code 0 counts as success; any other code passes the server's msg text to
        // updateCarLocationFailed.
        int code = _joresult.getInt("code");
        if (code == 0)
        {
          Model_carLocation model = new Model_carLocation();
          JSONObject _car_location = _joresult.getJSONObject("data");
          model.gps_time = _car_location.getString("gps_time"); //GPS时间
          // Numeric fields are fetched as text and then parsed, so a missing or non-numeric value
          // throws NumberFormatException. The catch below turns that into a failure callback, and
          // the delegate never receives a partly filled model.
          model.gps_speed = Double.valueOf(_car_location.optString("gps_speed"));//GPS速度
          model.gps_mileage = Double.valueOf(_car_location.optString("gps_mileage"));
          model.lon = Double.valueOf(_car_location.optString("lon"));//经度
          model.lat = Double.valueOf(_car_location.optString("lat"));//纬度
          model.fact_lon =  Double.valueOf(_car_location.optString("fact_lon"));
          model.fact_lat =  Double.valueOf(_car_location.optString("fact_lat"));
          model.direction = _car_location.getInt("direction"); //设备方向
          model.altitude = Double.valueOf(_car_location.optString("altitude"));//GPS海拔高度
          model.on_off_flag =_car_location.optString("on_off_flag");
          MyLog.e("获取更新车位置",model.lon+"-"+model.lat+"_"+model.fact_lon+"_"+model.fact_lat);
          delegate.updateCarLocationSuccess(model);
        } else {
          String errorMsg = _joresult.getString("msg");
          delegate.updateCarLocationFailed(errorMsg);
        }
      } catch (JSONException | NumberFormatException e){
        e.printStackTrace();
        delegate.updateCarLocationFailed("网络异常 ,请重试！");
      }
    else
    {
      delegate.updateCarLocationFailed("网络异常 ,请重试！");
    }
    // Returns false on every path; the outcome reaches the caller only through the delegate.
    return false;
  }

  public static interface Protocol_updateCarLocationDelegate
  {
    public void updateCarLocationSuccess(Model_carLocation model);

    public void updateCarLocationFailed(String errorMsg);

  }
}
