/*
 * Sets the next maintenance mileage and time for several maintenance items of the user's active
 * car in one request. setData stores the values. packageProtocol adds the session token and the
 * active car id, both read from UserInfo when the body is built. parseProtocol sends code 0 to the
 * success callback and any other code to the failure callback with the server's msg. Unreadable
 * replies report a fixed message instead.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updMaintainRemindInfoNext extends ProtocolBase {
    final static String CMD = "updMaintainRemindInfoNext";
    Protocol_updMaintainRemindInfoNextDelegate delegate;
    String strMile;
    String strTime;
    /**
     * Several item ids held in one string, sent unchanged as mitem_ids. No splitting or format
     * check happens here.
     */
    String mitemIds;
    public Protocol_updMaintainRemindInfoNext setDelete(Protocol_updMaintainRemindInfoNextDelegate delegate) {
        this.delegate = delegate;
        return this;
    }
    public void setData(String mile, String time,String ids) {
        strMile = mile;
        strTime = time;
        mitemIds = ids;

    }
    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/updMaintainRemindInfoNext";
    }
    @Override
    public String packageProtocol() {

        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);
            // The car id comes from the shared profile at packaging time, not from setData.
            _joRequest.put("vel_id", UserInfo.getInstance().active_car_id);
            _joRequest.put("next_mileage", strMile);
            _joRequest.put("next_time", strTime);
            _joRequest.put("mitem_ids", mitemIds);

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
                // getInt accepts a numeric code. 0 means success, and otherwise msg is forwarded.
                int _code = _joResult.getInt("code");
                if (_code == 0) {
                    delegate.updMaintainRemindInfoNextSuccess();
                } else {
                    String _error = _joResult.getString("msg");
                    delegate.updMaintainRemindInfoNextFailed(_error);
                }


            } catch (JSONException e) {
                // Bad JSON or a missing code or msg ends with a fixed failure text.
                e.printStackTrace();
                delegate.updMaintainRemindInfoNextFailed("网络请求失败！");
            }


        } else {
            delegate.updMaintainRemindInfoNextFailed("网络请求失败！");
        }
        // Always false; the outcome reaches the caller only through the delegate.
        return false;
    }


    public interface Protocol_updMaintainRemindInfoNextDelegate {
        void updMaintainRemindInfoNextSuccess();

        void updMaintainRemindInfoNextFailed(String error);
    }

}
