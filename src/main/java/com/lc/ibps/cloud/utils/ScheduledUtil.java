/*
 * Creates a scheduled thread pool and starts one fixed-rate task on it.
 */
package com.lc.ibps.cloud.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * 定时任务线程池
 *
 */
public class ScheduledUtil {

	public static ScheduledThreadPoolExecutor createAndRunningScheduledThreadPoolExecutor(int poolSize, String threadName,
			long initialDelay, long period, TimeUnit unit, Function<Void, Void> execution) {
		// Every thread in the pool gets the same name, so its threads can be found by that name.
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(poolSize, r -> new Thread(r, threadName));
		// The task is called with null each time. The returned executor keeps running until
		// someone shuts it down.
		executor.scheduleAtFixedRate(() -> execution.apply(null), initialDelay, period, unit);
		return executor;
	}
}
