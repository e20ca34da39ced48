/*
 * Asks the server for uploaded files tied to the user and sorts them into one start entry and a
 * list of further entries. packageProtocol sends user id, token and a fixed file size.
 * parseProtocol needs code zero and a positive flag to read the data array. Entries of type "2"
 * replace the contents of UserInfo's shared adverList, and the last type "1" entry becomes the
 * model handed to the success callback. Every other outcome calls the failure callback, and the
 * method returns false in all cases.
 */
package cn.fenvaza.dudu.common.protocol;

import android.text.TextUtils;

import cn.fenvaza.dudu.common.model.Model_adver;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getFileUploadRec extends ProtocolBase{
	
	final String CMD = "getFileUploadRec";
	ProtocolgetFileUploadRecDelegate delegate;
	
	public interface ProtocolgetFileUploadRecDelegate{
		public void getFileUploadRecSuccess(Model_adver adver);
		public void getFileUploadRecFail(String msg);
	}
	
	public Protocol_getFileUploadRec setDelete(ProtocolgetFileUploadRecDelegate delegate){
		this.delegate = delegate;
		return this;
	}
	
	@Override
	public String getUrl()
	{
		return "http://api.example:151/NewVehicle/getFileUploadRec";
	}

	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("user_id", UserInfo.getInstance().user_id);
			// The file size is sent as the fixed string "5.0", not a value set by the caller.
			_joRequest.put("file_size", "5.0");
			_joRequest.put("token", UserInfo.getInstance().token);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse)
	{
		JSONObject _joResult;
		JSONObject object;

		if (strResponse==null) {
			delegate.getFileUploadRecFail("网络请求失败！");
			return false;
		}
		try {
			_joResult = new JSONObject(strResponse);
			int code = _joResult.getInt("code");
			
			if (code == 0) {
				// A flag of zero or less means no files: the failure callback fires, and adverList
				// keeps its previous contents.
				int flag = _joResult.getInt("flag");
				Model_adver startAdver = new Model_adver();
				if (flag > 0) {
					JSONArray _joData = _joResult.getJSONArray("data");
					// Cleared before the loop, so the shared list holds only this reply's type "2"
					// entries, even when the call ends in failure because no type "1" entry came.
					UserInfo.getInstance().adverList.clear();
					for(int i=0;i<_joData.length();i++) {
						object = _joData.getJSONObject(i);
						// optString returns an empty string for a missing key, so entries without
						// a recognised file_type are skipped. A later type "1" entry overwrites an
						// earlier one.
						if (object.optString("file_type").equals("1")) {
							startAdver.filepath = object.optString("file_path");
							startAdver.linkurl =  object.optString("link_url");
						}else if (object.optString("file_type").equals("2")) {
							Model_adver item = new Model_adver();
							item.filepath = object.optString("file_path");
							item.linkurl =  object.optString("link_url");
							UserInfo.getInstance().adverList.add(item);
						}
					}
					// Success needs a non-empty start path. For example, data of [type 2, type 1,
					// type 2] fills adverList with two items and passes the middle entry; data of
					// only type 2 entries fills adverList but reports failure.
					if (!TextUtils.isEmpty(startAdver.filepath)) {
						delegate.getFileUploadRecSuccess(startAdver);
					} else {
						delegate.getFileUploadRecFail("没有文件");
						return false;
					}
				} else {
					delegate.getFileUploadRecFail("没有文件");
					return false;
				}
				
			}else {
				//解析基本错误
				String _error = _joResult.getString("msg");	
				delegate.getFileUploadRecFail(_error);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
			delegate.getFileUploadRecFail("网络请求失败！");	
		}
		return false;
	}
}
