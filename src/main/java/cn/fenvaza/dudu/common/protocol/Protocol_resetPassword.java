/*
 * Resets a user's password on the server and, on success, saves the new password into the stored
 * user profile. setData must supply a Context, a user id and the plain password before
 * packageProtocol or parseProtocol run. packageProtocol sends the password after passing it
 * through Tools.getMD5Str. parseProtocol writes the plain value into the shared UserInfo and
 * persists it through AccessUserInfoKeeper with the same Context. Outcomes go to the delegate set
 * by setDelete.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_resetPassword extends ProtocolBase {
    final String CMD = "resetPassword";
    Protocol_resetPasswordDelegate delegate;
    String user;
    String password;
    /**
     * Held until the reply arrives so the updated profile can be written out.
     */
    Context context;
    public Protocol_resetPassword() {
    }

    public Protocol_resetPassword setDelete(Protocol_resetPasswordDelegate delegate) {
        this.delegate = delegate;
        return this;
    }
    public void setData(Context context,String user, String password) {
        this.context = context;
        this.user = user;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/resetPassword";
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try {

            // No token is sent here. The user is identified only by the id passed to setData.
            _joRequest.put("user_id", user);
            _joRequest.put("password", Tools.getMD5Str(password));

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
                    UserInfo userInfo = UserInfo.getInstance();
                    // The shared profile gets the plain password, not the value that was sent. It
                    // is updated in memory before the write so the stored copy matches it.
                    userInfo.password = password;
                    AccessUserInfoKeeper.writeUserInfo(context,userInfo);
                    delegate.resetPasswordSuccess();
                } else {
                    String error = _joResult.getString("msg");
                    delegate.resetPasswordFailed(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.resetPasswordFailed("网络请求失败！");
            }


        } else {
            delegate.resetPasswordFailed("网络请求失败！");
        }
        // Always false; the delegate carries the result.
        return false;
    }

    public interface Protocol_resetPasswordDelegate {
        void resetPasswordSuccess();

        void resetPasswordFailed(String error);
    }

}
