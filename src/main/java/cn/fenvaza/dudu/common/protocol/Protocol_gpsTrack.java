/*
 * Loads a GPS track for the active car over a time range and appends each point to a
 * caller-supplied list. It also builds a trip summary and passes it to the delegate on success.
 * setDelete and setData must run before parseProtocol. packageProtocol reads token and car id from
 * the UserInfo singleton, plus the times stored by setData. The reply must carry both a "data"
 * array of points and a "data_1" summary object, and a failure to read either goes to
 * gpsTrackFailed.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.common.model.Model_gps;
import cn.fenvaza.dudu.common.model.Model_gps_abnormal;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_gpsTrack extends ProtocolBase
{
    final String CMD = "gpsTrack";
    String                               end_time;
    Protocol_gpsTrackDelegate delegate;
    Context                              context;
    ArrayList<Model_gps> array_data;
    String     start_time;

    public Protocol_gpsTrack setDelete(Protocol_gpsTrackDelegate delegate)
    {
        this.delegate = delegate;
        return this;

    }

    /**
     * The list is held by reference and never cleared here, so points from a previous call remain
     * in it.
     */
    public void setData(ArrayList<Model_gps> array_data,String start_time,String end_time)
    {
        this.array_data = array_data;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    @Override
    public String getUrl()
    {
        return "http://api.example:151/NewVehicle/gpsTrack";
    }

    @Override
    public String packageProtocol()
    {
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("car_id", UserInfo.getInstance().active_car_id);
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
                        Model_gps model = new Model_gps();
                        // Casting to float keeps about seven significant digits, so a coordinate
                        // such as 116.397128 is stored as roughly 116.39713.
                        model.gps_speed = (float) obj.getDouble("gps_speed");
                        model.fact_lat = (float) obj.getDouble("fact_lat");
                        model.fact_lon = (float) obj.getDouble("fact_lon");
                        // optString yields an empty string when gps_time is absent, so a point
                        // without a timestamp is still kept, unlike the numeric fields, whose
                        // absence throws.
                        model.gps_time = obj.optString("gps_time");

                        array_data.add(model);
                    }

                    // The summary is read only after every point has been appended, so a reply
                    // missing "data_1" reports failure while the list already holds the track.
                    JSONObject 	obj_data = _joResult.getJSONObject("data_1");
                    Model_gps_abnormal 	model_gps_abnormal = new Model_gps_abnormal();
                    model_gps_abnormal.run_mileage = obj_data.getString("run_mileage");
                    model_gps_abnormal.run_duration = obj_data.getString("run_duration");
                    model_gps_abnormal.avg_speed = obj_data.getString("avg_speed");
                    model_gps_abnormal.oil_consume = obj_data.getString("oil_consume");
                    model_gps_abnormal.speed_up_count = obj_data.getString("speed_up_count");
                    model_gps_abnormal.speed_down_count = obj_data.getString("speed_down_count");
                    model_gps_abnormal.turn_count = obj_data.getString("turn_count");
                    // All summary values stay strings as the server sent them; none are parsed
                    // into numbers.
                    delegate.gpsTrackSuccess(model_gps_abnormal);
                }
                else
                {
                    error = _joResult.getString("msg");
                    delegate.gpsTrackFailed(error);
                }

            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                delegate.gpsTrackFailed("网络请求失败！");
            }

        }
        else
        {
            delegate.gpsTrackFailed("网络请求失败！");
        }
        // Returns false on every path; results travel through the delegate and the filled list.
        return false;
    }

    public static interface Protocol_gpsTrackDelegate
    {
        void gpsTrackSuccess(Model_gps_abnormal model_gps_abnormal);

        void gpsTrackFailed(String error);
    }

}
