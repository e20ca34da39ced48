/*
 * Requests a vehicle's run records for a time range and fills a caller-supplied map with one
 * Model_gps_bad per returned record, keyed by gps_time. The caller registers a delegate with
 * setDelete and hands over the target map and times with setData. packageProtocol builds the JSON
 * body from those times plus the token and active car id held in the UserInfo singleton, and
 * parseProtocol reads the reply and calls back. Both setters must run before parseProtocol, which
 * uses the delegate and the map without null checks.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.common.model.Model_gps_bad;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getVelRunInfo extends ProtocolBase
{
    final String CMD = "getVelRunInfo";
    String                               end_time;
    Protocol_getVelRunInfoDelegate delegate;
    Context                              context;
    HashMap<String, Model_gps_bad> 	 map_data;
    String     start_time;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public Protocol_getVelRunInfo setDelete(Protocol_getVelRunInfoDelegate delegate)
    {
        this.delegate = delegate;
        return this;

    }

    /**
     * The map is kept by reference, so parsed records land directly in the caller's map; nothing
     * here clears it, so entries from an earlier call stay.
     */
    public void setData(HashMap<String, Model_gps_bad> map_data,String start_time,String end_time)
    {
        this.map_data = map_data;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    @Override
    public String getUrl()
    {
        return "http://api.example:151/NewVehicle/getVelRunInfo";
    }

    @Override
    public String packageProtocol()
    {
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
            // A null start_time or end_time leaves that key out of the body, since JSONObject.put
            // with a null value removes the mapping.
            _joRequest.put("start_time", start_time);
            _joRequest.put("end_time", end_time);
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse)
    {
        if ( strResponse != null )
        {
            JSONObject _joResult = null;
            try
            {
                _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                String error = "";
                if ( code == 0 )
                {
                   JSONArray	array_obj = _joResult.getJSONArray("data");
                    for(int i=0;i<array_obj.length();i++)
                    {
                        JSONObject obj = array_obj.getJSONObject(i);
                        Model_gps_bad model = new Model_gps_bad();
                        model.bad_value = obj.getString("bad_value");
                        model.gps_time = obj.getString("gps_time");
                        model.longitude = obj.getString("longitude");
                        model.latitude = obj.getString("latitude");
                        model.bad_type = obj.getString("bad_type");
                        model.bad_duration = obj.getString("bad_duration");
                        // Records sharing a gps_time overwrite each other, so two records with the
                        // same timestamp leave only the later one in the map.
                        map_data.put(model.gps_time, model);
                    }
                    delegate.getVelRunInfoSuccess();
                }
                else
                {
                    error = _joResult.getString("msg");
                    delegate.getVelRunInfoFailed(error);
                }

            }
            catch ( JSONException e )
            {
                // A missing field or malformed reply stops the loop midway; records already put
                // stay in the map while the failure callback fires.
                e.printStackTrace();
                delegate.getVelRunInfoFailed("网络请求失败！");
            }

        }
        else
        {
            delegate.getVelRunInfoFailed("网络请求失败！");
        }
        // Returns false on every path; the outcome reaches callers only through the delegate.
        return false;
    }

    public static interface Protocol_getVelRunInfoDelegate
    {
        void getVelRunInfoSuccess();

        void getVelRunInfoFailed(String error);
    }

}
