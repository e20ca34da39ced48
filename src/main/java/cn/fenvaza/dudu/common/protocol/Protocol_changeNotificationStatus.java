package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_changeNotificationStatus extends ProtocolBase
{
	public Protocol_changeNotificationStatus setDelete(ProtocolNotificationChangeStatusDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	final String CMD = "changeNotificationStatus";

	@Override
	public String getUrl()
	{
		return "http://api.host.example:151/NewVehicle/changeNotificationStatus";
	}

	String[] notification_id;

	public void setNotification_id(String[] notification_id)
	{
		this.notification_id = notification_id;
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("token", UserInfo.getInstance().token);

			// ids are sent as one comma-separated string
			String ids = "";
			for (int i = 0; i < notification_id.length; i++)
			{
				ids += notification_id[i];
				if (i < notification_id.length - 1)
				{
					ids += ",";
				}
			}
			_joRequest.put("notification_id", ids);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	public interface ProtocolNotificationChangeStatusDelegate
	{
		public void getNotificationChangeStatusSuccess();

		public void getNotificationChangeStatusFailed(String error);
	}

	ProtocolNotificationChangeStatusDelegate delegate;

	@Override
	public boolean parseProtocol(String strResponse)
	{

		if (strResponse != null)
		{
			try
			{
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");

				if (code == 0)
				{

					if (_joResult.has("unread_count"))
					{
						int unread_count = _joResult.optInt("unread_count");
						UserInfo.getInstance().new_message_count = unread_count;
					}

					delegate.getNotificationChangeStatusSuccess();
				}
				else
				{
					String error = _joResult.getString("msg");
					delegate.getNotificationChangeStatusFailed(error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				delegate.getNotificationChangeStatusFailed("网络异常 ,请重试！");
			}
		}
		else
		{
			delegate.getNotificationChangeStatusFailed("网络异常 ,请重试！");
		}
		return false;
	}
}
