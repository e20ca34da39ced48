/*
 * Asks the server for a run analysis report on the active car between two dates and hands the
 * returned url to the delegate. setData supplies the dates and setDelegate the callback.
 * packageProtocol adds the session token and car id from UserInfo, and parseProtocol turns the
 * reply into exactly one success or failure callback.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_vehicleAnalysis;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_vehicleRunAnalysisReport extends ProtocolBase {
	Protocol_vehicleRunAnalysisReportDelegate delegate;
	static final String CMD = "vehicleRunAnalysisReport";

	public Protocol_vehicleRunAnalysisReport setDelegate(Protocol_vehicleRunAnalysisReportDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	ArrayList<Model_vehicleAnalysis> array_data;
	String begin_date;
	String end_date;

	public void setData(ArrayList<Model_vehicleAnalysis> array_data, String begin_date, String end_date) {
		this.array_data = array_data;
		this.begin_date = begin_date;
		this.end_date = end_date;
	}

	@Override
	public String getUrl() {
		return "http://app.service.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			// The dates are sent as the caller passed them. With org.json, putting a null value
			// removes the key instead of storing it.
			_joRequest.put("begin_date", begin_date);
			_joRequest.put("end_date", end_date);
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
				if (_code == 0) {
					// A success code without a url key is still reported as a failure, using the
					// same generic message as parse errors.
					if (_joData.has("url")) {
						String url = _joData.getString("url");
						delegate.vehicleRunAnalysisReportSuccess(url);
					} else {
						delegate.vehicleRunAnalysisReportFailed("网络请求失败！");
					}
				} else {
					String _error = _joData.getString("msg");
					delegate.vehicleRunAnalysisReportFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.vehicleRunAnalysisReportFailed("网络请求失败！");
			}
		} else {
			delegate.vehicleRunAnalysisReportFailed("网络请求失败！");
		}
		// The boolean is false on every path; outcomes reach callers only through the delegate.
		return false;
	}

	public interface Protocol_vehicleRunAnalysisReportDelegate {
		void vehicleRunAnalysisReportSuccess(String url);

		void vehicleRunAnalysisReportFailed(String error);
	}

}
