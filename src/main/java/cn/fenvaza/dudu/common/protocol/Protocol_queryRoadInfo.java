/*
 * Fetches road condition reports near a geohash and writes them into a list the caller supplies.
 * setData hands over that list and the geohash, which must happen before both packageProtocol and
 * parseProtocol. Only the token and geohash are sent. On code 0, each entry in the reply's data
 * array becomes a Model_traffic_info appended to the caller's list, and the success callback then
 * signals that the list is ready.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_traffic_info;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周围路况
 */
public class Protocol_queryRoadInfo extends ProtocolBase {
	Protocol_queryRoadInfoDelegate delegate;
	final String CMD = "queryRoadInfo";

	public Protocol_queryRoadInfo setDelete(Protocol_queryRoadInfoDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/** 上传参数 */
	ArrayList<Model_traffic_info> array_data;
	String p_geohash;

	/**
	 * array_data is the caller's own list and is filled in place. If it is null, adding the first
	 * parsed entry throws NullPointerException, which the JSONException catch does not handle.
	 */
	public void setData(ArrayList<Model_traffic_info> array_data, String p_geohash) {
		this.array_data = array_data;
		this.p_geohash = p_geohash;
	}

	/**
	 * 请求参数：token： 用户token p_geohash: 附近的geohash码
	 */
	@Override
	public String getUrl() {
		return "http://api.carlink.example:151/NewVehicle/" + CMD;
	}

	/**
	 * 获取HTTP请求正文
	 * 
	 */
	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			// Only the token and p_geohash are sent. The list from setData is used only as the
			// output of parseProtocol.
			_joRequest.put("p_geohash", p_geohash);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	/**
	 * 接收相应数据
	 */
	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				String error = "";
				int code = _joResult.getInt("code");
				if (code == 0) {
					JSONArray array_obj = _joResult.getJSONArray("data");
					for (int i = 0; i < array_obj.length(); i++) {
						JSONObject obj = array_obj.getJSONObject(i);
						Model_traffic_info model = new Model_traffic_info();
						model.report_time = obj.getString("report_time");
						model.roadc_type = obj.getString("roadc_type");
						model.position = obj.getString("position");
						// Coordinates are read as doubles and narrowed to float, so digits beyond
						// float precision are lost.
						model.longitude = (float) obj.getDouble("longitude");
						model.latitude = (float) obj.getDouble("latitude");
						// Entries are appended without clearing the list first. If a later entry
						// lacks a field, the earlier ones stay added and the failure callback
						// runs.
						array_data.add(model);
					}
					// 回调成功方法
					delegate.queryRoadInfoSuccess();
				} else {
					// 请求失败
					error = _joResult.getString("msg");
					delegate.queryRoadInfoFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.queryRoadInfoFailed("网络请求失败！");
			}
		} else {
			delegate.queryRoadInfoFailed("网络请求失败！");
		}
		return false;
	}

	public interface Protocol_queryRoadInfoDelegate {
		public void queryRoadInfoSuccess();

		public void queryRoadInfoFailed(String error);
	}

}
