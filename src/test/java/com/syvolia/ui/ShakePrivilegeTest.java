/*
 * Tests the shake-for-privilege screen. A shadow accelerometer is registered, and login state plus
 * a three-element privilege array are written for a fixed phone number. ShakePrivilegeActivity is
 * opened with a shake_type extra and shaken through sensor events. The activity's private fields
 * rate, isShaking and soundPool are read and written by reflection, to force wins and to wait for
 * a round to end. shake() honours the screen's 3 s gap in wall-clock time, so tests that shake
 * more than once really sleep.
 */
package com.syvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.syvolia.StubTestBase;
import com.syvolia.app.SyvoLiaApplication;
import com.syvolia.token.R;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Shake for privileges: counters, shake rounds, login redirect, counter info. */
public class ShakePrivilegeTest extends StubTestBase {

	/**
	 * Keys both the shared-preference login and the privilege rows read back through
	 * DatabaseUtils.readPrivilege.
	 */
	private static final String PHONE = "13800000011";
	private Context ctx;
	private SensorManager sm;
	private Sensor acc;
	private ShakePrivilegeActivity act;
	/**
	 * Wall-clock time of the last shake sent. It starts at 0, so the first shake of a test never
	 * sleeps.
	 */
	private long lastShake;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added in @Before, before any open(), so the activity finds it when
		// it registers its sensor listener.
		shadowOf(sm).addSensor(acc);
	}

	private void login(int[] privileges) {
		// The three counters are indexed as countersShownFromGlobalParam shows: [0] wifi (times),
		// [1] hide-ad (times), [2] quiet (days). Passing null skips the write and leaves the
		// privilege data as the database already holds it.
		General.writeSharedPreferences(ctx, "sharedPhoneNumber", PHONE);
		((SyvoLiaApplication) ctx).setLogin(true);
		if (privileges != null)
			DatabaseUtils.writePrivilege(ctx, PHONE, privileges);
	}

	private void open(int type) {
		act = Robolectric.buildActivity(ShakePrivilegeActivity.class,
				new Intent(ctx, ShakePrivilegeActivity.class).putExtra("shake_type", type)).setup().get();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private void set(String name, Object value) throws Exception {
		// Throws NoSuchFieldException if the activity has no field of this exact name, so these
		// names must track the activity's fields.
		Field f = ShakePrivilegeActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(act, value);
	}

	private Object get(String name) throws Exception {
		Field f = ShakePrivilegeActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(act);
	}

	/** Shakes the phone, then waits out the 2 s draw (and the 1.5 s result) as the screen does. */
	private void shake(boolean waitResult) throws Exception {
		// The screen ignores shakes within 3 s (wall clock) of the last one.
		Thread.sleep(Math.max(0, lastShake + 3100 - System.currentTimeMillis()));
		// Example: last shake at t=1000 and now t=2500 gives a sleep of 1000+3100−2500 = 1600 ms.
		// The extra 100 ms over 3 s keeps the shake clear of the screen's cutoff.
		lastShake = System.currentTimeMillis();
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(acc, new float[] { 25f, 0f, 9.81f }).setTimestamp(1).build());
		idle();
		if (!waitResult)
			return;
		// isShaking is false again only once the round, result included, has ended, so the
		// counters and result text are final after this line.
		waitFor(() -> !(Boolean) get("isShaking"));
	}

	@Test
	public void countersShownFromGlobalParam() {
		login(new int[] { 2, 1, 3 });
		open(2);
		// Wifi and hide-ad counters are shown in times, the quiet one in days.
		assertEquals("2次", text(R.id.asp_txt_wifi));
		assertEquals("1次", text(R.id.asp_txt_hideAD));
		assertEquals("3天", text(R.id.asp_txt_quiet));
	}

	@Test
	public void shakeVibratesPlaysAndAWinIsStored() throws Exception {
		// shake_type 1 draws for the lowest counter: the hide-ad one here.
		login(new int[] { 2, 0, 1 });
		open(1);
		Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		SoundPool pool = (SoundPool) get("soundPool");
		set("rate", 10); // the draw always wins
		shake(false);
		assertTrue(shadowOf(vib).isVibrating());
		// A shake starts a 200 ms vibration and plays the shake sound before any result is known.
		assertEquals(200, shadowOf(vib).getMilliseconds());
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shake_sound_male));
		// The loading image stays visible while the draw runs.
		assertEquals(View.VISIBLE, act.findViewById(R.id.asp_img_loading).getVisibility());
		shake(true);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shake_match));
		assertEquals("恭喜你摇到了\"隐藏广告特权\"", text(R.id.asp_txt_add_type));
		// The won hide-ad counter went from 0 to 1 in the database and on screen.
		assertEquals(1, DatabaseUtils.readPrivilege(ctx, PHONE)[1]);
		assertEquals("1次", text(R.id.asp_txt_hideAD));
	}

	@Test
	public void thirdWinInARowIsALoss() throws Exception {
		login(new int[] { 0, 0, 0 });
		open(3);
		for (int i = 0; i < 3; i++) {
			set("rate", 10);
			shake(true);
		}
		// Three forced wins in a row: the third is reported as a loss and plays the no-match
		// sound.
		assertEquals("没有摇到哦，再试试吧!", text(R.id.asp_txt_add_type));
		// Only the first two wins were stored, so the hide-ad counter reads 2.
		assertEquals(2, DatabaseUtils.readPrivilege(ctx, PHONE)[1]);
		assertTrue(shadowOf((SoundPool) get("soundPool")).wasResourcePlayed(R.raw.shake_nomatch));
	}

	@Test
	public void fullCounterGivesPrivilegesFullEachShake() throws Exception {
		// For shake_type 2 a wifi counter of 3 counts as full: every shake toasts that privileges
		// are full and the counter stays at 3.
		login(new int[] { 3, 0, 0 });
		open(2);
		set("rate", 10);
		shake(true);
		assertEquals("您的特权已满！", ShadowToast.getTextOfLatestToast());
		// Clears the first toast, so the next assertion can only pass on a toast raised by the
		// second shake.
		ShadowToast.reset();
		shake(true);
		assertEquals("您的特权已满！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, DatabaseUtils.readPrivilege(ctx, PHONE)[0]);
	}

	@Test
	public void notLoggedInShakeOpensQuickLogin() throws Exception {
		// No login() call here, so the shake opens quick login instead of drawing.
		open(2);
		shake(false);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(QuickLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tappingACounterExplainsIt() {
		login(null);
		open(2);
		// Tapping the quiet counter opens a dialog whose title and content come from the
		// privilege_quite strings.
		act.findViewById(R.id.asp_txt_quiet).performClick();
		idle();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.privilege_quite),
				((TextView) d.findViewById(R.id.dialog_txt_title)).getText().toString());
		assertEquals(ctx.getString(R.string.privilege_quite_info),
				((TextView) d.findViewById(R.id.dialog_txt_content)).getText().toString());
	}
}
