/*
 * Sends a request that names a car by car_id together with a token, and routes the server's answer
 * to a FragmentLocationDelegate. The setters fill token and car_id, and setDelegate registers the
 * callback. packageProtocol builds the JSON body. parseProtocol maps code 0 to a fixed success
 * text and any other code to the reply's msg, and a null or unparsable reply gives a fixed
 * network-error text.
 */
package cn.fenvaza.dudu.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProtocolTakePhotoCar extends ProtocolBase
{
    static final String CMD = "takePhotoCar";

    public ProtocolTakePhotoCar setDelegate(FragmentLocationDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    /**
     * Receives the outcome of parseProtocol. It must be set before a reply is parsed, since every
     * branch calls it.
     */
    FragmentLocationDelegate delegate;

    static public interface FragmentLocationDelegate
    {
        void updateFragmentLocationFailed(String err);

        void updateFragmentLocationSuccess(String data);
    }

    @Override
    public String getUrl()
    {
        String address = "http://app.service.example:151/NewVehicle/takePhotoCar";

        return address;
    }

    @Override
    public String packageProtocol()
    {
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", token);
            _joRequest.put("car_id", car_id);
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
        if (strResponse != null)
        {
            JSONTokener _jtParser = new JSONTokener(strResponse);

            try
            {
                JSONObject _joRoot = (JSONObject) _jtParser.nextValue();
                // The code is read as text and then converted. {"code":"0"} reaches the success
                // branch, while {"code":"5","msg":"..."} passes msg to the failure callback.
                int _code = Integer.valueOf(_joRoot.getString("code"));
                if (_code == 0)
                {
                    delegate.updateFragmentLocationSuccess("请求成功");
                }
                else
                {
                    String _error = _joRoot.getString("msg");
                    delegate.updateFragmentLocationFailed(_error);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                delegate.updateFragmentLocationFailed("网络异常，请重试");
            }
        }
        else
        {
            delegate.updateFragmentLocationFailed("网络异常，请重试");
        }
        // Always false; the outcome travels only through the delegate.
        return false;
    }

    String token;

    public void setToken(String token)
    {
        this.token = token;
    }

    /**
     * Stays 0 when setCar_id is never called, and 0 is then sent as car_id.
     */
    int car_id;

    public void setCar_id(int car_id)
    {
        this.car_id = car_id;
    }
}
