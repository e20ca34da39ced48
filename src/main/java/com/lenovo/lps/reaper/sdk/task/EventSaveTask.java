/*
 * Saves one event to the EventStore and may then queue a report for it. The report is queued only
 * when the network is available and custom dispatch is off. It is a task built by the TaskFactory
 * for the event's report policy. Subclasses can override generateEvent to prepare the event, and a
 * false result skips saving.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.storage.EventStore;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.NetworkUtil;

public class EventSaveTask implements Runnable {
	
	private EventStore eventStore;
	
	/**
	 * This field is protected so a subclass's generateEvent can create or fill the event before it
	 * is saved.
	 */
	protected ReaperEvent event;
	
	private TaskFactory reporter;
	
	public final void setEvent(ReaperEvent event) {
		this.event = event;
	}
	
	public final void setReporter(TaskFactory reporter) {
		this.reporter = reporter;
	}
	
	public final void setEventStore(EventStore eventStore) {
		this.eventStore = eventStore;
	}
	
	/**
	 * 保存前生成事件，默认无需处理，子类可重写此方法。
	 * @return 是否生成成功
	 */
	protected boolean generateEvent() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		final boolean generated = generateEvent();
		if ( !generated ) {
			Logger.warn("EventSaveTask", "generate event fail.");
		} else {
			eventStore.saveEvent(event);
			
			if ( NetworkUtil.isNetworkAvailable() && !ReaperConfig.getInstance().isCustomDispatch() ) {
				final int policy = event.getReportPolicy();
				// Mode 2 is the one-thread pool, so report tasks posted here run one after
				// another.
				TaskHandler.getInstance().postTask(
						2, reporter.createEventReportTask(policy));
			}
		}
	}

}
