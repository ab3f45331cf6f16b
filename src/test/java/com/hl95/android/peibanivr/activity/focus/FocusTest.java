package com.hl95.android.peibanivr.activity.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hl95.android.peibanivr.AppTestSupport;
import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;
import com.hl95.android.peibanivr.activity.profile.AgentDetailInfoActivity;
import com.hl95.android.peibanivr.adapter.AgentFocusAdapter;
import com.hl95.android.peibanivr.bean.AgentFocusBean;
import com.hl95.android.peibanivr.request.RequestManager;
import com.hl95.android.peibanivr.util.FusionCode;
import com.hl95.android.peibanivr.util.Util;
import com.hl95.android.peibanivr.view.PullRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FocusTest extends AppTestSupport {

	private MainMenuActivity menu;
	private PullRefreshListView list;
	/**
	 * This counts replies to follow requests; the handler only runs during waitUntil's looper
	 * idles.
	 */
	private int followed;

	/**
	 * Sends one request at a time and waits for its reply before the next, so the server stores
	 * the follows in call order.
	 */
	private void follow(String... agentIds) throws InterruptedException {
		// Every message counts as a reply, whether or not the follow succeeded.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				followed++;
			}
		};
		for (String id : agentIds) { // one after another, so the server keeps their order
			// Copied into a local so the lambda can capture a value that does not change.
			int before = followed;
			RequestManager.getInstance().sendAgentFocusRequest(id, MyApplication.uuid, MyApplication.uuid, false, handler);
			waitUntil(() -> followed > before);
		}
	}

	/**
	 * Each call builds a new activity and replaces menu and list, so later helpers read the newest
	 * screen.
	 */
	private void openFocusTab() {
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_focus).performClick();
		list = (PullRefreshListView) menu.findViewById(R.id.agent_focus_list);
	}

	private ListAdapter rows() {
		// The list wraps its adapter with header and footer views; the wrapped adapter holds only
		// the agent rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String text(int position, int id) {
		// Builds a fresh row view for the position and reads one text from it.
		return ((TextView) rows().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheFollowedAgentsAndOpensTheTappedOne() throws Exception {
		follow("1003", "1006");
		openFocusTab();
		// The list loads asynchronously, so the count is polled rather than read at once.
		waitUntil(() -> rows().getCount() == 2);
		assertEquals("晴晴", text(0, R.id.tv_agent_focus_name));
		assertEquals("一起聊聊电影吧", text(0, R.id.tv_agent_focus_sign));
		assertEquals(string(R.string.agent_status_off), text(0, R.id.tv_agent_focus_status));
		assertEquals("1", text(0, R.id.tv_agent_focus_fans));
		assertEquals("1" + string(R.string.fee), text(1, R.id.tv_agent_focus_fee));

		// Position 3 is data row 1, agent 1006; the tab marks it as followed with focus "1".
		list.performItemClick(null, 3, 3);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(AgentDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1006", intent.getStringExtra("agent_id"));
		assertEquals("1", intent.getStringExtra("focus"));

		// Loading page 2 returns nothing. The wait ends when the footer hint shows, and the two
		// rows, the visible list and the hidden no-data view all stay.
		list.findViewById(R.id.xlistview_footer_content).performClick(); // page 2 is empty
		waitUntil(() -> list.findViewById(R.id.xlistview_footer_hint_textview).getVisibility() == View.VISIBLE);
		assertEquals(2, rows().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.tv_no_data).getVisibility());
	}

	@Test
	public void afterLoadMoreReturningToTheTabShowsPageOneAgain() throws Exception {
		// Five follows fill page one with four rows; a footer click brings the fifth.
		follow("1001", "1002", "1003", "1004", "1005");
		openFocusTab();
		waitUntil(() -> rows().getCount() == 4);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> rows().getCount() == 5);
		// Leaving the tab and coming back reloads from page one, so the count drops from 5 back to
		// 4, starting again with the first agent followed.
		menu.findViewById(R.id.main_menu_profile).performClick();
		menu.findViewById(R.id.main_menu_focus).performClick();
		waitUntil(() -> rows().getCount() != 5);
		assertEquals(4, rows().getCount());
		assertEquals("小雨", text(0, R.id.tv_agent_focus_name));
		assertEquals("木子", text(3, R.id.tv_agent_focus_name));
	}

	@Test
	public void aFailedLoadMoreKeepsTheListAndAsksForThatPageAgain() throws Exception {
		follow("1001", "1002", "1003", "1004", "1005");
		openFocusTab();
		waitUntil(() -> rows().getCount() == 4);
		// Kept so the real server can be used again for the retry.
		String host = FusionCode.HOST_URL;
		// Nothing listens on this port, so the page request fails at once.
		FusionCode.HOST_URL = closedPortUrl();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> string(R.string.net_no_use).equals(toast()));
		assertEquals(4, rows().getCount());
		FusionCode.HOST_URL = host;
		// The retry asks for the same second page, which now gives the fifth agent.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> rows().getCount() > 4);
		assertEquals(5, rows().getCount());
		assertEquals("老周", text(4, R.id.tv_agent_focus_name));
		// Position 6 is data row 4, agent 1005.
		list.performItemClick(null, 6, 6);
		assertEquals("1005", shadowOf(menu).getNextStartedActivity().getStringExtra("agent_id"));
	}

	private static AgentFocusBean agent(String id) {
		AgentFocusBean bean = new AgentFocusBean();
		bean.setStatus("0");
		bean.setAvatar(FusionCode.HOST_URL + "img/" + id + "/icon");
		return bean;
	}

	private static Bitmap shown(View row) {
		ImageView view = (ImageView) row.findViewById(R.id.iv_agent_focus_avatar);
		// null means the row shows no downloaded bitmap, either empty or a resource drawable.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnAgentsAvatar() throws Exception {
		AgentFocusAdapter adapter = new AgentFocusAdapter(app, new ArrayList<AgentFocusBean>(Arrays.asList(agent("1001"), agent("1002"))));
		// The adapter is used directly, without an activity or parent list.
		final View row = adapter.getView(0, null, null);
		waitUntil(() -> shown(row) != null);
		Bitmap avatar = shown(row);
		// Rebinding the row to position 1 while 1002's image is still loading must clear 1001's
		// picture at once.
		adapter.getView(1, row, null); // 1002's avatar is still on its way
		assertNull(shown(row));
		// Back on 1001, the row should show the same cached bitmap instance again.
		adapter.getView(0, row, null);
		// The downloaded avatar is saved under sdPath/image/ with the MD5 of its URL as the name.
		// Waiting for 1002's file makes sure its late reply has arrived and still did not replace
		// the picture of the row that now belongs to 1001.
		final File file = new File(MyApplication.sdPath + "/image/" + Util.getMD5Code(agent("1002").getAvatar()));
		waitUntil(() -> file.isFile());
		assertSame(avatar, shown(row));
	}

	@Test
	public void noFollowsShowsNoData() throws Exception {
		// Nothing is followed, so the tab hides the list and shows the no-data view.
		openFocusTab();
		waitUntil(() -> menu.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aNetworkErrorShowsNetNoUseAndTheCachedList() throws Exception {
		follow("1001", "1002");
		openFocusTab();
		waitUntil(() -> rows().getCount() == 2);
		// With the server unreachable, the second opening fails, shows net_no_use and still shows
		// the two rows from the first load.
		FusionCode.HOST_URL = closedPortUrl();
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
		// There is no server and no active network. The cached row is there right after setup,
		// with no wait.
		server.stop();
		goOffline();
		openFocusTab();
		assertEquals(1, rows().getCount());
		assertEquals("安然", text(0, R.id.tv_agent_focus_name));
	}
}
