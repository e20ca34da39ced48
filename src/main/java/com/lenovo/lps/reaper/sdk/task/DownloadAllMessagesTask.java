/*
 * Downloads all app messages with one HTTP POST and passes the parsed lists to MessageManager. The
 * request is built the way the other tasks build theirs: the timeouts come from SdkOptions, and
 * the URI and Host header come from ReaperConfig. A 200 body goes to processResponse. That method
 * turns the ClientAppMessage array into UploadMessage objects and the ServerAppMessage array into
 * DownloadMessage objects, then hands both lists over in a single call. Non-200 statuses and
 * exceptions during the request are both reported through onDownloadFailed. A body that fails to
 * parse is only logged.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.message.DownloadMessage;
import com.lenovo.lps.reaper.sdk.message.MessageManager;
import com.lenovo.lps.reaper.sdk.message.UploadMessage;
import com.lenovo.lps.reaper.sdk.options.SdkOptions;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DownloadAllMessagesTask extends AbstractReaperHttpRequestTask {
	
	private DefaultHttpRequestRetryHandler retryHandler;
	
	/**
	 * bypassPermission is left false, so run needs tracker permission, and the retry handler
	 * allows only a single attempt.
	 */
	public DownloadAllMessagesTask() {
		this.retryHandler = new DefaultHttpRequestRetryHandler(0, false);
	}
	
	@Override
	public final void execute() {
		final ReaperConfig config = ReaperConfig.getInstance();

		Logger.debug("DownloadAllMessagesTask",
				"add DownloadAllMessagesTask.");
		Logger.debug("DownloadAllMessagesTask",
				 config.getAllMessageUrl());
		
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.setHttpRequestRetryHandler(retryHandler);

			final HttpParams params = new BasicHttpParams();
			params.setParameter("http.connection.timeout", SdkOptions.getInstance().getHttpTimeout());
			params.setParameter("http.socket.timeout", SdkOptions.getInstance().getHttpTimeout());

			final HttpPost httpPost = new HttpPost();
			final String body = String.format(
					 "",
					 new Object[] { com.lenovo.lps.reaper.sdk.util.RequestType.Message
		  					.name(), config.getSdkVersion(), config.getSecondaryId(),
		  					config.getPrimaryId(), config.getSettingSecret(),
		  					config.getSettingString(), config.getSettingInt(),
		  					config.getSettingToken(), config.getOsVersion(),
		  					config.getLanguage(), config.getCountry(),
		  					config.getDeviceModel(), config.getManufacturer(),
		  					config.getScreenSize() });
			httpPost.setEntity(new StringEntity(body));
			httpPost.setURI(URI.create(String.format(config.getAllMessageUrl())));
			httpPost.addHeader("Host", config.getHost());
			httpPost.setParams(params);
			final HttpResponse response = httpClient.execute(httpPost);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				final String result = EntityUtils.toString(response
						.getEntity());
				// processResponse catches its own errors, so the success log runs even when
				// parsing failed, and onDownloadFailed is not called in that case.
				processResponse(result);
				Logger.info("DownloadAllMessagesTask",
						"Message download success, and result: " + result);
			} else {
				final String message = new StringBuilder(64).append(
						"Download all messages task fail, status code: ")
						.append(statusCode).toString();
				Logger.warn("DownloadAllMessagesTask", message);
				// Listeners receive a message that names the status, so a 503 gives "Download all
				// messages task fail, status code: 503".
				MessageManager.getInstance().onDownloadFailed(message);
			}
		} catch (final Exception e) {
			final String message = new StringBuilder(64).append(
					"Download all messages task exception: ")
					.append(e.getMessage()).toString();
			Logger.error("DownloadAllMessagesTask", message, e);
			// Connection and IO errors reach the same failure callback as bad statuses, with the
			// exception message appended.
			MessageManager.getInstance().onDownloadFailed(message);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Both keys must be present and must hold arrays: a missing key makes get throw, and any other
	 * value type fails the cast. Each element needs body, header and time, and server messages
	 * also need type. Any failure drops the whole response, so MessageManager gets nothing.
	 */
	private static void processResponse(final String result) {
		try {
			final JSONObject jsonObject = new JSONObject(result);
			final JSONArray uploadArray = (JSONArray) jsonObject
					.get("ClientAppMessage");
			// The list is presized to the array length because exactly one message is added per
			// element.
			final List<UploadMessage> uploadMessages = new ArrayList<UploadMessage>(
					uploadArray.length());
			for (int ii = 0; ii < uploadArray.length(); ++ii) {
				final JSONObject jsonUpMessage = uploadArray
						.getJSONObject(ii);
				final UploadMessage message = new UploadMessage();
				message.setBody(jsonUpMessage.getString("body"));
				message.setHead(jsonUpMessage.getString("header"));
				message.setTimeInMills(jsonUpMessage.getLong("time"));
				uploadMessages.add(message);
			}
			final JSONArray downArray = (JSONArray) jsonObject
					.get("ServerAppMessage");
			final List<DownloadMessage> downMessages = new ArrayList<DownloadMessage>(
					downArray.length());
			for (int ii = 0; ii < downArray.length(); ++ii) {
				final JSONObject jsonDownMessage = downArray
						.getJSONObject(ii);
				final DownloadMessage message = new DownloadMessage();
				message.setBody(jsonDownMessage.getString("body"));
				message.setHead(jsonDownMessage.getString("header"));
				message.setTimeInMills(jsonDownMessage.getLong("time"));
				message.setType(jsonDownMessage.getString("type"));
				downMessages.add(message);
			}
			// This runs only after every element of both arrays has converted. An empty array
			// gives an empty list, not a failure.
			MessageManager.getInstance().onMessagesDownloaded(uploadMessages, downMessages);
		} catch (final Exception e) {
			Log.e("DownloadAllMessagesTask", "process response fail. "
					+ e.getMessage());
		}
	}

}
