/*
 * Exercises the token screens end to end under Robolectric. Activities are built and clicked,
 * dialogs are taken from ShadowDialog, and outcomes are checked in the local database through
 * DatabaseUtils and in TokenService's recorded state. setUp resets static load flags in Constants
 * and logs USER in. Shown codes are compared with codes(), which recomputes the dynamic or
 * challenge code from the stored seed and clock offset for the previous, current and next
 * interval. Tests that reroute the service through StubServer.route restore it with
 * TokenService.register in a finally block.
 */
package com.syvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvolia.app.Constants;
import com.syvolia.app.SyvoLiaApplication;
import com.syvolia.model.EtpsEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.StubTestBase;
import com.syvolia.stub.StubServer;
import com.syvolia.stub.TokenService;
import com.syvolia.token.R;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.util.TokenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The token screens' functions, each driven through the app's screens against the token service stand-in. */
public class TokenScreensTest extends StubTestBase {
	private static final String USER = "13800000000";
	/**
	 * An enterprise id the service accepts; errorPaths swaps in another id to get a refusal.
	 */
	private static final String DEMO_ID = "E6B737CEB1F2422CD93186B68D1C9A1E";
	private Context app;

	@Before
	public void setUp() {
		// These Constants flags are static and outlive a single test. Resetting them makes the
		// enterprise and message lists load again and marks the stored tokens as changed.
		Constants.gEtpsLoad = false;
		Constants.gTokenMsgLoad = false;
		Constants.gDBTokenChanged = true;
		app = RuntimeEnvironment.getApplication();
		((SyvoLiaApplication) app).setLogin(true);
		General.writeSharedPreferences(app, "sharedPhoneNumber", USER);
	}

