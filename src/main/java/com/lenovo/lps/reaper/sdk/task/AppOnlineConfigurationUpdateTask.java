/*
 * Fetches the app's online settings with one HTTP POST and applies a JSON answer to SdkOptions.
 * The URI is the params URL with the settings secret as the appkey query value. The request also
 * carries a Host header from ReaperConfig, and SdkOptions supplies its timeouts. Any HTTP status
 * leads to finishUpdate, but a thrown exception skips it.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.options.SdkOptions;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class AppOnlineConfigurationUpdateTask extends AbstractReaperHttpRequestTask {
	
	/**
	 * A retry count of 0 with resend disabled means each run makes exactly one attempt.
	 */
	private DefaultHttpRequestRetryHandler retryHandler;
	
	/**
	 * Passing true lets this task skip the reporting-permission check in run, but the network
	 * check still applies.
	 */
	public AppOnlineConfigurationUpdateTask(boolean bypassPermission) {
		this.retryHandler = new DefaultHttpRequestRetryHandler(0, false);
		this.bypassPermission = bypassPermission;
	}
	
	@Override
	public final void execute() {
		final ReaperConfig config = ReaperConfig.getInstance();

		Logger.debug("AppOnlineConfigurationUpdateTask",
				"add app online configuration update task.");
		Logger.debug("AppOnlineConfigurationUpdateTask",
				config.getAppParamsUrl());
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.setHttpRequestRetryHandler(retryHandler);
			
			final HttpParams params = new BasicHttpParams();
			// The same SdkOptions value limits both the connect time and the wait for data, using
			// HttpClient 4 parameter names.
			params.setParameter("http.connection.timeout", SdkOptions.getInstance().getHttpTimeout());
			params.setParameter("http.socket.timeout", SdkOptions.getInstance().getHttpTimeout());

			final HttpPost httpPost = new HttpPost();
			final String body = String.format(
					"",
					 new Object[] { config.getSdkVersion(),
					 config.getSecondaryId(), config.getPrimaryId(),
					 config.getSettingString(), config.getSettingInt(),
					 config.getSettingToken(), config.getOsVersion(),
					 config.getLanguage(), config.getCountry(),
					 config.getDeviceModel(), config.getManufacturer(),
					 config.getScreenSize() });
			httpPost.setEntity(new StringEntity(body));
			// With a base URL u and a secret k, the URI becomes u?appkey=k, and k is inserted
			// without URL encoding.
			httpPost.setURI(URI.create(String.format("%s?appkey=%s",
					config.getAppParamsUrl(), config.getSettingSecret())));
			httpPost.addHeader("Host", config.getHost());
			httpPost.setParams(params);
			final HttpResponse response = httpClient.execute(httpPost);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				final String result = EntityUtils.toString(response
						.getEntity());
				// A body that cannot be parsed is caught here, so finishUpdate and the success log
				// below still run.
				try {
					JSONObject jsonObject = new JSONObject(result);
					SdkOptions.getInstance().updateFromJson(jsonObject);
				} catch (Exception e) {
					Log.e("AppOnlineConfigurationUpdateTask",
							"process response fail. " + e.getMessage());
				}
				Logger.info("AppOnlineConfigurationUpdateTask",
						"get app online configuration Success: " + result);
			} else {
				Logger.warn("AppOnlineConfigurationUpdateTask",
						new StringBuilder(64).append(
								"get app online configuration fail, status code: ")
								.append(statusCode).toString());
			}
			// This runs after both 200 and non-200 responses, but is skipped when the request or
			// reading the body throws, because control jumps to the outer catch.
			SdkOptions.getInstance().finishUpdate();
		} catch (final Exception e) {
			Logger.error("AppOnlineConfigurationUpdateTask",
					"Get app configuration fail. " + e.getMessage(), e);
		} finally {
			// A new client is built on every run, and shutting down its connection manager here
			// releases its connections whatever the outcome.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
