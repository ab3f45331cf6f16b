package com.hl95.android.peibanivr.net;

/**
 * 上传，下载火http请求监听器接口规范
 */
public interface IHttpListener {

	/**
	 * 开始下载回调
	 */
	public void startDownloadCallback();

	/**
	 * 下载进度回调
	 * 
	 * @param total
	 * @param limit
	 */
	public void onProgressChanged(long total, long limit);

	/**
	 * 取消下载回调
	 */
	public void canceledCallback();

	/**
	 * 暂停下载回调
	 */
	public void pausedCallback();

	/**
	 * 下载错误回调
	 * 
	 * @param errorCode
	 * @param message
	 */
	public void onError(int errorCode, String message);

	/**
	 * 连接超时回调
	 */
	public void onTimeout();

	/**
	 * 下载成功回调
	 */
	public void successDownloadCallback();

}
