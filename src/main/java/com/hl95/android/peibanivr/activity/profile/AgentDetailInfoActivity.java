/*
 * Shows one agent's profile and lets the user follow, unfollow or call them. Each onResume calls
 * init, which fills the screen from this agent's cache file when offline, or sends a detail
 * request whose reply handler parses it, caches it and fills the views through setValue. Calling
 * takes two taps: start reveals ok and cancel, ok sends a status request, and its handler either
 * marks the agent unavailable or calls startCalling, which dials sip_phone. The focus icon sends a
 * follow or unfollow request chosen by focusFlag, and the reply updates both the flag and the
 * icon. Every reply handler first closes the loading dialog opened by the request.
 */
package com.hl95.android.peibanivr.activity.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseActivity;
import com.hl95.android.peibanivr.bean.AgentDetailBean;
import com.hl95.android.peibanivr.request.RequestManager;
import com.hl95.android.peibanivr.util.CacheFileUtil;
import com.hl95.android.peibanivr.util.NetWorkUtils;
import com.hl95.android.peibanivr.util.PictureManagerUtil;
import com.hl95.android.peibanivr.view.AgentPhotosView;
import com.hl95.android.peibanivr.view.RoundImageView;

import java.io.IOException;

/**
 * 用户详情资料页面
 */
public class AgentDetailInfoActivity extends BaseActivity implements View.OnClickListener,AgentPhotosView.onPagerPhotoItemClickListener {
	public final String TAG = "AgentDetailInfoActivity";

	/**
	 * Static reference to the latest created instance, set in onCreate and cleared in onDestroy.
	 */
	public static AgentDetailInfoActivity theAgentDetailInfoActivity;
	
	private LinearLayout btn_back;
	private Button btn_startcall;   //开始计费通话
	private Button btn_startcall_ok, btn_startcall_cancel;
	
	private TextView tv_agent_status, tv_agent_name, tv_agent_sign, tv_agent_age; // 状态文字显示，姓名，签名，年龄
	private ImageView iv_agent_status, iv_add_agent_focus, iv_agent_gender; // 状态图标，增加关注按钮，性别图标

	private RoundImageView iv_agent_avatar;
	
	private TextView tv_agent_height, tv_agent_weight, tv_agent_fee, tv_agent_constellatory; //身高，体重, 计费标准 , 星座
	private TextView tv_agent_fans; //粉丝数
	
	private AgentPhotosView mAgentPhotos; // 个人相册
	
	private String agent_id; // 通话用户ID
	private String agent_avatar; //用户头像
	private String sip_phone; //sip 账号，通话使用
	/**
	 * Starts from the intent and afterwards changes only when a follow or unfollow request returns
	 * "0"; onClick reads it to choose between the two requests.
	 */
	private boolean focusFlag = false; // 是否关注 true 关注 false表示没关注

	private LinearLayout ly_agent_photos;
	
	private AgentDetailBean agentDetailBean;
	
	MyApplication myApplication;
	
	private int curr_page = 1; //当前页数
	
	private boolean refresh_flag = true;

	/**
	 * Each agent has its own cache file, named in onCreate from agent_id, so offline mode shows the
	 * agent that was opened, as it was last fetched.
	 */
	private String agentDetailCachePath; //缓存部分数据
	
