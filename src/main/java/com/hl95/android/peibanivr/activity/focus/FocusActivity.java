/*
 * Shows a paged agent focus list with pull-down refresh and load-more. Its view is inflated once
 * in onCreate and handed out again by onCreateView. Data loads when onResume finds
 * MyApplication.focusFlag set, on a pull-down refresh, or on load-more. Every request goes through
 * RequestManager, and its result arrives at agentFocusHandler. The handler uses refresh_flag and
 * curr_page, set just before the request, to choose between replacing and appending and to roll
 * back the page on failure. Loaded lists are written to a cache file, which is read back when
 * there is no network or a request fails with a network error.
 */
package com.hl95.android.peibanivr.activity.focus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseFragment;
import com.hl95.android.peibanivr.activity.profile.AgentDetailInfoActivity;
import com.hl95.android.peibanivr.adapter.AgentFocusAdapter;
import com.hl95.android.peibanivr.bean.AgentFocusBean;
import com.hl95.android.peibanivr.dialog.BaseDialog;
import com.hl95.android.peibanivr.request.RequestManager;
import com.hl95.android.peibanivr.util.CacheFileUtil;
import com.hl95.android.peibanivr.util.NetWorkUtils;
import com.hl95.android.peibanivr.util.Util;
import com.hl95.android.peibanivr.view.PullRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FocusActivity extends BaseFragment implements PullRefreshListView.IXListViewListener, AdapterView.OnItemClickListener {

	public final String TAG = "FocusActivity";

	public static boolean firstFlag = true;

	/** Loading... 对话框 */
	private BaseDialog exitProgDialog;

	/**
	 * Set in onCreate, so getInstance returns the most recently created fragment.
	 */
	private static FocusActivity focusActivity;

	private View mMainView;
	private PullRefreshListView mAgentFocusListView;// 订制列表
	private AgentFocusAdapter agentFocusAdapter;

	private TextView tv_no_data;

	/**
	 * 1-based page number sent with each request; init and onRefresh reset it to 1.
	 */
	private int curr_page = 1;// 当前页数

	/** 下拉刷新标识 */
	private boolean refresh_flag = true;

	/** 当前页面销售代表列表实体 */
	private List<AgentFocusBean> listCurrentPageAgentFocusBeans;

	/** 缓存文件路径 */
	private String cachePath = MyApplication.sdPath + "/data/"+ "agent_focus.txt";
	/** 聊吧代表列表实体 */
	private List<AgentFocusBean> listAgentFocusBeans;


	public static FocusActivity getInstance() {
		return focusActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		focusActivity = this;

		// initViews must come first because initEvents attaches the adapter and listeners to the
		// list view that initViews looks up.
		initViews();
		initEvents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView()");
		// The same mMainView is returned each time, so it is detached from any earlier parent
		// first; Android rejects adding a view that already has a parent.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeViewInLayout(mMainView);
			Log.i(TAG, "移除View");
		}
		return mMainView;
	}

	@Override
	public void onResume() {

		super.onResume();

		Log.i(TAG, "onResume()");

		// The list loads only when another component has set focusFlag, and clearing it keeps
		// later resumes from reloading.
		if (MyApplication.focusFlag) {
			init();
			MyApplication.focusFlag = false;
		}
	}

	@Override
	protected void initViews() {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// attachToRoot is false, so the container only supplies layout params and onCreateView can
		// hand the view over later.
		mMainView = inflater.inflate(R.layout.activity_focus, (ViewGroup) getActivity().findViewById(R.id.activity_pager), false);
		mAgentFocusListView = (PullRefreshListView) mMainView.findViewById(R.id.agent_focus_list);
		tv_no_data = (TextView) mMainView.findViewById(R.id.tv_no_data);
	}

	@Override
	protected void initEvents() {

		mAgentFocusListView.setOnItemClickListener(this);
		mAgentFocusListView.setRefreshTime(Util.getDataStr(System.currentTimeMillis()));
		// This is the list the adapter shows and changes, which is why the handler can cache
		// listAgentFocusBeans right after addNewData.
		listAgentFocusBeans = new ArrayList<AgentFocusBean>();
		agentFocusAdapter = new AgentFocusAdapter(context, listAgentFocusBeans);
		mAgentFocusListView.setAdapter(agentFocusAdapter);
		mAgentFocusListView.setPullRefreshEnable(true);
		mAgentFocusListView.setPullLoadEnable(true);
		mAgentFocusListView.setXListViewListener(this);

	}

	public void init() {

		Log.i(TAG, "init()");
		curr_page = 1;
		refresh_flag = true;

		// With no connection the cached list replaces the current one and no request or loading
		// dialog is started.
		if (mNetWorkUtils.checkConnectState() == NetWorkUtils.NetWorkState.NONE) {
			try {
				// 缓存数据放入适配器的列表，保持listAgentFocusBeans与适配器共用同一个列表
				List<AgentFocusBean> cachedBeans = (List<AgentFocusBean>) CacheFileUtil.getInstance().getData(cachePath);
				if (cachedBeans != null) {
					agentFocusAdapter.addNewData(refresh_flag, cachedBeans);
				}
			} catch (IOException e) {
				 e.printStackTrace();
			}
		} else {
			showLoadingDialog(R.string.loading);
			// The response is delivered to agentFocusHandler, which also closes the loading
			// dialog.
			RequestManager.getInstance().sendAgentFocusBeansRequest(curr_page, MyApplication.uuid, MyApplication.uuid, false, agentFocusHandler);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.i(TAG, "postion=" + position);

		Bundle bundle = new Bundle();
		// With two rows before the data, tapping position 2 opens the first bean.
		bundle.putString("agent_id", listAgentFocusBeans.get(position - 2).getUid());// 减去Header的偏移
		bundle.putString("focus", "1");
		startActivity(AgentDetailInfoActivity.class, bundle);
	}

	@Override
	public void onRefresh() {

		// Resetting to page 1 with refresh_flag set makes the handler replace the list instead of
		// appending.
		refresh_flag = true;
		curr_page = 1;
		mAgentFocusListView.setRefreshTime(Util.getDataStr(System.currentTimeMillis()));
		RequestManager.getInstance().sendAgentFocusBeansRequest(curr_page, MyApplication.uuid, MyApplication.uuid, false, agentFocusHandler);
	}

	@Override
	public void onLoadMore() {

		refresh_flag = false;
		// The page advances before the request is sent, so the handler sees the new curr_page. A
		// failed request moves it back.
		curr_page += 1;
		RequestManager.getInstance().sendAgentFocusBeansRequest(curr_page, MyApplication.uuid, MyApplication.uuid, false, agentFocusHandler);
	}


	private Handler agentFocusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			int what = msg.what;
			Object o = msg.obj;

			// The dialog and the list's refresh or load-more indicator are stopped before the
			// result is examined, so they close on success and on error alike; refresh_flag tells
			// which indicator was running.
			dismissLoadingDialog();

			if (refresh_flag) {
				mAgentFocusListView.stopRefresh();
			} else {
				mAgentFocusListView.stopLoadMore();
			}

			switch (what) {

			// 请求成功
			case 300:

				try {
					listCurrentPageAgentFocusBeans = RequestManager.getInstance().analysisAgentFocusBeansData(o);

					if (listCurrentPageAgentFocusBeans.size() > 0) {

						// refresh_flag true replaces the list with this page and false appends it;
						// the whole resulting list is then cached.
						agentFocusAdapter.addNewData(refresh_flag, listCurrentPageAgentFocusBeans);

						Log.i(TAG, "listCurrentPageAgentFocusBeans.size()=" + listCurrentPageAgentFocusBeans.size());
						Log.i(TAG, "listAgentFocusBeans.size()=" + listAgentFocusBeans.size());

						CacheFileUtil.getInstance().saveData(cachePath, listAgentFocusBeans);

						tv_no_data.setVisibility(View.GONE);
						mAgentFocusListView.setVisibility(View.VISIBLE);

					} else {
						// An empty first page means there are no entries, so the list is cleared
						// and the no-data text is shown. An empty later page only ends paging and
						// leaves the shown list as it is.
						if (curr_page == 1 && listCurrentPageAgentFocusBeans.size() == 0) {

							agentFocusAdapter.clearData();
							tv_no_data.setVisibility(View.VISIBLE);
							mAgentFocusListView.setVisibility(View.GONE);

						} else {
							tv_no_data.setVisibility(View.GONE);
							mAgentFocusListView.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure during load-more also rolls back the page, so the next
					// load-more asks for the same page.
					if (!refresh_flag) {
						curr_page -= 1; // 加载失败，下次仍请求这一页
					}
				}

				break;

			// 网络错误时读取缓存
			case 500:
			case 520:
			case 521:

				// Codes 500, 520 and 521 all take this path: a toast, a page rollback for
				// load-more, then the cached list.
				showShortToast(R.string.net_no_use);
				if (!refresh_flag) {
					curr_page -= 1; // 加载失败，下次仍请求这一页
				}
				try {
					// The cache holds the list as last loaded, so it replaces the list, also after a
					// failed load-more. listAgentFocusBeans stays the adapter's list.
					List<AgentFocusBean> cachedBeans = (List<AgentFocusBean>) CacheFileUtil.getInstance().getData(cachePath);
					if (cachedBeans != null) {
						agentFocusAdapter.addNewData(true, cachedBeans);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;

			}
		}

	};

}
