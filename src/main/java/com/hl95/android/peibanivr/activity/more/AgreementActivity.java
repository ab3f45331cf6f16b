/*
 * Shows the agreement page: onCreate loads a bundled HTML asset into a WebView and wires the back
 * bar to finish(). All setup happens in onCreate, so the empty initViews and initEvents overrides
 * add nothing to it.
 */
package com.hl95.android.peibanivr.activity.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseActivity;

/**
 * 注册，登录协议
 */
public class AgreementActivity extends BaseActivity {
	private static final String TAG = "AgreementActivity";
	
	private WebView aboutWebView;
	private LinearLayout back_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		
		this.aboutWebView = (WebView) findViewById(R.id.agreementWebView);
		aboutWebView.loadUrl("file:///android_asset/agreement.html");
		
		back_btn = (LinearLayout)findViewById(R.id.btn_more_agreement_goback);
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// finish() closes only this screen and returns to whichever activity started it.
				finish();
			}
		});
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
}
