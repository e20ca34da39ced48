/*
 * send builds a protocol's request and runs it on a new background thread, choosing GET, POST, PUT
 * or DELETE by the verb number. It then posts the body of a 200 reply, or null for anything else,
 * to protocol.parseProtocol on the main thread. toServer rewrites the scheme, host and port of
 * each request URL when the dudu.server system property is set. IsLoginOut works apart from the
 * requests: given a reply message that holds one of the relogin markers, it wipes the stored
 * account and opens the login screen.
 */
package cn.fenvaza.dudu.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.protocol.ProtocolBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Network {
	/**
	 * Both values are in milliseconds: 90 s to connect, and 90 s of socket silence while reading.
	 */
	private final int TIMEOUT_CONNECTION = 90000;
	private final int TIMEOUT_SOCKET = 90000;
	String url = null;
	HttpResponse response;
	
	public Network setURL(String url){
		this.url =url;
		return this;
	}

	// 设置了系统属性 dudu.server 时，地址的协议、主机和端口换成它（路径和参数不变）
	static String toServer(String url) {
		String server = System.getProperty("dudu.server");
		return server == null || server.length() == 0 ? url : url.replaceFirst("^\\w+://[^/?#]*", Matcher.quoteReplacement(server.replaceAll("/+$", "")));
	}

	// 登录过期：清除保存的帐号，回到登录页
	public static void IsLoginOut(String msg, Activity activity) {
		// A null message, or one without either relogin marker, returns at once. Only those
		// markers log the user out.
		if (msg == null || !(msg.contains(AppConstants.relogin) || msg.contains(AppConstants.relogin2)))
			return;
		// The saved account is cleared and the in-memory user is reset. The emptied user is then
		// written, so the saved copy matches memory.
		AccessUserInfoKeeper.clearUserInfo(activity);
		UserInfo.getInstance().clear();
		AccessUserInfoKeeper.writeUserInfo(activity, UserInfo.getInstance());
		Intent intent = new Intent(activity, Activity_login.class);
		// CLEAR_TASK with NEW_TASK drops the current back stack, so Back from login cannot return
		// to the screens of the expired session.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	// 发送数据与接收
	public void send(final ProtocolBase protocol, final int verb)
	{		
		// Each call gets its own thread and nothing is queued, so replies to several calls can
		// arrive in any order.
		new Thread(){
			@Override
			public void run() {
				// Built on the worker thread for every verb, but only the POST branch sends it.
				String strBody = protocol.packageProtocol();

				String strResult = null;
				// Set only on status 200. It alone decides whether strResult reaches the callback.
				boolean isSuccess = false;     
				
				// 超时
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
				HttpResponse response;
				
				// 0 GET, 1 POST, 2 PUT, 3 DELETE. Any other value sends nothing, and the callback
				// gets null.
				switch (verb) {
				case 0: // GET
				{
					// The URL is trimmed for GET and POST, but not for PUT or DELETE.
					HttpGet getVerb = new HttpGet(toServer(protocol.getUrl().trim()));  					
					MyLog.e("GET",url);
					try {		
						// A new client with the timeouts above is made for each request.
						response = new DefaultHttpClient(httpParameters).execute(getVerb);
						if(response.getStatusLine().getStatusCode() == 200){
							isSuccess = true;
							strResult = EntityUtils.toString(response.getEntity(), "utf-8");
							MyLog.e("HTTP GET",strResult);
						}else{
							// On any status other than 200, the same GET is executed a second time
							// and its body is logged. isSuccess stays false, so the callback still
							// gets null.
							response = new DefaultHttpClient(httpParameters).execute(getVerb);			
							strResult = EntityUtils.toString(response.getEntity());
							MyLog.e("getStatusCode",response.getStatusLine().getStatusCode()+"[]");
							MyLog.e("error",strResult);
						}
					} catch (ClientProtocolException e) {
						strResult = null;
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						strResult = null;
						e.printStackTrace();
					}catch (IOException e) {
						strResult = null;
						e.printStackTrace();
					}
				}
					break;

				case 1: // POST，JSON 正文
				{
					try {
						HttpPost postVerb = new HttpPost(toServer(protocol.getUrl().trim()));
						StringEntity entity = new StringEntity(strBody, "utf-8");
						// Marks the body as JSON; the constructor has already encoded the string
						// as UTF-8.
						entity.setContentType("application/json");
						postVerb.setEntity(entity);
						response = new DefaultHttpClient(httpParameters).execute(postVerb);
						if (response.getStatusLine().getStatusCode() == 200) {
							isSuccess = true;
							strResult = EntityUtils.toString(response.getEntity(), "utf-8");
						}
					} catch (IOException e) {
						// This catch also covers timeouts and protocol errors, since both extend
						// IOException.
						strResult = null;
						e.printStackTrace();
					}
				}
					break;

				case 2: // PUT
				{
						try {
							// PUT sends no body, so only the URL carries data.
							HttpPut putVerb = new HttpPut(toServer(protocol.getUrl()));
							MyLog.e("PUT_url",url);
							response = new DefaultHttpClient(httpParameters).execute(putVerb);
							if (response.getStatusLine().getStatusCode() == 200) {
								isSuccess = true;
								strResult = EntityUtils.toString(response.getEntity(), "utf-8");
								MyLog.e("HTTP PUT",strResult);
							}else{
								// The error body is read only for the log; since isSuccess is
								// false, the callback gets null.
								strResult = EntityUtils.toString(response.getEntity());
								MyLog.e("getStatusCode",response.getStatusLine().getStatusCode()+"");
								MyLog.e("error",strResult);
							}
						} catch (UnsupportedEncodingException e) {
							strResult = null;
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							strResult = null;
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							strResult = null;
							e.printStackTrace();
						} catch (IOException e) {
							strResult = null;
							e.printStackTrace();
						}
					}
					break;
					
				case 3: // DELETE
				{					
					try {
							HttpDelete delete = new HttpDelete(toServer(protocol.getUrl()));
							// JSON headers are set even though the DELETE carries no body.
							delete.setHeader("Accept", "application/json");  
							delete.setHeader("Content-type", "application/json");
							MyLog.e("DELETE_url",url);
							response = new DefaultHttpClient(httpParameters).execute(delete);
							if (response.getStatusLine().getStatusCode() == 200) {
								isSuccess = true;
								strResult = EntityUtils.toString(response.getEntity(), "utf-8");
								MyLog.e("HTTP DELETE",strResult);
							}else{
								MyLog.e("error",strResult);
							}
							MyLog.e("getStatusCode",response.getStatusLine().getStatusCode()+"[]");
					   }catch (ClientProtocolException e) {
						strResult = null;
						e.printStackTrace();
					} catch (IOException e) {
						strResult = null;
						e.printStackTrace();
					} catch (ParseException e) {
						// EntityUtils can throw this unchecked ParseException, so it has its own
						// catch.
						strResult = null;
						e.printStackTrace();
					}
				}
					break;

				default:
					break;
				}

				// 结果在主线程解析：各界面在回调里直接改列表数据
				final String reply = isSuccess ? strResult : null;
				// A copy of the result that the Runnable can capture, null after any failure or
				// non-200 status. The handler on the main looper runs parseProtocol after the main
				// thread's current work.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						protocol.parseProtocol(reply);
					}
				});
			}
		}.start();
		
	}
}
