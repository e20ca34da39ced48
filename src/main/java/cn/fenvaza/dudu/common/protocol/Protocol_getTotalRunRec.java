/*
 * Fetches a driving-record summary for one car and delivers it as a Model_totalrunrec. The car id
 * comes from setCar_id rather than UserInfo, and the delegate can be given in the constructor or
 * later through setDelete. packageProtocol sends the id under car_vid with the session token, and
 * parseProtocol copies the data object's fields as strings before calling one delegate method.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_totalrunrec;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行驶记录--总览
 */
public class Protocol_getTotalRunRec extends ProtocolBase {
	   static final String CMD = "getTotalRunRec";
	    Protocol_GetTotalRunRecDelegate delegate;
	    /**
	     * Stays 0 when setCar_id is never called, and 0 is then sent as car_vid.
	     */
	    long car_id;

	    public Protocol_getTotalRunRec(Protocol_GetTotalRunRecDelegate delegate) {
	        this.delegate = delegate;
	    }
	    public  Protocol_getTotalRunRec setDelete(Protocol_GetTotalRunRecDelegate delegate){
	        this.delegate = delegate;
	        return this;
	    }
		public void setCar_id(long car_id) {
			this.car_id = car_id;
		}

		@Override
	    public String getUrl() {
	        return "http://api.vehicle-app.example:151/NewVehicle/" + CMD;
	    }

	    @Override
	    public String packageProtocol() {
	        JSONObject _joRequest = new JSONObject();
	        try {
	            _joRequest.put("car_vid",car_id);//车的id
	            _joRequest.put("token", UserInfo.getInstance().token);//系统token
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return _joRequest.toString();
	    }

	    @Override
	    public boolean parseProtocol(String strResponse) {
	    	  MyLog.e("getTotalRunRec解析：",strResponse);
	        if (strResponse != null) {
	            try {
	            	// Created before the code check, but handed out only when code is 0.
	            	Model_totalrunrec result=new  Model_totalrunrec();
	                JSONObject _joData = new JSONObject(strResponse);
	                int _code = _joData.getInt("code");
	                if (_code == 0){
	                	JSONObject _jototalrunrec=_joData.getJSONObject("data");
	                	// These six fields are required; any missing one throws, and the delegate
	                	// gets the parse-failure message instead of a partial result.
	                	result.totalMileage=_jototalrunrec.getString("totalMileage");
	                	result.runMileage=_jototalrunrec.getString("runMileage");
	                	result.driveCount=_jototalrunrec.getString("driveCount");
	                	result.perOilConsume=_jototalrunrec.getString("perOilConsume");
	                	result.totalCost=_jototalrunrec.getString("totalCost");
	                	result.driveScore=_jototalrunrec.getString("driveScore");
	                	// modifyFlag alone is optional and becomes an empty string when absent.
	                	result.modifyFlag=_jototalrunrec.optString("modifyFlag");
	                    delegate.getTotalRunRecSuccess(result);
	                }
	                else {
	                    String _error = _joData.getString("msg");
	                    delegate.getTotalRunRecFailed(_error);
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	                // Parse errors and null replies use different fixed messages here, so a caller
	                // can tell a malformed reply from no reply.
	                delegate.getTotalRunRecFailed("数据解析失败！");
	            }
	        }else{
	            delegate.getTotalRunRecFailed("网络请求失败！");
	        }
	        return false;
	    }

	    public interface Protocol_GetTotalRunRecDelegate {
	        void getTotalRunRecSuccess(Model_totalrunrec result);
	        void getTotalRunRecFailed(String errorMsg);
	    }

}
