/*
 * Serialises a batch of ReaperEvent objects into newline-separated text lines, each filling a
 * format with shared device and settings values from ReaperConfig and the event's own fields, and
 * posts the body over HTTP. postEvents asks SdkOptions whether to compress; a compressed body goes
 * to the post URI and a plain one to the report URI, both through sendPayload. sendPayload reuses
 * one HttpPost and one parameter set across calls but creates a fresh client each time and shuts
 * it down afterwards. postEvents returns the batch size when the post succeeds and 0 otherwise.
 * The static buffer and the reused request are shared, so overlapping calls would step on each
 * other.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.options.SdkOptions;
import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.util.CodecUtil;
import com.lenovo.lps.reaper.sdk.util.LogConstants;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;

import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class EventReporter {

	private static final ReaperConfig config = ReaperConfig.getInstance();

	private HttpPost httpPost = null;

	/**
	 * Static, so every instance shares it; postEvents clears it at the start of each call.
	 */
	private static final StringBuilder eventBuffer = new StringBuilder(4096);

	/**
	 * Time in milliseconds of the last domain-detect event; null until the first one.
	 */
	private Long lastDomainDetectTime;

	private HttpParams httpParams = null;// 设置 Socket 超时

	/**
	 * A retry count of 0 with sent-request retry disabled means a failed request is never retried.
	 */
	private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
			0, false);

	private void sendPayload(final byte[] body, final URI uri) throws Exception {

		// An empty body returns without any request, which is what an empty batch produces.
		if (body == null || body.length == 0) {
			return;
		}

		// The socket timeout is read from SdkOptions only on the first call; later changes there
		// have no effect on this instance.
		if (httpParams == null) {
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, SdkOptions.getInstance()
					.getSocketTimeout());
		}
		if (httpPost == null) {
			httpPost = new HttpPost();
			httpPost.addHeader("Connection", "close");
		}

		DefaultHttpClient hc = new DefaultHttpClient(httpParams);
		HttpResponse response;
		try {
			hc.setHttpRequestRetryHandler(retryHandler);

			ByteArrayEntity entity = new ByteArrayEntity(body);
			entity.setContentType("binary/octet-stream");

			httpPost.setURI(uri);
			httpPost.setEntity(entity);
			// The token header is refreshed on every call from the current settings secret.
			httpPost.setHeader("APPTOKEN", ReaperConfig.getInstance().getSettingSecret());
			response = hc.execute(httpPost);

			// Any status other than 200 is turned into an exception, so postEvents reports 0 for
			// that batch.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("response is not ok!");
			}

		} catch (UnknownHostException e) {
			// On an unresolvable host the server is switched in memory to a fixed fallback
			// address, and a domain-detect event is sent at most once every 30000 ms. Example:
			// failures at 0 s and 10 s send one event, and one at 40 s sends another. The
			// exception is then rethrown.
			String host = httpPost.getURI().getHost();
			if (host != null && host.length() != 0) {
				ReaperConfig.getInstance().setCustomServer(
						"http://203.0.113.39", false);
				if (lastDomainDetectTime == null
						|| (System.currentTimeMillis() - lastDomainDetectTime) > 30000) {
					AnalyticsTracker.getInstance().trackDomainDetectEvent(host);
					lastDomainDetectTime = System.currentTimeMillis();
				}
			}

			throw e;

		} catch (Exception e) {
			throw e;
		} finally {
			// Runs whatever the outcome, releasing the connection of this per-call client.
			hc.getConnectionManager().shutdown();
		}
	}

	private static final String EVENT_FORMAT = "";

	public final int postEvents(ReaperEvent[] events) {
		Logger.info("EventReportHandler", "in postEvents");
		int count = 0;
		// A null array returns 0 without sending anything.
		if (events != null) {
			try {
				eventBuffer.delete(0, eventBuffer.length());

				String eventString = null;
				for (ReaperEvent event : events) {
					// Arguments are positional, so their order must match the placeholders in
					// EVENT_FORMAT. The page-view field is the event value cast to int only for
					// the "__PAGEVIEW__" category and 0 for others; free-text fields go through
					// CodecUtil.encodeField.
					eventString = String.format(EVENT_FORMAT,
                                    LogConstants.KLog.name(),
                                    config.getSdkVersion(),
                                    config.getSecondaryId(),
                                    config.getPrimaryId(),
                                    config.getSettingSecret(),
                                    config.getSettingString(),
                                    config.getSettingInt(),
                                    config.getSettingToken(),
                                    config.getOsVersion(),
                                    config.getLanguage(),
                                    config.getCountry(),
                                    config.getDeviceModel(),
                                    config.getManufacturer(),
                                    config.getScreenSize(),
                                    event.getSessionLength(),
                                    event.getCategory().equals("__PAGEVIEW__") ? (int) event.getValue() : 0,
                                    event.getClickCount(),
                                    event.getEncryptFlag(),
                                    CodecUtil.encodeField(event.getDomain()),
                                    CodecUtil.encodeField(event.getEventClass()),
                                    CodecUtil.encodeField(event.getCategory()),
                                    CodecUtil.encodeField(event.getAction()),
                                    CodecUtil.encodeField(event.getLabel()),
                                    event.getValue(),
                                    CodecUtil.encodeField(event.getParamName(1)),
                                    CodecUtil.encodeField(event.getParamValue(1)),
                                    CodecUtil.encodeField(event.getParamName(2)),
                                    CodecUtil.encodeField(event.getParamValue(2)),
                                    CodecUtil.encodeField(event.getParamName(3)),
                                    CodecUtil.encodeField(event.getParamValue(3)),
                                    CodecUtil.encodeField(event.getParamName(4)),
                                    CodecUtil.encodeField(event.getParamValue(4)),
                                    CodecUtil.encodeField(event.getParamName(5)),
                                    CodecUtil.encodeField(event.getParamValue(5)),
                                    event.getUpdateFlag(),
                                    event.getCount(),
                                    event.getEventCount(),
                                    event.getLaunchTime(),
                                    event.getQuitTime(),
                                    config.getDeviceId(),
                                    config.getSubscriberId(),
                                    event.getTimezoneOffset(),
                                    config.getTertiaryId(),
                                    event.getSessionId()
							);
					eventBuffer.append(eventString);
					eventBuffer.append("\n");
				}



				String bodyString = eventBuffer.toString();
				Logger.debug("EventReportHandler", bodyString);
				Logger.debug("EventReportHandler",
						"events length: " + eventBuffer.length());

				// The batch size decides between a compressed body to the post URI and a plain one
				// to the report URI.
				if (SdkOptions.getInstance().shouldCompress(events.length)) {
					// getBytes uses the platform default charset.
					byte[] data = CodecUtil.compress(bodyString.getBytes());
					Logger.debug("EventReportHandler", "bytes length after compress: " + data.length);
					Logger.debug("EventReportHandler", config.getPostUri().toString());
					sendPayload(data, config.getPostUri());
				} else {
					byte data[] = bodyString.getBytes();
					Logger.debug("EventReportHandler", "no compress: " + data.length);
					Logger.debug("EventReportHandler", config.getReportUri().toString());
					sendPayload(data, config.getReportUri());
				}

				Logger.debug("EventReportHandler", "post finished.");
				// Reached only if sendPayload returned normally, so any failure, including a
				// non-200 status, leaves count at 0.
				count = events.length;

			} catch (Exception e) {
				Logger.error("EventReportHandler",
						"Exception when post events. " + e.getMessage(), e);
			}
		}
		return count;
	}

}
