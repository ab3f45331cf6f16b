/*
 * Horizontal row of album thumbnails. setPhotos rebuilds the row, asking PictureManagerUtil for
 * each URL, which returns a stored bitmap at once or later posts it to the thumbnail's handler
 * with what 600. Either way showPhoto sets the image and rebuilds the application's shared bitmap
 * list from a per-call array, so that list keeps album order and skips photos not yet loaded. A
 * tap reports the thumbnail's index to the listener.
 */
package com.hl95.android.peibanivr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.util.PictureManagerUtil;

import java.util.List;

/**
 * 伴侣相册：一排相片，点击相片回调其位置
 */
public class AgentPhotosView extends LinearLayout {

	public interface onPagerPhotoItemClickListener {
		void onItemClick(View view, int position);
	}

	private onPagerPhotoItemClickListener mListener;

	public AgentPhotosView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPagerPhotoItemClickListener(onPagerPhotoItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows one image per url and keeps the loaded bitmaps, in album order, in the application's
	 * photo list for the photo browser.
	 */
	public void setPhotos(final MyApplication application, List<String> urls) {
		removeAllViews();
		// Emptied first so the browser never shows the previous agent's photos.
		application.getAgentPhotoBitmaps().clear();
		// Indexed by album position; one array per setPhotos call.
		final Bitmap[] loaded = new Bitmap[urls.size()];
		// 70dp in pixels: at density 2.0 each thumbnail is 140 px square with a 14 px right
		// margin.
		int size = (int) (70 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < urls.size(); i++) {
			final int position = i;
			final ImageView image = new ImageView(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.rightMargin = size / 10;
			addView(image, params);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(v, position);
					}
				}
			});
			Bitmap bitmap = PictureManagerUtil.getInstance().getBitmap(-1, urls.get(i), true,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 600) {
								showPhoto(application, loaded, position, image, (Bitmap) msg.obj);
							}
						}
					});
			// A null result means the bitmap will arrive through the handler instead.
			if (bitmap != null) {
				showPhoto(application, loaded, position, image, bitmap);
			}
		}
	}

	private void showPhoto(MyApplication application, Bitmap[] loaded, int position,
			ImageView image, Bitmap bitmap) {
		image.setImageBitmap(bitmap);
		loaded[position] = bitmap;
		List<Bitmap> photos = application.getAgentPhotoBitmaps();
		// Rebuilt from the whole array rather than appended, because replies arrive in any order:
		// if photo 2 loads before photo 0 the list goes from [p2] to [p0, p2].
		photos.clear();
		for (Bitmap b : loaded) {
			if (b != null) {
				photos.add(b);
			}
		}
	}
}
