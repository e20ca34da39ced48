/*
 * Adds a maintenance record for the user's active car. setDate stores ten text fields.
 * packageProtocol adds the token and active_car_id from UserInfo and builds the JSON body.
 * parseProtocol turns the reply into one of two delegate calls. The failure callback carries a
 * second value, which is the reply's maintain_id for code -2 and an empty string in every other
 * case, so callers can tell that case apart.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 添加车辆保养记录
 */

public class Protocol_addMaintenanceRecord extends ProtocolBase
{
    static final String CMD = "addMaintenanceRecord";
    Protocol_addMaintenanceRecordDelegate delegate;

    public Protocol_addMaintenanceRecord setDelete(Protocol_addMaintenanceRecordDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    static public interface Protocol_addMaintenanceRecordDelegate
    {
        void addMaintenanceRecordSuccess(String text);

        void addMaintenanceRecordFailed(String err, String id);
    }

    @Override
    public String getUrl()
    {
        String address = "http://app.service.example:151/NewVehicle/addMaintenanceRecord";
        return address;
    }

    String date;
    String plan_mileage;
    String fact_mileage;
    String money;
    String type;
    String remark;
    String video_file;
    String photo_file;
    String add_person;
    String mitem_id;

    /**
     * Sets all ten record fields in one call and stores the arguments as given. Any argument
     * passed as null leaves its key out of the body, because org.json drops null values on put.
     */
    public void setDate(String date, String plan_mileage, String fact_mileage, String money, String type, String remark, String video_file,
                        String photo_file, String add_person, String mitem_id)
    {
        this.date = date;
        this.plan_mileage = plan_mileage;
        this.fact_mileage = fact_mileage;
        this.money = money;
        this.type = type;
        this.remark = remark;
        this.video_file = video_file;
        this.photo_file = photo_file;
        this.add_person = add_person;
        this.mitem_id = mitem_id;
    }

    @Override
    public String packageProtocol()
    {
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            // The car is taken from UserInfo's active_car_id when the body is built. If the active
            // car changes after setDate, the record goes to the new car.
            _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
            _joRequest.put("date", date);
            _joRequest.put("plan_mileage", plan_mileage);
            _joRequest.put("fact_mileage", fact_mileage);
            _joRequest.put("money", money);
            _joRequest.put("type", type);
            _joRequest.put("remark", remark);
            _joRequest.put("video_file", video_file);
            _joRequest.put("photo_file", photo_file);
            _joRequest.put("add_person", add_person);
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
        MyLog.e("addRecord解析：", strResponse);
        if (strResponse != null)
        {
            // 解析参数
            JSONTokener _jtParser = new JSONTokener(strResponse);
            try
            {
                JSONObject _joRoot = (JSONObject) _jtParser.nextValue();
                int _code = Integer.valueOf(_joRoot.getString("code"));
                // On success, msg is passed on when the reply has it, and an empty string
                // otherwise.
                if (_code == 0)
                {
                    if (_joRoot.has("msg"))
                    {
                        delegate.addMaintenanceRecordSuccess(_joRoot.getString("msg"));
                    }
                    else
                    {
                        delegate.addMaintenanceRecordSuccess("");
                    }
                }
                else if (_code == -1)
                {
                    // Code -1 reports the literal text "-1" as the error with an empty id, so a
                    // caller must match on that value rather than on a server message.
                    delegate.addMaintenanceRecordFailed("-1", "");
                }
                else if (_code == -2)
                {
                    // Code -2 needs both msg and maintain_id. For example,
                    // {"code":-2,"msg":"...","maintain_id":"17"} gives
                    // addMaintenanceRecordFailed(msg, "17"). If either key is missing, getString
                    // throws and the generic failure with an empty id is reported instead.
                    String msg=_joRoot.getString("msg");
                    String id=_joRoot.getString("maintain_id");
                    delegate.addMaintenanceRecordFailed(msg, id);
                }
                else
                {
                    String _error = _joRoot.getString("msg");
                    delegate.addMaintenanceRecordFailed(_error, "");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                delegate.addMaintenanceRecordFailed("添加记录失败！", "");
            }
        }
        else
        {
            delegate.addMaintenanceRecordFailed("添加记录失败！", "");
        }
        // Always false; outcomes reach the caller only through the delegate.
        return false;
    }

}
