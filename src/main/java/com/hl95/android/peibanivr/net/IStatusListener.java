/*
 * Callbacks through which ConnectionTask reports errors, timeouts and cancellation.
 */
package com.hl95.android.peibanivr.net;

/**
 * http请求监听器
 */
public interface IStatusListener {

	public void onConnError(int errorCode, String message);

	public void onTimeOut(int errorCode, String message);

	public void onCancle(int errorCode, String message);
}
