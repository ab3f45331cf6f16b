package com.hl95.android.peibanivr.activity.focus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hl95.android.peibanivr.AppTestSupport;
import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;
import com.hl95.android.peibanivr.activity.profile.AgentDetailInfoActivity;
import com.hl95.android.peibanivr.request.RequestManager;
import com.hl95.android.peibanivr.util.FusionCode;
import com.hl95.android.peibanivr.view.PullRefreshListView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FocusTest extends AppTestSupport {

	private MainMenuActivity menu;
	private PullRefreshListView list;
	private int followed;

	private void follow(String... agentIds) throws InterruptedException {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				followed++;
			}
		};
		for (String id : agentIds) { // one after another, so the server keeps their order
			int before = followed;
			RequestManager.getInstance().sendAgentFocusRequest(id, MyApplication.uuid, MyApplication.uuid, false, handler);
			waitUntil(() -> followed > before);
		}
	}

	private void openFocusTab() {
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_focus).performClick();
		list = (PullRefreshListView) menu.findViewById(R.id.agent_focus_list);
	}

	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String text(int position, int id) {
		return ((TextView) rows().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheFollowedAgentsAndOpensTheTappedOne() throws Exception {
		follow("1003", "1006");
		openFocusTab();
		waitUntil(() -> rows().getCount() == 2);
		assertEquals("晴晴", text(0, R.id.tv_agent_focus_name));
		assertEquals("一起聊聊电影吧", text(0, R.id.tv_agent_focus_sign));
		assertEquals(string(R.string.agent_status_off), text(0, R.id.tv_agent_focus_status));
		assertEquals("1", text(0, R.id.tv_agent_focus_fans));
		assertEquals("1" + string(R.string.fee), text(1, R.id.tv_agent_focus_fee));

		list.performItemClick(null, 3, 3);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(AgentDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1006", intent.getStringExtra("agent_id"));
		assertEquals("1", intent.getStringExtra("focus"));

		list.findViewById(R.id.xlistview_footer_content).performClick(); // page 2 is empty
		waitUntil(() -> list.findViewById(R.id.xlistview_footer_hint_textview).getVisibility() == View.VISIBLE);
		assertEquals(2, rows().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.tv_no_data).getVisibility());
	}

	@Test
	public void afterLoadMoreReturningToTheTabShowsPageOneAgain() throws Exception {
		follow("1001", "1002", "1003", "1004", "1005");
		openFocusTab();
		waitUntil(() -> rows().getCount() == 4);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> rows().getCount() == 5);
		menu.findViewById(R.id.main_menu_profile).performClick();
		menu.findViewById(R.id.main_menu_focus).performClick();
		waitUntil(() -> rows().getCount() != 5);
		assertEquals(4, rows().getCount());
		assertEquals("小雨", text(0, R.id.tv_agent_focus_name));
		assertEquals("木子", text(3, R.id.tv_agent_focus_name));
	}

	@Test
	public void noFollowsShowsNoData() throws Exception {
		openFocusTab();
		waitUntil(() -> menu.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aNetworkErrorShowsNetNoUseAndTheCachedList() throws Exception {
		follow("1001", "1002");
		openFocusTab();
		waitUntil(() -> rows().getCount() == 2);
		ServerSocket closed = new ServerSocket(0);
		FusionCode.HOST_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		openFocusTab();
		waitUntil(() -> string(R.string.net_no_use).equals(toast()));
		assertEquals(2, rows().getCount());
		assertEquals("阿杰", text(1, R.id.tv_agent_focus_name));
	}

	@Test
	public void withoutNetworkTheCachedListShows() throws Exception {
		follow("1008");
		openFocusTab();
		waitUntil(() -> rows().getCount() == 1);
		server.stop();
		goOffline();
		openFocusTab();
		assertEquals(1, rows().getCount());
		assertEquals("安然", text(0, R.id.tv_agent_focus_name));
	}
}
