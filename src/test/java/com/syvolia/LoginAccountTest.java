package com.syvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvolia.app.SyvoLiaApplication;
import com.syvolia.model.TokenEntity;
import com.syvolia.stub.TokenService;
import com.syvolia.token.R;
import com.syvolia.ui.AccountManageActivity;
import com.syvolia.ui.EtpsListActivity;
import com.syvolia.ui.MainActivity;
import com.syvolia.ui.TokenActivity;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.ui.member.SMSVerifyActivity;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.util.TokenUtils;
import com.syvolia.wiget.dialog.AuthPassCodeDialog;
import com.syvolia.wiget.dialog.ChangeUserPhoneNumberDialog;
import com.syvolia.wiget.dialog.ComfirmDialog;
import com.syvolia.wiget.dialog.PINDialog;
import com.syvolia.wiget.dialog.SMSDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Quick login with SMS, PIN on/off/change, PIN gate and forgotten PIN, phone change, log out. */
public class LoginAccountTest extends StubTestBase {
	static final String MEMBER = "13800000000", NEW_USER = "13911112222";

	/**
	 * The tests cast this to SyvoLiaApplication, so it must be the app's own Application instance.
	 */
	Context ct = RuntimeEnvironment.getApplication();

	@After
	public void dismissDialogs() throws Exception {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss(); // stops the dialogs' timers
		}
		Thread.sleep(1100); // an SMS countdown stops on its next tick
	}

	// ------------------------------------------------------------------ helpers

	@SuppressWarnings("unchecked")
	static <T extends Dialog> T shown(Class<T> cls) {
		// Searches from the newest shown dialog backwards, so a dialog reopened later wins over an
		// older one of the same class; null when none is shown, which some assertions rely on.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (cls.isInstance(d)) return (T) d;
		}
		return null;
	}

	static void click(View v) {
		v.performClick();
		// Idling after the click lets the work the click posts run before the caller asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
		// The PIN dialogs act on the typed text itself, with no button pressed, so the idle lets
		// what that text change posts take effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	void loggedIn(String phone) {
		General.writeSharedPreferences(ct, "sharedPhoneNumber", phone);
		((SyvoLiaApplication) ct).setLogin(true);
	}

	/** Quick login screen: phone typed, OK, waits for the verify screen it starts for result 1. */
	Intent quickLogin(QuickLoginActivity a, String phone) throws Exception {
		((EditText) a.findViewById(R.id.ed_phone_number)).setText(phone);
		click(a.findViewById(R.id.btn_login));
		final QuickLoginActivity q = a;
		// The verify screen is only started once the code request has been answered, so this waits
		// for it; peek leaves the entry for the next line to take.
		waitFor(() -> shadowOf(q).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Full login of phone through both screens; returns the finished verify screen. */
	SMSVerifyActivity login(String phone) throws Exception {
		QuickLoginActivity q = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
		// Built from the intent quick login started, so it carries the phoneNumber extra that
		// names the user.
		SMSVerifyActivity v = Robolectric.buildActivity(SMSVerifyActivity.class, quickLogin(q, phone)).setup().get();
		type(v, TokenService.smsCode(phone));
		click(v.findViewById(R.id.btn_verify));
		// Finishing is the sign that the code was accepted.
		waitFor(v::isFinishing);
		return v;
	}

	/**
	 * Sets the text without idling; every caller clicks next, and click idles.
	 */
	static void type(Activity a, String code) {
		((EditText) a.findViewById(R.id.ed_verify_sms)).setText(code);
	}

	static void pin(Dialog d, String digits) {
		type(d, R.id.dpl_edt, digits);
	}

	void addToken(String user, String sn, boolean limited) {
		byte[] seed = new byte[20];
		TokenEntity t = new TokenEntity("办公令牌", "E6B737CEB1F2422CD93186B68D1C9A1E", "DEMO系统商户", "", 1, 0, sn, 1, 30,
				6, 20, TokenUtils.getEnSeed(ct, seed), "", "NA", Long.toString(System.currentTimeMillis() / 1000));
		DatabaseUtils.insertTokenItem2DB(ct, t, user);
		// limited true is what makes the token list ask for the PIN before showing the code in
		// pinGateOnLimitedTokenAndForgottenPinBySms.
		DatabaseUtils.updataTokenLimitFromDB(ct, sn, limited);
	}

	// ------------------------------------------------------------------ tests

	/** Phone checked (empty, under 10, over 12 refused), code sent, verify screen, back by register_from. */
	@Test
	public void quickLoginChecksPhoneSendsCodeAndRoutesBack() throws Exception {
		QuickLoginActivity a = Robolectric.buildActivity(QuickLoginActivity.class,
				new Intent().putExtra("register_from", 1)).setup().get();
		EditText ed = a.findViewById(R.id.ed_phone_number);
		// Each pair is input and expected toast: "" is empty, "138000" has 6 digits, under 10, and
		// the 13-digit number is over 12. smsSent staying empty shows that no code was sent for
		// any of them.
		String[][] refused = { { "", "请输入手机号！" }, { "138000", "手机号码不能小于10位！" },
				{ "1380000000012", "手机号码不能大于12位！" } };
		for (String[] r : refused) {
			ed.setText(r[0]);
			click(a.findViewById(R.id.btn_login));
			assertEquals(r[1], toast());
			assertTrue(TokenService.smsSent.isEmpty());
		}
		Intent verify = quickLogin(a, NEW_USER);
		assertEquals(SMSVerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(NEW_USER, verify.getStringExtra("phoneNumber"));
		assertNotNull(TokenService.smsCode(NEW_USER));
		assertTrue(TokenService.smsSent.get(0).contains(TokenService.smsCode(NEW_USER)));

		// Hands RESULT_OK back as the verify screen's result; with register_from 1 quick login
		// then opens MainActivity and finishes.
		shadowOf(a).receiveResult(verify, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// register_from 2 returns to the enterprise list only once logged in
		QuickLoginActivity b = Robolectric.buildActivity(QuickLoginActivity.class,
				new Intent().putExtra("register_from", 2)).setup().get();
		// Cleared so the assertion sees only what back starts; while logged out, back starts
		// nothing.
		shadowOf(b).clearNextStartedActivities();
		b.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(null, shadowOf(b).getNextStartedActivity());
		((SyvoLiaApplication) ct).setLogin(true);
		QuickLoginActivity c = Robolectric.buildActivity(QuickLoginActivity.class,
				new Intent().putExtra("register_from", 2)).setup().get();
		c.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(EtpsListActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	/** The code is checked; empty and wrong refused; right: logged in and the iWiFi token stored. */
	@Test
	public void smsVerifyLogsInAndActivatesTheIWiFiToken() throws Exception {
		QuickLoginActivity q = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
		final SMSVerifyActivity v = Robolectric.buildActivity(SMSVerifyActivity.class, quickLogin(q, NEW_USER)).setup()
				.get();
		assertFalse(v.findViewById(R.id.btn_send_verify_sms).isEnabled());

		click(v.findViewById(R.id.btn_verify));
		assertEquals("请输入验证码", toast());
		String right = TokenService.smsCode(NEW_USER);
		// Picks a code that differs from the right one: if the right code is "000000", "111111" is
		// typed, else "000000".
		type(v, right.equals("000000") ? "111111" : "000000");
		click(v.findViewById(R.id.btn_verify));
		final TextView err = v.findViewById(R.id.tv_sms_error);
		// The error text is set only when the check is answered, so the test waits for it to
		// appear.
		waitFor(() -> err.getText().length() > 0);
		assertEquals(v.getString(R.string.verify_error), err.getText().toString());
		assertFalse(v.isFinishing());
		assertFalse(((SyvoLiaApplication) ct).getLogin());
		assertTrue(DatabaseUtils.readTokenItemFromiWiFiDB(ct).isEmpty());

		type(v, right);
		click(v.findViewById(R.id.btn_verify));
		waitFor(v::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertTrue(((SyvoLiaApplication) ct).getLogin());
		assertEquals(NEW_USER, General.readSharedPreferencesString(ct, "sharedPhoneNumber"));
		assertEquals(1, DatabaseUtils.readTokenItemFromiWiFiDB(ct).size());
		TokenEntity t = DatabaseUtils.readTokenItemFromiWiFiDB(ct).get(0);
		TokenService.Token server = TokenService.token(t.getTokenSN());
		assertEquals(NEW_USER, server.mobile);
		// Arrays.toString compares the seed bytes by content; the local seed is first turned back
		// with getDeSeed.
		assertEquals(java.util.Arrays.toString(server.seed),
				java.util.Arrays.toString(TokenUtils.getDeSeed(ct, t.getTokenSeed())));
	}

	/** View PIN on (entered twice), change (old, new, confirm), off (after the old PIN). */
	@Test
	public void accountPinOnChangeOff() throws Exception {
		loggedIn(MEMBER);
		AccountManageActivity a = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		ToggleButton tog = a.findViewById(R.id.aam_tog_pin);
		assertEquals(MEMBER, ((TextView) a.findViewById(R.id.aam_txt_userid)).getText().toString());
		assertFalse(tog.isChecked());
		assertEquals(View.GONE, a.findViewById(R.id.aam_txt_changepin).getVisibility());

		// The toggle stays off until a PIN has been entered and confirmed in the dialog.
		click(tog);
		PINDialog d = shown(PINDialog.class);
		assertFalse(tog.isChecked());
		pin(d, "123456");
		// After this mismatch the dialog keeps the first entry, so typing 123456 again completes
		// the creation.
		pin(d, "654321");
		assertEquals(a.getString(R.string.token_pwd_confirm_error),
				((TextView) d.findViewById(R.id.dpl_txt_notice)).getText().toString());
		assertTrue(d.isShowing());
		pin(d, "123456");
		assertFalse(d.isShowing());
		assertEquals(123456, DatabaseUtils.readPINFromDB(ct, MEMBER));
		assertTrue(tog.isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.aam_txt_changepin).getVisibility());

		click(a.findViewById(R.id.aam_txt_changepin));
		d = shown(PINDialog.class);
		// Changing asks for the old PIN first; a wrong one shows the failed notice, then old, new
		// and confirm follow.
		pin(d, "111111");
		assertEquals(a.getString(R.string.token_pwd_failed),
				((TextView) d.findViewById(R.id.dpl_txt_notice)).getText().toString());
		pin(d, "123456");
		pin(d, "246810");
		pin(d, "246810");
		assertFalse(d.isShowing());
		assertEquals(246810, DatabaseUtils.readPINFromDB(ct, MEMBER));

		// Turning the PIN off goes through a confirm dialog, then the old PIN; a wrong PIN leaves
		// both the stored value and the toggle as they were.
		click(tog);
		ComfirmDialog confirm = shown(ComfirmDialog.class);
		click(confirm.findViewById(R.id.dialog_btn_ok));
		d = shown(PINDialog.class);
		pin(d, "123456");
		assertEquals(246810, DatabaseUtils.readPINFromDB(ct, MEMBER));
		assertTrue(tog.isChecked());
		pin(d, "246810");
		assertEquals(0, DatabaseUtils.readPINFromDB(ct, MEMBER));
		assertFalse(tog.isChecked());
		assertEquals(View.GONE, a.findViewById(R.id.aam_txt_changepin).getVisibility());

		// "no PIN" is stored as 0: changing it now asks to create one first
		click(a.findViewById(R.id.aam_txt_changepin));
		assertEquals("请先创建查看密码", toast());
		assertEquals(a.getString(R.string.token_pwd_create_title),
				((TextView) shown(PINDialog.class).findViewById(R.id.dialog_txt_title)).getText().toString());
	}

	/** A limited token's code needs the PIN; a forgotten PIN is cleared by SMS and the code shown. */
	@Test
	public void pinGateOnLimitedTokenAndForgottenPinBySms() throws Exception {
		login(MEMBER);
		addToken(MEMBER, "SY0000000099", true);
		DatabaseUtils.writePIN2DB(ct, 135790, MEMBER);
		TokenActivity a = Robolectric.buildActivity(TokenActivity.class).setup().get();
		ListView list = a.findViewById(android.R.id.list);
		// Lays the list out by hand so it creates its rows; without this getChildAt(0) has no row
		// to return.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		View code = list.getChildAt(0).findViewById(R.id.tli_tokencode);

		click(code);
		PINDialog d = shown(PINDialog.class);
		pin(d, "000001");
		assertEquals(a.getString(R.string.token_pwd_failed),
				((TextView) d.findViewById(R.id.dpl_txt_notice)).getText().toString());
		assertEquals(null, shown(AuthPassCodeDialog.class));
		pin(d, "135790");
		// Kept so a later code dialog can be told apart from this one by identity, since shown
		// returns the newest.
		final AuthPassCodeDialog first = shown(AuthPassCodeDialog.class);
		assertNotNull(first);
		first.dismiss();

		click(code);
		d = shown(PINDialog.class);
		// Counted first so the wait below sees the SMS that the forget link sends.
		final int before = TokenService.smsSent.size();
		click(d.findViewById(R.id.dpl_txt_forget));
		final SMSDialog sms = shown(SMSDialog.class);
		waitFor(() -> TokenService.smsSent.size() > before);
		// Waits for the notice text, so the send has finished before OK is pressed.
		waitFor(() -> ((TextView) sms.findViewById(R.id.dsl_txt_notice2)).getText().length() > 0);
		click(sms.findViewById(R.id.dialog_btn_ok));
		assertEquals(sms.getContext().getString(R.string.verify_null), toast());
		type(sms, R.id.dsl_edt_sms, "000000".equals(TokenService.smsCode(MEMBER)) ? "111111" : "000000");
		click(sms.findViewById(R.id.dialog_btn_ok));
		final TextView notice = sms.findViewById(R.id.dsl_txt_notice2);
		// A wrong code turns the notice red while the dialog stays open, and the PIN is untouched.
		waitFor(() -> sms.isShowing() && notice.getCurrentTextColor() == android.graphics.Color.RED);
		assertEquals(135790, DatabaseUtils.readPINFromDB(ct, MEMBER));
		type(sms, R.id.dsl_edt_sms, TokenService.smsCode(MEMBER));
		click(sms.findViewById(R.id.dialog_btn_ok));
		// A right code clears the PIN to 0, closes the PIN dialog and shows a new code dialog,
		// different from first.
		waitFor(() -> shown(AuthPassCodeDialog.class) != first);
		assertEquals(0, DatabaseUtils.readPINFromDB(ct, MEMBER));
		assertFalse(d.isShowing());
	}

	/** Change the bound phone: code to the new number, checked, user id reset, tokens moved. */
	@Test
	public void changeBoundPhoneMovesTokens() throws Exception {
		login(MEMBER);
		addToken(MEMBER, "SY0000000098", false);
		AccountManageActivity a = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		click(a.findViewById(R.id.aam_txt_changeuser));
		ChangeUserPhoneNumberDialog d1 = shown(ChangeUserPhoneNumberDialog.class);
		assertEquals("更改绑定手机", ((TextView) d1.findViewById(R.id.dialog_txt_title)).getText().toString());
		// "139" has 3 digits, under 10, so a toast refuses it before any request.
		type(d1, R.id.ed_phone_number, "139");
		click(d1.findViewById(R.id.btn_send_verify_code));
		assertEquals("手机号码不能小于10位！", toast());
		final TextView notice1 = d1.findViewById(R.id.tv_sms_notice);
		type(d1, R.id.ed_phone_number, MEMBER);
		click(d1.findViewById(R.id.btn_send_verify_code));
		waitFor(() -> notice1.getVisibility() == View.VISIBLE);
		assertEquals("会员账号已经存在！", notice1.getText().toString());
		click(d1.findViewById(R.id.dialog_btn_cancel));
		assertFalse(d1.isShowing());
		// dismissed while the request runs: its late "exists" reply is still shown, with no crash
		d1.show();
		d1.findViewById(R.id.btn_send_verify_code).performClick();
		d1.dismiss();
		waitFor(() -> notice1.getVisibility() == View.VISIBLE);

		click(a.findViewById(R.id.aam_txt_changeuser));
		final ChangeUserPhoneNumberDialog d = shown(ChangeUserPhoneNumberDialog.class);
		final TextView notice = d.findViewById(R.id.tv_sms_notice);
		type(d, R.id.ed_phone_number, NEW_USER);
		click(d.findViewById(R.id.btn_send_verify_code));
		waitFor(() -> "激活码已发至您的手机!".equals(notice.getText().toString()));
		// A wrong code makes tv_error_tip visible and the dialog stays open.
		type(d, R.id.ed_verify_code, "000000".equals(TokenService.smsCode(NEW_USER)) ? "111111" : "000000");
		click(d.findViewById(R.id.dialog_btn_ok));
		waitFor(() -> d.findViewById(R.id.tv_error_tip).getVisibility() == View.VISIBLE);
		type(d, R.id.ed_verify_code, TokenService.smsCode(NEW_USER));
		click(d.findViewById(R.id.dialog_btn_ok));
		waitFor(() -> !d.isShowing());
		assertEquals("修改手机号成功！", toast());
		assertEquals(NEW_USER, General.readSharedPreferencesString(ct, "sharedPhoneNumber"));
		assertEquals(NEW_USER, ((TextView) a.findViewById(R.id.aam_txt_userid)).getText().toString());
		assertEquals(1, DatabaseUtils.readTokenItemFromDB(ct, NEW_USER).size());
		assertTrue(DatabaseUtils.readTokenItemFromDB(ct, MEMBER).isEmpty());
		assertTrue(TokenService.members.contains(NEW_USER));
		assertFalse(TokenService.members.contains(MEMBER));
	}

	/** Log out removes the iWiFi token and returns to quick login; the account screen then needs a user. */
	@Test
	public void logoutRemovesIWiFiTokenAndOpensQuickLogin() throws Exception {
		login(MEMBER);
		// Logging in has stored exactly one iWiFi token, which log out must remove.
		assertEquals(1, DatabaseUtils.readTokenItemFromiWiFiDB(ct).size());
		AccountManageActivity a = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		click(a.findViewById(R.id.aam_txt_exit));
		assertFalse(((SyvoLiaApplication) ct).getLogin());
		assertTrue(DatabaseUtils.readTokenItemFromiWiFiDB(ct).isEmpty());
		assertEquals(QuickLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// With the login flag now false, opening the account screen sends the user back to quick
		// login and finishes, and no longer shows MEMBER.
		AccountManageActivity b = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		assertEquals(QuickLoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
		assertNotEquals(MEMBER, ((TextView) b.findViewById(R.id.aam_txt_userid)).getText().toString());
	}
}
