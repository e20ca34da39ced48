/*
 * Builds and parses the request that reports the caller's own longitude and latitude. The caller
 * registers a delegate with setDelete and fills token, me_lon and me_lat through the setters.
 * packageProtocol then turns these values into a JSON body, and getUrl gives the endpoint.
 * parseProtocol reads the reply's code. For code 0 it sends a fixed success text to the delegate,
 * for any other code it sends the server's msg, and for a null or unparsable reply it sends a
 * fixed network-error text.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 上报当前位置
 */
public class ProtocolReportMyLocation extends ProtocolBase
{
    static final String CMD = "reportMyLocation";
    ProtocolReportMyLocationDelegate delegate;

    /**
     * Stores the callback and returns this, so the call can be chained after construction. It has
     * to be set before parseProtocol runs, because every branch there calls it.
     */
    public ProtocolReportMyLocation setDelete(ProtocolReportMyLocationDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    static public interface ProtocolReportMyLocationDelegate
    {
        void updateReportMyLocationSuccess(String data);

        void updateReportMyLocationFailed(String err);
    }

    @Override
    public String getUrl()
    {
        String address = "http://app.service.example:151/NewVehicle/reportMyLocation";

        return address;
    }

    @Override
    public String packageProtocol()
    {
        // org.json rejects a NaN or infinite coordinate with JSONException. The exception is only
        // printed, and the body is returned without that key and any key after it.
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", token);
            _joRequest.put("me_lon", me_lon);
            _joRequest.put("me_lat", me_lat);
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
        MyLog.e("来接我指令：",strResponse);
        if (strResponse != null)
        {
            // 解析参数
            JSONTokener _jtParser = new JSONTokener(strResponse);

            try
            {
                // The reply's code picks the branch. For example, {"code":"0"} reaches the success
                // callback, while {"code":"3","msg":"..."} passes msg to the failure callback.
                JSONObject _joRoot = (JSONObject) _jtParser.nextValue();
                int _code = Integer.valueOf(_joRoot.getString("code"));

                if (_code == 0)
                {
                    delegate.updateReportMyLocationSuccess("请求成功！");
                }
                else
                {
                    String _error = _joRoot.getString("msg");
                    delegate.updateReportMyLocationFailed(_error);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                delegate.updateReportMyLocationFailed("网络异常 ,请重试！");
            }
        }
        else
        {
            delegate.updateReportMyLocationFailed("网络异常 ,请重试！");
        }
        // Returns false on every path, so results reach the caller only through the delegate.
        return false;
    }

    String token;

    public void setToken(String token)
    {
        this.token = token;
    }

    double me_lon;

    public void setMe_lon(double lon)
    {
        this.me_lon = lon;
    }

    double me_lat;

    public void setMe_lat(double lat)
    {
        this.me_lat = lat;
    }
}
