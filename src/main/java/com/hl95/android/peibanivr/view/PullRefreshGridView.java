/*
 * Grid with pull-to-refresh and load-more, driven by a PullRefreshController created with the
 * grid. The pull row and refreshing row are stacked in one vertical LinearLayout handed out by
 * getHeaderView, and the controller's footer by getFooterView. Setters and stop calls forward to
 * the controller, and touches reach the grid's own scrolling only when the controller does not
 * consume them.
 */
package com.hl95.android.peibanivr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载更多的网格。A GridView holds no header or footer rows, so the caller places
 * getHeaderView() and getFooterView() around the grid.
 */
public class PullRefreshGridView extends GridView {

	/**
	 * Empty subtype of the controller's listener; any implementation is handed straight to the
	 * controller.
	 */
	public interface IXListViewListener extends PullRefreshController.Listener {
	}

	private PullRefreshController mController;
	private LinearLayout mHeaderView;

	public PullRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new PullRefreshController(this);
		// Pull row above the refreshing row, the same order the list uses.
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.addView(mController.mPullHeader);
		mHeaderView.addView(mController.mRefreshingHeader);
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public View getFooterView() {
		return mController.mFooter;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mController.setListener(listener);
	}

	public void setPullRefreshEnable(boolean enable) {
		mController.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mController.setPullLoadEnable(enable);
	}

	public void setRefreshTime(String time) {
		mController.setRefreshTime(time);
	}

	public void stopRefresh() {
		mController.stopRefresh();
	}

	public void stopLoadMore() {
		mController.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the controller consumes a pull, the || skips super.onTouchEvent, so the grid does
		// not scroll with it.
		return mController.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
