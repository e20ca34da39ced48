/*
 * Sends a fixed parameter-setting request for the active car and reports the server's answer to a
 * delegate. The body always carries param_id "3" with an empty param_value, plus token and car id
 * from the UserInfo singleton. Because of that, setData takes and stores nothing, and only
 * setDelete has to run before parseProtocol. On a non-zero code the server's msg is forwarded,
 * while an unreadable or missing reply gets a fixed message.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_keyClearParameterSetting extends ProtocolBase
{
    final String                                                    CMD = "keyClearParameterSetting";
    Protocol_keyClearParameterSettingDelegate delegate;

    public Protocol_keyClearParameterSetting setDelete(Protocol_keyClearParameterSettingDelegate delegate)
    {
        this.delegate = delegate;
        return this;

    }

    /**
     * Empty: nothing varies per call, so the request depends only on UserInfo at packaging time.
     */
    public void setData()
    {

    }

    @Override
    public String getUrl()
    {
        return "http://api.example:151/NewVehicle/keyClearParameterSetting";
    }

    @Override
    public String packageProtocol()
    {
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
            _joRequest.put("param_id", "3");
            _joRequest.put("param_value", "");
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse)
    {
        if ( strResponse != null )
        {
            JSONObject _joResult = null;
            try
            {
                _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                String error = "";
                if ( code == 0 )
                {
                    delegate.keyClearParameterSettingSuccess();
                }
                else
                {
                    // getString throws if msg is absent, which moves control to the catch block so
                    // that the fixed failure message is reported instead.
                    error = _joResult.getString("msg");
                    delegate.keyClearParameterSettingFailed(error);
                }

            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                delegate.keyClearParameterSettingFailed("网络请求失败！");
            }

        }
        else
        {
            delegate.keyClearParameterSettingFailed("网络请求失败！");
        }
        // Returns false on every path; the delegate carries the outcome.
        return false;
    }

    public static interface Protocol_keyClearParameterSettingDelegate
    {
        void keyClearParameterSettingSuccess();

        void keyClearParameterSettingFailed(String error);
    }

}
