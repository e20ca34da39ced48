/*
 * Saves edits to a vehicle run record: its remark and its start and end positions. setData takes
 * the record identifier and these three texts. packageProtocol adds the session token and the
 * signed-in username as the updating person. parseProtocol passes the integer result field from
 * the reply's data object to the delegate set with setDelete.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updateRecordDetail extends ProtocolBase
{


  static final String CMD = "upVehicleRunInfoAdd";
  Protocol_updateRecordDetailDelegate delegate;
  String upd_person;
  String car_vid;
  String run_remark;
  String begin_position;
  String end_position;

  public Protocol_updateRecordDetail setDelete(Protocol_updateRecordDetailDelegate delegate)
  {
    this.delegate = delegate;
    return this;
  }
  /**
   * Must be called before packageProtocol. Null values are left out of the body, since
   * JSONObject.put with null removes the key.
   */
  public void setData(String car_vid,String run_remark, String begin_position,String end_position)
  {
    this.car_vid = car_vid;
    this.run_remark = run_remark;
    this.begin_position = begin_position;
    this.end_position = end_position;
  }



  @Override
  public String getUrl()
  {
    return "http://app.carservice.example:151/NewVehicle/upVehicleRunInfoAdd";
  }

  @Override
  public String packageProtocol()
  {
    JSONObject _joRequest = new JSONObject();
    try
    {
      // The identifier given to setData as car_vid is sent under the key id.
      _joRequest.put("id",car_vid);
      _joRequest.put("token", UserInfo.getInstance().token);
      _joRequest.put("run_remark", run_remark);
      _joRequest.put("begin_position", begin_position);
      _joRequest.put("end_position", end_position);
      // The updating person is read from UserInfo.username at packaging time, not supplied through
      // setData.
      _joRequest.put("upd_person", UserInfo.getInstance().username);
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
      JSONObject _joData;
      try
      {
        _joData = new JSONObject(strResponse);
        // Here the code is read with getInt, not parsed from a string.
        int _code = _joData.getInt("code");
        if (_code == 0)
        {
          JSONObject _joDataObj = _joData.getJSONObject("data");
          // A code 0 reply must also contain data.result. If either is missing, getJSONObject or
          // getInt throws JSONException, and the delegate gets the fixed failure message instead
          // of a flag.
          int flag = _joDataObj.getInt("result");
          delegate.updateRecordDetailSuccess(flag);
        }
        else
        {
          String _error = _joData.getString("msg");
          delegate.updateRecordDetailFailed(_error);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        delegate.updateRecordDetailFailed("网络请求失败！");
      }
    }
    else
    {
      delegate.updateRecordDetailFailed("网络请求失败！");
    }
    return false;
  }
  public interface Protocol_updateRecordDetailDelegate
  {
    public void updateRecordDetailSuccess(int flag);
    public void updateRecordDetailFailed(String errorMsg);
  }
}
