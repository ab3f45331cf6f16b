/*
 * Pages through album bitmaps by mapping each page position onto the list with modulo, so paging
 * wraps around. An empty list reports zero pages, which keeps instantiateItem from taking a modulo
 * by zero.
 */
package com.hl95.android.peibanivr.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 相册大图浏览：页码取模，所以可以一直向两边翻页
 */
public class AgentPhotoBrowserAdapter extends PagerAdapter {

	private List<Bitmap> mPhotos;

	public AgentPhotoBrowserAdapter(List<Bitmap> photos) {
		mPhotos = photos;
	}

	@Override
	public int getCount() {
		return mPhotos.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(container.getContext());
		// Example: with 3 photos, page 7 shows photo 7 % 3 = 1.
		image.setImageBitmap(mPhotos.get(position % mPhotos.size()));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
