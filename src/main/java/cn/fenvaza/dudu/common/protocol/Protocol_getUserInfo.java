/*
 * Fetches the logged-in user's profile and stores it in the shared UserInfo singleton.
 * packageProtocol sends only the session token. On code 0, parseProtocol overwrites thirteen
 * profile fields of UserInfo and signals success without arguments, so callers read the new values
 * from UserInfo after getUserInfoSuccess. A failure reply leaves UserInfo unchanged and calls
 * getUserInfoFailed.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class Protocol_getUserInfo extends ProtocolBase {
    static final String CMD = "getUserInfo";
    Protocol_getUserInfoDelegate delegate;

    /**
     * Must be called before parseProtocol, which calls the delegate on every path; it returns this
     * for chaining.
     */
    public Protocol_getUserInfo setDelegate(Protocol_getUserInfoDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    @Override
    public String getUrl() {
        return "http://api.vehicle-app.example:151/NewVehicle/" + CMD;
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try {
            _joRequest.put("token", UserInfo.getInstance().token);//系统token
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        if (strResponse != null) {
            try {
                JSONObject _joRoot = new JSONObject(strResponse);
                // code is read as text and converted with Integer.valueOf; a value that is not a
                // whole number raises NumberFormatException, which the JSONException handler below
                // does not catch.
                int _code = Integer.valueOf(_joRoot.getString("code"));
                if (_code == 0) {
                    // data is required; if it is missing, the call throws before any UserInfo
                    // field is written.
                    JSONObject obj = _joRoot.getJSONObject("data");

                    // Each field is read with optString, so an absent key overwrites the stored
                    // value with an empty string rather than keeping the old one.
                    UserInfo.getInstance().user_id = obj.optString("user_id");
                    UserInfo.getInstance().nick_name = obj.optString("nick_name");
                    // The server's head_photo key feeds avatar_url.
                    UserInfo.getInstance().avatar_url = obj.optString("head_photo");
                    UserInfo.getInstance().birthday = obj.optString("birthday");
                    UserInfo.getInstance().user_sex = obj.optString("user_sex");
                    UserInfo.getInstance().user_mobile = obj.optString("user_mobile");
                    UserInfo.getInstance().email = obj.optString("email");
                    UserInfo.getInstance().conn_person = obj.optString("conn_person");
                    UserInfo.getInstance().conn_tel = obj.optString("conn_tel");
                    UserInfo.getInstance().rest_city = obj.optString("rest_city");
                    UserInfo.getInstance().self_sign = obj.optString("self_sign");
                    UserInfo.getInstance().qq_no = obj.optString("qq_no");
                    UserInfo.getInstance().twitter_no = obj.optString("twitter_no");

                    delegate.getUserInfoSuccess();
                } else {
                    String _error = _joRoot.getString("msg");
                    delegate.getUserInfoFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getUserInfoFailed("网络请求失败！");
            }
        } else {
            delegate.getUserInfoFailed("网络请求失败！");
        }
        // Always false; success is signalled only by the callback, after which UserInfo holds the
        // new profile.
        return false;
    }

    public interface Protocol_getUserInfoDelegate {
        void getUserInfoSuccess();

        void getUserInfoFailed(String error);
    }
}
