/*
 * Lazily created singleton with no state that shows a short toast for a string resource.
 */
package com.hl95.android.peibanivr.util;

import android.widget.Toast;

import com.hl95.android.peibanivr.MyApplication;

/**
 * Shows toasts through MyApplication.applicationContext, so callers pass no Context.
 */
public class ToastUtil {

	private static ToastUtil instance;

	public static ToastUtil getInstance() {
		// Creation is not synchronized; a second instance from a race would act the same, as the
		// class keeps no state.
		if (instance == null) {
			instance = new ToastUtil();
		}
		return instance;
	}

	public void showShotToast(int resId) {
		Toast.makeText(MyApplication.applicationContext, resId, Toast.LENGTH_SHORT).show();
	}
}
