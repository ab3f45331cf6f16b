package com.hl95.android.peibanivr.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.hl95.android.peibanivr.AppTestSupport;
import com.hl95.android.peibanivr.MyApplication;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;
import com.hl95.android.peibanivr.util.FusionCode;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WelcomeTest extends AppTestSupport {

	/** Starts the welcome screen and lets its 3 s pass. */
	private WelcomeActivity welcomeAfterThreeSeconds(boolean firstRun) throws InterruptedException {
		MyApplication.first = firstRun;
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// A short real pause comes before the looper's clock is moved on by the splash's 3 s.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return welcome;
	}

	@Test
	public void firstRunShowsTheGuideWhoseButtonOpensTheMainMenu() throws Exception {
		GuideActivity guide = startNext(welcomeAfterThreeSeconds(true), GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.contentPager);
		// The guide has four pages; the start button is used on the last one, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
		// The start button opens the main menu and finishes the guide.
		guide.findViewById(R.id.startApp).performClick();
		startNext(guide, MainMenuActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void leavingDuringTheSplashOpensNothing() throws Exception {
		MyApplication.first = true;
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Thread.sleep(200);
		// Back is pressed and the activity is torn down before the 3 s pass. Once the clock runs
		// past them, nothing is started.
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheMainMenuOpensWithoutLogin() throws Exception {
		// Offline, the menu opens straight away and no login reaches the server, so it knows of no
		// device.
		goOffline();
		startNext(welcomeAfterThreeSeconds(false), MainMenuActivity.class);
		assertTrue(server.devices().isEmpty());
	}

	@Test
	public void loginOpensTheMainMenu() throws Exception {
		final WelcomeActivity welcome = welcomeAfterThreeSeconds(false);
		// The login reply arrives asynchronously. The screen finishes, shows the success toast,
		// and the server has stored this phone's UUID as a device.
		waitUntil(() -> welcome.isFinishing());
		assertEquals(string(R.string.login_sucess), toast());
		assertTrue(server.devices().contains(MyApplication.uuid));
		startNext(welcome, MainMenuActivity.class);
	}

	@Test
	public void refusedLoginClosesTheScreen() throws Exception {
		// A server using another key refuses the login: the screen shows login_fail, finishes and
		// starts nothing.
		server.stop();
		server = startServer("another key");
		final WelcomeActivity welcome = welcomeAfterThreeSeconds(false);
		waitUntil(() -> welcome.isFinishing());
		assertEquals(string(R.string.login_fail), toast());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void serverDownShowsNetError() throws Exception {
		// With nothing listening on the port, the login fails with net_error and the screen closes
		// without opening anything.
		FusionCode.HOST_URL = closedPortUrl();
		final WelcomeActivity welcome = welcomeAfterThreeSeconds(false);
		waitUntil(() -> welcome.isFinishing());
		assertEquals(string(R.string.net_error), toast());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
