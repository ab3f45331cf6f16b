/*
 * Generic two-button dialog drawn with the BaseDialog style. getDialog loads the generic layout,
 * fills title and message, and wires each button so a click calls its listener with this dialog
 * and BUTTON_POSITIVE or BUTTON_NEGATIVE. The button fields set there are the ones the background
 * setters change.
 */
package com.hl95.android.peibanivr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hl95.android.peibanivr.R;

/**
 * 通用对话框：标题、内容和两个按钮
 */
public class BaseDialog extends Dialog {

	private Button mButton1;
	private Button mButton2;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
	}

	public static BaseDialog getDialog(Context context, String title, String message,
			String button1, DialogInterface.OnClickListener listener1,
			String button2, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		// Must come before the lookups below: the title, message and buttons are all found in this
		// layout.
		dialog.setContentView(R.layout.common_dialog_generic);
		((TextView) dialog.findViewById(R.id.dialog_generic_htv_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).setText(message);
		dialog.mButton1 = dialog.initButton(R.id.dialog_generic_btn_button1, button1, listener1,
				DialogInterface.BUTTON_POSITIVE);
		dialog.mButton2 = dialog.initButton(R.id.dialog_generic_btn_button2, button2, listener2,
				DialogInterface.BUTTON_NEGATIVE);
		return dialog;
	}

	/**
	 * The click does not dismiss the dialog; the listener must do that. The listener is called
	 * unconditionally, so it has to be non-null.
	 */
	private Button initButton(int id, String text, final DialogInterface.OnClickListener listener,
			final int which) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(BaseDialog.this, which);
			}
		});
		return button;
	}

	/**
	 * Only for dialogs built by getDialog; from the plain constructor mButton1 is still null.
	 */
	public void setButton1Background(int resId) {
		mButton1.setBackgroundResource(resId);
	}

	public void setButton2Background(int resId) {
		mButton2.setBackgroundResource(resId);
	}
}
