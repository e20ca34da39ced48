/*
 * Uploads one traffic sample for the user's active car: time, road type, speed, heading,
 * coordinates, address and geohash. The setters fill the fields one by one. packageProtocol copies
 * them into a JSON body together with the token and car id from UserInfo and a fixed data_source.
 * parseProtocol maps code 0 to the success callback and anything else, including unparseable
 * replies, to the failure callback.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传车辆信息
 */
public class Protocol_postTrafficInfo extends ProtocolBase {
	ProtocolPostTrafficInfoDelegate delegate;
	final static String CMD = "postTrafficInfo";
	// 请求参数
	String time;
	String traffic_type;
	/**
	 * Numeric fields that are never set keep their default of 0 and are sent as 0, not omitted.
	 */
	float speed, direction;
	String address;
	String geohash;
	double lon, lat;

	public void setDate(String time) {
		this.time = time;
	}

	public void setTraffic_type(String traffic_type) {
		this.traffic_type = traffic_type;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setGeohash(String geohash) {
		this.geohash = geohash;
	}

	/**
	 * Returns this so the delegate can be attached in a chained call. parseProtocol calls it on
	 * every branch.
	 */
	public Protocol_postTrafficInfo setDelete(ProtocolPostTrafficInfoDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * 请求参数：token：用户token car_id：当前绑定车辆id time：采集交通数据的时间 traffic_type：道路类型 speed：速度
	 * direction：方向角 lon：经度 lat：纬度 address：位置 geohash：当前位置的geohash码 data_source ：固定传0
	 * 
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
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			// String fields that were never set are null, and put with a null value removes the
			// key, so those fields are omitted from the body rather than sent as null.
			_joRequest.put("time", time);
			_joRequest.put("traffic_type", traffic_type);
			_joRequest.put("speed", speed);
			_joRequest.put("direction", direction);
			// put rejects NaN or infinite numbers with JSONException. The catch then skips every
			// later put, so lat, address, geohash and data_source would be missing, while the
			// partial body is still returned.
			_joRequest.put("lon", lon);
			_joRequest.put("lat", lat);
			_joRequest.put("address", address);
			_joRequest.put("geohash", geohash);
			// data_source is always sent as the string "0", not as a number.
			_joRequest.put("data_source", "0");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	/**
	 * 接收相应数据code=0表示上传成功，非0表示失败。
	 */
	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				String _error = "";
				int _code = _joData.getInt("code");
				if (_code == 0) {
					delegate.ProtocolPostTrafficInfoSuccess();
				} else {
					_error = _joData.getString("msg");
					delegate.ProtocolPostTrafficInfoFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.ProtocolPostTrafficInfoFailed("网络请求失败！");
			}
		} else {
			delegate.ProtocolPostTrafficInfoFailed("网络请求失败！");
		}
		return false;
	}

	public interface ProtocolPostTrafficInfoDelegate {
		public void ProtocolPostTrafficInfoSuccess();

		public void ProtocolPostTrafficInfoFailed(String error);
	}

}
