/*
 * Loads the active car's reminder settings into a caller-supplied list of Model_reminding entries.
 * The caller hands over the list with setData and the callback with setDelete, both before
 * parseProtocol runs. parseProtocol appends one entry per element of the data array and then
 * signals success with no arguments, so the caller reads the results from its own list. Failures
 * carry the server msg or a fixed message.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_reminding;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取提醒设置
 */

public class Protocol_getRemindingSetting extends ProtocolBase {

    static final String CMD = "getRemindingSetting";

    Protocol_getRemindingSettingDelegate delegate;
    ArrayList<Model_reminding> array_model_reminding;

    public Protocol_getRemindingSetting setDelete(Protocol_getRemindingSettingDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * The list must be non-null before parsing, since parseProtocol appends to it rather than
     * creating one.
     */
    public void setData(ArrayList<Model_reminding> array_model_reminding) {
        this.array_model_reminding = array_model_reminding;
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
        MyLog.e("strResponse",strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joData = new JSONObject(strResponse);
                int _code = _joData.getInt("code");
                if (_code == 0){

                    // An empty data array still reaches the success callback and leaves the list
                    // unchanged.
                    JSONArray array_car = _joData.getJSONArray("data");
                    MyLog.e("array_car",array_car.toString());
                    for (int i = 0; i < array_car.length(); i++) {
                        JSONObject obj = array_car.getJSONObject(i);
                        Model_reminding model = new Model_reminding();
                        // name, number and state are required; if one is missing, getString
                        // throws, and entries added before it stay in the list even though the
                        // failure callback is called.
                        model.name = obj.getString("name");
                        model.number = obj.getString("number");
                        model.state = obj.getString("state");

                        // Entries are appended, not replaced, so parsing a second reply into the
                        // same list keeps the earlier entries as well.
                        array_model_reminding.add(model);

                    }
                    delegate.getRemindingSettingSuccess();

                }
                else {
                    // Non-zero codes forward the server's msg; a missing msg falls through to the
                    // fixed message.
                    String _error = _joData.getString("msg");
                    delegate.getRemindingSettingFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getRemindingSettingFailed("网络请求失败！");
            }
        }else{
            delegate.getRemindingSettingFailed("网络请求失败！");
        }
        return false;
    }

    public interface Protocol_getRemindingSettingDelegate{
        void getRemindingSettingSuccess();
        void getRemindingSettingFailed(String error);
    }
}
