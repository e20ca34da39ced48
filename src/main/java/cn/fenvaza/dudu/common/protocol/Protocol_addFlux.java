/*
 * Confirms a purchase identified by outTradeNo, sending it with the user's token and account name
 * from UserInfo. setData stores the trade number and packageProtocol builds the JSON body.
 * parseProtocol maps the reply's code onto three delegate outcomes: success, try again, or
 * failure.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_addFlux extends ProtocolBase
{
    static final String CMD = "addFlux";

    public Protocol_addFlux setDelete(Protocol_addFluxDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    Protocol_addFluxDelegate delegate;

    static public interface Protocol_addFluxDelegate
    {
        void addFluxFailed(String err);

        void addFluxSuccess(String date);

        void addFluxAgain();
    }

    @Override
    public String getUrl()
    {
        String address = "http://app.service.example:151/NewVehicle/addFlux";
        return address;
    }

    String tradeNo;

    public void setData(String tradeno) {
        this.tradeNo = tradeno;
    }

    @Override
    public String packageProtocol()
    {
        // Token and account are read from UserInfo at packaging time, not when setData is called.
        JSONObject _joRequest = new JSONObject();

        try
        {

            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("outTradeNo", tradeNo);
            _joRequest.put("account", UserInfo.getInstance().username);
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
            try
            {
                JSONObject _joData = new JSONObject(strResponse);
                int _code = _joData.getInt("code");

                // Codes 0 and 3 both report success with the same text, and code 2 asks the caller
                // to retry through addFluxAgain. Any other code passes the reply's data field, not
                // msg, as the error. For example, {"code":1,"data":"..."} calls addFluxFailed with
                // that data text.
                if (_code == 0)
                {
                    delegate.addFluxSuccess("购买成功");
                }
                else if (_code == 2)
                {
                    delegate.addFluxAgain();
                }
                else if (_code == 3)
                {
                    delegate.addFluxSuccess("购买成功");
                }
                else
                {
                    // If a failure reply has no data field, getString throws and the generic
                    // failure text is sent instead.
                    String _error = _joData.getString("data");
                    delegate.addFluxFailed(_error);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                delegate.addFluxFailed("网络请求失败！");
            }
        }
        else
        {
            delegate.addFluxFailed("网络请求失败！");
        }
        // Always false; the result goes only to the delegate.
        return false;
    }

}
