/*
 * Drives the agents grid of MainMenuActivity under Robolectric against the server that
 * AppTestSupport sets up. It covers paging through the footer, pull-to-refresh by synthetic
 * touches, opening an agent's detail, the offline file cache and error toasts. Each grid test
 * starts with openGrid, which builds a fresh activity and points the grid field at it, so every
 * helper that reads grid or its adapter must run after it. The last two tests build an
 * AgentProfileAdapter directly to check how avatar downloads are bound to reused cells and cached.
 */
package com.hl95.android.peibanivr.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl95.android.peibanivr.AppTestSupport;
import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;
import com.hl95.android.peibanivr.adapter.AgentProfileAdapter;
import com.hl95.android.peibanivr.bean.AgentProfileBean;
import com.hl95.android.peibanivr.util.FusionCode;
import com.hl95.android.peibanivr.util.PictureManagerUtil;
import com.hl95.android.peibanivr.util.Util;
import com.hl95.android.peibanivr.view.PullRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AgentProfileTest extends AppTestSupport {

	/**
	 * Both fields are set by openGrid and stay null until it runs.
	 */
	private MainMenuActivity menu;
	private PullRefreshGridView grid;

	/**
	 * setup() takes the activity through its creation lifecycle, so the first page request starts
	 * here; calling it again replaces both fields with a new activity.
	 */
	private void openGrid() {
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		grid = (PullRefreshGridView) menu.findViewById(R.id.agent_profile_gridlist);
	}

	private int count() {
		return grid.getAdapter().getCount();
	}

	private String agentId(int position) {
		return ((AgentProfileBean) grid.getAdapter().getItem(position)).getAgentID();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Clicking the footer's content view is the load-more trigger these tests rely on, and each
	 * click asks for the next page.
	 */
	private void loadMore() {
		grid.getFooterView().findViewById(R.id.xlistview_footer_content).performClick();
	}

	/**
	 * Down time and event time are both now and x is fixed at 50, so only y varies; the event goes
	 * straight to the grid's onTouchEvent, bypassing dispatch and any parent that might intercept
	 * it.
	 */
	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		grid.onTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}

	@Test
	public void gridPagesRefreshesAndOpensTheTappedAgent() throws Exception {
		openGrid();
		// The first page holds four agents, and rows 0 to 2 cover the three status texts idle,
		// busy and off.
		waitUntil(() -> count() == 4);
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("小雨", text(row, R.id.tv_agent_profile_name));
		assertEquals("北京", text(row, R.id.tv_agent_profile_area));
		assertEquals("愿意倾听你的心事", text(row, R.id.tv_agent_profile_sign));
		assertEquals(string(R.string.agent_status_idle), text(row, R.id.tv_agent_profile_status));
		assertEquals(string(R.string.agent_status_busy), text(grid.getAdapter().getView(1, null, grid), R.id.tv_agent_profile_status));
		assertEquals(string(R.string.agent_status_off), text(grid.getAdapter().getView(2, null, grid), R.id.tv_agent_profile_status));

		// Pages append in order: the second brings the count to 8 with 1005 at index 4, and the
		// third adds only 2, which makes 10.
		loadMore();
		waitUntil(() -> count() == 8);
		assertEquals("1005", agentId(4));
		loadMore();
		waitUntil(() -> count() == 10);
		loadMore(); // page 4 is empty
		// After the empty page, the fixed sleep and the visible footer hint show that loading has
		// ended while the count stays at 10.
		Thread.sleep(300);
		waitUntil(() -> grid.getFooterView().findViewById(R.id.xlistview_footer_hint_textview).getVisibility() == View.VISIBLE);
		assertEquals(10, count());

		// A drag from y 100 to 400 is 300 pixels down, enough to refresh, which reloads the first
		// page and cuts the list back to 4 agents starting at 1001.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 200);
		touch(MotionEvent.ACTION_MOVE, 400);
		touch(MotionEvent.ACTION_UP, 400);
		waitUntil(() -> count() == 4);
		assertEquals("1001", agentId(0));

		// After the refresh, position 1 is agent 1002, whose id must travel as the agent_id extra
		// to AgentDetailInfoActivity.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(AgentDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("agent_id"));
	}

	@Test
	public void aShortPullDoesNotRefresh() throws Exception {
		openGrid();
		waitUntil(() -> count() == 4);
		loadMore();
		waitUntil(() -> count() == 8);
		// A 50 pixel drag from y 100 to 150 is too short to refresh; the sleep gives a wrongly
		// started refresh time to land, so the count must still read 8 with both pages kept.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 150);
		touch(MotionEvent.ACTION_UP, 150);
		Thread.sleep(300);
		waitUntil(() -> true);
		assertEquals(8, count());
	}

	@Test
	public void withoutNetworkTheCachedGridShows() throws Exception {
		openGrid();
		waitUntil(() -> count() == 4);
		// Once the first page has loaded, the list is written to agent_profile.txt under
		// sdPath/data.
		assertTrue(new File(MyApplication.sdPath + "/data/agent_profile.txt").isFile());
		server.stop();
		goOffline();
		// With the server stopped and the app offline, the new activity must show the file's four
		// agents during setup, since no wait comes before the asserts.
		openGrid();
		assertEquals(4, count());
		assertEquals("1004", agentId(3));
	}

	@Test
	public void aNetworkErrorShowsNetNoUse() throws Exception {
		// A closed port makes the first request fail, which must end in the net_no_use toast and
		// an empty grid.
		FusionCode.HOST_URL = closedPortUrl();
		openGrid();
		waitUntil(() -> string(R.string.net_no_use).equals(toast()));
		assertEquals(0, count());
	}

	@Test
	public void aFailedLoadMoreAsksForThatPageAgain() throws Exception {
		openGrid();
		waitUntil(() -> count() == 4);
		// The host is saved so it can be restored for the retry; 1005 at index 4 proves the retry
		// fetched page 2 again instead of moving past the failed page.
		String host = FusionCode.HOST_URL;
		FusionCode.HOST_URL = closedPortUrl();
		loadMore();
		waitUntil(() -> string(R.string.net_no_use).equals(toast()));
		FusionCode.HOST_URL = host;
		loadMore();
		waitUntil(() -> count() > 4);
		assertEquals(8, count());
		assertEquals("1005", agentId(4));
	}

	/**
	 * A bean carries only a status and the two avatar URLs under the current HOST_URL, which is
	 * enough for getView to bind a cell and start its downloads.
	 */
	private static AgentProfileBean agent(String id) {
		AgentProfileBean bean = new AgentProfileBean();
		bean.setStatus("0");
		bean.setAvatar(FusionCode.HOST_URL + "img/" + id + "/big");
		bean.setSmallAvatar(FusionCode.HOST_URL + "img/" + id + "/icon");
		return bean;
	}

	/**
	 * Null means the ImageView holds no bitmap, either because it is empty or because it shows a
	 * drawable of another kind.
	 */
	private static Bitmap shown(View cell, int id) {
		ImageView view = (ImageView) cell.findViewById(id);
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void aReusedCellShowsOnlyItsOwnAgentsAvatars() throws Exception {
		AgentProfileAdapter adapter = new AgentProfileAdapter(app, new ArrayList<AgentProfileBean>(Arrays.asList(agent("1001"), agent("1002"))));
		final View cell = adapter.getView(0, null, null);
		// Waits until both of agent 1001's avatars are bound to the fresh cell, and keeps those
		// bitmaps for the identity checks below.
		waitUntil(() -> shown(cell, R.id.iv_agent_profile_avatar) != null && shown(cell, R.id.iv_agent_profile_small_avatar) != null);
		Bitmap big = shown(cell, R.id.iv_agent_profile_avatar);
		Bitmap small = shown(cell, R.id.iv_agent_profile_small_avatar);
		adapter.getView(1, cell, null); // 1002's avatars are still on their way
		// Rebinding the cell to a position whose images have not loaded must clear the old agent's
		// bitmaps instead of leaving them visible.
		assertNull(shown(cell, R.id.iv_agent_profile_avatar));
		assertNull(shown(cell, R.id.iv_agent_profile_small_avatar));
		// Binds back to 1001 while 1002's downloads still run; once their files exist under
		// sdPath/image, named by the MD5 of each URL, the late results must not have replaced
		// 1001's avatars, and assertSame requires the very Bitmap objects shown first.
		adapter.getView(0, cell, null);
		final File bigFile = new File(MyApplication.sdPath + "/image/" + Util.getMD5Code(agent("1002").getAvatar()));
		final File smallFile = new File(MyApplication.sdPath + "/image/" + Util.getMD5Code(agent("1002").getSmallAvatar()));
		waitUntil(() -> bigFile.isFile() && smallFile.isFile());
		assertSame(big, shown(cell, R.id.iv_agent_profile_avatar));
		assertSame(small, shown(cell, R.id.iv_agent_profile_small_avatar));
	}

	@Test
	public void avatarsArriveAndComeFromTheCacheNextTime() throws Exception {
		openGrid();
		waitUntil(() -> count() == 4);
		// A null convertView makes getView build a new row, which is then filled asynchronously.
		final View row = grid.getAdapter().getView(0, null, grid);
		waitUntil(() -> ((ImageView) row.findViewById(R.id.iv_agent_profile_avatar)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) row.findViewById(R.id.iv_agent_profile_small_avatar)).getDrawable() instanceof BitmapDrawable);
		String url = FusionCode.HOST_URL + "img/1001/big";
		// Once the row shows both avatars, getBitmap returns the big one and its file sits under
		// sdPath/image; a URL the server has no picture for yields null.
		assertNotNull(PictureManagerUtil.getInstance().getBitmap(-1, url, false, new Handler()));
		assertTrue(new File(MyApplication.sdPath + "/image/" + Util.getMD5Code(url)).isFile());
		assertNull(PictureManagerUtil.getInstance().getBitmap(-1, FusionCode.HOST_URL + "img/none", false, new Handler()));
	}
}
