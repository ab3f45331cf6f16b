/*
 * Shows the help page: onCreate loads a bundled HTML asset into a WebView and makes the back bar
 * finish the activity. All setup happens in onCreate; the initViews and initEvents overrides are
 * empty.
 */
package com.hl95.android.peibanivr.activity.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseActivity;

/**
 * 帮助信息页面
 */
public class HelpInfoActivity extends BaseActivity{
	private static final String TAG = "AboutActivity";
	
	private WebView aboutWebView;
	private LinearLayout back_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		this.aboutWebView = (WebView) findViewById(R.id.helpWebView);
		aboutWebView.loadUrl("file:///android_asset/helpinfo.html");
		
		back_btn = (LinearLayout)findViewById(R.id.btn_more_help_goback);
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Finishing returns the user to the screen that opened help.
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
