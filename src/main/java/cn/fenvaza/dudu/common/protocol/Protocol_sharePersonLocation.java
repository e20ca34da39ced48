/*
 * Sends a person's longitude, latitude and position text to the server with the current session
 * token and passes the outcome to a delegate. setDelegate and setData prepare the instance.
 * packageProtocol reads those fields and UserInfo's token into a JSON body. parseProtocol turns
 * the reply's code into either a success call or a failure call. A failure carries the server's
 * msg or a fixed network-error text.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_sharePersonLocation extends ProtocolBase {
    final static String CMD = "sharePersonLocation";
    Protocol_sharePersonLocationDelegate delegate;
    String lon;
    String lat;
    String position;

    /**
     * Unlike the setDelete methods of the other requests here, this one is named setDelegate. It
     * returns this for chaining.
     */
    public Protocol_sharePersonLocation setDelegate(Protocol_sharePersonLocationDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void setData(String lon, String lat, String position) {
        this.lon = lon;
        this.lat = lat;
        this.position = position;
    }

    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/sharePersonLocation";
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);
            // The coordinates are sent as the strings given, under the keys longitude and
            // latitude. No range or format check is made on them.
            _joRequest.put("longitude", lon);
            _joRequest.put("latitude", lat);
            _joRequest.put("position", position);
            _joRequest.put("data_source", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        if (strResponse != null) {
            JSONTokener _jtParser = new JSONTokener(strResponse);
            int _code;
            try {
                JSONObject _joRoot = (JSONObject) _jtParser.nextValue();
                // code is read as text and converted to an int. 0 is success, and any other value
                // forwards msg.
                _code = Integer.valueOf(_joRoot.getString("code"));
                if (_code == 0) {
                    delegate.sharePersonLocationSuccess();
                } else {
                    String _error = _joRoot.getString("msg");
                    delegate.sharePersonLocationFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.sharePersonLocationFailed("网络异常，请重试");
            }

        } else {
            delegate.sharePersonLocationFailed("网络异常，请重试");
        }
        // Returns false in every case; callers learn the result only from the delegate.
        return false;
    }

    public interface Protocol_sharePersonLocationDelegate {
        void sharePersonLocationSuccess();

        void sharePersonLocationFailed(String error);
    }
}
