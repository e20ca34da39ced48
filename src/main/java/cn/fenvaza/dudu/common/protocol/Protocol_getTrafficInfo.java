/*
 * Reads the active car's remaining and total data traffic and its SMS balance into a
 * caller-supplied Model_flowInfo. setData must supply the model before parseProtocol, which writes
 * into it and then signals success without arguments; the caller reads the figures from that
 * model. The request carries the session token and active_car_id under vel_id.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_flowInfo;
import cn.fenvaza.dudu.tools.UserInfo;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取流量
 */
public class Protocol_getTrafficInfo extends ProtocolBase {
    static final String CMD = "getTrafficTotalLdd";
    Protocol_getTrafficInfoDelegate delegate;
    Model_flowInfo model_trafficInfo;

    public  Protocol_getTrafficInfo setDelete(Protocol_getTrafficInfoDelegate delegate){
        this.delegate = delegate;
        return this;
    }
    /**
     * The caller keeps this reference and reads the filled values after the success callback.
     */
    public void setData(Model_flowInfo model_trafficInfo) {
        this.model_trafficInfo = model_trafficInfo;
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
            _joRequest.put("vel_id",UserInfo.getInstance().active_car_id);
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
                if (_code == 0){
                    JSONObject info=_joData.getJSONObject("info");
                    // fluxRemain and fluxTotal are required; if either is missing, getDouble
                    // throws before the model is touched, so nothing is written on that failure.
                    Double fluxRemain=info.getDouble("fluxRemain");
                    Double fluxTotal=info.getDouble("fluxTotal");
                    // Each amount is divided by 1024 and rounded half-up to a whole number before
                    // the float cast. For example, 1536 gives 1.5 and rounds to 2, while 1535
                    // gives about 1.499 and rounds to 1.
                    model_trafficInfo.remain_traffic = (float)(new BigDecimal(fluxRemain/1024).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue());
                    model_trafficInfo.total_traffic =(float)(new BigDecimal(fluxTotal/1024).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue());
                    // smsRemain is optional and kept as text; when absent it becomes an empty
                    // string.
                    model_trafficInfo.remain_sms=info.optString("smsRemain");
                    delegate.getTrafficInfoSuccess();
                }
                else {
                    String _error = _joData.getString("msg");
                    delegate.getTrafficInfoFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getTrafficInfoFailed("网络请求失败！");
            }
        }else{
            delegate.getTrafficInfoFailed("网络请求失败！");
        }
        return false;
    }

    public interface Protocol_getTrafficInfoDelegate{
        void getTrafficInfoSuccess();
        void getTrafficInfoFailed(String error);
    }
}
