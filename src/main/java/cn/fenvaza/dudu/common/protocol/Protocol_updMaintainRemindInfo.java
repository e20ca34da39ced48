/*
 * Updates the next maintenance reminder, by mileage and by time, for one maintenance item on the
 * user's active car. setData stores the mileage, the time and the item id. packageProtocol adds
 * the session token and the car id from UserInfo. parseProtocol sends code 0 to the success
 * callback and anything else to the failure callback, with the server's msg or a fixed text.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updMaintainRemindInfo extends ProtocolBase {
    final static String CMD = "updMaintainRemindInfo";
    Protocol_updMaintainRemindInfoDelegate delegate;
    String strMile;
    String strTime;
    /**
     * A single item id, sent as mitem_id. The Next variant sends several ids under mitem_ids.
     */
    String mitemid;

    public Protocol_updMaintainRemindInfo setDelete(Protocol_updMaintainRemindInfoDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void setData(String mile, String time,String id) {
        strMile = mile;
        strTime = time;
        mitemid = id;
    }

    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/updMaintainRemindInfo";
    }

    @Override
    public String packageProtocol() {

        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);
            // vel_id is read from the shared profile when the body is built, not when setData
            // runs. If the active car changes in between, the request targets the new car.
            _joRequest.put("vel_id", UserInfo.getInstance().active_car_id);
            _joRequest.put("next_mileage", strMile);
            _joRequest.put("next_time", strTime);
            _joRequest.put("mitem_id", mitemid);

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

                // getInt accepts a JSON number or numeric text. 0 is success, and any other value
                // forwards msg.
                int _code = _joResult.getInt("code");
                if (_code == 0) {
                    delegate.updMaintainRemindInfoSuccess();
                } else {
                    String _error = _joResult.getString("msg");
                    delegate.updMaintainRemindInfoFailed(_error);
                }
            } catch (JSONException e) {
                // A malformed reply or a missing field gives a fixed failure text.
                e.printStackTrace();
                delegate.updMaintainRemindInfoFailed("网络请求失败！");
            }


        } else {
            delegate.updMaintainRemindInfoFailed("网络请求失败！");
        }
        // Returns false on every path.
        return false;
    }


    public interface Protocol_updMaintainRemindInfoDelegate {
        void updMaintainRemindInfoSuccess();

        void updMaintainRemindInfoFailed(String error);
    }

}
