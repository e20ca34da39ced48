/*
 * Fetches the privacy state of the active car and hands it to a delegate as a string.
 * packageProtocol sends the session token together with UserInfo's active_car_id, and
 * parseProtocol turns the reply into one success or failure callback.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取隐私状态
 */
public class Protocol_getPrivacySetting extends ProtocolBase {
    static final String CMD = "getPrivacySetting";
    Protocol_getPrivacySettingDelegate  delegate;

    public  Protocol_getPrivacySetting setDelete(Protocol_getPrivacySettingDelegate delegate){
        this.delegate = delegate;
        return this;
    }

    @Override
    public String getUrl() {
        return "http://api.vehicle-app.example:151/NewVehicle/" + CMD;
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);//系统token
            _joRequest.put("car_id", UserInfo.getInstance().active_car_id);//车的id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        if (strResponse != null) {
            try {
                JSONObject _joData = new JSONObject(strResponse);

                int _code = _joData.getInt("code");
                // Code 0 means success, but state must be present; otherwise getString throws and
                // the failure callback fires with the fixed message.
                if (_code == 0){
                    String state=_joData.getString("state");
                    delegate.getPrivacySettingSuccess(state);
                }else {
                    // Non-zero codes pass the server's msg to the delegate unchanged.
                    String _error = _joData.getString("msg");

                    delegate.getPrivacySettingFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getPrivacySettingFailed("网络请求失败！");
            }
        }else{
            // A null reply gets the same fixed message as a parse error.
            delegate.getPrivacySettingFailed("网络请求失败！");
        }
        // Always false; the result travels through the delegate.
        return false;
    }



    public interface Protocol_getPrivacySettingDelegate{
        void getPrivacySettingSuccess(String state);
        void getPrivacySettingFailed(String error);
    }
}
