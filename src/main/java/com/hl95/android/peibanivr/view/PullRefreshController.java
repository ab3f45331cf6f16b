/*
 * Pull-to-refresh and load-more logic shared by PullRefreshListView and PullRefreshGridView, which
 * place its three views and pass their touch events to onTouchEvent. Pulling down at the top grows
 * the pull row by the drag distance over 1.8; releasing above the threshold collapses it, shows
 * the refreshing row and calls onRefresh. Dragging up past the threshold at the last item, or
 * tapping the footer, starts a load and calls onLoadMore. Each busy flag stays set until the owner
 * calls stopRefresh or stopLoadMore, blocking repeat triggers meanwhile.
 */
package com.hl95.android.peibanivr.view;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hl95.android.peibanivr.R;

/**
 * 下拉刷新、上拉加载的头部和底部，PullRefreshListView 与 PullRefreshGridView 共用。
 * The header is two rows: the pull row, which grows as the list is pulled down at its top, and
 * the refreshing row, shown while a refresh runs.
 */
public class PullRefreshController implements View.OnClickListener {

	public interface Listener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉距离与头部增高的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Package-private so the list and grid can add these views; created once in the constructor.
	 */
	final View mPullHeader;
	final View mRefreshingHeader;
	final View mFooter;

	private AbsListView mList;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mRefreshingContainer;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;

	private Listener mListener;
	private boolean mEnablePullRefresh;
	private boolean mEnablePullLoad;
	/**
	 * Set when a refresh is triggered and cleared only by stopRefresh; while set, pulling does not
	 * grow the header.
	 */
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * Raw Y of the previous event, used to compute each move's delta.
	 */
	private float mLastY;
	/**
	 * Y where the gesture began; the load-more distance is measured from here, not per move.
	 */
	private float mDownY;
	/** 超过这个高度（60dp）松开即刷新或加载 */
	private int mThreshold;

	PullRefreshController(AbsListView list) {
		mList = list;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		mPullHeader = inflater.inflate(R.layout.view_pulltopush_header, null);
		mHeaderContent = mPullHeader.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mPullHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mPullHeader.findViewById(R.id.xlistview_header_time);
		mRefreshingHeader = inflater.inflate(R.layout.view_refresh_header, null);
		mRefreshingContainer = mRefreshingHeader.findViewById(R.id.refreshing_header_layout_container);
		mFooter = inflater.inflate(R.layout.view_pulltopush_footer, null);
		mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(this);
		// Example: 120 px at density 2.0.
		mThreshold = (int) (60 * list.getResources().getDisplayMetrics().density);
		// Starts collapsed, with the footer hidden until setPullLoadEnable(true).
		setHeaderHeight(0);
		setPullLoadEnable(false);
	}

	void setListener(Listener listener) {
		mListener = listener;
	}

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses a header left open mid-pull.
			setHeaderHeight(0);
		}
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	void stopRefresh() {
		mPullRefreshing = false;
		mRefreshingContainer.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true while the event pulls the header, so the list does not scroll with it.
	 */
	boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Delta is taken before mLastY moves on, so it covers only this move.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only at the top; once the header is open, upward moves with negative delta
			// shrink it instead of scrolling, letting the user push it back.
			if (mEnablePullRefresh && !mPullRefreshing && mList.getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || deltaY > 0)) {
				// Example: a 90 px downward move adds 90 / 1.8 = 50 px; setHeaderHeight clamps
				// anything below 0.
				setHeaderHeight((int) (headerHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(headerHeight() > mThreshold ? "松开刷新数据" : "下拉刷新");
				// Consuming the event keeps the list from scrolling along with the pull.
				return true;
			}
			// Only the hint changes while dragging up; the load itself starts on release.
			if (canLoadMore()) {
				// Example: down at 800, now at 650, threshold 120: 150 > 120 shows the ready hint.
				mFooterHint.setText(mDownY - mLastY > mThreshold ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Read before collapsing, since setHeaderHeight(0) would lose the value.
			int height = headerHeight();
			setHeaderHeight(0);
			if (height > mThreshold && mEnablePullRefresh && !mPullRefreshing) {
				mPullRefreshing = true;
				mRefreshingContainer.setVisibility(View.VISIBLE);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (height == 0 && canLoadMore() && mDownY - ev.getRawY() > mThreshold) {
				startLoadMore();
			}
			break;
		}
		return false;
	}

	/** 点击底部加载更多 */
	@Override
	public void onClick(View v) {
		// Taps during a load, or with loading disabled, are ignored.
		if (mEnablePullLoad && !mPullLoading) {
			startLoadMore();
		}
	}

	private boolean canLoadMore() {
		// Requires the last position to be visible, that is, the list scrolled to its end.
		return mEnablePullLoad && !mPullLoading
				&& mList.getLastVisiblePosition() == mList.getCount() - 1;
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int headerHeight() {
		// The height lives in the layout params, so this reads what setHeaderHeight last set.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0; requestLayout makes the new height take effect.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
	}
}
