package com.hl95.android.peibanivr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.net.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片管理：内存缓存、SD卡缓存（sdPath/image/）和网络下载
 */
public class PictureManagerUtil {

	private static PictureManagerUtil instance;

	private Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	private Map<String, List<Handler>> mWaiting = new HashMap<String, List<Handler>>();

	public static PictureManagerUtil getInstance() {
		if (instance == null) {
			instance = new PictureManagerUtil();
		}
		return instance;
	}

	/**
	 * Returns the bitmap held in memory or in the image folder, else null; then the bitmap is
	 * fetched and sent to handler with what 600. The callers' index and flag (-1, and whether the
	 * picture is shown small) do not change how a picture is found or kept.
	 */
	public Bitmap getBitmap(int index, final String url, boolean small, final Handler handler) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = mBitmaps.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		final File file = new File(MyApplication.sdPath + "/image/" + Util.getMD5Code(url));
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				mBitmaps.put(url, bitmap);
				return bitmap;
			}
		}
		// A picture already on its way is not fetched again; its reply goes to every waiting handler.
		List<Handler> waiting = mWaiting.get(url);
		if (waiting != null) {
			waiting.add(handler);
			return null;
		}
		waiting = new ArrayList<Handler>();
		waiting.add(handler);
		mWaiting.put(url, waiting);
		Request request = new Request(url);
		request.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				List<Handler> handlers = mWaiting.remove(url);
				// 302: ConnectionTask's bitmap reply; errors (500, 520) are dropped
				if (msg.what == 302 && msg.obj != null && handlers != null) {
					Bitmap newBitmap = (Bitmap) msg.obj;
					mBitmaps.put(url, newBitmap);
					saveFile(file, newBitmap);
					for (Handler h : handlers) {
						h.sendMessage(h.obtainMessage(600, newBitmap));
					}
				}
			}
		});
		request.sendPicRequest();
		return null;
	}

	private void saveFile(File file, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
