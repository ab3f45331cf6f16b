/*
 * Reports the current connection as NONE, WIFI or MOBILE from the context's ConnectivityManager.
 */
package com.hl95.android.peibanivr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	public enum NetWorkState {
		NONE, WIFI, MOBILE
	}

	private Context mContext;

	public NetWorkUtils(Context context) {
		mContext = context;
	}

	/**
	 * 当前网络连接状态
	 */
	public NetWorkState checkConnectState() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as NONE.
		if (info == null || !info.isConnected()) {
			return NetWorkState.NONE;
		}
		// Any connected type other than Wi-Fi, Ethernet included, reports MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkState.WIFI : NetWorkState.MOBILE;
	}
}
