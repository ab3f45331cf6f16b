package com.hl95.android.peibanivr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl95.android.peibanivr.AppTestSupport;
import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.activity.mainmenu.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends AppTestSupport {

	private int colorOf(MainMenuActivity menu, int textId) {
		return ((TextView) menu.findViewById(textId)).getCurrentTextColor();
	}

	/**
	 * The shadow records which resource the drawable came from, so icons are compared by resource
	 * id and not by pixels.
	 */
	private int iconOf(MainMenuActivity menu, int iconId) {
		return shadowOf(((ImageView) menu.findViewById(iconId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensOnAgentsAndTabsMoveTheHighlight() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		int red = menu.getResources().getColor(R.color.font_red);
		int black = menu.getResources().getColor(R.color.black);
		ViewPager pager = (ViewPager) menu.findViewById(R.id.activity_pager);
		// The menu opens on item 0, whose profile icon is already in the pressed state.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.ic_profile_pressed, iconOf(menu, R.id.main_menu_profile_icon));
		assertEquals(red, colorOf(menu, R.id.main_menu_profile_text));

		// Selecting a tab moves the pager and swaps the highlight: the old tab goes back to black
		// text and its normal icon.
		menu.findViewById(R.id.main_menu_focus).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(red, colorOf(menu, R.id.main_menu_focus_text));
		assertEquals(R.drawable.ic_focus_pressed, iconOf(menu, R.id.main_menu_focus_icon));
		assertEquals(black, colorOf(menu, R.id.main_menu_profile_text));
		assertEquals(R.drawable.ic_profile_normal, iconOf(menu, R.id.main_menu_profile_icon));

		menu.findViewById(R.id.main_menu_more).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(red, colorOf(menu, R.id.main_menu_more_text));
		assertEquals(black, colorOf(menu, R.id.main_menu_focus_text));
	}

	@Test
	public void backAsksBeforeExiting() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// true means the key was consumed; the activity asks first and does not finish.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.hint), ((TextView) dialog.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
		assertEquals(string(R.string.ensure_exit), ((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		assertEquals(string(R.string.cancel), ((TextView) dialog.findViewById(R.id.dialog_generic_btn_button2)).getText().toString());
		// button2 is cancel: it closes the dialog and the activity keeps running.
		dialog.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());

		// A second back press makes a new dialog, so the latest one is fetched again.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.confirm), ((TextView) dialog.findViewById(R.id.dialog_generic_btn_button1)).getText().toString());
		// button1 confirms and finishes the activity.
		dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertTrue(menu.isFinishing());
	}
}