	@After
	public void tearDown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss(); // stops the code dialogs' timers
		}
	}

	// ------------------------------------------------------------------ helpers

	private String str(int id, Object... args) {
		return app.getString(id, args);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String code(Dialog d) {
		// Joins the six digit views in order pass1 to pass6, giving the six-digit code the dialog
		// shows.
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.dap_txt_pass1, R.id.dap_txt_pass2, R.id.dap_txt_pass3, R.id.dap_txt_pass4,
				R.id.dap_txt_pass5, R.id.dap_txt_pass6 }) {
			b.append(text(d, id));
		}
		return b.toString();
	}

	private static EtpsEntity demo() {
		EtpsEntity e = new EtpsEntity();
		e.setId(DEMO_ID);
		e.setName("DEMO系统商户");
		e.setUse("演示令牌");
		e.setLogoUrl(Constants.OOAC_URL_HOST + "/logo_images/peoplenet.png");
		return e;
	}

	private ActiveTokenActivity activeScreen(EtpsEntity e) {
		Intent i = new Intent(app, ActiveTokenActivity.class).putExtra("etps", e);
		return Robolectric.buildActivity(ActiveTokenActivity.class, i).setup().get();
	}

	/** Activates a token named name through ActiveTokenActivity; returns the stored token. */
	private TokenEntity activate(String name) {
		final ActiveTokenActivity a = activeScreen(demo());
		((EditText) a.findViewById(R.id.aat_edt_token_name)).setText(name);
		a.findViewById(R.id.aat_btn_comfirm).performClick();
		// The screen finishes only after a successful activation, so stored() runs once the token
		// is in the database.
		waitFor(a::isFinishing);
		return stored(name);
	}

	private TokenEntity stored(String name) {
		// Returns the first stored token whose name equals name exactly, or null. Callers must
		// pass names in their stored form, e.g. after trimming.
		for (TokenEntity t : DatabaseUtils.readTokenItemFromDB(app, USER)) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}

	/** The screen the Me tab's cloud-token entry opens. */
	private static String cloudKeyEntry() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_tab_view_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.view_cloudkey).performClick();
		// Returns which screen the Me tab's cloud-token entry starts: TokenActivity while tokens
		// are stored, TokenAddGuiActivity once none are.
		return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
	}

	private TokenActivity tokenList() {
		final TokenActivity a = Robolectric.buildActivity(TokenActivity.class).setup().get();
		// Waits until the enterprise list has loaded, so the list already holds the enterprise
		// rows after the token rows.
		waitFor(() -> Constants.gEtpsLoad);
		return a;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The row's view as the list shows it, for the row's own buttons. */
	private static View row(Activity a, int position) {
		ListView l = list(a, android.R.id.list);
		// Builds a fresh row view with no convertView, so it reflects the row's state at the
		// moment of the call.
		return l.getAdapter().getView(position, null, l);
	}

	private static void pull(Activity a, int id) throws Exception {
		// Calls SwipeRefreshLayout's private startRefresh by reflection; the tests use this in
		// place of a pull gesture.
		Method m = SwipeRefreshLayout.class.getDeclaredMethod("startRefresh");
		m.setAccessible(true);
		m.invoke(a.findViewById(id));
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Runs the posted work before returning, so dialogs and toasts raised by the click can be
		// asserted at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the code the token service sent to the user into the SMS dialog and confirms it. */
	private static void passSms(Dialog sms) {
		// The service issues the SMS code asynchronously after the dialog opens, so this waits for
		// it before typing.
		waitFor(() -> TokenService.smsCode(USER) != null);
		((EditText) sms.findViewById(R.id.dsl_edt_sms)).setText(TokenService.smsCode(USER));
		click(sms, R.id.dialog_btn_ok);
	}

	private List<String> codes(TokenEntity t, String challenge) {
		byte[] seed = TokenUtils.getDeSeed(app, t.getTokenSeed());
		// Time step = (now in ms − offset in s × 1000) / 1000 / interval. Example: now =
		// 1,700,000,000,000 ms, offset 2 s and interval 60 give 1,699,999,998 / 60 = 28,333,333.
		long now = (System.currentTimeMillis() - DatabaseUtils.readOffsetFromDB(app) * 1000L) / 1000
				/ t.getTimeInterval();
		List<String> out = new ArrayList<String>();
		// Accepts the previous, current and next steps, so a code read just across a step boundary
		// still matches; each code has 6 digits.
		for (long T = now - 1; T <= now + 1; T++) {
			out.add(challenge == null ? TokenUtils.GetGreDynamic(seed, T, 6, 1)
					: TokenUtils.GetGreChallenge(seed, challenge, T, 6, 1));
		}
		return out;
	}

	// ------------------------------------------------------------------ tests

	/** The token list with the enterprises that can still be added; pull to refresh. */
	@Test
	public void tokenListAndRefresh() throws Exception {
		activate("工作");
		assertEquals(TokenActivity.class.getName(), cloudKeyEntry());
		TokenActivity a = tokenList();
		ListView l = list(a, android.R.id.list);
		// One token row plus one further row plus three enterprise rows; the first enterprise row
		// is at position 2.
		assertEquals(1 + 1 + 3, l.getAdapter().getCount());
		View first = row(a, 0);
		assertEquals("工作", ((TextView) first.findViewById(R.id.tli_name)).getText().toString());
		// Row 0 starts with its action bar open.
		assertEquals(View.VISIBLE, first.findViewById(R.id.tli_layout_menu).getVisibility());
		assertEquals("DEMO系统商户", ((TextView) row(a, 2).findViewById(R.id.item_etps_name)).getText().toString());
		// tapping the open row closes its action bar
		l.performItemClick(first, 0, 0);
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.tli_layout_menu).getVisibility());

		activate("家用");
		// The second token is added from another screen; the pull reloads the list and clears the
		// refreshing state.
		pull(a, R.id.tl_token_list);
		assertEquals(2 + 1 + 3, l.getAdapter().getCount());
		assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.tl_token_list)).isRefreshing());
	}

	/** The enterprise list loads, refreshes, and picking one opens the activation. */
	@Test
	public void enterpriseList() throws Exception {
		EtpsListActivity a = Robolectric.buildActivity(EtpsListActivity.class).setup().get();
		// A progress dialog shows the loading notice while the enterprise list is fetched.
		assertEquals(str(R.string.etps_list_notice), text(latest(), R.id.popupProgText));
		ListView l = list(a, R.id.etps_list);
		waitFor(() -> l.getAdapter().getCount() == 3);
		// The loaded enterprises are also stored in the local database.
		assertEquals(3, DatabaseUtils.readEtpsFromDB(app).size());
		pull(a, R.id.etps_swip);
		waitFor(() -> !((SwipeRefreshLayout) a.findViewById(R.id.etps_swip)).isRefreshing());
		assertEquals(3, l.getAdapter().getCount());

		// Picking enterprise row 1 starts activation with that enterprise as the "etps" extra and
		// finishes the list.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActiveTokenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("人民网络", ((EtpsEntity) next.getSerializableExtra("etps")).getName());
		assertTrue(a.isFinishing());
	}

	/** Activate a token (empty and repeated names refused) and land back on the list. */
	@Test
	public void activateToken() {
		// entry: an enterprise row of the token list
		activate("工作");
		TokenActivity list = tokenList();
		ListView l = list(list, android.R.id.list);
		// Position 2 is the first enterprise row, the one with DEMO_ID.
		l.performItemClick(row(list, 2), 2, 2);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(DEMO_ID, ((EtpsEntity) open.getSerializableExtra("etps")).getId());

		ActiveTokenActivity a = Robolectric.buildActivity(ActiveTokenActivity.class, open).setup().get();
		TextView warn = (TextView) a.findViewById(R.id.aat_txt_warnning);
		a.findViewById(R.id.aat_btn_comfirm).performClick();
		// An empty name is refused with the name notice.
		assertEquals(str(R.string.token_name_notice), warn.getText().toString());
		((EditText) a.findViewById(R.id.aat_edt_token_name)).setText("  工作  ");
		a.findViewById(R.id.aat_btn_comfirm).performClick();
		assertEquals(str(R.string.token_name_repeat), warn.getText().toString());

		((EditText) a.findViewById(R.id.aat_edt_token_name)).setText("网银   令牌");
		a.findViewById(R.id.aat_btn_comfirm).performClick();
		waitFor(a::isFinishing);
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(TokenActivity.class.getName(), back.getComponent().getClassName());
		// The return intent carries FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		TokenEntity t = stored("网银 令牌");
		assertNotNull(t);
		// The stored seed decrypts to 20 bytes, equal to the seed the service issued for that
		// serial number.
		assertEquals(20, TokenUtils.getDeSeed(app, t.getTokenSeed()).length);
		assertTrue(Arrays.equals(TokenService.token(t.getTokenSN()).seed, TokenUtils.getDeSeed(app, t.getTokenSeed())));
		// Activation also records the clock offset to the service, here within 2 s.
		assertTrue(Math.abs(DatabaseUtils.readOffsetFromDB(app)) <= 2);
	}

	/** The dynamic code: six digits of the token's TOTP, countdown, new code each interval, copy. */
	@Test
	public void dynamicCode() throws Exception {
		// A 3 s interval, set before activation so the new token takes it; the next code then
		// arrives quickly.
		TokenService.data.getAsJsonObject("token").addProperty("interval", 3); // a short interval to wait for
		TokenEntity t = activate("工作");
		TokenActivity a = tokenList();
		row(a, 0).findViewById(R.id.tli_tokencode).performClick();
		Dialog d = latest();
		assertEquals(str(R.string.dynamic_code), text(d, R.id.dialog_txt_title));
		assertEquals(t.getTokenSN(), text(d, R.id.dap_txt_serial));
		String shown = code(d);
		// The shown code is passed as the assertion message, so a failure prints it.
		assertTrue(shown, codes(t, null).contains(shown));
		// The countdown shows two digits of seconds.
		assertTrue(text(d, R.id.dap_txt_time_update).matches("\\d\\d秒后更新"));

		click(d, R.id.dap_btn_copy);
		assertEquals(shown, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(str(R.string.aut_copy_success), ShadowToast.getTextOfLatestToast());

		// the next interval brings the next code
		String before = shown;
		// Waits for the dialog's timer to replace the code at the next interval.
		waitFor(() -> !code(d).equals(before));
		assertTrue(codes(t, null).contains(code(d)));
	}

	/** Time calibration from the code dialog writes the offset and recomputes the code. */
	@Test
	public void timeCalibration() {
		TokenEntity t = activate("工作");
		// A 3600 s offset written after activation skews the dialog's clock by an hour. codes()
		// reads the same offset, so it still matches.
		DatabaseUtils.writeOffset2DB(app, 3600);
		TokenActivity a = tokenList();
		row(a, 0).findViewById(R.id.tli_tokencode).performClick();
		Dialog d = latest();
		assertTrue(codes(t, null).contains(code(d))); // computed with the skewed offset

		// The OK button calibrates the time: the offset returns to within 2 s, the code is
		// recomputed, and the dialog stays open.
		click(d, R.id.dialog_btn_ok);
		waitFor(() -> str(R.string.adjust_time_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Math.abs(DatabaseUtils.readOffsetFromDB(app)) <= 2);
		assertTrue(codes(t, null).contains(code(d)));
		assertTrue(d.isShowing());
	}

	/** Challenge/response, typed or scanned by QRScannerActivity; an empty challenge is refused. */
	@Test
	public void challengeResponse() throws Exception {
		TokenEntity t = activate("工作");
		TokenActivity a = tokenList();
		row(a, 0).findViewById(R.id.tli_challenge).performClick();
		Dialog ask = latest();
		assertEquals(str(R.string.challenge_response), text(ask, R.id.dialog_txt_title));
		// An empty challenge is refused with a toast and the dialog stays open.
		click(ask, R.id.dialog_btn_ok);
		assertEquals(str(R.string.token_challenge_notice), ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isShowing());

		((EditText) ask.findViewById(R.id.dcl_edt_code)).setText("20140601");
		click(ask, R.id.dialog_btn_ok);
		// The response dialog replaces the challenge dialog, which is closed.
		Dialog d = latest();
		assertFalse(ask.isShowing());
		assertEquals(str(R.string.aut_code_challenge_title), text(d, R.id.dialog_txt_title));
		assertEquals("20140601", text(d, R.id.dap_txt_challenge));
		assertTrue(codes(t, "20140601").contains(code(d)));
		d.dismiss();

		// scanned: the QR scanner decodes a camera frame and hands the text back
		row(a, 0).findViewById(R.id.tli_challenge).performClick();
		click(latest(), R.id.dcl_img_qr);
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(QRScannerActivity.class.getName(), scan.getComponent().getClassName());
		QRScannerActivity s = Robolectric.buildActivity(QRScannerActivity.class, scan).setup().get();
		int w = 240, h = 240;
		BitMatrix m = new QRCodeWriter().encode("778899", BarcodeFormat.QR_CODE, w, h);
		// A YUV420 frame size: a w×h luminance plane followed by chroma of half that size. For
		// 240×240 that is 57,600 + 28,800 = 86,400 bytes. Only luminance is filled: 0 for dark
		// modules, 255 for light.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				frame[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		// Decodes the frame, then lets the scanner set its result. receiveResult hands that result
		// to the token list as if the scanner had finished.
		s.onDecoded(s.decode(frame, w, h));
		shadowOf(a).receiveResult(scan, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("778899", text(latest(), R.id.dap_txt_challenge));
		assertTrue(codes(t, "778899").contains(code(latest())));
	}

	/** Delete a token after confirming; the list closes when it is empty. */
	@Test
	public void deleteToken() {
		activate("工作");
		activate("家用");
		TokenActivity a = tokenList();
		row(a, 0).findViewById(R.id.tli_delete).performClick();
		Dialog confirm = latest();
		assertEquals(str(R.string.token_del_notice), text(confirm, R.id.dialog_txt_content));
		click(confirm, R.id.dialog_btn_ok);
		// Deleting one of two tokens leaves one, and the list stays open.
		assertEquals(1, DatabaseUtils.readTokenItemFromDB(app, USER).size());
		assertFalse(a.isFinishing());

		ListView l = list(a, android.R.id.list);
		l.performItemClick(row(a, 0), 0, 0);
		row(a, 0).findViewById(R.id.tli_delete).performClick();
		click(latest(), R.id.dialog_btn_ok);
		assertEquals(0, DatabaseUtils.readTokenItemFromDB(app, USER).size());
		// Deleting the last token finishes the list.
		assertTrue(a.isFinishing());
	}

	/** Details and messages, rename, re-activate, e-mail the service code, view limit. */
	@Test
	public void tokenDetails() {
		TokenEntity t = activate("工作");
		activate("家用");
		TokenActivity list = tokenList();
		row(list, 0).findViewById(R.id.tli_manage).performClick();
		TokenInfoActivity a = Robolectric.buildActivity(TokenInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The label is the service-code prefix followed by the token's service code from the
		// service.
		assertEquals(str(R.string.token_servicecode) + TokenService.token(t.getTokenSN()).serviceCode,
				((TextView) a.findViewById(R.id.ati_txt_token_servicecode)).getText().toString());
		ListView msgs = list(a, R.id.ati_list_tokenmsg);
		waitFor(() -> msgs.getAdapter().getCount() == 1);
		// Fetched messages are stored per token serial number.
		assertEquals(1, DatabaseUtils.readTokenMsgFromDB(app, t.getTokenSN()).size());
		// a later process (messages not loaded yet, enterprise list loaded) still asks for new messages
		Constants.gTokenMsgLoad = false;
		TokenService.data.getAsJsonArray("tokenMessages").add(com.google.gson.JsonParser.parseString(
				"{\"msgId\": 2, \"body\": \"新消息\", \"time\": \"2014-06-03 10:00:00\"}"));
		// A new info screen for the same token lists both messages.
		ListView msgs2 = list(Robolectric.buildActivity(TokenInfoActivity.class,
				new Intent().putExtra("token", t)).setup().get(), R.id.ati_list_tokenmsg);
		waitFor(() -> msgs2.getAdapter().getCount() == 2);

		// rename: a taken name is refused, a new one stored
		a.findViewById(R.id.ati_view_rename).performClick();
		Dialog edit = latest();
		((EditText) edit.findViewById(R.id.del_edt)).setText("家用");
		// A name another token holds is refused with a toast.
		click(edit, R.id.dialog_btn_ok);
		assertEquals(str(R.string.token_name_repeat), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.del_edt)).setText("办公");
		click(edit, R.id.dialog_btn_ok);
		assertEquals(str(R.string.aut_rename_success), ShadowToast.getTextOfLatestToast());
		assertNotNull(stored("办公"));

		// re-activation downloads a new seed and keeps the clock offset in seconds; the log shows
		// neither the device's key factor nor the seed
		DatabaseUtils.writeOffset2DB(app, 0);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Captures System.out with autoflush during re-activation, so the log can be searched for
		// the key factor and the seed.
		System.setOut(new PrintStream(log, true));
		try {
			a.findViewById(R.id.ati_view_reactive).performClick();
			click(latest(), R.id.dialog_btn_ok);
			waitFor(() -> str(R.string.reactive_auto_success).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally, so later output goes to the real stream even if the wait fails.
			System.setOut(out);
		}
		TokenEntity re = stored("办公");
		assertFalse(log.toString().contains(CryptUtils.getKeyFactorStr(app.getContentResolver())));
		assertFalse(log.toString().contains(re.getTokenSeed()));
		assertTrue(Arrays.equals(TokenService.token(re.getTokenSN()).seed, TokenUtils.getDeSeed(app, re.getTokenSeed())));
		assertTrue(Math.abs(DatabaseUtils.readOffsetFromDB(app)) <= 2);

		// e-mail the service code
		a.findViewById(R.id.ati_view_send_service).performClick();
		edit = latest();
		((EditText) edit.findViewById(R.id.del_edt)).setText("no-address");
		// Input that is not an e-mail address is refused with the e-mail notice.
		click(edit, R.id.dialog_btn_ok);
		assertEquals(str(R.string.email_notice), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.del_edt)).setText("user@example.com");
		click(edit, R.id.dialog_btn_ok);
		waitFor(() -> str(R.string.email_send_success).equals(ShadowToast.getTextOfLatestToast()));
		// Each mail record holds the address at [0] and the token serial number at [1].
		assertEquals("user@example.com", TokenService.mails.get(0)[0]);
		assertEquals(re.getTokenSN(), TokenService.mails.get(0)[1]);
		// a refusal by the service is shown and the dialog stays
		StubServer.route(TokenService.HOST, ex -> StubServer.reply(ex, 200, "<TokenProtocol><ResponseCode>"
				+ Constants.RESCODE_SERVICECODE_ERR + "</ResponseCode></TokenProtocol>"));
		try {
			a.findViewById(R.id.ati_view_send_service).performClick();
			edit = latest();
			((EditText) edit.findViewById(R.id.del_edt)).setText("user@example.com");
			click(edit, R.id.dialog_btn_ok);
			waitFor(() -> ResponseCodeUtils.getText4Res(Constants.RESCODE_SERVICECODE_ERR)
					.equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(edit.isShowing());
		} finally {
			// Puts the service's normal routes back even if an assertion failed.
			TokenService.register();
		}

		// per-token view limit, with a view PIN already set
		DatabaseUtils.writePIN2DB(app, 135790, USER);
		a.findViewById(R.id.ati_view_token_pwd).performClick();
		click(latest(), R.id.dialog_btn_ok);
		assertEquals(1, stored("办公").getLimit());
		assertEquals(str(R.string.token_pwd_close), ((TextView) a.findViewById(R.id.ati_txt_pin)).getText().toString());
		a.findViewById(R.id.ati_view_token_pwd).performClick();
		click(latest(), R.id.dialog_btn_ok);
		assertEquals(0, stored("办公").getLimit());
	}

	/** Changing the view PIN after a wrong old PIN: forgotten, SMS checked, a new PIN entered twice is set. */
	@Test
	public void changePinAfterForgettingIt() {
		DatabaseUtils.writePIN2DB(app, 135790, USER);
		AccountManageActivity m = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		m.findViewById(R.id.aam_txt_changepin).performClick();
		Dialog d = latest();
		EditText pin = (EditText) d.findViewById(R.id.dpl_edt);
		// Types a wrong old PIN (the stored one is 135790) before choosing forgotten.
		pin.setText("000001");
		click(d, R.id.dpl_txt_forget);
		Dialog sms = latest();
		passSms(sms);
		// Once the SMS check passes, the PIN dialog is shown again.
		waitFor(d::isShowing);
		pin.setText("246810");
		// The new PIN is entered twice by setting the text; no button is clicked before the stored
		// PIN reads 246810.
		pin.setText("246810");
		assertEquals(246810, DatabaseUtils.readPINFromDB(app, USER));
	}

	/** Back up through the SMS dialog, then recover on the first-token screen (or add new). */
	@Test
	public void backupAndRecover() throws Exception {
		TokenEntity t = activate("工作");
		TokenActivity a = tokenList();
		ListView menu = list(a, R.id.tl_add_list);
		menu.getAdapter().getView(1, null, menu).performClick(); // 备份云密码
		Dialog sms = latest();
		passSms(sms);
		waitFor(() -> str(R.string.token_backup_success).equals(ShadowToast.getTextOfLatestToast()));
		// Backups are recorded per user; entry [2] is the backed-up token's serial number.
		assertEquals(t.getTokenSN(), TokenService.backups.get(USER).get(0)[2]);

		// recover from the menu: the list then holds the backed-up tokens only
		activate("家用");
		// Marks the stored tokens changed, so the pull rereads the database and shows the second
		// token.
		Constants.gDBTokenChanged = true;
		pull(a, R.id.tl_token_list);
		assertEquals(2 + 1 + 3, list(a, android.R.id.list).getAdapter().getCount());
		// Clears the sent codes, so passSms waits for the code sent for this dialog rather than
		// the backup's.
		TokenService.smsCodes.clear();
		menu.getAdapter().getView(2, null, menu).performClick(); // 恢复云密码
		Dialog sms1 = latest();
		passSms(sms1);
		waitFor(() -> str(R.string.token_recover_success).equals(ShadowToast.getTextOfLatestToast()));
		// Recovery replaces the local tokens with the backed-up one, so the token added after the
		// backup is gone.
		assertEquals(1 + 1 + 3, list(a, android.R.id.list).getAdapter().getCount());
		assertEquals(null, stored("家用"));

		// a new device: no tokens; the first-token screen recovers them
		DatabaseUtils.deleteUserTokenFromDB(app, USER);
		assertEquals(TokenAddGuiActivity.class.getName(), cloudKeyEntry());
		TokenService.smsCodes.clear();
		TokenAddGuiActivity g = Robolectric.buildActivity(TokenAddGuiActivity.class).setup().get();
		g.findViewById(R.id.atag_view).performClick();
		Dialog choice = latest();
		assertEquals(str(R.string.title_add_type), text(choice, R.id.dialog_txt_title));
		// Choosing recover leads through the SMS check to the token list, and the first-token
		// screen finishes.
		click(choice, R.id.dcl_view_recover);
		Dialog sms2 = latest();
		passSms(sms2);
		waitFor(g::isFinishing);
		assertEquals(TokenActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		TokenEntity back = stored("工作");
		assertEquals(t.getTokenSN(), back.getTokenSN());
		assertTrue(Arrays.equals(TokenService.token(t.getTokenSN()).seed, TokenUtils.getDeSeed(app, back.getTokenSeed())));

		// or add a new one
		TokenAddGuiActivity g2 = Robolectric.buildActivity(TokenAddGuiActivity.class).setup().get();
		g2.findViewById(R.id.atag_view).performClick();
		// Choosing new opens the enterprise list.
		click(latest(), R.id.dcl_view_new);
		assertEquals(EtpsListActivity.class.getName(), shadowOf(g2).getNextStartedActivity().getComponent().getClassName());
	}

	/** Refusals and failures: an unknown enterprise, a wrong SMS code, the service unreachable. */
	@Test
	public void errorPaths() throws Exception {
		EtpsEntity gone = demo();
		// An id the service does not accept: activation shows the error toast, the screen stays,
		// and nothing is stored.
		gone.setId("00000000000000000000000000000001");
		ActiveTokenActivity a = activeScreen(gone);
		((EditText) a.findViewById(R.id.aat_edt_token_name)).setText("工作");
		a.findViewById(R.id.aat_btn_comfirm).performClick();
		waitFor(() -> str(R.string.resume_etps_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(null, stored("工作"));

		activate("工作");
		TokenActivity list = tokenList();
		ListView menu = list(list, R.id.tl_add_list);
		menu.getAdapter().getView(1, null, menu).performClick();
		Dialog sms = latest();
		waitFor(() -> TokenService.smsCode(USER) != null);
		((EditText) sms.findViewById(R.id.dsl_edt_sms)).setText("000000x");
		click(sms, R.id.dialog_btn_ok);
		waitFor(() -> sms.isShowing() && ResponseCodeUtils.getText4Res(63).equals(text(sms, R.id.dsl_txt_notice2)));
		assertTrue(TokenService.backups.isEmpty());
		sms.dismiss();

		// the service unreachable: no calibration, no enterprise list
		StubServer.route(TokenService.HOST, ex -> StubServer.reply(ex, 503, ""));
		try {
			row(list, 0).findViewById(R.id.tli_tokencode).performClick();
			click(latest(), R.id.dialog_btn_ok);
			waitFor(() -> str(R.string.server_connect_failed).equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so the pull tries to load the enterprises again and reports the network
			// failure.
			Constants.gEtpsLoad = false;
			pull(list, R.id.tl_token_list);
			waitFor(() -> str(R.string.etps_list_net_failed).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TokenService.register();
		}
	}
}
