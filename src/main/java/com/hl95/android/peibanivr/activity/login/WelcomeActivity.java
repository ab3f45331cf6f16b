/*
 * Shows the splash screen and, after a fixed delay, sends the user either to the guide or through
 * a login attempt that decides where to go next. onCreate starts a background thread whose only
 * job is to post a delayed message to timeoutHandler, so the decision runs back on the main
 * thread. On a first launch the guide opens; otherwise login() either skips straight to the main
 * menu when there is no network, or sends a login request whose reply is handled by
 * loginUserInfoHandler.
 */
package com.hl95.android.peibanivr.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseActivity;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;
import com.hl95.android.peibanivr.request.RequestManager;
import com.hl95.android.peibanivr.util.NetWorkUtils;

/**
 * 描述：启动界面activity
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity implements Runnable {

	public final String TAG = "WelcomeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 一般初始化
	 */
	private void init() {
		// 延时操作
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		// The handler was created on the main thread, so the message sent from this background
		// thread is handled there 3000 ms later. Its code 0 is only used to remove it in onDestroy.
		timeoutHandler.sendEmptyMessageDelayed(0, 3000);
	}

	Handler timeoutHandler = new Handler() {

		// On the guide branch this activity finishes at once; on the login branch it stays open
		// until login() or the login reply moves on.
		@Override
		public void handleMessage(Message msg) {
			// 第一次登陆
			if (MyApplication.first) {
				startActivity(GuideActivity.class);
				finish();
			} else {
				login();
			}

		}
	};

	/**
	 * Receives the login reply, with msg.what selecting the outcome and msg.obj carrying the raw
	 * reply that is handed to the parser. The loading dialog is dismissed first for every code,
	 * including ones that reach default.
	 */
	private Handler loginUserInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgFlag = msg.what;
			Object o = msg.obj;
			dismissLoadingDialog();
			switch (msgFlag) {
			case 300:
				try {
					// Only a parsed result equal to "0" opens the main menu. Any other string
					// shows the failure toast and closes this screen. A parse exception, or a null
					// result (whose equals call throws), is printed and the screen simply
					// finishes.
					if(RequestManager.getInstance()
							.analysisLoginUserInfoBeanData(o).equals("0")){
						showShortToast(R.string.login_sucess);
						startActivity(MainMenuActivity.class);
						finish();
					}else{
						showShortToast(R.string.login_fail);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
				break;

			// These three codes share the network-error path. Any other code only closes the
			// loading dialog and leaves this screen open.
			case 500:
			case 520:
			case 521:
				showShortToast(R.string.net_error);
				finish();
				break;
			default:
				break;
			}

		}
	};

	private void login() {
		// With no connection the login request is not sent at all, and the loading dialog is never
		// shown.
		if (mNetWorkUtils.checkConnectState() == NetWorkUtils.NetWorkState.NONE) {
			// 网络可以随后连接，所以仍然继续主界面逻辑
			startActivity(MainMenuActivity.class);
			finish();
		} else {
			showLoadingDialog(R.string.login_wait);
			// The reply is delivered to loginUserInfoHandler, which owns dismissing the dialog
			// shown just above.
			RequestManager.getInstance().sendLoginUserInfoRequest(false,MyApplication.uuid,
					MyApplication.phoneOS,MyApplication.phoneVer,MyApplication.fromis,
					loginUserInfoHandler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the splash drops the pending switch to the guide or the main menu.
		timeoutHandler.removeMessages(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
