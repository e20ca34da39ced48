/*
 * Sends a sign-in request carrying the session token and a message. When the server reports
 * success, it stores the returned coin count on the shared UserInfo before telling the delegate.
 * msg has a default value, so packageProtocol can run even if setData is never called.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_signin extends ProtocolBase {
    final String CMD = "signin";
    Protocol_signinDelegate delegate;
    String msg = "";
    public Protocol_signin() {
    }

    public Protocol_signin setDelete(Protocol_signinDelegate delegate) {
        this.delegate = delegate;
        return this;
    }
    public void setData(String msg) {
        this.msg = msg;
    }

    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/signin";
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {

        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0) {
                    // icon_count is copied into gold_coin before the delegate runs, so the
                    // callback already sees the updated profile. If icon_count is missing, the
                    // catch below reports a failure and gold_coin stays unchanged.
                    String icon_count = _joResult.getString("icon_count");
                    UserInfo.getInstance().gold_coin = icon_count;
                    delegate.signinSuccess(icon_count);
                } else {
                    String error = _joResult.getString("msg");
                    delegate.signinFailed(error);
                }
            } catch (JSONException e) {
                // Unparseable replies and missing fields all become the same fixed failure text.
                e.printStackTrace();
                delegate.signinFailed("网络请求失败！");
            }


        } else {
            delegate.signinFailed("网络请求失败！");
        }
        // Always false; outcomes travel only through the delegate callbacks.
        return false;
    }

    public interface Protocol_signinDelegate {
        void signinSuccess(String iconCount);

        void signinFailed(String error);
    }

}
