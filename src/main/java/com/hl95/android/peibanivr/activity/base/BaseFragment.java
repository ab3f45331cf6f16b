/*
 * Base for the main screen's tab fragments, matching BaseActivity's helpers. onCreate stores the
 * host activity as context and builds NetWorkUtils from it, and the toast, loading-dialog and
 * start-activity helpers all use that context. Showing a loading dialog dismisses any earlier one,
 * so only one is tracked.
 */
package com.hl95.android.peibanivr.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.hl95.android.peibanivr.dialog.FlippingLoadingDialog;
import com.hl95.android.peibanivr.util.NetWorkUtils;

/**
 * 主界面各标签页 Fragment 的基类
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Host activity captured in onCreate; it is null before then, so every helper here needs
	 * onCreate to have run.
	 */
	protected Context context;

	protected NetWorkUtils mNetWorkUtils;

	private FlippingLoadingDialog mLoadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mNetWorkUtils = new NetWorkUtils(context);
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected void showShortToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog(int textId) {
		// Same single-dialog rule as the activity base: the previous dialog is closed before its
		// reference is replaced.
		dismissLoadingDialog();
		mLoadingDialog = new FlippingLoadingDialog(context, textId);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		// putExtras copies the bundle's entries into the new intent.
		startActivity(new Intent(context, cls).putExtras(bundle));
	}
}
