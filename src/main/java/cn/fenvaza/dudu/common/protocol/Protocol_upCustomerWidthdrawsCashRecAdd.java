/*
 * Submits a cash-withdrawal record for the current user and reports the server's result flag to a
 * delegate. setData fills four amount and account strings. packageProtocol combines them with the
 * mobile number, nickname and token from the shared UserInfo instance, plus a fixed take_ratio.
 * parseProtocol treats a reply as successful only when code is 0 and a data object holds an
 * integer result, which it passes on as the flag. Every other outcome becomes a failure message.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_upCustomerWidthdrawsCashRecAdd extends ProtocolBase {
    /**
     * getUrl builds the endpoint from this value, so changing it changes the request path.
     */
    String CMD = "upCustomerWidthdrawsCashRecAdd";
    ProtocolupCustomerWidthdrawsCashRecAddDelegate delegate;
    String str_withdraws_cash;
    String str_take_money;
    String str_take_count;
    String str_pay_account;

    public Protocol_upCustomerWidthdrawsCashRecAdd setDelete(ProtocolupCustomerWidthdrawsCashRecAddDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * Note the parameter order: take_money and take_count come before withdraws_cash, which
     * differs from the field order above. Callers must pass the values in this order.
     */
    public void setData(String take_money, String take_count, String withdraws_cash, String pay_account) {
        this.str_take_money = take_money;
        this.str_take_count = take_count;
        this.str_withdraws_cash = withdraws_cash;
        this.str_pay_account = pay_account;
    }

    @Override
    public String getUrl() {
        return "http://app.vehicle-service.example:151/NewVehicle/" + CMD;
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try {
            UserInfo userinfo = UserInfo.getInstance();
            _joRequest.put("c_mobile", userinfo.user_mobile);
            _joRequest.put("customer_name", userinfo.nick_name);
            _joRequest.put("take_money", str_take_money);
            // take_ratio is always sent as the text "0", whatever the amounts are.
            _joRequest.put("take_ratio", "0");
            _joRequest.put("take_count", str_take_count);
            _joRequest.put("withdraws_cash", str_withdraws_cash);
            _joRequest.put("pay_account", str_pay_account);
            _joRequest.put("token", userinfo.token);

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

                    // Success requires a nested data object with an int result. If either is
                    // missing, the catch reports a failure even though code was 0.
                    JSONObject _joData = _joResult.getJSONObject("data");
                    int flag = _joData.getInt("result");
                    // The flag is passed on unchanged, and its meaning is left to the delegate.
                    delegate.upCustomerWidthdrawsCashRecAddSuccess(flag);
                } else {
                    String error = _joResult.getString("msg");
                    delegate.upCustomerWidthdrawsCashRecAddFailed(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.upCustomerWidthdrawsCashRecAddFailed("网络请求失败！");
            }


        } else {
            delegate.upCustomerWidthdrawsCashRecAddFailed("网络请求失败！");
        }
        // Always false; the delegate receives either the flag or the error text.
        return false;
    }

    public interface ProtocolupCustomerWidthdrawsCashRecAddDelegate {
        void upCustomerWidthdrawsCashRecAddSuccess(int flag);

        void upCustomerWidthdrawsCashRecAddFailed(String error);
    }
}
