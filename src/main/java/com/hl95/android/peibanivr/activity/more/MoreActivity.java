/*
 * Fragment for the "more" tab that links to help, the agreement, a version check and a phone call.
 * onCreate builds the view once through initViews then initEvents, and every later onCreateView
 * hands back that same view after detaching it from any old parent. Clicks come back to onClick,
 * which opens one of two activities, shows a toast or starts a call once CALL_PHONE is granted. A
 * static field keeps the latest created instance for getInstance.
 */
package com.hl95.android.peibanivr.activity.more;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseFragment;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;
import com.hl95.android.peibanivr.dialog.BaseDialog;

public class MoreActivity extends BaseFragment implements View.OnClickListener {
	public final String TAG = "MoreActivity";
	
	/**
	 * Set in onCreate, so getInstance returns null until the first fragment has been created and
	 * afterwards the latest one.
	 */
	private static MoreActivity moreActivity;
	
	public static boolean firstFlag = true;
	public static boolean checkFlag = false;

	/**
	 * Built once in onCreate and handed back by every onCreateView, so the tab keeps its widgets
	 * across view re-creation.
	 */
	private View mMainView;

	
	private LinearLayout more_help_button; //帮助
	private LinearLayout more_agreement_button; // 协议
	private LinearLayout more_updateversion_button; //更新版本
	private LinearLayout more_call_phone; //电话
	
	private TextView relation_phone; //公司电话
	private TextView tv_curr_version; //当前版本
	
	private MainMenuActivity theMainmenuActivity;

	private BaseDialog exitProgDialog;

	public MoreActivity() {
		// Required empty public constructor
	}
	
	public static MoreActivity getInstance() {
		return moreActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreActivity = this;
		
		// initViews must run first because initEvents attaches listeners to the widgets it finds;
		// both run in onCreate, before onCreateView reads mMainView.
		initViews();
		initEvents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");

		// 复用已创建的View，先从旧的父容器中移除
		ViewGroup p = (ViewGroup) mMainView.getParent();
        // A reused view still attached to an old parent cannot be added again, so it alone is
        // removed from that parent; the parent's other children stay.
        if (p != null) {
            p.removeViewInLayout(mMainView);
            Log.i(TAG, "移除View");
        }
        
		return mMainView;
	}

	@Override
	protected void initViews() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// With attachToRoot false the pager container only supplies layout params; the view is
		// attached later by whoever receives it from onCreateView.
		mMainView = inflater.inflate(R.layout.activity_more,(ViewGroup) getActivity().findViewById(R.id.activity_pager), false);

		more_help_button = (LinearLayout) mMainView.findViewById(R.id.more_help_button);
		more_agreement_button = (LinearLayout) mMainView.findViewById(R.id.more_agreement_button);
		more_updateversion_button = (LinearLayout) mMainView.findViewById(R.id.more_updateversion_button);
		more_call_phone = (LinearLayout) mMainView.findViewById(R.id.more_call_phone);
		
		relation_phone = (TextView) mMainView.findViewById(R.id.relation_phone);
		tv_curr_version = (TextView) mMainView.findViewById(R.id.tv_curr_version);
	}

	@Override
	protected void initEvents() {
		more_help_button.setOnClickListener(this);
		more_agreement_button.setOnClickListener(this);
		more_updateversion_button.setOnClickListener(this);
		more_call_phone.setOnClickListener(this);
	}
	
	public void init() {
		
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_help_button:
			startActivity(HelpInfoActivity.class);
			break;
		case R.id.more_agreement_button:
			startActivity(AgreementActivity.class);
			break;
		case R.id.more_updateversion_button:  //版本更新
			// No version request is made; this branch always shows the no-new-version toast.
			showShortToast(R.string.no_new_version);
			break;
		case R.id.more_call_phone:
		{
			// ACTION_CALL dials without showing the dialer and needs the CALL_PHONE permission.
			// Until it is granted, the tap asks for it instead of dialling.
			if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				// The request uses code 0 and the tap ends here, so after granting the user must
				// tap again to dial.
				getActivity().requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 0);
				break;
			}
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:01012345678"));

			startActivity(intent);
				
		    break;
		}
		default:
			break;
		}
	}

	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}
	

}
