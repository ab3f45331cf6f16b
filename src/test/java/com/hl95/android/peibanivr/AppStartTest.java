/*
 * Checks what MyApplication does as it starts: it publishes itself as the static context, makes
 * the image and data folders when storage is mounted and sets the first-run flag, shows a toast
 * when storage is missing, and builds a UUID. Each value checked is static on MyApplication and
 * set while the lazily created application starts.
 */
package com.hl95.android.peibanivr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

	@Test
	public void mountedStorageGetsTheAppFoldersAndMarksTheFirstRun() {
		// This must come before getApplication, which creates the application only now.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Cleared first, so the assertion below proves that the start set it.
		MyApplication.first = false;
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MyApplication.applicationContext);
		assertTrue(MyApplication.ifSDExist);
		assertTrue(new File(MyApplication.sdPath + "/image/").isDirectory());
		assertTrue(new File(MyApplication.sdPath + "/data/").isDirectory());
		assertTrue(MyApplication.first);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingStorageShowsTheNoSdCardToast() {
		// No storage state is set here, so storage counts as not mounted when the application is
		// created.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertFalse(MyApplication.ifSDExist);
		assertEquals(app.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPhoneWithoutDeviceIdGetsTheBuiltUuid() {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		String androidId = "" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The missing device id turns into the string "null" and fills the high 32 bits. The SIM
		// serial hash fills the low bits, but it is an int that is sign-extended before the OR, so
		// a negative hash also sets all 32 high bits. The expected value keeps that exactly.
		long low = ((long) "null".hashCode() << 32) | ("" + tm.getSimSerialNumber()).hashCode();
		assertEquals(new UUID(androidId.hashCode(), low).toString(), MyApplication.uuid);
	}
}
