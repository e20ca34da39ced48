/*
 * Queries an external violation service with a signed GET query string and parses the reply into a
 * ModelViolationSearch with its list of detail records. setData must supply the car info, app id
 * and key before getUrl, which appends packageProtocol's output to the endpoint. Each call to
 * packageProtocol takes a fresh millisecond timestamp and signs it, so the url changes from one
 * call to the next. Results go only to the delegate, and any status other than the success value
 * becomes a fixed error message.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.common.model.ModelViolationSearch;
import cn.fenvaza.dudu.common.model.ModelViolationSearchDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_violationSearch extends ProtocolBase {

	private static final String CMD = "violationSearch";
	private Protocol_violationSearchDelegate delegate;
	private Context context;
	private String car_Info;
	/**
	 * 从车首页申请的ID
	 */
	private String app_id;
	/**
	 * 从车首页申请的ID对应的KEY
	 */
	private String app_key;

	/**
	 * Stores the callback that parseProtocol reports to, and returns this so calls can be chained.
	 */
	public Protocol_violationSearch setDelete(Protocol_violationSearchDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * @param car_Info 作为 car_info 参数发送的车辆信息
	 */
	public void setData(Context context, String car_Info,String app_id,String app_key) {
		this.context = context;
		this.car_Info = car_Info;
		this.app_id = app_id;
		this.app_key = app_key;
	}

	@Override
	public String getUrl() {
		return "http://www.cheshouye.com/api/weizhang/query_task?" + packageProtocol();
	}

	@Override
	public String packageProtocol() {
		long timestamp = System.currentTimeMillis();
		// The signature is the hex MD5 of app_id, raw car_Info, timestamp and app_key joined with
		// no separators. Only app_id, not the key, goes into the query. For example, app_id "1",
		// car_Info "x", timestamp 1000 and key "k" sign the string "1x1000k".
		String signStr = app_id + car_Info + timestamp + app_key;
		String sign = md5(signStr);
		String content = "";
		try {
			// car_info is URL-encoded in the query but signed before encoding. UTF-8 is always
			// supported, so the catch, which would leave content empty, is not expected to run.
			content = "car_info=" + URLEncoder.encode(car_Info, "utf-8") + "&sign=" + sign + "&timestamp=" + timestamp
					+ "&app_id=" + app_id;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("status");
				// Status 2001 is the only value treated as success. The count, totals and historys
				// array are then all required, and any missing key falls through to the generic
				// failure message in the catch.
				if (code == 2001) {
					
					ModelViolationSearch violationSearch = new ModelViolationSearch();
					violationSearch.setCount(_joResult.getInt("count"));
					violationSearch.setTotal_score(_joResult.getInt("total_score"));
					violationSearch.setTotal_money(_joResult.getString("total_money"));
					violationSearch.setStatus(_joResult.getString("status"));
					
					JSONArray array_cars = _joResult.getJSONArray("historys");
					List<ModelViolationSearchDetail> details = new ArrayList<>();
					// Each history entry becomes one detail object, kept in reply order; an empty
					// array gives an empty details list that is still reported as success.
					for (int i = 0; i < array_cars.length(); i++) {
						
						JSONObject _jocar = array_cars.getJSONObject(i);
						ModelViolationSearchDetail _car = new ModelViolationSearchDetail();
						_car.setId(_jocar.getString("id"));
						_car.setOccur_date(_jocar.getString("occur_date"));
						_car.setOccur_area(_jocar.getString("occur_area"));
						_car.setInfo(_jocar.getString("info"));
						_car.setMoney(_jocar.getString("money"));
						_car.setFen(_jocar.getInt("fen"));
						_car.setCity_name(_jocar.getString("city_name"));
						
						details.add(_car);
					}
					violationSearch.setDetails(details);

					delegate.getViolationSearchSuccess(violationSearch);
					
				} else {
					// Status codes not listed in the switch keep this default message.
					String error = "无违章记录";
					switch (code) {
					case 5001:
						error = "交管局系统连线忙碌中，请稍后再试";
						break;
					case 5008:
						error = "输入的车辆信息有误，请查证后重新输入";
						break;
					case 1004:
						error = "车牌号，汽车类型，违章城市 等字段不能为空";
						break;
					case 5006:
						error = "你访问的速度过快, 请后再试";
						break;
					default:
						break;
					}
					
					delegate.getViolationSearchFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getViolationSearchFailed("网络请求失败！");
			}
		} else {
			delegate.getViolationSearchFailed("网络请求失败！");
		}
		return false;
	}

	/**
	 * Returns 32 lowercase hex characters for the 16-byte digest, or null if hashing throws.
	 */
	private static String md5(String msg) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(msg.getBytes("UTF-8"));
			byte[] md5sum = md.digest();
			s = byteArrayToHex(md5sum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private static String byteArrayToHex(byte[] a) {
		StringBuilder sb = new StringBuilder();
		for (byte b : a)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public interface Protocol_violationSearchDelegate {
		void getViolationSearchSuccess(ModelViolationSearch violationSearch);
		void getViolationSearchFailed(String error);
	}

}