	/**
	 * 处理更新handler
	 */
	private Handler agentDetailHandler = new Handler() {
		// The dialog is dismissed before the switch, so a reply with a what value not listed below
		// still closes the loading dialog and otherwise does nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int status = msg.what;
			Object o = msg.obj;

			dismissLoadingDialog();
			
			switch (status) {
			case 300:
				try {
					agentDetailBean = RequestManager.getInstance().analysisAgentDetailBeansData(o);
					
					if(agentDetailBean != null) {
						// The bean is saved before setValue runs, so the cache holds the latest
						// reply even if displaying it throws.
						CacheFileUtil.getInstance().saveData(agentDetailCachePath, agentDetailBean);
						
						setValue();
						
						mAgentPhotos.setPhotos(myApplication,agentDetailBean.getPhotos());
					}
					
					
				} catch (Exception e) {
					// Parse or display failures are logged and shown as a network error; the screen
					// keeps its previous values.
					Log.i(TAG, e.toString() + "");
					showShortToast(R.string.net_error);
				}
				break;
			// Codes 500, 520 and 521 share one "network unusable" toast; the screen keeps whatever
			// it showed before.
			case 500:
			case 520:
			case 521:
				showShortToast(R.string.net_no_use);
				break;
			}

		}
	};
	
	/**
	 * 处理 检查用户通话状态
	 */
	private Handler agentStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int status = msg.what;
			Object o = msg.obj;

			dismissLoadingDialog();
			
			switch (status) {
			case 300:
				try {
					String agent_status = RequestManager.getInstance().analysisAgentStatusData(o);
					
					Log.i(TAG, "agent_status=" + agent_status);
					
					// An empty status gives the network toast and no call. Status "1" and "2" set
					// the same disabled state as setValue and also toast, and any other value
					// starts the call.
					if("".equals(agent_status)) {
						showShortToast(R.string.net_no_use);
					}
					else if (agent_status.equals("1")) {
						iv_agent_status.setImageResource(R.drawable.ic_agent_detail_status_off);
						tv_agent_status.setText(R.string.agent_status_off);
						btn_startcall.setBackgroundResource(R.drawable.btn_cancel_selector);
						btn_startcall.setEnabled(false);
						showShortToast(R.string.agent_off);
					} else if (agent_status.equals("2")) {
						iv_agent_status.setImageResource(R.drawable.ic_agent_detail_status_busy);
						tv_agent_status.setText(R.string.agent_status_busy);
						btn_startcall.setBackgroundResource(R.drawable.btn_cancel_selector);
						btn_startcall.setEnabled(false);
						showShortToast(R.string.agent_busy);
					} else {
						startCalling();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 500:
			case 520:
			case 521:
				showShortToast(R.string.net_no_use);
				break;
			}

		}
	};

	/**
	 * 处理关注操作 handler
	 */
	private Handler agentFocusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int status = msg.what;
			Object o = msg.obj;

			dismissLoadingDialog();
			
			switch (status) {
			case 300:
				try {
					String resultCode = RequestManager.getInstance().analysisAgentFocusData(o);
					
					// Only a result of "0" counts as success; on any other code flag and icon stay
					// unchanged.
					if(resultCode.equals("0")){
						showShortToast(R.string.focus_success); //关注成功
						
						// The app-wide flag is set to true after a follow and after an unfollow
						// alike, while the local focusFlag follows the actual state.
						MyApplication.focusFlag = true;
						
						focusFlag = true;
						iv_add_agent_focus.setImageResource(R.drawable.ic_off_agent_focus);
					} else {
						showShortToast(R.string.focus_fail);
					}
							
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 500:
			case 520:
			case 521:
				showShortToast(R.string.net_no_use);
				break;
			}
		}
	};
	

	/**
	 * 处理取消关注操作 handler
	 */
	private Handler agentOffFocusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int status = msg.what;
			Object o = msg.obj;

			dismissLoadingDialog();
			
			switch (status) {
			case 300:
				try {
					String resultCode = RequestManager.getInstance().analysisAgentFocusData(o);
					
					if(resultCode.equals("0")){
						showShortToast(R.string.offfocus_success); //取消关注
						
						MyApplication.focusFlag = true;
						
						focusFlag = false;
						iv_add_agent_focus.setImageResource(R.drawable.ic_add_agent_focus);
					} else {
						showShortToast(R.string.offfocus_fail);
					}
							
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 500:
			case 520:
			case 521:
				showShortToast(R.string.net_no_use);
				break;
			}

		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		theAgentDetailInfoActivity = this;
		setContentView(R.layout.activity_detail);
		// The caller must pass extras with agent_id; for agent_id "42" the cache path becomes
		// sdPath + "/data/agent_detail_42.txt".
		Bundle bundle = getIntent().getExtras();

		agent_id = bundle.getString("agent_id"); // 并班人员ID
		agentDetailCachePath = MyApplication.sdPath + "/data/" + "agent_detail_" + agent_id + ".txt";
		
		String focus = bundle.getString("focus");
		// Any non-null "focus" extra, whatever its text, marks the agent as already followed.
		if(focus != null) {
			focusFlag = true;   //关注标志
		} else {
			focusFlag = false;
		}
		
		Log.i(TAG, "agent_id=" + agent_id);
		
		// initViews reads focusFlag to choose the focus icon, so the flag has to be set first.
		initViews();

		initEvents();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Running init in onResume reloads the details each time the screen comes back, for
		// example from the photo browser.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only if it still points at this instance, so a newer
		// instance that was created before this one was destroyed keeps its reference.
		if (theAgentDetailInfoActivity == this) {
			theAgentDetailInfoActivity = null;
		}
	}

	@Override
	protected void initViews() {
		btn_back = (LinearLayout) findViewById(R.id.bn_agent_detail_goback);
		btn_startcall = (Button) findViewById(R.id.bn_agent_detail_startcall);
		btn_startcall_ok = (Button) findViewById(R.id.bn_agent_detail_startcall_ok);
		btn_startcall_cancel = (Button) findViewById(R.id.bn_agent_detail_startcall_cancel);

		tv_agent_status = (TextView) findViewById(R.id.tv_agent_detail_status);
		iv_agent_status = (ImageView) findViewById(R.id.iv_agent_detail_status);

		//头像
		iv_agent_avatar = (RoundImageView) findViewById(R.id.iv_agent_detail_avatar);
		
		iv_add_agent_focus = (ImageView) findViewById(R.id.iv_add_agent_detail_focus);
		
		tv_agent_fans = (TextView) findViewById(R.id.tv_agent_deail_fans);
		
		tv_agent_name = (TextView) findViewById(R.id.tv_agent_detail_name);
		tv_agent_sign = (TextView) findViewById(R.id.tv_agent_detail_sign);
		iv_agent_gender = (ImageView) findViewById(R.id.iv_agent_detail_gender);

		tv_agent_age = (TextView) findViewById(R.id.tv_agent_detail_age);
		tv_agent_height = (TextView) findViewById(R.id.tv_agent_detail_height);
		tv_agent_weight = (TextView) findViewById(R.id.tv_agent_detail_weight);
		tv_agent_fee = (TextView) findViewById(R.id.tv_agent_detail_fee);

		tv_agent_constellatory = (TextView) findViewById(R.id.tv_agent_detail_constellatory);

		ly_agent_photos = (LinearLayout) findViewById(R.id.ly_agent_photos);
		mAgentPhotos = (AgentPhotosView) findViewById(R.id.iv_agent_detail_photos);
			
		if(focusFlag) {
			iv_add_agent_focus.setImageResource(R.drawable.ic_off_agent_focus);
		} else {
			iv_add_agent_focus.setImageResource(R.drawable.ic_add_agent_focus);
		}
		
		// Ok and cancel stay hidden until the start button is pressed.
		btn_startcall_ok.setVisibility(View.GONE);
		btn_startcall_cancel.setVisibility(View.GONE);
	}

	@Override
	protected void initEvents() {
		btn_back.setOnClickListener(this);
		btn_startcall.setOnClickListener(this);
		btn_startcall_ok.setOnClickListener(this);
		btn_startcall_cancel.setOnClickListener(this);
		iv_add_agent_focus.setOnClickListener(this);

		// 设置photos回调
		mAgentPhotos.setOnPagerPhotoItemClickListener(this);

		// getAvatar and onItemClick use myApplication, so they only work after onCreate has
		// reached this line.
		myApplication = (MyApplication) getApplication();

	}

	private void init() {
		// The new empty bean replaces the old one. Offline, a null read from the cache skips
		// setValue and the views keep their previous values; online, the bean stays empty until
		// the reply arrives.
		agentDetailBean = new AgentDetailBean();
		
		if(mNetWorkUtils.checkConnectState()==NetWorkUtils.NetWorkState.NONE) {
			try {
				agentDetailBean = (AgentDetailBean) CacheFileUtil.getInstance().getData(agentDetailCachePath);
				if(agentDetailBean != null) {
					setValue();
				}
			} catch (IOException e) {
				// A failed cache read is only printed, so offline the screen keeps whatever it
				// already showed.
				e.printStackTrace();
			}
			
		}else {
			showLoadingDialog(R.string.loading);
		
			// The reply is delivered to agentDetailHandler, which dismisses the loading dialog
			// opened just above.
			RequestManager.getInstance().sendAgentDetailBeansRequest(agent_id,MyApplication.uuid, MyApplication.uuid, false,
					agentDetailHandler);
		}
		
	}

	/**
	 * 设置属性值
	 */
	private void setValue() {
		Log.i(TAG, agentDetailBean.getSign());
		Log.i(TAG, agentDetailBean.getStatus());
		
		String agent_status = agentDetailBean.getStatus();
			
		// Each getter used here is compared or trimmed, so every field of the bean must be
		// non-null. Status "1" and "2" disable the call button with the cancel look; any other
		// value enables it.
		if(agent_status.equals("1")) {
			iv_agent_status.setImageResource(R.drawable.ic_agent_detail_status_off);
			tv_agent_status.setText(R.string.agent_status_off);
			btn_startcall.setBackgroundResource(R.drawable.btn_cancel_selector);
			btn_startcall.setEnabled(false);
		} else if (agent_status.equals("2")) {
			iv_agent_status.setImageResource(R.drawable.ic_agent_detail_status_busy);
			tv_agent_status.setText(R.string.agent_status_busy);
			btn_startcall.setBackgroundResource(R.drawable.btn_cancel_selector);
			btn_startcall.setEnabled(false);
		} else {
			iv_agent_status.setImageResource(R.drawable.ic_agent_detail_status_idle);
			tv_agent_status.setText(R.string.agent_status_idle);
			btn_startcall.setBackgroundResource(R.drawable.bn_startpay_selector);
			btn_startcall.setEnabled(true);
		}
			
			
		tv_agent_name.setText(agentDetailBean.getName().trim());
		tv_agent_sign.setText(agentDetailBean.getSign().trim());
		// Units are appended to the raw strings, e.g. age "25" shows as "25岁" and height "170" as
		// "170cm".
		tv_agent_age.setText(agentDetailBean.getAge().trim() + "岁");
		
		// Only an exact "男" after trimming selects the male icon; anything else, even an empty
		// string, shows the female icon.
		if(agentDetailBean.getGender().trim().equals("男")) {
			iv_agent_gender.setImageResource(R.drawable.ic_agent_detail_male);
		} else {
			iv_agent_gender.setImageResource(R.drawable.ic_agent_detail_female);
		}
			
		tv_agent_height.setText(agentDetailBean.getHeight().trim() + "cm");
		tv_agent_weight.setText(agentDetailBean.getWeight().trim() + "kg");
		tv_agent_fee.setText(agentDetailBean.getFee().trim() + "" + getResources().getString(R.string.fee));
		tv_agent_constellatory.setText(agentDetailBean.getConstellatory().trim());
			
		tv_agent_name.setText(agentDetailBean.getName().trim());
			
		// getAvatar reads agent_avatar, so it must be assigned before the call.
		agent_avatar = agentDetailBean.getAvatar().trim();
		getAvatar(); // 下载用户头像
		
		tv_agent_fans.setText(agentDetailBean.getFans().trim());
		
		// startCalling dials this value, so it has to be set from loaded details before a call can
		// be placed.
		sip_phone = agentDetailBean.getSipPhone().trim();
	
	}
	
	// 从网络下载头像
	private void getAvatar() {
		Log.i(TAG, "getAvatar()");
		// The bitmap may arrive as the return value or later in a message with what 600; both
		// paths show it and store it app-wide.
		Bitmap bm = PictureManagerUtil.getInstance().getBitmap(-1, agent_avatar, true,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 600: 
							Bitmap newBM = (Bitmap) msg.obj; 
							if (newBM != null) {
								iv_agent_avatar.setImageBitmap(newBM); // 显示图片
								myApplication.setAgentAvatar(newBM); // 全局进行存储
							}
							break;
						}
					}
				});
		
		if(bm != null) {
			iv_agent_avatar.setImageBitmap(bm); // 显示图片
			myApplication.setAgentAvatar(bm); // 全局进行存储
		}
			
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_agent_detail_goback:	
			finish();
			break;
		case R.id.iv_add_agent_detail_focus:
			if(!focusFlag) {
				setFocus();
			} else {
				offFocus();
			}
			break;
		// The first tap only swaps the buttons; no request is sent until ok is pressed.
		case R.id.bn_agent_detail_startcall: // 显示确认、取消按钮
			try {
				
				btn_startcall.setVisibility(View.GONE);
				btn_startcall_ok.setVisibility(View.VISIBLE);
				btn_startcall_cancel.setVisibility(View.VISIBLE);
				
				
			} catch (Exception e) {
			}
			break;
		case R.id.bn_agent_detail_startcall_ok:
			// Ok and cancel stay visible while the status request runs, and also after a "1" or
			// "2" reply, until cancel or startCalling restores the start button.
			checkAgentStatus(); // 调用网服判断用户是否可以通话
			break;
		case R.id.bn_agent_detail_startcall_cancel:
			btn_startcall.setVisibility(View.VISIBLE);
			btn_startcall_ok.setVisibility(View.GONE);
			btn_startcall_cancel.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * 点击呼叫后检查用户是否能通话
	 */
	private void checkAgentStatus() {
		showLoadingDialog(R.string.waiting);
		RequestManager.getInstance().sendAgentStatusRequest(agent_id, false,
				agentStatusHandler);

	}
	
	/**
	 * 用户可以通话
	 */
	private void startCalling() {
		
		// The buttons are reset before the permission check so that both exits leave only the
		// start button visible.
		btn_startcall.setVisibility(View.VISIBLE);
		btn_startcall_ok.setVisibility(View.GONE);
		btn_startcall_cancel.setVisibility(View.GONE);
		
		// ACTION_CALL dials directly and needs CALL_PHONE; until it is granted, the user is asked
		// for it and the screen stays. The detail screen closes right after starting the call.
		if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 0; the user has to press ok again once CALL_PHONE is granted, because
			// the call is not retried here.
			requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 0);
			return;
		}
		// The URI is "tel:" plus the SIP account, e.g. sip_phone "8001" gives "tel:8001".
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + sip_phone));

        startActivity(intent);
        
        finish();
	}
	
	/**
	 *  点击了并班人员的photos回调，显示大图 
	 */
	@Override
	public void onItemClick(View view, int position) {
	    // The browser opens only when the application already holds photo bitmaps; position tells
	    // it which photo to show first.
	    if(myApplication.getAgentPhotoBitmaps().size() != 0) {
	    	Intent intent = new Intent(this,AgentPhotoBrowserActivity.class);
	        intent.putExtra("position", position);
	        intent.putExtra("agent_id", agent_id);
	        startActivity(intent);
	    }
	}	

	// 设置关注
	private void setFocus() {
		showLoadingDialog(R.string.focus_wait); 
		// The loading dialog stays up until agentFocusHandler receives the reply.
		RequestManager.getInstance().sendAgentFocusRequest(this.agent_id, MyApplication.uuid, MyApplication.uuid, false, agentFocusHandler);
	}
	
	// 取消关注
	private void offFocus() {
		showLoadingDialog(R.string.offfocus_wait);   // 显示取消关注中...
		// agentOffFocusHandler closes this dialog and resets focusFlag when the reply returns "0".
		RequestManager.getInstance().sendAgentOffFocusRequest(this.agent_id, MyApplication.uuid, MyApplication.uuid, false, agentOffFocusHandler);
	}

}
