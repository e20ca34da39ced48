/*
 * Changes which device is bound to a vehicle. setData stores the car id and device number.
 * packageProtocol sends them as vel_id and dev_no together with the token from UserInfo.
 * parseProtocol reports code 0 through bindMyCarSuccess and anything else through bindMyCarFailed.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 变更车辆
 */
public class Protocol_bindMyCar extends ProtocolBase
{
    final String CMD = "bindMyCar";
    Protocol_bindMyCarDelegate delegate;

    public Protocol_bindMyCar setDelete(Protocol_bindMyCarDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    static public interface Protocol_bindMyCarDelegate
    {
        void bindMyCarSuccess();

        void bindMyCarFailed(String err);
    }

    @Override
    public String getUrl()
    {
        String address = "http://app.service.example:151/NewVehicle/bindMyCar";
        return address;
    }

    String car_id;
    String dev_no;

    public void setData(String car_id, String devno)
    {
        this.car_id = car_id;
        this.dev_no = devno;
    }

    @Override
    public String packageProtocol()
    {
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            // The car id stored here goes to the server under the key vel_id.
            _joRequest.put("vel_id", car_id);
            _joRequest.put("dev_no", dev_no);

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
            // 解析参数
            try
            {
                JSONObject _joResult = new JSONObject(strResponse);
                // A numeric code or numeric string both work. A missing code or msg ends in the
                // fixed failure text.
                int code = _joResult.getInt("code");
                if (code == 0)
                {
                    delegate.bindMyCarSuccess();
                }
                else
                {
                    String error = _joResult.getString("msg");
                    delegate.bindMyCarFailed(error);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                delegate.bindMyCarFailed("网络请求失败！");
            }
        }
        else
        {
            delegate.bindMyCarFailed("网络请求失败！");
        }

        // Always false; only the delegate reports the outcome.
        return false;
    }

}
