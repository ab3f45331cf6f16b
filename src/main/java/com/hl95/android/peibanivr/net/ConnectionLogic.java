/*
 * Holds one lazily created instance that owns three TaskQueue objects and routes each
 * ConnectionTask to one of them: general requests, uploads or products. The request and upload
 * queues are built with 10 and the product queue with 1, and callers only hand tasks over, never
 * touching the queues directly.
 */
package com.hl95.android.peibanivr.net;

import com.hl95.android.peibanivr.threadpool.TaskQueue;

public class ConnectionLogic {

	private static ConnectionLogic instance;

	// http请求队列
	private TaskQueue requestQueue;
	// http上传文件任务队列
	private TaskQueue uploadQueue;
	// 下载产品任务队列
	private TaskQueue productQueue;

	private static final int maxCount = 10;

	private ConnectionLogic() {
		requestQueue = new TaskQueue(maxCount);
		uploadQueue = new TaskQueue(maxCount);
		productQueue = new TaskQueue(1);
	}

	/**
	 * Synchronized so two threads calling it first at the same moment still share one instance and
	 * one set of queues.
	 */
	public static synchronized ConnectionLogic getInstance() {
		if (instance == null) {
			instance = new ConnectionLogic();
		}
		return instance;
	}

	/**
	 * 添加http请求
	 * 
	 * @param req
	 */
	public void addRequest(ConnectionTask req) {
		if (requestQueue != null)
			requestQueue.addTask(req);
	}

	/**
	 * 添加上传请求
	 * 
	 * @param req
	 */
	public void addUploadRequest(ConnectionTask req) {
		if (uploadQueue != null)
			uploadQueue.addTask(req);
	}

	/**
	 * 添加产品请求
	 * 
	 * @param req
	 */
	public void addProductRequest(ConnectionTask req) {
		if (productQueue != null)
			productQueue.addTask(req);
	}

}
