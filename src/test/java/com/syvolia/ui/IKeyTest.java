/*
 * Robolectric tests for iKey activation and the code screen, run against IkeyServer on a local
 * port. Activation layouts use android:onClick buttons without ids, so click finds them by text
 * through a recursive view search and then idles the main looper. fill writes the four connection
 * fields and clears toasts, so a later wait for a toast sees only the new one. Expected codes are
 * rebuilt with CreatPwd.gen from an MD5-derived sn and the minute the screen displays, read by
 * shownMinute. The comparison therefore does not depend on when the test reads the clock.
 */
package com.syvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvolia.StubTestBase;
import com.syvolia.stub.IkeyServer;
import com.syvolia.token.R;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.General;
import com.syvolia.util.TokenUtils;

import net.renvedex.impl.CreatPwd;
import net.renvedex.impl.IkeyAndroidImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

/** iKey: activation chooser, automatic (TCP stand-in) and manual activation, the code screen. */
public class IKeyTest extends StubTestBase {

	/**
	 * Port the server listens on, set before every test and used by fill.
	 */
	private int port;

	@Before
	public void setUp() throws Exception {
		// start returns the listening port; reset follows it in each setUp.
		port = IkeyServer.start();
		IkeyServer.reset();
	}

	@Test
	public void chooserOpensAutomaticOrManualAndCloses() {
		// the Me tab's iKey entry opens the chooser while no seed is stored
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_tab_view_me).performClick();
		// Idles so the Me tab is shown before its iKey row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.view_ikey).performClick();
		// With no stored seed the row opens the activation chooser.
		assertEquals(IKeyActiveActivity.class.getName(), next(m).getComponent().getClassName());
		IKeyActiveActivity a = Robolectric.buildActivity(IKeyActiveActivity.class).setup().get();
		click(a, "自动激活");
		assertEquals(IKeyActiveAuthActivity.class.getName(), next(a).getComponent().getClassName());
		// The chooser finishes itself once a mode is picked.
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(IKeyActiveActivity.class).setup().get();
		click(a, "手动激活");
		assertEquals(IKeyActiveManualActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void automaticActivationAgainstTheIkeyServer() throws Exception {
		final IKeyActiveAuthActivity a = Robolectric.buildActivity(IKeyActiveAuthActivity.class).setup().get();
		// empty fields, then a port out of range, are refused before any connection
		fill(a, "127.0.0.1", "", "ikeyuser", "ikey2014");
		click(a, "确定");
		assertEquals("请填写完整数据", dialogText());
		// 70000 is above 65535, the largest TCP port, so it is refused before connecting.
		fill(a, "127.0.0.1", "70000", "ikeyuser", "ikey2014");
		click(a, "确定");
		assertEquals("请填写正确的端口号", dialogText());
		// a wrong password is refused by the server
		fill(a, "127.0.0.1", String.valueOf(port), "ikeyuser", "wrong");
		click(a, "确定");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("自动开通失败:" + IkeyServer.REFUSED, ShadowToast.getTextOfLatestToast());
		assertTrue(CryptUtils.isEmpty(General.readSharedPreferencesString(a, "ikeySeed")));
		// the right password: the seed is stored and the code screen opens
		fill(a, "127.0.0.1", String.valueOf(port), "ikeyuser", "ikey2014");
		click(a, "确定");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Intent next = next(a);
		assertEquals(IKeyActivity.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP is required on the code screen's intent.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the code shown is made from what the server issued: name, rand[8..16], rand[0..8], reversed name
		byte[] rand = IkeyServer.issuedRand("ikeyuser");
		// ISO-8859-1 maps each byte to one char, so the 16 issued bytes pass into the string
		// unchanged, eight per half.
		String sn = md5("ikeyuser" + new String(rand, 8, 8, "ISO-8859-1") + new String(rand, 0, 8, "ISO-8859-1")
				+ "resuyeki");
		assertShowsTimeCode(sn);
	}

	@Test
	public void automaticActivationWithNoServerReportsConnectionFailure() throws Exception {
		IKeyActiveAuthActivity a = Robolectric.buildActivity(IKeyActiveAuthActivity.class).setup().get();
		// Binding and closing a socket yields a local port with nothing listening, so the
		// connection is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		fill(a, "127.0.0.1", String.valueOf(closed.getLocalPort()), "ikeyuser", "ikey2014");
		click(a, "确定");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
		// closing a connection that failed, and closing it again, throws nothing
		IkeyAndroidImpl ikey = new IkeyAndroidImpl();
		// connect reports the refused connection by returning false.
		assertFalse(ikey.connect("127.0.0.1", closed.getLocalPort(), 1000));
		ikey.close();
		ikey.close();
	}

	@Test
	public void manualActivationChecksTheFeatureCode() throws Exception {
		IKeyActiveManualActivity a = Robolectric.buildActivity(IKeyActiveManualActivity.class).setup().get();
		String shown = ((TextView) a.findViewById(R.id.aiam_txt_random)).getText().toString();
		// The shown random is 16 hex digits in four dash-separated groups of four.
		assertTrue(shown, shown.matches("[0-9a-f]{4}(-[0-9a-f]{4}){3}"));
		// sn is the MD5 of those 16 digits without dashes; the feature code is built from it.
		String sn = md5(shown.replace("-", ""));
		// Time 0 is passed instead of the current minute, so the expected feature code does not
		// change with the clock.
		String code = CreatPwd.gen(sn, "", 6, 0, 60);
		click(a, "确定");
		assertEquals("请输入特征码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.aiam_edt_code)).setText(code.equals("000000") ? "111111" : "000000");
		click(a, "确定");
		assertEquals("特征码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// A wrong code starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.aiam_edt_code)).setText(code);
		click(a, "确定");
		assertEquals(IKeyActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertShowsTimeCode(sn);
	}

	@Test
	public void codeScreenTimeAndChallengeModes() throws Exception {
		IKeyActivity k = Robolectric.buildActivity(IKeyActivity.class).setup().get();
		// With no seed stored the code screen finishes at once.
		assertTrue("no seed: the screen closes", k.isFinishing());

		String random = "0123456789abcdef";
		String sn = md5(random);
		// Check returns the seed hex at index 1 for a valid random and feature code; it is
		// converted to bytes and stored through getEnSeed, as activation would store it.
		String seed = new IkeyAndroidImpl().Check(random, CreatPwd.gen(sn, "", 6, 0, 60))[1];
		General.writeSharedPreferences(k, "ikeySeed", TokenUtils.getEnSeed(k, CryptUtils.getHexBytes(seed)));
		ActivityController<IKeyActivity> c = Robolectric.buildActivity(IKeyActivity.class).setup();
		k = c.get();
		TextView title = (TextView) k.findViewById(R.id.fi_txt_title);
		Button auth = (Button) k.findViewById(R.id.fi_btn_authpass);
		assertEquals("时间型令牌", title.getText().toString());
		// The button for leaving challenge mode is hidden in time mode.
		assertEquals(View.GONE, auth.getVisibility());
		// Time code for the shown minute, passed as seconds (minute × 60) with a 60-second step.
		String timeCode = CreatPwd.gen(sn, "", 6, shownMinute(k) * 60, 60);
		assertEquals(timeCode, digits(k));

		// challenge: empty refused, then "1234"
		k.findViewById(R.id.fi_btn_challenge).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// OK with an empty challenge shows a toast and leaves the dialog open.
		d.findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals("挑战码不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.dcl_edt_code)).setText("1234");
		d.findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(!d.isShowing());
		assertEquals("挑战型令牌", title.getText().toString());
		assertEquals(View.VISIBLE, auth.getVisibility());
		// The challenge code uses "1234" as the second argument, so it must differ from the time
		// code of the same minute.
		String challengeCode = CreatPwd.gen(sn, "1234", 6, shownMinute(k) * 60, 60);
		assertNotEquals(timeCode, challengeCode);
		assertEquals(challengeCode, digits(k));

		// back to time mode
		auth.performClick();
		assertEquals("时间型令牌", title.getText().toString());
		assertEquals(CreatPwd.gen(sn, "", 6, shownMinute(k) * 60, 60), digits(k));

		// settings opens the chooser
		k.findViewById(R.id.fi_btn_setting).performClick();
		assertEquals(IKeyActiveActivity.class.getName(), next(k).getComponent().getClassName());

		// a new code at the next wall-clock minute (the countdown shows the seconds left)
		final long minute = shownMinute(k);
		final IKeyActivity screen = k;
		String left = ((TextView) k.findViewById(R.id.fi_txt_time_update)).getText().toString();
		// The countdown is two digits followed by the label.
		assertTrue(left, left.matches("\\d\\d秒后更新"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shownMinute(screen) > minute;
			}
		}, 65000);
		// After the boundary the screen must show the code for minute + 1.
		assertEquals(CreatPwd.gen(sn, "", 6, (minute + 1) * 60, 60), digits(k));
		// Tears the activity down so its updates stop before the next test.
		c.pause().stop().destroy();
	}

	/** The code screen shows the time code of the seed sn for the minute it shows. */
	private static void assertShowsTimeCode(String sn) throws Exception {
		ActivityController<IKeyActivity> c = Robolectric.buildActivity(IKeyActivity.class).setup();
		// Reads the shown minute and digits from the same live screen and compares them with the
		// code computed for that minute.
		assertEquals(CreatPwd.gen(sn, "", 6, shownMinute(c.get()) * 60, 60), digits(c.get()));
		c.pause().stop().destroy();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void fill(Activity a, String host, String port, String user, String pass) {
		((EditText) a.findViewById(R.id.aiaa_edt_host)).setText(host);
		((EditText) a.findViewById(R.id.aiaa_edt_port)).setText(port);
		((EditText) a.findViewById(R.id.aiaa_edt_username)).setText(user);
		((EditText) a.findViewById(R.id.aiaa_edt_password)).setText(pass);
		// Clears earlier toasts so getTextOfLatestToast is null until this attempt produces one.
		ShadowToast.reset();
	}

	private static String dialogText() {
		// Reads the latest dialog's content text and then dismisses it, so the next step starts
		// with no dialog shown.
		Dialog d = ShadowDialog.getLatestDialog();
		String text = ((TextView) d.findViewById(R.id.dialog_txt_content)).getText().toString();
		d.dismiss();
		return text;
	}

	/** Clicks the button with the given text (the layouts' android:onClick buttons have no ids). */
	private static void click(Activity a, String text) {
		Button b = find(a.getWindow().getDecorView(), text);
		assertTrue("no button " + text, b != null);
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search in child order; returns the first Button whose text equals text, or null.
	 */
	private static Button find(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static String digits(Activity a) {
		StringBuilder sb = new StringBuilder();
		// Concatenates the six digit views in order, giving the six-digit code as one string.
		for (int id : new int[] { R.id.fi_txt_pass1, R.id.fi_txt_pass2, R.id.fi_txt_pass3, R.id.fi_txt_pass4,
				R.id.fi_txt_pass5, R.id.fi_txt_pass6 }) {
			sb.append(((TextView) a.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The minute the screen shows ("时间：yyyy-MM-dd HH:mm"), in minutes since the epoch. */
	private static long shownMinute(Activity a) throws Exception {
		// substring(3) drops the three-character label before the time; dividing the parsed
		// milliseconds by 60000 gives minutes since the epoch, e.g. 120000 ms gives minute 2.
		String t = ((TextView) a.findViewById(R.id.fi_txt_time)).getText().toString().substring(3);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(t).getTime() / 60000;
	}

	private static String md5(String s) throws Exception {
		// Hashes the ISO-8859-1 bytes; b & 0xff keeps negative bytes positive so each prints as
		// two lowercase hex digits, 32 in all.
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static void waitFor(Callable<Boolean> done, long ms) throws Exception {
		// Polls until the condition holds or ms elapse, idling the main looper and sleeping 50 ms
		// between checks.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !done.call();) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The condition is checked once more, so one that turns true right at the deadline still
		// passes.
		assertTrue("timed out", done.call());
	}
}
