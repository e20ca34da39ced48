/*
 * Sends order details to the server and receives an order string and its signature in return.
 * setData stores the title, detail, price and trade number. packageProtocol maps them, with the
 * session token, onto the subject, body, price and outTradeNo keys, and parseProtocol hands
 * orderInfo and sign to the delegate.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名订单获取
 */
public class Protocol_getSign extends ProtocolBase{
    static final String CMD = "getSign";
    Protocol_getSignDelegate delegate;
    String mTitle;
    String mDetail;
    String mPrice;
    String mTradeno;

    public Protocol_getSign setDelete(Protocol_getSignDelegate delegate){
        this.delegate = delegate;
        return this;
    }

    /**
     * All four values are sent as given, price included as text; a value left null is dropped from
     * the request body by JSONObject.put.
     */
    public void setData(String title,String detail,String price,String tradeno){
        mTitle = title;
        mDetail=detail;
        mPrice=price;
        mTradeno=tradeno;
    }
    @Override
    public String getUrl() {
        return "http://api.vehicle-app.example:151/NewVehicle/"+CMD;
    }

    @Override
    public String packageProtocol() {
        JSONObject _joRequest = new JSONObject();
        try{
            _joRequest.put("token", UserInfo.getInstance().token);
            _joRequest.put("subject",mTitle);			//订单标题
            _joRequest.put("body",mDetail);			//订单详情
            _joRequest.put("price",mPrice);			//支付总金额
            _joRequest.put("outTradeNo",mTradeno);    //订单号
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return _joRequest.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        if(strResponse!=null){
            MyLog.e("strResponse",strResponse);
            try {
                JSONObject _joData = new JSONObject(strResponse);
                int _code = _joData.getInt("code");
                if(_code ==0){
                    // orderInfo and sign are read with optString, so a missing key yields an empty
                    // string passed to the success callback rather than a failure.
                    JSONObject data=_joData.optJSONObject("data");
                    String orderinfo=data.optString("orderInfo");
                    String sign=data.optString("sign");
                    delegate.getSignSuccess(orderinfo,sign);
                }else {
                    String _error = _joData.getString("msg");
                    delegate.getSignFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getSignFailed("网络请求失败！");
            }
        }else{
            delegate.getSignFailed("网络请求失败！");
        }
        // Always false; the signature arrives only through the delegate.
        return false;
    }

    public interface Protocol_getSignDelegate{
        void getSignSuccess(String orderInfo,String sign);
        void getSignFailed(String error);
    }
}
