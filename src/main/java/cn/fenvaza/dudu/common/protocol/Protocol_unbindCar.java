/*
 * Asks the server to unbind a car, identified by a car id and an obd value, under the current
 * session token, and reports the result to a delegate. setData stores the ids. packageProtocol
 * puts them into the JSON body together with UserInfo's token. parseProtocol checks the reply's
 * code to choose the callback.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_unbindCar extends ProtocolBase {
    final String CMD = "unbindCar";
    Protocol_unbindCarDelegate delegate;
    String car_id;
    String obd;
    Context context;
    public Protocol_unbindCar() {
    }

    public Protocol_unbindCar setDelete(Protocol_unbindCarDelegate delegate) {
        this.delegate = delegate;
        return this;
    }
    public void setData(Context context,String car_id, String obd) {
        this.context = context;
        this.car_id = car_id;
        this.obd = obd;
    }

    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/unbindCar";
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("car_id", car_id);
            _joRequest.put("obd", obd);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {

        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0) {
                    // The success callback receives the car_id given to setData, not a value from
                    // the reply, so callers can tell which car was unbound.
                    delegate.unbindCarSuccess(car_id);
                } else {
                    String error = _joResult.getString("msg");
                    delegate.unbindCarFailed(error);
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing code or msg is reported with a fixed failure text.
                e.printStackTrace();
                delegate.unbindCarFailed("网络请求失败！");
            }


        } else {
            delegate.unbindCarFailed("网络请求失败！");
        }
        // Always false, whatever the reply.
        return false;
    }

    public interface Protocol_unbindCarDelegate {
        void unbindCarSuccess(String car_id);

        void unbindCarFailed(String error);
    }

}
