/*
 * Runs a fragment that shows agent profile cards in a pull-to-refresh grid with paging. onCreate
 * builds the view once, then init fills it: with no network it loads the last list saved to a
 * cache file, otherwise it shows a loading dialog and asks for page 1. Requests from init,
 * onRefresh and onLoadMore all reply to agentProfileHandler. The handler reads refresh_flag and
 * curr_page to decide whether a page replaces or extends the list, and which page to ask for
 * again. The adapter and listAgentProfileBeans hold the same list object, so the item click and
 * the cache file see exactly what the grid shows.
 */
package com.hl95.android.peibanivr.activity.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.base.BaseFragment;
import com.hl95.android.peibanivr.adapter.AgentProfileAdapter;
import com.hl95.android.peibanivr.bean.AgentProfileBean;
import com.hl95.android.peibanivr.dialog.BaseDialog;
import com.hl95.android.peibanivr.request.RequestManager;
import com.hl95.android.peibanivr.util.CacheFileUtil;
import com.hl95.android.peibanivr.util.NetWorkUtils;
import com.hl95.android.peibanivr.util.Util;
import com.hl95.android.peibanivr.view.PullRefreshGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 伴侣资料
 */
public class AgentProfileActivity extends BaseFragment implements PullRefreshGridView.IXListViewListener, AdapterView.OnItemClickListener {
	
	public final String TAG = "AgentProfileActivity";
	private PullRefreshGridView mAgentGridView;
	private AgentProfileAdapter agentProfileAdapter;
	/**
	 * Cleared in onCreate, so it is true only until the first instance is created.
	 */
	public static boolean firstFlag = true;			// 是否第一次刷新
	private List<AgentProfileBean> listAgentProfileBeans;
	private List<AgentProfileBean> listCurrentPageAgentProfileBeans;
	private View mMainView;
	/**
	 * Static, so these point at the views of the most recently created instance.
	 */
	public static LinearLayout headerView;			// 添加headerView和footerView
	public static LinearLayout footerView;
	/**
	 * Set in onCreate; getInstance returns null before the first creation and the latest instance
	 * after that.
	 */
	public static AgentProfileActivity theAgentProfileActivity;
	/**
	 * Page number of the latest request; a refresh resets it to 1 and a load-more moves it up.
	 */
	private int curr_page = 1;
	/**
	 * true while the latest request is a pull-down refresh, false for a load-more. The handler
	 * uses it to pick which indicator to stop and whether to replace or append.
	 */
	private boolean refresh_flag = true;
	
	private BaseDialog exitProgDialog;
	/**
	 * After each non-empty reply the whole list is written here, and it is read back when starting
	 * offline.
	 */
	private String cachePath = MyApplication.sdPath + "/data/" + "agent_profile.txt";	// 数据缓存文件路径
	
	/**----------------生命周期----------------*/
	public AgentProfileActivity(){
		
	}

	public static AgentProfileActivity getInstance() {
		return theAgentProfileActivity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// initViews runs here rather than in onCreateView, so mMainView exists before the first
		// onCreateView call; init then uses the grid that initViews found.
		theAgentProfileActivity = this;
		firstFlag = false;
		initViews();
		initEvents();
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");
		// mMainView is built once in onCreate and returned again each time. A view can have only
		// one parent, so it is detached from the old parent first. Only mMainView is removed; the
		// parent's other children stay.
		ViewGroup p = (ViewGroup) mMainView.getParent();  
        if (p != null) {  
            p.removeViewInLayout(mMainView);  
            Log.i(TAG, "移除View");
        }  
		// 如果activity实例已经存在，即已经初始化过，直接返回mMainView
		return mMainView;
	}

