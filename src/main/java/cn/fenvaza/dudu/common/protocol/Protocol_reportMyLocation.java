/*
 * Reports the user's current position and address to the server and passes the outcome to a
 * delegate. setDelete sets the delegate and setData sets the coordinates and address.
 * packageProtocol puts these values into a JSON body together with the session token from the
 * shared UserInfo instance. parseProtocol reads the reply's code field and calls either the
 * success or the failure callback. The delegate must be set before parseProtocol runs, because a
 * null reply, a malformed reply and a parsed reply all call it.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_reportMyLocation extends ProtocolBase {
    final static String CMD = "reportMyLocation";
    Protocol_reportMyLocationDelegate delegate;
    String address;
    double me_lon;
    double me_lat;

    /**
     * Returns this so the call can be chained. It does not touch the location data.
     */
    public Protocol_reportMyLocation setDelete(Protocol_reportMyLocationDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void setData(String address, double me_lon, double me_lat) {
        this.address = address;
        this.me_lon = me_lon;
        this.me_lat = me_lat;

    }

    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/reportMyLocation";
    }

    @Override
    public String packageProtocol() {

        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);
            // The coordinates go in as JSON numbers, while sharePersonLocation in this package
            // sends them as strings.
            _joRequest.put("me_lon", me_lon);
            _joRequest.put("me_lat", me_lat);
            _joRequest.put("address", address);
            _joRequest.put("source", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // The raw reply is logged before any null or format check.
        MyLog.e("来接我指令：", strResponse);
        if (strResponse != null) {
            JSONTokener _jtParser = new JSONTokener(strResponse);
            int _code;

            try {
                JSONObject _joRoot = (JSONObject) _jtParser
                        .nextValue();
                // code arrives as text and is converted to an int. 0 means success, and any other
                // value forwards the reply's msg to the failure callback.
                _code = Integer.valueOf(_joRoot.getString("code"));
                if (_code == 0) {
                    delegate.updateReportMyLocationSuccess("请求成功！");
                } else {
                    String _error = _joRoot.getString("msg");
                    delegate.updateReportMyLocationFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.updateReportMyLocationFailed("网络异常 ,请重试！");
            }

        } else {
            delegate.updateReportMyLocationFailed("网络异常 ,请重试！");
        }
        // Returns false on every path, so results reach the caller only through the delegate.
        return false;
    }

    public interface Protocol_reportMyLocationDelegate {
        void updateReportMyLocationSuccess(String message);

        void updateReportMyLocationFailed(String error);
    }

}
