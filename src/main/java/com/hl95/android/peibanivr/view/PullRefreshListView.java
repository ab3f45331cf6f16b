/*
 * List with pull-to-refresh and load-more. Its constructor gives a new PullRefreshController this
 * list and adds the controller's pull row and refreshing row as headers and its footer as a
 * footer. The setters and stop calls forward to the controller, and touches reach ListView's own
 * handling only when the controller does not consume them.
 */
package com.hl95.android.peibanivr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的列表。Its two header rows (pull row, refreshing row) come before the
 * items, so item positions start at 2.
 */
public class PullRefreshListView extends ListView {

	public interface IXListViewListener extends PullRefreshController.Listener {
	}

	private PullRefreshController mController;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new PullRefreshController(this);
		// false makes the rows unselectable; the call order puts the pull row above the refreshing
		// row.
		addHeaderView(mController.mPullHeader, null, false);
		addHeaderView(mController.mRefreshingHeader, null, false);
		addFooterView(mController.mFooter, null, false);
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
		// Controller first, so a pull swallows the event before the list can scroll.
		return mController.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
