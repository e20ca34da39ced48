/*
 * Binds an OBD device number to a car for the current user. setData stores a context, the car id
 * and the device number. packageProtocol rewrites one device-number prefix and builds the body
 * with the token from UserInfo. parseProtocol calls bindCarSuccess for code 0, or bindCarFailed
 * with msg or a fixed failure text.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定车辆
 */
public class Protocol_bindCar extends ProtocolBase
{
    final String CMD = "bindCar";
    Protocol_bindCarDelegate delegate;

    public Protocol_bindCar setDelete(Protocol_bindCarDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    static public interface Protocol_bindCarDelegate
    {
        void bindCarSuccess();

        void bindCarFailed(String err);
    }

    @Override
    public String getUrl()
    {
        String address = "http://app.service.example:151/NewVehicle/bindCar";

        return address;
    }

    String car_id;
    String obd;
    Context context;

    public void setData(Context context,String car_id, String obd)
    {
        this.context=context;
        this.car_id = car_id;
        this.obd = obd;
    }

    @Override
    public String packageProtocol()
    {
        JSONObject _joRequest = new JSONObject();
        try
        {
            _joRequest.put("token", UserInfo.getInstance().token);
            // 以 30301 开头的设备号换成 00201 前缀
            if(obd.startsWith("30301")){
                // substring(5) keeps everything after the five-digit prefix, so "303011234"
                // becomes "002011234". The rewritten value is stored back into obd, and since it
                // no longer starts with 30301, a second packageProtocol call leaves it unchanged.
                obd="00201"+obd.substring(5,obd.length());
            }

            _joRequest.put("car_id", car_id);
            _joRequest.put("obd", obd);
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
                // getInt accepts a number or a numeric string. A missing code throws JSONException
                // and yields the fixed failure text.
                int code = _joResult.getInt("code");
                if (code == 0)
                {
                    UserInfo.getInstance();
                    delegate.bindCarSuccess();
                }
                else
                {
                    String error = _joResult.getString("msg");
                    delegate.bindCarFailed(error);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                delegate.bindCarFailed("网络请求失败！");
            }
        }
        else
        {
            delegate.bindCarFailed("网络请求失败！");
        }

        // Always false; the delegate carries the result.
        return false;
    }

}
