/*
 * Hosts the app's three main pages in a ViewPager and keeps a bottom row of tabs in step with it.
 * Tab clicks only move the pager. onPageSelected then records the current and previous index,
 * recolours the tabs, and on first or flagged visits initialises the focus and more pages through
 * their static instances. A static reference to the running activity is set in onCreate for
 * getInstance(). Back opens an exit confirmation, and destroying this activity ends the whole
 * process.
 */
package com.hl95.android.peibanivr.activity.mainmenu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.focus.FocusActivity;
import com.hl95.android.peibanivr.activity.more.MoreActivity;
import com.hl95.android.peibanivr.activity.profile.AgentProfileActivity;
import com.hl95.android.peibanivr.dialog.BaseDialog;

import java.util.ArrayList;

/**
 * 描述：程序主界面activity
 * 
 * <p>
 * 是应用程序的主界面，底部三个导航标签按钮，由ViewPager+多个Fragment实现
 * </p>
 */
public class MainMenuActivity extends FragmentActivity implements
		View.OnClickListener {

	public final String TAG = "MainMenuActivity";

	/**
	 * Overwritten in onCreate, so getInstance() returns the most recently created instance, or
	 * null before any has been created.
	 */
	private static MainMenuActivity mainmenuActivity;

	/** ViewPager,用于多个Fragment间的切换 */
	private ViewPager mViewPager;

	private AgentProfileActivity mProfileFragment;
	private FocusActivity mFocusFragment;
	private MoreActivity mMoreFragment;
	private BaseDialog exitProgDialog;

	/** 主界面下方的导航按钮 */
	private LinearLayout main_menu_profile;
	private ImageView main_menu_profile_icon;
	private TextView main_menu_profile_text;

	private LinearLayout main_menu_focus;
	private ImageView main_menu_focus_icon;
	private TextView main_menu_focus_text;

	private LinearLayout main_menu_more;
	private ImageView main_menu_more_icon;
	private TextView main_menu_more_text;

	/** 标签按钮选中和未选中状态的图片 */
	private Drawable profile_normal;
	private Drawable profile_pressed;
	private Drawable focus_normal;
	private Drawable focus_pressed;
	private Drawable more_normal;
	private Drawable more_pressed;

	private ArrayList<Fragment> fragmentList;
	Context context = null;
	
	/**
	 * Indices match the pager positions: 0 profile, 1 focus, 2 more. They are updated only in
	 * onPageSelected.
	 */
	private int curr_page_index = 0;
	private int last_page_index = 0;

	public static MainMenuActivity getInstance() {
		return mainmenuActivity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		mainmenuActivity = this;
		setContentView(R.layout.activity_mainmenu);
		context = this;
		this.initViews();
		this.initEvents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only when the focus tab is showing is its page refreshed on every return to the
		// foreground. Its firstFlag is cleared so that the next selection does not initialise it
		// again.
		switch (curr_page_index) {
		case 1:
			FocusActivity.getInstance().init();
			FocusActivity.getInstance().firstFlag = false;
			break;
		default:
			break;
		}
	}

	protected void initViews() {
		// ViewPage
		mViewPager = (ViewPager) findViewById(R.id.activity_pager);
		// 标签按钮
		main_menu_profile = (LinearLayout) findViewById(R.id.main_menu_profile);
		main_menu_profile_icon = (ImageView) findViewById(R.id.main_menu_profile_icon);
		main_menu_profile_text = (TextView) findViewById(R.id.main_menu_profile_text);

		main_menu_focus = (LinearLayout) findViewById(R.id.main_menu_focus);
		main_menu_focus_icon = (ImageView) findViewById(R.id.main_menu_focus_icon);
		main_menu_focus_text = (TextView) findViewById(R.id.main_menu_focus_text);

		main_menu_more = (LinearLayout) findViewById(R.id.main_menu_more);
		main_menu_more_icon = (ImageView) findViewById(R.id.main_menu_more_icon);
		main_menu_more_text = (TextView) findViewById(R.id.main_menu_more_text);

		// 标签按钮图片
		profile_normal = getResources()
				.getDrawable(R.drawable.ic_profile_normal); 
		profile_pressed = getResources().getDrawable(
				R.drawable.ic_profile_pressed);
		focus_normal = getResources().getDrawable(
				R.drawable.ic_focus_normal); 
		focus_pressed = getResources().getDrawable(
				R.drawable.ic_focus_pressed);
		more_normal = getResources()
				.getDrawable(R.drawable.ic_more_normal); 
		more_pressed = getResources()
				.getDrawable(R.drawable.ic_more_pressed);

		// 实例化Fragments
		mProfileFragment = new AgentProfileActivity();
		mFocusFragment = new FocusActivity();
		mMoreFragment = new MoreActivity();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mProfileFragment);
		fragmentList.add(mFocusFragment);
		fragmentList.add(mMoreFragment);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		// ViewPager raises values below 1 to its default of 1, so the neighbouring page is still
		// kept alive.
		mViewPager.setOffscreenPageLimit(0);
		this.mViewPager.setCurrentItem(0);
		// Passing -1 as the previous index matches no case in the second switch, so only the
		// profile tab is switched to its pressed look at startup.
		this.setCurrentItem(curr_page_index,-1);
	}

	protected void initEvents() {
		main_menu_profile.setOnClickListener(this);
		main_menu_focus.setOnClickListener(this);
		main_menu_more.setOnClickListener(this);
	}

	/**
	 * First marks curr_index pressed (red text), then resets last_index to normal (black text). An
	 * index outside 0..2 matches no case and changes nothing. Example: moving from 2 to 0 makes
	 * profile pressed and more normal. Because the reset runs second, equal indices leave that tab
	 * normal.
	 */
	private void setCurrentItem(int curr_index, int last_index) {
		switch (curr_index) {
		case 0:
			main_menu_profile_icon.setImageDrawable(profile_pressed);
			main_menu_profile_text.setTextColor(getResources().getColor(
					R.color.font_red));
			break;
		case 1:
			main_menu_focus_icon.setImageDrawable(focus_pressed);
			main_menu_focus_text.setTextColor(getResources().getColor(
					R.color.font_red));
			break;
		case 2:
			main_menu_more_icon.setImageDrawable(more_pressed);
			main_menu_more_text.setTextColor(getResources().getColor(
					R.color.font_red));
			break;
		}
		switch (last_index) {
		case 0:
			main_menu_profile_icon.setImageDrawable(profile_normal);
			main_menu_profile_text.setTextColor(getResources().getColor(
					R.color.black));
			break;
		case 1:
			main_menu_focus_icon.setImageDrawable(focus_normal);
			main_menu_focus_text.setTextColor(getResources().getColor(
					R.color.black));
			break;
		case 2:
			main_menu_more_icon.setImageDrawable(more_normal);
			main_menu_more_text.setTextColor(getResources().getColor(
					R.color.black));
			break;
		}

	}

	private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			Log.i(TAG, "position="+position);
			switch (position) {
			case 0:
				// Each case saves the old index before overwriting it, so setCurrentItem can reset
				// the tab that was left.
				last_page_index = curr_page_index;
				curr_page_index = 0;
				setCurrentItem(curr_page_index,last_page_index);
				break;
			case 1:
			    last_page_index = curr_page_index;
				curr_page_index = 1;
				setCurrentItem(curr_page_index,last_page_index);
				// newUserFlag is set by logoutProgram and is not cleared here, so while it stays
				// true every visit to this tab re-initialises the page. If focusFlag is also set,
				// init runs a second time below, and that flag is then cleared.
				if (FocusActivity.getInstance().firstFlag || MyApplication.newUserFlag) {
					FocusActivity.getInstance().init();
					FocusActivity.getInstance().firstFlag = false;
				}
				if (MyApplication.focusFlag) {
					FocusActivity.getInstance().init();
					MyApplication.focusFlag = false;
				}
				break;
			case 2:
				// 更多界面
				last_page_index = curr_page_index;
				curr_page_index = 2;
				setCurrentItem(curr_page_index,last_page_index);
				MoreActivity.getInstance();
				// firstFlag is read through the class, so it is static; clearing it through the
				// instance clears it for all later selections.
				if(MoreActivity.firstFlag){
					MoreActivity.getInstance().init();
					MoreActivity.getInstance().firstFlag = false;
				}
				break;
			}
		}
	}

	/**
	 * Serves the fragments straight from fragmentList, so the page count is always its size (three
	 * here).
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = true;
		// Back is consumed by returning true: the activity stays open and the confirmation dialog
		// decides. Other keys fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 弹出退出确认窗口
			initExitProgDialog();
			exitProgDialog.show();
		} else {
			isFlag = super.onKeyDown(keyCode, event);
		}
		return isFlag;
	}

	/**
	 * A new dialog is built on every back press and replaces the earlier reference. Confirm
	 * dismisses it and exits; cancel only cancels it.
	 */
	private void initExitProgDialog() {
		exitProgDialog = BaseDialog.getDialog(
				MainMenuActivity.this,
				getResources().getString(R.string.hint),
				getResources().getString(R.string.ensure_exit),
				getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 退出程序
						exitProgram();
					}
				},
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		exitProgDialog.setButton1Background(R.drawable.btn_confirm_selector);
		exitProgDialog.setButton2Background(R.drawable.btn_cancel_selector);
	}

	/**
	 * 退出程序
	 */
	public void exitProgram() {
		finish();
	}
	
	/**
	 * 登出 -- 切换用户
	 */
	public void logoutProgram() {
		// Only sets the flag; the focus page picks it up the next time its tab is selected.
		MyApplication.newUserFlag = true;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		// 保证完全退出程序进程
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public void onClick(View v) {

		// Only moves the pager; tab highlighting and page initialisation follow in onPageSelected.
		switch (v.getId()) {
		case R.id.main_menu_profile:
			this.mViewPager.setCurrentItem(0);
			break;
		case R.id.main_menu_focus:
			this.mViewPager.setCurrentItem(1);
			break;
		case R.id.main_menu_more:
			this.mViewPager.setCurrentItem(2);
			break;
		}
	}

}
