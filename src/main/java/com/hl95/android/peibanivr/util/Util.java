/*
 * Static helpers: two timestamp formats, one for display and one for requests, and an MD5 hex
 * digest, which PictureManagerUtil also uses to name cached image files.
 */
package com.hl95.android.peibanivr.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	/**
	 * 刷新时间文字, e.g. "2026-12-16 15:08"
	 */
	public static String getDataStr(long time) {
		// A new formatter each call, so no formatter state is shared between callers or threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 请求时间戳, e.g. "20261216150800"
	 */
	public static String getcurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0 to 255, so -1 prints as ff rather than a
				// negative number; %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both failures are rethrown unchecked; Java platforms are required to provide MD5 and
			// UTF-8.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
