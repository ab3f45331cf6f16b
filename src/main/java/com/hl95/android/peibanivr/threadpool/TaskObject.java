package com.hl95.android.peibanivr.threadpool;

import java.util.TimerTask;

/**
 * 任务队列中可执行的任务
 */
public interface TaskObject {

	public void runTask();

	public void onCancelTask();

	/**
	 * code 1: the task's timeout task has fired.
	 */
	public void onTaskResponse(int code);

	public void setTimeoutTask(TimerTask timeoutTask);

	public void startTimeoutTimer();

	public void stopTimeoutTimer();
}
