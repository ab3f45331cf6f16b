package com.hl95.android.peibanivr.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.hl95.android.peibanivr.AppTestSupport;
import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.view.AgentPhotosView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AgentDetailTest extends AppTestSupport {

	private AgentDetailInfoActivity open(String agentId, boolean followed) {
		Intent intent = new Intent(app, AgentDetailInfoActivity.class).putExtra("agent_id", agentId);
		if (followed) {
			// Only a followed agent gets the extra; without it the activity treats the agent as
			// not followed.
			intent.putExtra("focus", "1");
		}
		return Robolectric.buildActivity(AgentDetailInfoActivity.class, intent).setup().get();
	}

	private static int iconOf(AgentDetailInfoActivity detail, int id) {
		return shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void awaitLoaded(final AgentDetailInfoActivity detail) throws InterruptedException {
		// An empty name means nothing has loaded yet; for an agent never loaded while offline,
		// this wait would time out.
		waitUntil(() -> text(detail, R.id.tv_agent_detail_name).length() > 0);
	}

	@Test
	public void showsTheAgentWithAvatarAndPhotos() throws Exception {
		final AgentDetailInfoActivity detail = open("1001", false);
		awaitLoaded(detail);
		assertEquals("小雨", text(detail, R.id.tv_agent_detail_name));
		assertEquals("愿意倾听你的心事", text(detail, R.id.tv_agent_detail_sign));
		// Numbers get their units added: 岁 for age, cm and kg, and the fee string after the fee.
		assertEquals("23岁", text(detail, R.id.tv_agent_detail_age));
		assertEquals("165cm", text(detail, R.id.tv_agent_detail_height));
		assertEquals("48kg", text(detail, R.id.tv_agent_detail_weight));
		assertEquals("1" + string(R.string.fee), text(detail, R.id.tv_agent_detail_fee));
		assertEquals("金牛座", text(detail, R.id.tv_agent_detail_constellatory));
		assertEquals("0", text(detail, R.id.tv_agent_deail_fans));
		assertEquals(string(R.string.agent_status_idle), text(detail, R.id.tv_agent_detail_status));
		assertEquals(R.drawable.ic_agent_detail_status_idle, iconOf(detail, R.id.iv_agent_detail_status));
		assertEquals(R.drawable.ic_agent_detail_female, iconOf(detail, R.id.iv_agent_detail_gender));
		assertTrue(detail.findViewById(R.id.bn_agent_detail_startcall).isEnabled());
		final AgentPhotosView photos = (AgentPhotosView) detail.findViewById(R.id.iv_agent_detail_photos);
		// Photos and avatar are loaded into the application, so they are polled there before the
		// three photo children and the avatar drawable are checked.
		waitUntil(() -> app.getAgentPhotoBitmaps().size() == 3 && app.getAgentAvatar() != null);
		assertEquals(3, photos.getChildCount());
		assertTrue(((ImageView) photos.getChildAt(2)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) detail.findViewById(R.id.iv_agent_detail_avatar)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aBusyMaleAgentCannotBeCalled() throws Exception {
		AgentDetailInfoActivity detail = open("1002", false);
		awaitLoaded(detail);
		assertEquals(R.drawable.ic_agent_detail_male, iconOf(detail, R.id.iv_agent_detail_gender));
		assertEquals(string(R.string.agent_status_busy), text(detail, R.id.tv_agent_detail_status));
		// A busy agent's start button is disabled, yet the confirm button still asks the server
		// for the status, toasts agent_busy and leaves the screen open.
		assertFalse(detail.findViewById(R.id.bn_agent_detail_startcall).isEnabled());
		detail.findViewById(R.id.bn_agent_detail_startcall_ok).performClick();
		waitUntil(() -> string(R.string.agent_busy).equals(toast()));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void anOffAgentIsRefusedAtTheStatusCheck() throws Exception {
		AgentDetailInfoActivity detail = open("1003", false);
		awaitLoaded(detail);
		// The status check refuses an off agent with agent_off and switches the status icon to
		// off.
		detail.findViewById(R.id.bn_agent_detail_startcall_ok).performClick();
		waitUntil(() -> string(R.string.agent_off).equals(toast()));
		assertEquals(R.drawable.ic_agent_detail_status_off, iconOf(detail, R.id.iv_agent_detail_status));
		assertFalse(detail.findViewById(R.id.bn_agent_detail_startcall).isEnabled());
	}

	@Test
	public void anIdleAgentIsCalledAfterConfirm() throws Exception {
		final AgentDetailInfoActivity detail = open("1004", false);
		awaitLoaded(detail);
		detail.findViewById(R.id.bn_agent_detail_startcall).performClick();
		// 0 is View.VISIBLE: start brings up the confirm button, and cancel puts the start button
		// back and hides confirm.
		assertEquals(0, detail.findViewById(R.id.bn_agent_detail_startcall_ok).getVisibility());
		detail.findViewById(R.id.bn_agent_detail_startcall_cancel).performClick();
		assertEquals(0, detail.findViewById(R.id.bn_agent_detail_startcall).getVisibility());
		assertFalse(detail.findViewById(R.id.bn_agent_detail_startcall_ok).isShown());

		detail.findViewById(R.id.bn_agent_detail_startcall).performClick();
		detail.findViewById(R.id.bn_agent_detail_startcall_ok).performClick();
		// Without CALL_PHONE, confirming only requests the permission; no call starts and the
		// screen stays.
		waitUntil(() -> shadowOf(detail).getLastRequestedPermission() != null); // no call without CALL_PHONE
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(Intent.ACTION_CALL.equals(shadowOf(detail).getNextStartedActivity().getAction()));
		assertFalse(detail.isFinishing());

		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		detail.findViewById(R.id.bn_agent_detail_startcall).performClick();
		detail.findViewById(R.id.bn_agent_detail_startcall_ok).performClick();
		// With the permission, confirming finishes the screen and dials agent 1004's number as
		// given by the server.
		waitUntil(() -> detail.isFinishing());
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:80001004", call.getDataString());
	}

	@Test
	public void followAndUnfollowThroughTheServer() throws Exception {
		final AgentDetailInfoActivity detail = open("1005", false);
		awaitLoaded(detail);
		assertEquals(R.drawable.ic_add_agent_focus, iconOf(detail, R.id.iv_add_agent_detail_focus));
		// A successful follow toasts, swaps the icon to unfollow and sets focusFlag. The flag is
		// cleared afterwards so the unfollow can be seen setting it again.
		detail.findViewById(R.id.iv_add_agent_detail_focus).performClick();
		waitUntil(() -> string(R.string.focus_success).equals(toast()));
		assertEquals(R.drawable.ic_off_agent_focus, iconOf(detail, R.id.iv_add_agent_detail_focus));
		assertTrue(MyApplication.focusFlag);

		MyApplication.focusFlag = false;
		detail.findViewById(R.id.iv_add_agent_detail_focus).performClick();
		waitUntil(() -> string(R.string.offfocus_success).equals(toast()));
		assertEquals(R.drawable.ic_add_agent_focus, iconOf(detail, R.id.iv_add_agent_detail_focus));
		assertTrue(MyApplication.focusFlag);
	}

	@Test
	public void refusedFollowAndUnfollowShowTheirFailure() throws Exception {
		// Marked followed, but the server has no such follow: the unfollow fails and the icon
		// stays on unfollow.
		AgentDetailInfoActivity detail = open("1006", true); // marked followed, but not on the server
		awaitLoaded(detail);
		detail.findViewById(R.id.iv_add_agent_detail_focus).performClick();
		waitUntil(() -> string(R.string.offfocus_fail).equals(toast()));
		assertEquals(R.drawable.ic_off_agent_focus, iconOf(detail, R.id.iv_add_agent_detail_focus));

		detail = open("9999", false); // no such agent
		// Nothing loads for this agent, yet the follow is still sent; it fails and focusFlag keeps
		// the false set in startApp.
		detail.findViewById(R.id.iv_add_agent_detail_focus).performClick();
		waitUntil(() -> string(R.string.focus_fail).equals(toast()));
		assertFalse(MyApplication.focusFlag);
	}

	@Test
	public void withoutNetworkEachAgentShowsItsOwnLastDetail() throws Exception {
		// Both agents are loaded online first. Offline, each then shows its own last detail, and
		// an agent never loaded shows an empty name.
		awaitLoaded(open("1007", false));
		awaitLoaded(open("1008", false));
		server.stop();
		goOffline();
		assertEquals("小北", text(open("1007", false), R.id.tv_agent_detail_name));
		assertEquals("安然", text(open("1008", false), R.id.tv_agent_detail_name));
		assertEquals("", text(open("1009", false), R.id.tv_agent_detail_name));
	}

	@Test
	public void photosOpenInABrowserThatWraps() throws Exception {
		AgentDetailInfoActivity detail = open("1003", false);
		// Agent 1003 has four photos; the wait is on the application's list, before any view is
		// checked.
		waitUntil(() -> app.getAgentPhotoBitmaps().size() == 4);
		AgentPhotosView photos = (AgentPhotosView) detail.findViewById(R.id.iv_agent_detail_photos);
		// The label counts from 1: the second photo shows 2/4. One step on gives 3/4, and two more
		// give 1/4, so moving past the fourth photo wraps to the first.
		photos.getChildAt(1).performClick();
		AgentPhotoBrowserActivity browser = startNext(detail, AgentPhotoBrowserActivity.class);
		assertEquals("2/4", text(browser, R.id.imagebrowser_ptv_page));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) browser.findViewById(R.id.imagebrowser_svp_pager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("3/4", text(browser, R.id.imagebrowser_ptv_page));
		pager.setCurrentItem(pager.getCurrentItem() + 2);
		assertEquals("1/4", text(browser, R.id.imagebrowser_ptv_page));
		browser.findViewById(R.id.bn_complain_goback).performClick();
		assertTrue(browser.isFinishing());
	}
}
