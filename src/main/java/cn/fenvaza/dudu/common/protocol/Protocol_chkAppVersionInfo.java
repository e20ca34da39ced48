/*
 * Sends the app's version details for a version check and reports the outcome through the
 * delegate. setData stores the mobile number and both version strings, and packageProtocol puts
 * them in a JSON body with no session token. parseProtocol signals success on code 0 without
 * reading anything else from the reply.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_chkAppVersionInfo extends ProtocolBase
{
	public Protocol_chkAppVersionInfo setDelete(Protocol_chkAppVersionInfoDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	static final String CMD = "chkAppVersionInfo";

	Protocol_chkAppVersionInfoDelegate delegate;

	String user_mobile;
	String version_code;
	String version_no;

	public void setData(String mobile, String versioncode, String versionno)
	{
		this.user_mobile = mobile;
		this.version_code = versioncode;
		this.version_no = versionno;
	}

	@Override
	public String getUrl()
	{
		return "http://api.host.example:151/NewVehicle/chkAppVersionInfo";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("user_mobile", user_mobile);
			// The platform value is fixed, so every request from this class reports Android
			// whatever setData received.
			_joRequest.put("app_system", "Android");
			_joRequest.put("version_code", version_code);
			_joRequest.put("version_no", version_no);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	public interface Protocol_chkAppVersionInfoDelegate
	{
		public void chkAppVersionInfoSuccess();

		public void chkAppVersionInfoFailed(String error);
	}

	@Override
	public boolean parseProtocol(String strResponse)
	{

		if (strResponse != null)
		{
			// Logging happens only after the null check, so nothing is logged when the reply is
			// null.
			MyLog.e("strResponse", strResponse);
			try
			{
				JSONObject _joData = new JSONObject(strResponse);

				int _code = _joData.getInt("code");
				if (_code == 0)
				{
					delegate.chkAppVersionInfoSuccess();
				}
				else
				{
					// A missing msg makes getString throw, so the failure is reported with the
					// fixed network-failure text.
					String _error = _joData.getString("msg");
					delegate.chkAppVersionInfoFailed(_error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				delegate.chkAppVersionInfoFailed("网络请求失败！");
			}
		}
		else
		{
			delegate.chkAppVersionInfoFailed("网络请求失败！");
		}
		return false;
	}

}
