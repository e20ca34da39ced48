/*
 * Fetches one page of notifications of a given type and appends them to a list the caller
 * supplies. setDelete and setData configure the instance, and packageProtocol sends the token,
 * page start, page size and type. parseProtocol turns each entry of the data array into a
 * ModelNotification, then calls the delegate with the page start and the whole reply.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.ModelNotification;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getNotificationList extends ProtocolBase {

	final String CMD = "getNotificationList";
	ArrayList<ModelNotification> arrays;
	int type;
	String pageStart;
	String pageSize;
	ArrayList<ModelNotification> array_data;
	ProtocolNotificationListDelegate delegate;

	public Protocol_getNotificationList setDelete(
			ProtocolNotificationListDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public Protocol_getNotificationList() {
		arrays = new ArrayList<ModelNotification>();

	}

	@Override
	public String getUrl() {

		return "http://app.vehicle-api.example:151/NewVehicle/" + CMD;
	}

	/**
	 * pageStart and pageSize are sent as strings exactly as given, while type is sent as a JSON
	 * number; array_data must be a non-null list that parsing appends to.
	 */
	public void setData(ArrayList<ModelNotification> array_data,
			String pageStart, String pageSize, int type) {
		this.array_data = array_data;
		this.pageStart = pageStart;
		this.pageSize = pageSize;
		this.type = type;
	}

	@Override
	public String packageProtocol() {
		// 组包在此处填写

		JSONObject _joRequest = new JSONObject();
		try {

			// The token comes from the UserInfo singleton at packing time.
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("pageStart", pageStart);
			_joRequest.put("pageSize", pageSize);
			_joRequest.put("type", type);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return _joRequest.toString();

	}

	@Override
	public boolean parseProtocol(String strResponse) {
		// 解包在此处完成
		if (strResponse != null) {
			try {
				JSONObject _joresult = new JSONObject(strResponse);

				int code = _joresult.getInt("code");

				if (code == 0) {
					JSONArray _joNotifiArrays = _joresult.getJSONArray("data");
					for (int i = 0; i < _joNotifiArrays.length(); i++) {
						JSONObject _joNotifi = _joNotifiArrays
								.getJSONObject(i);
						ModelNotification _model = new ModelNotification();
						// getString throws on any missing field, so one incomplete entry ends
						// parsing with a failure; entries parsed before it stay in array_data.
						_model.id = _joNotifi.getString("id");
						_model.title = _joNotifi.getString("title");
						_model.content = _joNotifi.getString("content");
						_model.type = _joNotifi.getString("type");
						_model.time = _joNotifi.getString("time");
						_model.type_desp = _joNotifi.getString("type_desp");
						array_data.add(_model);
					}

					// pageStart is echoed back so the delegate knows which page finished; result
					// is the whole parsed reply, not only the data array.
					delegate.getNotificationListSuccess(pageStart, _joresult);
				} else {
					String error = _joresult.getString("msg");
					delegate.getNotificationListFailed(error);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getNotificationListFailed("网络异常 ,请重试！");
			}

		} else {
			delegate.getNotificationListFailed("网络异常 ,请重试！");

		}
		// Always false; the outcome reaches the caller only through the delegate.
		return false;
	}

	public static interface ProtocolNotificationListDelegate {

		public void getNotificationListSuccess(String pageStart,
				JSONObject result);

		public void getNotificationListFailed(String error);

	}
}
