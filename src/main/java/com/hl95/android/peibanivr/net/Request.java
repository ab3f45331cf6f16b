/*
 * Builds a ConnectionTask for each send call, with itself as status listener and its Handler as
 * the result target, and queues it on the request queue of ConnectionLogic. Each send method does
 * nothing until setHandler has given a Handler. Errors, timeouts and cancellations come back
 * through the three callbacks and become Handler messages 500, 520 and 521.
 */
package com.hl95.android.peibanivr.net;

import android.os.Handler;
import android.util.Log;

import com.hl95.android.peibanivr.util.FusionCode;

import java.io.UnsupportedEncodingException;

/**
 * 网络请求类，处理请求，访问，获取数据的核心部分
 * 
 */
public class Request implements IStatusListener {
	// 构造参数
	// 请求网址
	private String interfaceUrl;
	// 消息处理机制
	private Handler handler;

	/** 无参构造 */
	public Request() {
		super();
		// The String constructor sets the target URL instead of this default.
		this.interfaceUrl = FusionCode.HOST_URL;
	}

	/**
	 * 构造方法
	 * 
	 * @param interfaceUrl
	 *            请求网址
	 */
	public Request(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}

	public String getUrl() {
		return this.interfaceUrl;
	}

	public void sendGetRequest(boolean needCancle) {
		if (handler != null) {
			// GET in JSON mode with a 20-second timeout; the reply reaches the Handler as raw text
			// in message 300.
			ConnectionTask ct = new ConnectionTask(this, 20 * 1000, handler,
					ConnectionTask.CONNECT_TYPE_JSON, true);
			ct.setTimer(FusionCode.timer);
			ct.setHttpUrl(interfaceUrl);
			ConnectionLogic.getInstance().addRequest(ct);

			// All other observers are removed first, so a later notifyHttp(0) cancels only this
			// newest task and earlier ones can no longer be cancelled that way.
			if (needCancle) {
				HttpObservable.getInstance().deleteObservers();
				HttpObservable.getInstance().addObserver(ct);
			}
		}

	}

	/**
	 * 发送post请求
	 * 
	 * @param body
	 * @param needCancle
	 */
	public void sendPostRequest(String body, boolean needCancle) {
		if (handler != null) {
			ConnectionTask ct = new ConnectionTask(this, 20 * 1000, handler,
					ConnectionTask.CONNECT_TYPE_JSON, false);
			ct.setTimer(FusionCode.timer);
			ct.setHttpUrl(interfaceUrl);
			try {
				// UTF-8 is always supported, so dataBuf is set; otherwise the POST would go out
				// with no body.
				byte[] data = body.getBytes("utf-8");
				ct.setDataBuf(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ConnectionLogic.getInstance().addRequest(ct);

			if (needCancle) {
				HttpObservable.getInstance().deleteObservers();
				HttpObservable.getInstance().addObserver(ct);
			}
		}

	}

	/**
	 * Same as the two-argument overload but targets httpUrl instead of interfaceUrl.
	 */
	public void sendPostRequest(String httpUrl, String body, boolean needCancle) {
		if (handler != null) {
			ConnectionTask ct = new ConnectionTask(this, 20 * 1000, handler,
					ConnectionTask.CONNECT_TYPE_JSON, false);
			ct.setTimer(FusionCode.timer);
			ct.setHttpUrl(httpUrl);
			try {
				byte[] data = body.getBytes("utf-8");
				ct.setDataBuf(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ConnectionLogic.getInstance().addRequest(ct);

			if (needCancle) {
				HttpObservable.getInstance().deleteObservers();
				HttpObservable.getInstance().addObserver(ct);
			}
		}
	}

	/**
	 * 请求上传文件
	 * 
	 * @param body
	 * @param needCancle
	 */
	public void sendUploadFileRequest(String body, boolean needCancle) {
		if (handler != null) {
			// Upload mode still uses the general request queue, and its timeouts never reach
			// onTimeOut because onTaskResponse reports only JSON and bitmap modes.
			ConnectionTask ct = new ConnectionTask(this, 20 * 1000, handler,
					ConnectionTask.CONNECT_TYPE_UPLOAD, false);
			ct.setTimer(FusionCode.timer);
			ct.setHttpUrl(interfaceUrl);
			try {
				byte[] data = body.getBytes("utf-8");
				ct.setDataBuf(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ConnectionLogic.getInstance().addRequest(ct);

			if (needCancle) {
				HttpObservable.getInstance().deleteObservers();
				HttpObservable.getInstance().addObserver(ct);
			}
		}

	}

	public void sendPicRequest() {
		if (handler != null) {
			// Bitmap GET: the image, or null, arrives as message 302, and this task is not
			// registered for cancel.
			ConnectionTask ct = new ConnectionTask(this, 20 * 1000, handler,
					ConnectionTask.CONNECT_TYPE_BITMAP, true);
			ct.setTimer(FusionCode.timer);
			ct.setHttpUrl(interfaceUrl);
			ConnectionLogic.getInstance().addRequest(ct);
		}

	}

	public void downloadResRequest(String body) {
		if (handler != null) {
			// Bitmap mode with POST: the body is sent and the reply decoded as an image.
			ConnectionTask ct = new ConnectionTask(this, 20 * 1000, handler,
					ConnectionTask.CONNECT_TYPE_BITMAP, false);
			ct.setTimer(FusionCode.timer);
			ct.setHttpUrl(interfaceUrl);
			try {
				byte[] data = body.getBytes("utf-8");
				ct.setDataBuf(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ConnectionLogic.getInstance().addRequest(ct);
		}

	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onConnError(int errorCode, String message) {
		if (handler != null) {
			// Messages from ConnectionTask are always empty strings, so message 500 carries "".
			handler.sendMessage(handler.obtainMessage(500, message));
		}
	}

	@Override
	public void onTimeOut(int errorCode, String message) {

		Log.e("XY", errorCode + "----onTimeOut----" + message);
		if (handler != null) {
			// errorCode is the last stored status, 0 when the timeout fired before any response.
			handler.sendMessage(handler.obtainMessage(520, message));
		}
	}

	@Override
	public void onCancle(int errorCode, String message) {
		if (handler != null) {
			// Reached through canceledCallback, at most once per task.
			handler.sendMessage(handler.obtainMessage(521, message));
		}
	}

}
