/*
 * Runs one HTTP request as a queued task: runTask calls connetionProcess, which starts the timeout
 * timer, opens the connection, writes any POST body, checks the status and reads the reply, and
 * clearNet then releases the stream and connection on every path. Results go to the Handler as
 * messages 300 and 301 for text or JSON and 302 for a bitmap, while errors, timeouts and
 * cancellation go to the IStatusListener. The canceled, paused and isTimeOut flags are set from
 * the timer, queue or Observable side and checked at each stage, which throws InterruptedException
 * to stop early so that runTask can map it to the right callback.
 */
package com.hl95.android.peibanivr.net;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.hl95.android.peibanivr.threadpool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * http请求任务
 */
public class ConnectionTask implements TaskObject, Observer {

	/**
	 * Chunk size for JSON reads: 51200 bytes per read call.
	 */
	private static final int DATA_BUFFER_LEN = 1024 * 50;
	/** get请求 */
	public static final int GET = 1;
	/** post请求 */
	public static final int POST = 0;

	/** 连接请求是否超时 */
	private boolean isTimeOut = false;
	/** 是否已取消连接 */
	private boolean canceled = false;
	/** 是否已暂停连接 */
	private boolean paused = false;
	/** 请求类型 （POST/GET） */
	private int requestType = POST;
	/** 下载url */
	private String httpUrl;
	/** http连接 */
	private HttpURLConnection conn;
	private int responseCode;
	/** 连接超时计时器 */
	private TimerTask timerTask;

	private Timer timer;

	/**
	 * Milliseconds before timerTask fires; the five-argument constructor replaces this default,
	 * and Request passes 20000.
	 */
	private int timeout = 10000;

	/**
	 * POST body bytes; a POST only writes output and sets form headers when this is non-null.
	 */
	private byte[] dataBuf = null;
	private InputStream is = null;
	private int connectType = CONNECT_TYPE_JSON;
	private Handler handler;
	private IStatusListener statusListener;
	private Hashtable<String, String> sendHead = null;

	/** 下载断点 */
	private long breakpoint = 0;

	/** 定义数据接收方式 */
	public static final int CONNECT_TYPE_JSON = 0;
	public static final int CONNECT_TYPE_DOWNLOAD = 1;
	public static final int CONNECT_TYPE_BITMAP = 2;
	public static final int CONNECT_TYPE_UPLOAD = 3;

	public ConnectionTask() {
	}

	/**
	 * Image shortcut: forces GET and bitmap mode and leaves statusListener null, so no errors or
	 * timeouts reach any listener.
	 */
	public ConnectionTask(Handler handler, String httpUrl) {
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.requestType = GET;
		this.connectType = CONNECT_TYPE_BITMAP;
	}

	public ConnectionTask(IStatusListener statusListener, int timeout,
			Handler handler, int netType, boolean isGet) {
		this.statusListener = statusListener;
		this.timeout = timeout;
		this.handler = handler;
		this.connectType = netType;

		// Without isGet the request stays POST, the field default.
		if (isGet)
			this.requestType = GET;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;

	}

	/**
	 * 设定断点续传断点
	 * 
	 * @param breakpoint
	 */
	public void setBreakPoint(long breakpoint) {
		this.breakpoint = breakpoint;
	}

	/**
	 * 获取续传断点
	 * 
	 * @return
	 */
	public long getBreakPoint() {
		return breakpoint;
	}

	/**
	 * 断点续传添加头信息
	 */
	public void setBreakPointHeader() {

		if (sendHead == null) {
			sendHead = new Hashtable<String, String>();
		}

		// Builds an open-ended range: breakpoint 2048 gives "bytes=2048-", asking for everything
		// from that byte on. Call setBreakPoint first, or the range starts at 0.
		StringBuffer breakPointStr = new StringBuffer("bytes=");
		breakPointStr.append(breakpoint);
		breakPointStr.append("-");

		sendHead.put("RANGE", breakPointStr.toString());
	}

	/**
	 * 取消连接
	 */
	public void cancelConnect() {
		// The timer is stopped first so a cancelled task does not later fire a timeout as well.
		stopTimeoutTimer();
		canceled = true;
	}

	/**
	 * 判断是否连接任务被取消
	 * 
	 * @return
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * 暂停连接(下载)
	 */
	public void pausedConnect() {
		// Only sets the flag; connetionProcess checks it before connecting and after writing, and
		// runTask then returns with no callback.
		paused = true;
	}

