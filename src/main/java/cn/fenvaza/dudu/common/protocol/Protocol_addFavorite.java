/*
 * Saves a named place, with its address and coordinates, as a favourite for the current user.
 * setData fills name, address, lon and lat as strings. packageProtocol adds the token from
 * UserInfo and builds the JSON body. parseProtocol calls addFavoriteSuccess on code 0, or
 * addFavoriteFailed with msg or a fixed failure text.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_addFavorite extends ProtocolBase
{
    static final String CMD = "addFavorite";

    public Protocol_addFavorite setDelegate(Protocol_addFavoriteDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    Protocol_addFavoriteDelegate delegate;

    static public interface Protocol_addFavoriteDelegate
    {
        void addFavoriteFailed(String err);

        void addFavoriteSuccess();
    }

    @Override
    public String getUrl()
    {
        String address = "http://app.service.example:151/NewVehicle/addFavorite";
        return address;
    }

    String name;
    String address;
    /**
     * Coordinates are held and sent as the strings given, with no parsing or range check here.
     */
    String lon;
    String lat;

    public void setData(String name, String address, String lon, String lat)
    {
        this.name = name;
        this.address = address;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public String packageProtocol()
    {
        // In org.json, put with a null value removes the key. A field that setData left null is
        // therefore simply absent from the body.
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("name", name);
            _joRequest.put("address", address);
            _joRequest.put("lon", lon);
            _joRequest.put("lat", lat);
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
            MyLog.e("strResponse", strResponse);
            try
            {
                JSONObject _joData = new JSONObject(strResponse);
                // A missing or non-numeric code throws JSONException, which leads to the fixed
                // failure text rather than msg.
                int _code = _joData.getInt("code");

                if (_code == 0)
                {
                    delegate.addFavoriteSuccess();
                }
                else
                {
                    String _error = _joData.getString("msg");
                    delegate.addFavoriteFailed(_error);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                delegate.addFavoriteFailed("网络请求失败！");
            }
        }
        else
        {
            delegate.addFavoriteFailed("网络请求失败！");
        }
        // Always false; the outcome is delivered through the delegate.
        return false;
    }
}
