/*
 * Tests the More tab of MainMenuActivity. Help and agreement each open an activity whose WebView
 * loads a bundled asset page and whose back button finishes it. The update check reports no new
 * version. The call button requests CALL_PHONE until granted and then dials the number shown.
 */
package com.hl95.android.peibanivr.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.hl95.android.peibanivr.AppTestSupport;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreTest extends AppTestSupport {

	private MainMenuActivity menu;

	@Before
	public void openMoreTab() {
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_more).performClick();
	}

	/**
	 * Checks the class of the started activity and the asset URL its WebView last loaded. It also
	 * checks that the asset exists and contains a title tag, then that back finishes the activity.
	 */
	private void opensPage(int button, Class<? extends Activity> cls, int webView, String page, int back) throws Exception {
		menu.findViewById(button).performClick();
		Activity activity = startNext(menu, cls);
		assertEquals("file:///android_asset/" + page, shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl());
		try (InputStream in = activity.getAssets().open(page)) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>"));
		}
		activity.findViewById(back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpShowsItsPageAndGoesBack() throws Exception {
		opensPage(R.id.more_help_button, HelpInfoActivity.class, R.id.helpWebView, "helpinfo.html", R.id.btn_more_help_goback);
	}

	@Test
	public void agreementShowsItsPageAndGoesBack() throws Exception {
		opensPage(R.id.more_agreement_button, AgreementActivity.class, R.id.agreementWebView, "agreement.html",
				R.id.btn_more_agreement_goback);
	}

	@Test
	public void updateCheckSaysThereIsNoNewVersion() {
		menu.findViewById(R.id.more_updateversion_button).performClick();
		assertEquals(string(R.string.no_new_version), toast());
	}

	@Test
	public void callAsksForThePermissionThenDialsTheNumberShown() {
		assertEquals("01012345678", text(menu, R.id.relation_phone));
		menu.findViewById(R.id.more_call_phone).performClick();
		// Without the permission the click only requests CALL_PHONE; whatever activity starts is
		// not a call.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(Intent.ACTION_CALL.equals(shadowOf(menu).getNextStartedActivity().getAction()));

		// Once granted, the same click dials the number shown on the tab as a tel: URI.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		menu.findViewById(R.id.more_call_phone).performClick();
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01012345678", call.getDataString());
	}
}
