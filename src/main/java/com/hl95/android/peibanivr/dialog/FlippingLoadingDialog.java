/*
 * Loading dialog with the BaseDialog style, its own layout and a text resource shown under the
 * loading view.
 */
package com.hl95.android.peibanivr.dialog;

import android.content.Context;
import android.widget.TextView;

import com.hl95.android.peibanivr.R;

/**
 * 加载中对话框
 */
public class FlippingLoadingDialog extends BaseDialog {

	public FlippingLoadingDialog(Context context, int textId) {
		super(context);
		// Layout must be set before the text view can be found.
		setContentView(R.layout.common_flipping_loading_diloag);
		((TextView) findViewById(R.id.loadingdialog_htv_text)).setText(textId);
	}
}
