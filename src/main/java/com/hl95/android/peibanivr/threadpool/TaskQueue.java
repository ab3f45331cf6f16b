package com.hl95.android.peibanivr.threadpool;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 任务队列：最多同时运行 maxCount 个任务，其余排队等待
 */
public class TaskQueue {

	private ExecutorService executor;

	public TaskQueue(int maxCount) {
		executor = Executors.newFixedThreadPool(maxCount, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "TaskQueue");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * The task gets a timeout task that reports code 1 when it fires; the timer is stopped once
	 * runTask returns.
	 */
	public void addTask(final TaskObject task) {
		task.setTimeoutTask(new TimerTask() {
			@Override
			public void run() {
				task.onTaskResponse(1);
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.runTask();
				} finally {
					task.stopTimeoutTimer();
				}
			}
		});
	}
}
