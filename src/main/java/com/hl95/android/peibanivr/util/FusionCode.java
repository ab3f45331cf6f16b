package com.hl95.android.peibanivr.util;

import java.util.Timer;

/**
 * 全局常量
 */
public class FusionCode {

	/**
	 * The server's address: this machine's loopback by default; a test or the start command
	 * points it at the port the stand-in server listens on.
	 */
	public static String HOST_URL = "http://127.0.0.1:8080/";

	/** 请求签名密钥: _keystr = MD5(KEY + _time) */
	public static final String KEY = "hl95peiban";

	/** 请求超时计时器 */
	public static Timer timer = new Timer(true);
}
