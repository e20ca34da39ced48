/*
 * Requests the list of phone-card plans for the current session and turns the reply into
 * Model_phonecard objects. packageProtocol builds a JSON body that holds only the session token,
 * and getUrl appends CMD to the service path. parseProtocol reads the reply and reports through
 * one delegate callback per call: success with the parsed list when code is 0, otherwise failure
 * with a message. The delegate must be set with setDelete before a reply is parsed.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_phonecard;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机卡套餐
 */
public class Protocol_getPhoneCardList extends ProtocolBase {
    static final String CMD = "getPhoneCardList";
    Protocol_getPhoneCardListDelegate delegate;
    ArrayList<Model_phonecard> array_model_phonecard;

    /**
     * Stores the callback and returns this for chaining; parseProtocol calls it on every path, so
     * it must be set first.
     */
    public  Protocol_getPhoneCardList setDelete(Protocol_getPhoneCardListDelegate delegate){
        this.delegate = delegate;
        return this;
    }
    /**
     * The list passed here is not filled, because parseProtocol assigns a new list to this field;
     * results reach callers only through getPhoneCardListSuccess.
     */
    public void setData(ArrayList<Model_phonecard> array_model_phonecard) {
        this.array_model_phonecard = array_model_phonecard;
    }

    @Override
    public String getUrl() {
        return "http://api.vehicle-app.example:151/NewVehicle/" + CMD;
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try {
            // A JSONException here is only printed, and the body is still returned, possibly
            // without the token.
            _joRequest.put("token", UserInfo.getInstance().token);//系统token
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        MyLog.e("getPhoneCard解析：",strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joData = new JSONObject(strResponse);
                int _code = _joData.getInt("code");
                // Only code 0 counts as success; any other code forwards the server's msg text,
                // and if msg is absent the JSONException path reports the fixed message instead.
                if (_code == 0){

                    JSONArray array_card = _joData.getJSONArray("card");
                    // A new list on every parse, so replies from repeated calls never mix.
                    array_model_phonecard = new ArrayList<>();
                    for (int i = 0; i < array_card.length(); i++) {
                        JSONObject obj = array_card.getJSONObject(i);
                        Model_phonecard model = new Model_phonecard();
                        // Every field uses a get accessor, so one card that lacks a key or holds a
                        // non-numeric value aborts the whole list, and the delegate gets a failure
                        // rather than a partial list.
                        model.id=obj.getInt("id");
                        model.title=obj.getString("title");
                        // Numbers are read as double and narrowed to float, so values finer than
                        // float precision are rounded.
                        model.traffic=(float)obj.getDouble("traffic");
                        model.original_price=(float)obj.getDouble("original_price");
                        model.price=(float)obj.getDouble("price");
                        model.valid_duration=(float)obj.getDouble("valid_duration");
                        array_model_phonecard.add(model);
                    }
                    delegate.getPhoneCardListSuccess(array_model_phonecard);
                }
                else {
                    String _error = _joData.getString("msg");
                    delegate.getPhoneCardListFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getPhoneCardListFailed("网络请求失败！");
            }
        }else{
            delegate.getPhoneCardListFailed("网络请求失败！");
        }
        // Returns false on every path; the outcome travels only through the delegate.
        return false;
    }

    public interface Protocol_getPhoneCardListDelegate{
        void getPhoneCardListSuccess(ArrayList<Model_phonecard> phoneCardList);
        void getPhoneCardListFailed(String error);
    }
}