	/**
	 * 判断是否已暂停连接
	 * 
	 * @return
	 */
	public boolean isPaused() {
		return paused;
	}

	@Override
	public void runTask() {

		try {
			// 连接操作
			connetionProcess();

		} catch (SecurityException se) {
			hanlderException(se);
			return;
		} catch (InterruptedIOException e) {
			// 判断是否被取消
			if (canceled) {
				// Cancel is checked before pause and timeout, so a cancelled task only ever gets
				// onCancle.
				canceledCallback();
				return;
			}

			if (paused)
				return;

			if (isTimeOut) {
				hanlderException(e);
				return;
			} else {
				hanlderException(e);
				return;
			}
		} catch (InterruptedException e) {
			// 判断是否被取消
			if (canceled) {
				canceledCallback();
				return;
			}

			if (paused)
				return;

			// 判断是否超时
			if (isTimeOut) {
				hanlderException(e);
				return;
			} else {
				hanlderException(e);
				return;
			}
		} catch (SocketException e) {
			// A timed-out task's socket is closed by onTaskResponse; that is not reported again.
			if (!isTimeOut) {
				hanlderException(e);
			}
			return;
		} catch (UnsupportedEncodingException e) {
			// Encoding and JSON parse failures bypass hanlderException's stack trace but still end
			// in onConnError.
			setConnError(responseCode, e.getMessage());
			return;
		} catch (JSONException e) {
			setConnError(responseCode, e.getMessage());
			return;
		} catch (IOException e) {
			e.printStackTrace();
			// A non-success status arrives here as IOException; it is reported only when the task
			// was neither timed out, which onTaskResponse already reported, nor cancelled.
			if (!isTimeOut && !canceled) {
				hanlderException(e);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// A timeout's clearNet can make the read fail here; onTimeOut has already reported it.
			if (!isTimeOut) {
				hanlderException(e);
			}
			return;
		} catch (Error e) {
			// Errors such as running out of memory while buffering a body become a connection
			// error instead of propagating out of runTask.
			setConnError(responseCode, e.toString());
			return;
		} finally {
			// Runs after every return above, so the stream and connection are released even on
			// early exits; calling it after onTaskResponse already did is harmless because both
			// fields are null-checked.
			clearNet();
		}

	}

	/**
	 * 异常处理对象
	 * 
	 * @param exception
	 */
	private void hanlderException(Exception exception) {
		exception.printStackTrace();
		// Only the status code matters to the listener; setConnError drops the text.
		setConnError(responseCode, exception.toString());
	}

	/**
	 * 连接操作
	 * 
	 * @throws Exception
	 * @throws Error
	 */
	private void connetionProcess() throws Exception, Error {
		// Started before any network work, so one timeout covers connecting, writing and reading
		// together; when a timer is set, setTimeoutTask must have supplied a task first.
		startTimeoutTimer();
		// Catches a task paused while still waiting in the queue, before any connection opens.
		if (paused)
			throw new InterruptedException();

		URL url = new URL(httpUrl);
		Log.i("ConnectionTask", "httpUrl=" + httpUrl);
		conn = (HttpURLConnection) url.openConnection();
		// 设置缓存策略
		conn.setUseCaches(false);
		if (requestType == POST)
			conn.setRequestMethod("POST");
		else
			conn.setRequestMethod("GET");

		// Only the RANGE entry of sendHead is sent; any other entries are not used here.
		if (sendHead != null && sendHead.containsKey("RANGE")) {
			conn.addRequestProperty("RANGE", sendHead.get("RANGE"));
		}

		// 判断是否为post请求
		if (requestType == POST && dataBuf != null) {
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("Connection", "keep-alive");
			// Content-Length is the byte count of dataBuf, while the writer re-encodes new
			// String(dataBuf) as UTF-8, so the two match when dataBuf is UTF-8 and the platform
			// charset is UTF-8, as with Request on Android.
			conn.setRequestProperty("Content-Length",
					String.valueOf(dataBuf.length));

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			OutputStreamWriter outStream = new OutputStreamWriter(
					conn.getOutputStream(), "UTF-8");
			Log.i("ConnectionTask", "dataBuf=" + new String(dataBuf));
			outStream.write(new String(dataBuf));
			outStream.flush();
			outStream.close();

			// Checked once the body is sent and before waiting for a status, so a cancel or
			// timeout during the upload stops here.
			if (canceled || paused || isTimeOut) {
				throw new InterruptedException();
			}
		}
		// 获取响应码
		responseCode = conn.getResponseCode();
		// 判断响应码是否为成功
		switch (responseCode) {
		// 200 and 206 both count as success; 206 is what a server returns for a RANGE request.
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_PARTIAL:

			if (canceled || paused || isTimeOut)
				throw new InterruptedException();

			// 获取请求结果信息
			readData();
			break;
		// Any other code becomes an IOException, which runTask reports with the code already
		// stored in responseCode.
		default:
			// 抛出异常
			throw new IOException("Connection response status not OK:"
					+ responseCode);
		}

	}

	/**
	 * 读取字节流
	 * 
	 * @throws Exception
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	private void readData() throws Exception, IOException, InterruptedException,
			UnsupportedEncodingException, JSONException {
		// getContentLength gives -1 when the server sends no length.
		long fileLenght = conn.getContentLength();
		// 输入流
		is = conn.getInputStream();
		// A POST sets Accept-Encoding itself, so a gzip reply arrives packed and is unpacked here.
		if ("gzip".equalsIgnoreCase(conn.getContentEncoding()))
			is = new GZIPInputStream(is);

		switch (connectType) {
		// json数据
		case CONNECT_TYPE_JSON:
		// Upload replies are read exactly like plain JSON replies.
		case CONNECT_TYPE_UPLOAD:
			readJsonData(fileLenght);
			break;
		case CONNECT_TYPE_BITMAP:
			readBitmapData();
			break;
		default:
			break;
		}

	}

	/**
	 * Buffers the whole body, decodes it, and always sends message 302, carrying null when reading
	 * fails or the bytes are not an image, so receivers must accept a null bitmap.
	 */
	private void readBitmapData() {
		Bitmap bitmap = null;
		if (is != null) {
			try {
				byte[] bt = getBytes(is);
				bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			handler.sendMessage(handler.obtainMessage(302, bitmap));
		}

	}

	/**
	 * Copies the stream in 1024-byte chunks until end of stream, holding the whole body in memory.
	 */
	private byte[] getBytes(InputStream is) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int len;

		byte[] b = new byte[1024];

		while ((len = is.read(b, 0, 1024)) != -1) {

			baos.write(b, 0, len);

			baos.flush();

		}

		byte[] bytes = baos.toByteArray();

		return bytes;

	}

	/**
	 * 读取json字串
	 * 
	 * @param dataLen
	 * @throws Exception
	 * @throws InterruptedException
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	private void readJsonData(long dataLen) throws Exception,
			InterruptedException, UnsupportedEncodingException, JSONException {
		// 字节输出流，存放数据
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			// 存放一帧数据，缓存
			byte[] d = new byte[DATA_BUFFER_LEN];

			// Loops until read returns -1: a 120000-byte body takes at least three reads of up to
			// 51200 bytes, and only the -1 read leads to parsing.
			while (true) {
				int ch = is.read(d);

				if (ch != -1) {

					// Flags are checked around each write, so a cancel or timeout from another
					// thread stops the loop within one chunk.
					if (canceled || isTimeOut) {
						bos.toByteArray();
						bos.close();
						throw new InterruptedException();
					}

					// 每次读取的数据写入到输出的缓存中
					bos.write(d, 0, ch);
					if (canceled || isTimeOut) {
						bos.toByteArray();
						bos.close();
						throw new InterruptedException();
					}
				}

				// 读完数据
				else {

					// 获得有效数据
					byte[] data = bos.toByteArray();
					JSONObject json = null;
					JSONArray jarray = null;
					// 将byte字节数组转为字符串
					String str = new String(data, "UTF-8");
					Log.i("ConnectionTask", "data=" + str);

					// GET replies go out as a raw String under message 300 without JSON parsing,
					// so GET callers get text where POST callers get a JSONObject under the same
					// code.
					if (requestType == GET) {
						if (handler != null) {
							// 发送消息
							handler.sendMessage(handler.obtainMessage(300, str));
						}

						return;
					}
					// 将字符串转化为JSONArray
					if (str.startsWith("["))
						jarray = new JSONArray(str);
					else
						// 将字符串转化为JSONObject
						json = new JSONObject(str);

					// 通过Handler向客户端发送消息
					if (handler != null) {
						// The parse above chose the type: a body starting with "[" became a
						// JSONArray sent as 301, anything else had to parse as a JSONObject sent
						// as 300, or the JSONException ends in onConnError.
						if (jarray != null)
							handler.sendMessage(handler.obtainMessage(301, jarray));
						else
							handler.sendMessage(handler.obtainMessage(300, json));
					}
					return;
				}

			}

		} finally {
			if (bos != null)
				bos.close();

		}

	}

	/**
	 * 释放连接资源
	 */
	private void clearNet() {
		// Both fields are nulled in finally even if closing fails, so a second call from the timer
		// side or runTask does nothing.
		try {
			if (is != null)
				is.close();
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			is = null;
			conn = null;
		}
	}

	/**
	 * 连接错误回调
	 * 
	 * @param exception
	 */
	private void setConnError(int responseCode, String exception) {
		// Cancelled tasks report nothing, and the message passed on is always an empty string.
		if (statusListener == null || isCanceled())
			return;

		statusListener.onConnError(responseCode, "");
	}

	/**
	 * Same guard as setConnError, forwarding to onTimeOut instead.
	 */
	private void setTimeOut(int responseCode, String exception) {
		if (statusListener == null || isCanceled())

			return;
		statusListener.onTimeOut(responseCode, "");
	}

	/**
	 * 取消回调
	 */
	private void canceledCallback() {
		// The listener is dropped after notifying, so a cancel seen by both update and runTask
		// reports onCancle once; requestType is passed as the code, 1 for GET and 0 for POST.
		if (statusListener != null) {
			statusListener.onCancle(requestType, "");
			statusListener = null;
		}

	}

	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	@Override
	public void onCancelTask() {
		// Unlike cancelConnect this leaves the timer running and sends no callback; a running read
		// sees the flag at its next chunk.
		canceled = true;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setTimer(Timer timer) {
		// A null timer is ignored, keeping any timer set earlier; with none, no timeout is
		// scheduled.
		if (timer != null)
			this.timer = timer;
	}

	@Override
	public void onTaskResponse(int code) {
		// Codes 1 and 2 both count as a timeout: the listener hears of it only in JSON or bitmap
		// mode, then the flag is set and clearNet closes the stream and connection.
		switch (code) {
		case 1:
		case 2:
			if (connectType == CONNECT_TYPE_JSON
					|| connectType == CONNECT_TYPE_BITMAP) {
				setTimeOut(responseCode, "TIMEOUT");
			}
			isTimeOut = true;
			clearNet();
			break;
		default:
			break;
		}
	}

	@Override
	public void setTimeoutTask(TimerTask timeoutTask) {
		this.timerTask = timeoutTask;

	}

	@Override
	public void startTimeoutTimer() {
		// java.util.Timer runs timerTask once after timeout ms; a TimerTask can be scheduled only
		// once, so each run needs a fresh task.
		if (timer != null)
			timer.schedule(timerTask, timeout);

	}

	@Override
	public void stopTimeoutTimer() {
		if (timerTask != null)
			timerTask.cancel();

	}

	@Override
	public void update(Observable observable, Object data) {
		// The Observable must pass an Integer; only 0 means cancel.
		int key = (Integer) data;
		switch (key) {
		// 取消请求
		case 0:
			cancelConnect();
			canceledCallback();
			break;

		default:
			break;
		}

		// Deregisters after any notification, so each task reacts to at most one broadcast.
		observable.deleteObserver(this);

	}

	/**
	 * 获取移动网络代理IP地址
	 * 
	 * @param con
	 * @return
	 */
	private String getProxy(Context con) {
		ConnectivityManager cm;
		cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String s;
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			s = "";
		} else {
			Cursor cusor = con.getContentResolver().query(
					Uri.parse("content://telephony/carriers/preferapn"), null,
					null, null, null);
			if (cusor != null && cusor.getCount() > 0) {
				cusor.moveToFirst();
				s = cusor.getString(cusor.getColumnIndex("proxy"));
				cusor.close();
				if (s == null) {
					s = "";
				}
			} else {
				s = "";
			}
		}
		return s;
	}
}
