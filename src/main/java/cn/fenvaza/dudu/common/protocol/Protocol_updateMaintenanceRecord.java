/*
 * Edits an existing maintenance record for the active car. When the server accepts the edit, it
 * hands back a Model_maintenance_record rebuilt from the values that were sent. setDelete
 * registers the delegate and setDate stores the record fields. packageProtocol adds the session
 * token and the active car id from UserInfo. parseProtocol checks only the reply code and reads no
 * record data from the reply.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_maintenance_record;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_updateMaintenanceRecord extends ProtocolBase
{
  static final String CMD = "updateMaintenanceRecord";

  Protocol_updateMaintenanceRecordDelegate delegate;

  public Protocol_updateMaintenanceRecord setDelete(Protocol_updateMaintenanceRecordDelegate delegate)
  {
    this.delegate = delegate;
    return this;
  }

  String record_id;
  String type;
  String plan_mileage;
  String fact_mileage;
  String date;
  String money;
  String mitem_id;
  String remark;
  String video_file;
  String photo_file;
  String add_person;
  String item;

  /**
   * All values are strings and must be set before packageProtocol. A null value is left out of the
   * body, because JSONObject.put with null removes the key.
   */
  public void setDate(String record_id,
                      String type,
                      String plan_mileage,
                      String fact_mileage,
                      String date,
                      String money,
                      String mitem_id,
                      String remark,
                      String video_file,
                      String photo_file,
                      String add_person,
                      String item)
  {
    this.record_id = record_id;
    this.type = type;
    this.plan_mileage = plan_mileage;
    this.fact_mileage = fact_mileage;
    this.date = date;
    this.money = money;
    this.mitem_id = mitem_id;
    this.remark = remark;
    this.video_file = video_file;
    this.photo_file = photo_file;
    this.add_person = add_person;
    this.item = item;
  }


  @Override
  public String getUrl()
  {
    return "http://app.carservice.example:151/NewVehicle/updateMaintenanceRecord";
  }

  @Override
  public String packageProtocol()
  {
    JSONObject _joRequest = new JSONObject();
    try
    {
      _joRequest.put("token", UserInfo.getInstance().token);
      // The car comes from UserInfo at packaging time, not from setDate, so the edit goes to
      // whichever car is active then.
      _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
      _joRequest.put("record_id", record_id);
      _joRequest.put("plan_mileage", plan_mileage);
      _joRequest.put("fact_mileage", fact_mileage);
      _joRequest.put("date", date);
      _joRequest.put("money", money);
      _joRequest.put("type", type);
      _joRequest.put("remark", remark);
      _joRequest.put("video_file", video_file);
      _joRequest.put("photo_file", photo_file);
      _joRequest.put("add_person", add_person);
      // item is stored by setDate but never sent; it only flows into the model returned on
      // success.
      _joRequest.put("mitem_id", mitem_id);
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
        int _code = Integer.valueOf(_joRoot.getString("code"));
        if (_code == 0)
        {
          // The success model echoes this object's own fields, with record_id becoming model.id.
          // If the server stored a value differently, the delegate will not see the difference.
          Model_maintenance_record model = new Model_maintenance_record();
          model.id = record_id;
          model.plan_mileage = plan_mileage;
          model.fact_mileage = fact_mileage;
          model.date = date;
          model.money = money;
          model.type = type;
          model.remark = remark;
          model.video_file = video_file;
          model.photo_file = photo_file;
          model.add_person = add_person;
          model.mitem_id = mitem_id;
          // Because item never travels to the server, the model can carry an item value that does
          // not match what the server holds.
          model.item = item;
          delegate.updateMaintenanceRecordSuccess(model);
        }
        else
        {
          String _error = _joRoot.getString("msg");
          delegate.updateMaintenanceRecordFailed(_error);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        // A malformed reply and a null response both produce the same fixed failure message, while
        // a refusal from the server passes along its msg.
        delegate.updateMaintenanceRecordFailed("修改记录失败！");
      }
    }
    else
    {
      delegate.updateMaintenanceRecordFailed("修改记录失败！");
    }
    // Returns false on every path; success or failure is reported only through the delegate.
    return false;
  }

  public static interface Protocol_updateMaintenanceRecordDelegate
  {
    public void updateMaintenanceRecordSuccess(Model_maintenance_record model);

    public void updateMaintenanceRecordFailed(String errorMsg);
  }
}
