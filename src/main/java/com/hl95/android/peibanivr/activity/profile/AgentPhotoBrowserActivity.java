/*
 * Shows the agent photo bitmaps held by the application object in a swipeable pager. It opens at
 * the photo index passed in the "position" extra and keeps a "current/total" label in step with
 * the page. onCreate finds the views, hooks up the page listener and the back button, then calls
 * init, which reads the extras and the shared bitmap list and sets up the adapter. init must run
 * after initViews because it writes into mPtvPage and mSvpPager. onPageSelected later rebuilds the
 * label from the pager's raw position.
 */
package com.hl95.android.peibanivr.activity.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseActivity;
import com.hl95.android.peibanivr.adapter.AgentPhotoBrowserAdapter;
import com.hl95.android.peibanivr.view.AgentPhotosView;

import java.util.List;

public class AgentPhotoBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private ViewPager mSvpPager;
	private AgentPhotoBrowserAdapter mAdapter;
	/**
	 * Raw pager index, not a photo index; the photo shown is mPosition % mTotal.
	 */
	private int mPosition;
	private int mTotal;
	private TextView mPtvPage;
	private String agent_id;
	private List<Bitmap> mPhotosBitmap;
	private AgentPhotosView mAgentPhotos;
	private LinearLayout bn_goback;			//返回按钮
	public final String TAG = "AgentPhotoBrowserActivity";
	private PopupWindow window = null;
	MyApplication myApplication;	
	
	/**----------------生命周期----------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_photo_browser);
		initViews();
		initEvents();
		init();
	}
	
	/**----------------View相关----------------*/
	@Override
	protected void initViews() {
		mSvpPager = (ViewPager) findViewById(R.id.imagebrowser_svp_pager);
		mPtvPage = (TextView) findViewById(R.id.imagebrowser_ptv_page);
		bn_goback = (LinearLayout) findViewById(R.id.bn_complain_goback);
	}
	/**----------------绑定事件----------------*/
	@Override
	protected void initEvents() {
		mSvpPager.setOnPageChangeListener(this);
		bn_goback.setOnClickListener(this);				//返回按钮
	}
	
	private void init() {
		
		myApplication = (MyApplication) this.getApplication();
		mPosition = getIntent().getIntExtra("position", 0);
		Log.i(TAG, "mPosition=" + mPosition);
		agent_id = getIntent().getStringExtra("agent_id");
		mPhotosBitmap = myApplication.getAgentPhotoBitmaps();
		mTotal = mPhotosBitmap.size();
		Log.i(TAG, "mPhotosBitmap.size()=" + mPhotosBitmap.size());
		if (mPosition > mTotal){
			mPosition  = mTotal-1;
		}
		// With no photos nothing is set up: no adapter is attached and the label keeps its layout
		// text.
		if (mTotal >= 1) {
			// Adding a multiple of mTotal leaves room to swipe backwards, and position % mTotal
			// still names the same photo. Example: index 2 of 5 becomes 5002, and the label reads
			// 5002 % 5 + 1 = 3, so "3/5".
			mPosition += (mTotal * 1000);
			mPtvPage.setText((mPosition % mTotal + 1) + "/" + mTotal);
			mAdapter = new AgentPhotoBrowserAdapter(mPhotosBitmap);
			mSvpPager.setAdapter(mAdapter);
			// false jumps straight to the starting page without a scroll animation.
			mSvpPager.setCurrentItem(mPosition, false);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		mPtvPage.setText((mPosition % mTotal + 1) + "/" + mTotal);

	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_complain_goback:								//返回按钮
			finish();
			break;
		default:
			break;
		}
		
	}
}
