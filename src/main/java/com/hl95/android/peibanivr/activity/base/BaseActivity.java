/*
 * Shared base for the app's activities: onCreate builds a NetWorkUtils bound to this activity, and
 * each subclass supplies initViews and initEvents. At most one loading dialog is tracked at a
 * time, because showing a new one first dismisses and drops the earlier one.
 */
package com.hl95.android.peibanivr.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hl95.android.peibanivr.dialog.FlippingLoadingDialog;
import com.hl95.android.peibanivr.util.NetWorkUtils;

/**
 * 所有界面 Activity 的基类
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Set in onCreate, so it is null until super.onCreate has run in a subclass.
	 */
	protected NetWorkUtils mNetWorkUtils;

	private FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetWorkUtils = new NetWorkUtils(this);
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog(int textId) {
		// Dismissing first keeps a single tracked dialog; without it the old dialog would stay on
		// screen with no reference left to close it.
		dismissLoadingDialog();
		mLoadingDialog = new FlippingLoadingDialog(this, textId);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			// Clearing the field makes a second dismiss call do nothing.
			mLoadingDialog = null;
		}
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
