/*
 * Fetches the per-plan traffic breakdown for the active car and returns it as Model_TrafficLdd
 * entries. packageProtocol sends the token and active_car_id under vel_id. parseProtocol walks
 * info.cumulRspList, copies each element's fields as text and passes the list to the delegate. The
 * list is created with the object and shared by every parse on it.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_TrafficLdd;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取流量明细
 */
public class Protocol_getTrafficInfoLdd extends ProtocolBase {
    static final String CMD = "getTrafficInfoLdd";
    Protocol_getTrafficInfoLddDelegate delegate;
    /**
     * Created once per instance and never cleared, so parsing twice with the same object appends
     * the second reply after the first, and the delegate receives both.
     */
    ArrayList<Model_TrafficLdd> resuly_list = new ArrayList<>();

    public  Protocol_getTrafficInfoLdd setDelete(Protocol_getTrafficInfoLddDelegate delegate){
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
                _joRequest.put("vel_id",UserInfo.getInstance().active_car_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return _joRequest.toString();
        }

        @Override
        public boolean parseProtocol(String strResponse) {
            if (strResponse != null) {
            try {
                JSONObject _joData = new JSONObject(strResponse);
                int _code = _joData.getInt("code");
                if (_code == 0){
                    // info and cumulRspList are both required; if either is missing, the call
                    // throws and ends in the failure callback.
                    JSONArray _joResult = _joData.getJSONObject("info").getJSONArray("cumulRspList");
                          if(_joResult!=null) {
                              for (int i = 0; i < _joResult.length(); i++) {
                                Model_TrafficLdd model = new Model_TrafficLdd();
                              // An element that is not a JSON object throws here, and the entries
                              // already added stay in the list.
                              JSONObject object = _joResult.getJSONObject(i);
                              // Every field uses optString, so a missing key becomes an empty
                              // string and never fails the parse; numeric values come back in
                              // their text form.
                              model.OFFER_NAME = object.optString("OFFER_NAME");
                              model.ACCU_NAME = object.optString("ACCU_NAME");
                              model.START_TIME = object.optString("START_TIME");
                              model.END_TIME = object.optString("END_TIME");
                              model.UNIT_NAME = object.optString("UNIT_NAME");
                              model.CUMULATION_TOTAL = object.optString("CUMULATION_TOTAL");
                              model.CUMULATION_ALREADY = object.optString("CUMULATION_ALREADY");
                              model.CUMULATION_LEFT = object.optString("CUMULATION_LEFT");
                              model.OFFER_TYPE = object.optString("OFFER_TYPE");
                                  resuly_list.add(model);
                            }
                    }
                    // The delegate receives this field itself, so a later parse on the same
                    // instance changes the list it holds.
                    delegate.getTrafficInfoLddSuccess(resuly_list);
                }
                else {
                    String _error = _joData.getString("msg");
                    delegate.getTrafficInfoLddFailed(_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getTrafficInfoLddFailed("网络请求失败！");
            }
            }else{
            delegate.getTrafficInfoLddFailed("网络请求失败！");
        }
        return false;
    }

    public interface Protocol_getTrafficInfoLddDelegate{
        void getTrafficInfoLddSuccess(ArrayList<Model_TrafficLdd> list);

        void getTrafficInfoLddFailed(String error);
    }
}
