/*
 * Deletes one favorite on the server. setData stores its id, and packageProtocol sends it as
 * favorite_id with the session token. parseProtocol maps the reply's code to the delegate, which
 * must be set through setDelegate before parsing.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_delFavorite extends ProtocolBase
{
	public Protocol_delFavorite setDelegate(Protocol_delFavoriteDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	final static String CMD = "delFavorite";
	Protocol_delFavoriteDelegate delegate;

	/**
	 * If setData was not called, id is null and JSONObject.put drops the favorite_id key from the
	 * body.
	 */
	String id;

	public void setData(String id)
	{
		this.id = id;
	}

	@Override
	public String getUrl()
	{
		return "http://api.host.example:151/NewVehicle/delFavorite";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try
		{
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("favorite_id", id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	public interface Protocol_delFavoriteDelegate
	{
		public void delFavoriteSuccess();

		public void delFavoriteFailed(String error);
	}

	@Override
	public boolean parseProtocol(String strResponse)
	{

		if (strResponse != null)
		{
			MyLog.e("strResponse", strResponse);
			try
			{
				JSONObject _joData = new JSONObject(strResponse);

				int _code = _joData.getInt("code");
				if (_code == 0)
				{
					delegate.delFavoriteSuccess();
				}
				else
				{
					String _error = _joData.getString("msg");
					delegate.delFavoriteFailed(_error);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				delegate.delFavoriteFailed("网络请求失败！");
			}
		}
		else
		{
			delegate.delFavoriteFailed("网络请求失败！");
		}
		// Returns false on every path; the result reaches callers only through the delegate.
		return false;
	}

}
