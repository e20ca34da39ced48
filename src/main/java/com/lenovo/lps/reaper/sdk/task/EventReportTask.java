/*
 * Reports the stored events of one EventConfig category once SdkOptions says reporting is ready
 * and the stored count has reached that category's threshold. The setters must supply the
 * reporter, store and config before run. The events are read from the store and sent through the
 * reporter, and the number actually reported goes back to the store.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.options.SdkOptions;
import com.lenovo.lps.reaper.sdk.report.Reporter;
import com.lenovo.lps.reaper.sdk.storage.EventStore;
import com.lenovo.lps.reaper.sdk.util.EventConfig;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class EventReportTask extends AbstractReaperHttpRequestTask {
	
	private Reporter reporter;
	
	private EventStore eventStore;
	
	private EventConfig eventConfig;
	
	@Override
	public final void execute() {
		if ( !SdkOptions.getInstance().isReadyToReport(eventConfig) ) {
			Logger.debug("EventReportTask",
					"not ready for reporting.");
			return;
		}
		
		final EventStore store = eventStore;
		final EventConfig eConfig = eventConfig;
		
		// With a threshold of 10, nine stored events only log a line, while ten or more trigger a
		// report.
		if ( store.getEventCount(eConfig) < SdkOptions.getInstance().getReportThreshold(eConfig) ) {
			// 判断事件数量是否达到上报阈值
			Logger.debug("EventReportTask",
					"current number of events is not enough.");
		} else {
			try {
				// 查询当前可报告的所有事件
				final ReaperEvent[] events = store.getEvents(eConfig);
				final int reported = reporter.report(events);
				// The count is passed even when it is 0, and it is the reporter's result rather
				// than the array length that tells the store how many succeeded.
				eventStore.onEventsReported(reported, eConfig);
				if (reported == 0) {
					Logger.debug("EventReportTask",
							"no reported event.");
				}
			} catch (Exception e) {
				// Errors from reading, reporting or updating the store are logged here and not
				// rethrown.
				Log.e("EventReportTask",
						"some error occured when dispatch. " + e.getMessage());
			}
		}
	}
	
	public final void setEventConfig(EventConfig eventConfig) {
		this.eventConfig = eventConfig;
	}
	
	public final void setEventStore(EventStore eventStore) {
		this.eventStore = eventStore;
	}
	
	public final void setReporter(Reporter reporter) {
		this.reporter = reporter;
	}
	
}
