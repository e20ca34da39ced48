/*
 * Asks the server for a vehicle id for a device number and, on success, records the new car
 * locally. setData must provide a Context and the device number, and packageProtocol sends the
 * token and the number as p_dev_no. On code 0, parseProtocol reads data.velID and builds a
 * Model_car with the device number, placeholder fields and a brand read from the add_car_save_step
 * preferences. It then makes that car the active one in UserInfo, appends it to the user's car
 * list when that list exists, and passes the id to bindNewCarSuccess.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_bindcar_new extends ProtocolBase
{
    static final String CMD = "getVehicleID";

    @Override
    public String getUrl()
    {
        String address = "http://app.service.example:151/NewVehicle/getVehicleID";

        return address;
    }

    Protocol_bindNewCarDelegate delegate;

    public Protocol_bindcar_new setDelete(Protocol_bindNewCarDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    static public interface Protocol_bindNewCarDelegate
    {
        void bindNewCarSuccess(String data);

        void bindNewCarFailed(String err);
    }

    /**
     * Read only on the success path to open shared preferences, so it must be set before a
     * successful reply is parsed.
     */
    Context context;
    String dev_no;

    public void setData( Context context,String dev_no)
    {
        this.context = context;
        this.dev_no = dev_no;
    }

    @Override
    public String packageProtocol()
    {
        JSONObject _joRequest = new JSONObject();
        try
        {

            // 汽车用户相关信息
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("p_dev_no", dev_no);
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
            // 解析参数
            try
            {
                JSONObject _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0)
                {
                    // A success reply must carry a data object holding velID. If either is
                    // missing, the JSONException leads to the generic failure, and no local state
                    // changes because nothing is written before this read.
                    String velid = _joResult.getJSONObject("data").getString("velID");
                    SharedPreferences pref = context.getSharedPreferences("add_car_save_step", Context.MODE_APPEND);
                    Model_car model = new Model_car();
                    model.devNo = dev_no;
                    model.card = " ";
                    model.isBand = "1";
                    model.id = velid;
                    model.velMobile = " ";
                    // Reuses the brand saved earlier under add_car_save_brand. If none was saved,
                    // the model's brand is an empty string.
                    model.vel_brand = pref.getString("add_car_save_brand", "");

                    // The new id becomes the active car before the delegate runs, so the callback
                    // already sees it in UserInfo. When array_cars is null, the car is not added
                    // to any list.
                    UserInfo.getInstance().active_car_id = velid;
                    if (UserInfo.getInstance().array_cars != null)
                    {
                        UserInfo.getInstance().array_cars.add(model);// 添加车辆
                    }
                    delegate.bindNewCarSuccess(velid);
                }
                else
                {
                    String error = _joResult.getString("msg");
                    delegate.bindNewCarFailed(error);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                delegate.bindNewCarFailed("网络请求失败！");
            }
        }
        else
        {
            delegate.bindNewCarFailed("网络请求失败！");
        }
        // Always false; the vehicle id is handed over only through bindNewCarSuccess.
        return false;
    }
}
