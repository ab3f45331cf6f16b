/*
 * First-launch guide screen. A ViewPager pages through four full-screen drawables, and the start
 * button opens the main menu. onCreate sets the layout before initViews looks views up, and
 * initEvents runs after because it needs the startApp button that initViews found.
 */
package com.hl95.android.peibanivr.activity.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseActivity;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;

/**
 * 描述：第一次启动时的引导页
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Page count and order come from this array; adding an entry adds a page.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };

	private ViewPager contentPager;
	private Button startApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		contentPager = (ViewPager) findViewById(R.id.contentPager);
		startApp = (Button) findViewById(R.id.startApp);
		// Each page is a new ImageView added on instantiate and removed on destroy;
		// isViewFromObject compares by identity because the view itself is the page key.
		contentPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GUIDE_IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GuideActivity.this);
				// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(GUIDE_IMAGES[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void initEvents() {
		startApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MainMenuActivity.class);
				// Finishing removes the guide from the back stack, so Back from the main menu does
				// not return here.
				finish();
			}
		});
	}
}
