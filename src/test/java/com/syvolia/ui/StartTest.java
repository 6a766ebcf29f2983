/*
 * Covers app start-up. Launch.startApp opens the guide on a first run and the main screen once the
 * guide-read flag is stored. The tests also cover the guide's page, skip and login buttons,
 * switching the main tabs, keeping one tab fragment after a recreate, and the double-Back exit.
 * back() reports whether the app called System.exit by installing a SecurityManager whose exit
 * check throws.
 */
package com.syvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.syvolia.Launch;
import com.syvolia.StubTestBase;
import com.syvolia.token.R;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.DatabaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The start: splash, guide pages, main tabs, double-Back exit. */
public class StartTest extends StubTestBase {

	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Null when nothing was started; otherwise the started activity's class name.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void splashOpensGuideOnFirstStartThenMain() throws Exception {
		Activity guide = Launch.startApp();
		assertTrue(guide instanceof AppGuiActivity);
		// Storing the guide-read flag is the only change between the two starts, and it turns the
		// second start into MainActivity.
		DatabaseUtils.writeGuiRead(guide, true);
		assertTrue(Launch.startApp() instanceof MainActivity);
	}

	@Test
	public void guidePagesNextSkipLogin() {
		AppGuiActivity a = Robolectric.buildActivity(AppGuiActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.atag_viewpager);
		// The guide's page buttons have these fixed ids. The first advances from page 0 to 1
		// without marking the guide read; the second moves to page 2 and marks it read.
		a.findViewById(0x6666666).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(DatabaseUtils.readGuiRead(a));
		a.findViewById(0x6666667).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(DatabaseUtils.readGuiRead(a));
		a.findViewById(R.id.vag_view_login).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(QuickLoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen receives register_from = 1 and the guide finishes.
		assertEquals(1, login.getIntExtra("register_from", 0));
		assertTrue(a.isFinishing());

		AppGuiActivity b = Robolectric.buildActivity(AppGuiActivity.class).setup().get();
		b.findViewById(0x6666666).performClick();
		// Skipping from page 1 goes straight to the main screen and finishes the guide.
		b.findViewById(R.id.vag_ignore_text).performClick();
		assertEquals(MainActivity.class.getName(), next(b));
		assertTrue(b.isFinishing());
	}

	@Test
	public void tabViewsSwitchFragments() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The home tab, with its ad image, is shown first.
		assertTrue(m.findViewById(R.id.image_ad).isShown());
		m.findViewById(R.id.main_tab_view_wifi).performClick();
		idle();
		assertTrue(m.findViewById(R.id.listview).isShown());
		assertFalse(m.findViewById(R.id.image_ad).isShown());
		m.findViewById(R.id.main_tab_view_me).performClick();
		idle();
		assertTrue(m.findViewById(R.id.view_account).isShown());
		assertFalse(m.findViewById(R.id.listview).isShown());
		m.findViewById(R.id.main_tab_view_home).performClick();
		idle();
		assertTrue(m.findViewById(R.id.image_ad).isShown());
		assertFalse(m.findViewById(R.id.view_account).isShown());
	}

	@Test
	public void recreatedMainHoldsOneTabFragment() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.recreate();
		idle();
		// After a recreate, the tab container holds exactly one child, so the restored fragment is
		// not stacked on a new one.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.main_realtabcontent)).getChildCount());
		assertTrue(c.get().findViewById(R.id.image_ad).isShown());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(back(m));
		// The first press only shows the exit toast.
		assertEquals(m.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // MainActivity times the presses with System.currentTimeMillis
		// After 2.1 s the earlier press has expired, so this press counts as a first press again;
		// the immediate next one exits and finishes the activity.
		assertFalse(back(m));
		assertFalse(m.isFinishing());
		assertTrue(back(m));
		assertTrue(m.isFinishing());
	}

	/** Presses Back; true when the app called System.exit. */
	@SuppressWarnings("removal")
	private static boolean back(Activity a) {
		SecurityManager old = System.getSecurityManager();
		// checkExit throws, so System.exit unwinds back into this method instead of ending the
		// test JVM. The empty checkPermission allows everything else, including restoring the old
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Restored in finally, so later code never runs with the exit trap installed.
			System.setSecurityManager(old);
		}
	}
}
