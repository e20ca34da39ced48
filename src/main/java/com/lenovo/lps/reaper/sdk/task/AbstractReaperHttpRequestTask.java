/*
 * Runs the request in execute only when permission is bypassed or the tracker allows reporting,
 * and then only when the network is available. In every other case run just logs a debug line.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.NetworkUtil;

/**
 * 执行http请求的抽象任务，保证本次请求被允许后才开始执行具体的任务。
 */
public abstract class AbstractReaperHttpRequestTask implements Runnable {

	/**
	 * 是否强制旁路权限，为true时不检查是否允许上报数据。
	 */
	protected boolean bypassPermission = false;
	
	public AbstractReaperHttpRequestTask() {}
	
	protected abstract void execute();

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// The check short-circuits, so the tracker is never consulted when bypassPermission is
		// true.
		if ( bypassPermission || AnalyticsTracker.getInstance().isPermitReportData() ) {
			if ( NetworkUtil.isNetworkAvailable() ) {
				execute();
			} else {
				Logger.debug("AbstractReaperHttpRequestTask",
						"network is not ok.");
			}
		} else {
			Logger.debug("AbstractReaperHttpRequestTask",
					"traffic is not permitted.");
		}
	}
	
}
