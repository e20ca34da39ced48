/*
 * Runs tasks on three fixed pools chosen by a mode number. Modes 0 and 1 each have two threads,
 * and mode 2 has one thread, so its tasks run in submission order. The shared instance is created
 * when the class loads, and each pool holds at most 1000 waiting tasks.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskHandler {
	
	// 线程池
	private final ThreadPoolExecutor primaryPool;
	
	private final ThreadPoolExecutor secondaryPool;
	
	private final ThreadPoolExecutor singlePool;
	
	private static TaskHandler instance = new TaskHandler();
	
	public final static TaskHandler getInstance() {
		return instance;
	}
	
	public TaskHandler() {
		// Core and maximum sizes are equal, so the zero keep-alive has no effect and started
		// threads stay alive.
		this.primaryPool = new ThreadPoolExecutor(2, 2,
				0L, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
		this.secondaryPool = new ThreadPoolExecutor(2, 2,
				0L, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
		this.singlePool = new ThreadPoolExecutor(1, 1,
				0L, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
	}
	
	public final void postTask( int mode, Runnable runnable ) {
		try {
			switch ( mode ) {
			case 0:
				primaryPool.submit(runnable);
				break;
			case 1:
				secondaryPool.submit(runnable);
				break;
			case 2:
				singlePool.submit(runnable);
				break;
			}
		} catch ( RejectedExecutionException ree ) {
			// 队列已满时任务被拒绝
			Log.e("TaskHandler", "Too Many Task At a Time. Please Wait...");
		} catch ( Exception e ) {
			Logger.error("TaskHandler", e.getMessage(), e);
		}
	}
	
}