	/**----------------View相关----------------*/
	@Override
	protected void initViews() {
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		// With attachToRoot false the pager container only supplies layout params; the fragment
		// hands mMainView over itself in onCreateView.
		mMainView = inflater.inflate(R.layout.activity_profile, (ViewGroup) this.getActivity().findViewById(R.id.activity_pager), false);
		mAgentGridView = (PullRefreshGridView) mMainView.findViewById(R.id.agent_profile_gridlist);
		
		/**为GridView添加Header和Footer-----------------------------*/
		headerView =  (LinearLayout)mMainView.findViewById(R.id.header_view);
		FrameLayout.LayoutParams p=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// The grid's own header and footer views are placed inside the fixed header_view and
		// footer_view containers of the layout.
		headerView.addView(mAgentGridView.getHeaderView(),p);
		footerView =  (LinearLayout)mMainView.findViewById(R.id.footer_view);
		FrameLayout.LayoutParams p1=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		footerView.addView(mAgentGridView.getFooterView(),p1);
		
		/**-------------------------------------------------------*/
	}
	/**----------------绑定事件----------------*/
	@Override
	protected void initEvents() {
		mAgentGridView.setOnItemClickListener(this);
	}
	
	
	/**----------------自定义函数----------------*/
	public void init() {
		mAgentGridView.setRefreshTime(Util.getDataStr(System.currentTimeMillis()));
		listAgentProfileBeans = new ArrayList<AgentProfileBean>();
		// The adapter keeps this very list object, so listAgentProfileBeans always matches what
		// the grid shows.
		agentProfileAdapter = new AgentProfileAdapter(context, listAgentProfileBeans);
		mAgentGridView.setAdapter(agentProfileAdapter);
		mAgentGridView.setPullRefreshEnable(true);
		// 设置允许上拉加载更多
		mAgentGridView.setPullLoadEnable(true);
		// 监听IXListViewListener对象
		mAgentGridView.setXListViewListener(this);
		// When offline only the cache is read; no dialog is shown and no request is sent, so the
		// handler is not called on this path.
		if (mNetWorkUtils.checkConnectState() == NetWorkUtils.NetWorkState.NONE) {
			try {
				// 缓存数据放入适配器的列表，保持listAgentProfileBeans与适配器共用同一个列表
				List<AgentProfileBean> cachedBeans = (List<AgentProfileBean>) CacheFileUtil.getInstance().getData(cachePath);
				if (cachedBeans != null) {
					agentProfileAdapter.addNewData(refresh_flag, cachedBeans);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// The dialog is shown only for this first request, but the handler dismisses it on
			// every reply, including later refreshes when none is showing.
			showLoadingDialog(R.string.loading);
			RequestManager.getInstance().sendAgentProfileBeansRequest(1, false,
					agentProfileHandler);
		}

	}

	private Handler agentProfileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Object o = msg.obj;
			dismissLoadingDialog();

			/**停止刷新和加载*/
			if (refresh_flag) {
				mAgentGridView.stopRefresh();
			} else {
				mAgentGridView.stopLoadMore();
			}
			// 300 carries page data; 500, 520 and 521 show a network toast; any other code only
			// closes the dialog and stops the indicators.
			switch (what) {
			case 300:
				try {

					listCurrentPageAgentProfileBeans = RequestManager
							.getInstance().analysisAgentProfileBeansData(o);
					Log.i(TAG, "listCurrentPageAgentProfileBeans.size()="
							+ listCurrentPageAgentProfileBeans.size());
					// An empty page changes nothing: the list stays as it was and the cache keeps
					// its previous contents.
					if (listCurrentPageAgentProfileBeans.size() > 0) {
						agentProfileAdapter.addNewData(refresh_flag, listCurrentPageAgentProfileBeans);	// 显示服务器返回的列表数据
						Log.i(TAG, "listAgentProfileBeans.size()="
								+ listAgentProfileBeans.size());
						// The cache gets the whole merged list, not just this page, so an offline
						// start shows every page loaded so far.
						CacheFileUtil.getInstance().saveData(cachePath,
								listAgentProfileBeans); // 存入缓存文件
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while parsing, adding or saving makes a load-more step its
					// page counter back.
					if (!refresh_flag) {
						curr_page--; // 加载失败，下次仍请求这一页
					}
				}

				break;
			case 500:
			case 520:
			case 521:
				showShortToast(R.string.net_no_use);
				// Example: at curr_page 2, onLoadMore asks for page 3; a 500 reply steps the
				// counter back to 2, so the next load-more asks for page 3 again.
				if (!refresh_flag) {
					curr_page--; // 加载失败，下次仍请求这一页
				}
				break;
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/**跳转到详细资料界面**/
		Log.i(TAG, "postion=" + position);
		Bundle bundle = new Bundle();
		// The clicked position is used as an index into the same list the adapter draws from.
		bundle.putString("agent_id", listAgentProfileBeans.get(position).getAgentID());
		startActivity(AgentDetailInfoActivity.class, bundle);
		/**-----------------------------------------------*/
		
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		
	}

    /**
     * 下拉刷新
     */
	@Override
	public void onRefresh() {
		mAgentGridView.setRefreshTime(Util.getDataStr(System
				.currentTimeMillis()));
		// A refresh starts over at page 1, and its reply replaces the list instead of appending to
		// it.
		refresh_flag = true;
		curr_page = 1;
		RequestManager.getInstance().sendAgentProfileBeansRequest(curr_page,
				false, agentProfileHandler); // 发送伴侣简单信息的所有数据请求
	}

    /**
     * 上拉加载
     */
	@Override
	public void onLoadMore() {
		// A load-more appends the next page. curr_page moves forward before the reply arrives, and
		// back again when the request fails.
		refresh_flag = false;
		curr_page++;
		RequestManager.getInstance().sendAgentProfileBeansRequest(curr_page,
				false, agentProfileHandler); // 发送伴侣简单信息的所有数据请求

	}

}
