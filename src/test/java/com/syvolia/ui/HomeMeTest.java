/*
 * Robolectric tests for the Me and Home tabs, the enterprise message screen, settings and
 * feedback, run against TokenService's static data and recorded lists. The login and token helpers
 * write the login flag, the phone preference and a token row owned by MEMBER. The screens then
 * read these back, so tests call the helpers before building the activity they check. Navigation
 * is checked by popping started intents with next, and asynchronous replies are awaited with
 * waitFor polling a condition. The @After hook restores the update agent's global auto-popup and
 * listener, which the settings test may change and which would otherwise carry into later tests.
 */
package com.syvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syvolia.StubTestBase;
import com.syvolia.app.Constants;
import com.syvolia.app.SyvoLiaApplication;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.jsonentity.ADIDItem;
import com.syvolia.model.jsonentity.ADItem;
import com.syvolia.model.jsonentity.ADList;
import com.syvolia.stub.TokenService;
import com.syvolia.token.R;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.wiget.ADImageView;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me and Home tabs, enterprise messages, settings (update, help, about), feedback. */
public class HomeMeTest extends StubTestBase {

	/**
	 * MEMBER is both the phone number written at login and the owner key for stored tokens and
	 * messages; DEMO is the enterprise whose messages the server returns.
	 */
	static final String MEMBER = "13800000000", DEMO = "E6B737CEB1F2422CD93186B68D1C9A1E",
			PEOPLE = "45D6E40D264044B65678B483BAF1C398"; // an enterprise with no messages

	/**
	 * Application context shared by the helpers; it is cast to SyvoLiaApplication in login.
	 */
	final Context ct = RuntimeEnvironment.getApplication();

	@After
	public void globalUpdateSettingsBack() {
		// Restores the static update settings after every test.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
	}

	/**
	 * Pops the next started intent and returns its target class name, or null when nothing was
	 * started.
	 */
	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Reads a TextView's text by id under root; it throws ClassCastException if the view is not a
	 * TextView.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Sets both the application's login flag and the stored phone number; the Me tab shows MEMBER
	 * from the latter once refreshed.
	 */
	private void login() {
		((SyvoLiaApplication) ct).setLogin(true);
		General.writeSharedPreferences(ct, "sharedPhoneNumber", MEMBER);
	}

	/**
	 * Stores a token for MEMBER under enterprise etpsId with serial sn; the cloud key entry and
	 * the message screen look these rows up.
	 */
	private void token(String etpsId, String sn) {
		TokenEntity t = new TokenEntity();
		t.setName("令牌" + sn);
		t.setTokenSN(sn);
		t.setEtpsId(etpsId);
		t.setEtpsName("商户");
		DatabaseUtils.insertTokenItem2DB(ct, t, MEMBER);
	}

	@Test
	public void meTabEntriesFollowLoginAndRefreshOnResume() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// Switches to the Me tab and idles so the tab's views are laid out and bound.
		m.findViewById(R.id.main_tab_view_me).performClick();
		idle();
		// Clears intents queued during setup, so each next() below returns only what a click
		// started.
		shadowOf(m).clearNextStartedActivities();
		assertEquals(m.getString(R.string.login_need), text(m.getWindow().getDecorView(), R.id.tv_user_nickname));
		m.findViewById(R.id.view_account).performClick();
		Intent login = shadowOf(m).getNextStartedActivity();
		assertEquals(QuickLoginActivity.class.getName(), login.getComponent().getClassName());
		// register_from tells the two login entries apart: 1 from the account row and 2 from the
		// cloud key row.
		assertEquals(1, login.getIntExtra("register_from", 0));
		m.findViewById(R.id.view_cloudkey).performClick();
		assertEquals(2, shadowOf(m).getNextStartedActivity().getIntExtra("register_from", 0));
		m.findViewById(R.id.view_ikey).performClick();
		assertEquals(IKeyActiveActivity.class.getName(), next(m));
		m.findViewById(R.id.view_suggest).performClick();
		assertEquals(SuggestActivity.class.getName(), next(m));
		m.findViewById(R.id.view_setting).performClick();
		assertEquals(SettingActivity.class.getName(), next(m));

		login();
		// Pausing and resuming makes the tab re-read the login state, so the header now shows
		// MEMBER.
		c.pause().resume();
		idle();
		assertEquals(MEMBER, text(m.getWindow().getDecorView(), R.id.tv_user_nickname));
		assertEquals(MEMBER, text(m.getWindow().getDecorView(), R.id.tv_user_phone));
		m.findViewById(R.id.view_mobile).performClick();
		assertEquals(AccountManageActivity.class.getName(), next(m));
		// Logged in with no tokens, the cloud key row opens the add-token guide; after one token
		// is stored it opens the token list.
		m.findViewById(R.id.view_cloudkey).performClick();
		assertEquals(TokenAddGuiActivity.class.getName(), next(m));
		token(DEMO, "1000000001");
		m.findViewById(R.id.view_cloudkey).performClick();
		assertEquals(TokenActivity.class.getName(), next(m));
		// A non-empty ikeySeed preference switches the iKey row from the activation chooser to the
		// code screen.
		General.writeSharedPreferences(ct, "ikeySeed", "seed");
		m.findViewById(R.id.view_ikey).performClick();
		assertEquals(IKeyActivity.class.getName(), next(m));
	}

	@Test
	public void homeMessagesTileAndRotatingAdBanner() throws Exception {
		// two ads whose pictures are already in the ad cache, shown a second each
		File cache = StorageUtils.getOwnCacheDirectory(ct, Constants.IMAGE_CACHE);
		ADItem[] items = new ADItem[2];
		for (int i = 0; i < 2; i++) {
			// Copies two drawables from the source tree, with paths relative to the working
			// directory, into the cache as ad0.png and ad1.png, matching each ad's picture path so
			// no download is needed.
			Files.copy(Paths.get("src/main/res/drawable/" + (i == 0 ? "ad_default.png" : "image_start.png")),
					new File(cache, "ad" + i + ".png").toPath());
			items[i] = new ADItem();
			items[i].setId("ad" + i);
			items[i].setChPic("/pic/ad" + i + ".png");
			// The start and validity times span the present, so both ads count as live.
			items[i].setDtADStartTime("2000-01-01 00:00:00");
			items[i].setDtADValid("2099-01-01 00:00:00");
		}
		ADList list = new ADList();
		list.setAdlist(items);
		DatabaseUtils.insertADList2DB(ct, list);
		// An interval of 1 makes the banner rotate every second.
		DatabaseUtils.writeADInterval(ct, 1);

		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		final ADImageView ad = (ADImageView) m.findViewById(R.id.image_ad);
		final Drawable first = ad.getBackground();
		// Waits until the background object changes, meaning at least one rotation has happened.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getBackground() != first;
			}
		});
		Set<String> shown = new HashSet<String>();
		for (ADIDItem s : DatabaseUtils.readADShows(ct)) {
			shown.add(s.getId() + ":" + s.getType());
		}
		// Exactly one show row per ad and no click rows means both pictures were shown and nothing
		// was counted as clicked.
		assertEquals(new HashSet<String>(Arrays.asList("ad0:show", "ad1:show")), shown);

		// Clears earlier launches so next() returns the message tile's intent.
		shadowOf(m).clearNextStartedActivities();
		m.findViewById(R.id.home_index_message).performClick();
		assertEquals(EtpsMsgActivity.class.getName(), next(m));
	}

	@Test
	public void enterpriseMessagesListRefreshExpand() throws Exception {
		login();
		token(DEMO, "1000000001");
		// The screen loads messages for the enterprises of MEMBER's tokens; DEMO has one message
		// on the server.
		final EtpsMsgActivity a = Robolectric.buildActivity(EtpsMsgActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.aeml_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checks both the adapter and the child count, because row views exist only after
				// the list lays them out.
				return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
			}
		});
		View row = list.getChildAt(0);
		assertEquals("欢迎使用", text(row, R.id.iem_txt_title));
		assertEquals("2014-06-01 09:00:00", text(row, R.id.iem_txt_time));
		TextView content = (TextView) row.findViewById(R.id.iem_txt_content);
		// Height of the collapsed content, measured before any click; it must be positive for the
		// restore check to mean anything.
		int collapsed = content.getHeight();
		assertTrue(collapsed > 0);
		// The first click expands the content to WRAP_CONTENT; after idle, a second click sets its
		// height back to the measured collapsed value.
		list.performItemClick(row, 0, 0);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, content.getLayoutParams().height);
		idle();
		list.performItemClick(row, 0, 0);
		assertEquals(collapsed, content.getLayoutParams().height);

		// a new message on the server arrives with a pull to refresh
		JsonObject msg = new JsonObject();
		msg.addProperty("etpsId", DEMO);
		msg.addProperty("msgId", 3);
		msg.addProperty("title", "新功能");
		msg.addProperty("body", "企业消息支持下拉刷新。");
		msg.addProperty("time", "2014-06-08 08:00:00");
		// Appends a new message to the server data, then onRefresh is called as the
		// pull-to-refresh callback would call it.
		TokenService.data.getAsJsonArray("enterpriseMessages").add(msg);
		a.onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// The new message is stored for MEMBER as well as shown, giving two stored rows.
		assertEquals(2, DatabaseUtils.readEtpsMsgFromDB(a, MEMBER).size());

		// the service fails: a notice, the stored messages stay
		TokenService.data.remove("enterpriseMessages");
		// With the messages key removed the request fails; the wait looks for the network-failure
		// toast.
		a.onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.getString(R.string.etps_msg_list_net_failed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A failed refresh leaves the two loaded rows in the list.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void enterpriseMessagesNeedLoginTokensAndMessages() throws Exception {
		// no user: sent to login, the screen closes (no NPE from the list)
		EtpsMsgActivity noUser = Robolectric.buildActivity(EtpsMsgActivity.class).setup().get();
		// With no logged-in user the screen starts the login screen and finishes itself.
		assertEquals(QuickLoginActivity.class.getName(), next(noUser));
		assertTrue(noUser.isFinishing());

		// no tokens: "no enterprises" dialog, OK closes the screen
		login();
		EtpsMsgActivity noEtps = Robolectric.buildActivity(EtpsMsgActivity.class).setup().get();
		idle();
		// With login but no tokens, the latest dialog carries the no-enterprise text, and its OK
		// button finishes the screen.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(noEtps.getString(R.string.etps_empty), text(d.getWindow().getDecorView(), R.id.dialog_txt_content));
		d.findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(noEtps.isFinishing());

		// an enterprise with no messages: "no messages" dialog, OK closes the screen
		token(PEOPLE, "1000000002");
		final EtpsMsgActivity none = Robolectric.buildActivity(EtpsMsgActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog l = ShadowDialog.getLatestDialog();
				// isShowing is checked because until the reply arrives the latest dialog can still
				// be the earlier, dismissed one.
				return l.isShowing() && l.findViewById(R.id.dialog_txt_content) != null && none.getString(
						R.string.none_message).equals(text(l.getWindow().getDecorView(), R.id.dialog_txt_content));
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void settingsUpdateCheckHelpAbout() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The update check runs asynchronously, so the test waits for an alert dialog to appear.
		s.findViewById(R.id.as_txt_update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message must name the newest version offered by the server data.
		assertTrue(shadowOf(update).getMessage().toString().contains("1.1.0"));
		update.dismiss();

		// A versionCode of 1 matches the installed code, so the check reports up to date with a
		// toast instead of a dialog.
		TokenService.data.getAsJsonObject("newestVersion").addProperty("versionCode", 1); // installed is 1
		s.findViewById(R.id.as_txt_update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "当前为最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The latest alert is still the dismissed one, so no new dialog was built.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == update); // no new update dialog

		TokenService.data.remove("newestVersion"); // the update service gives no answer
		// Without a newestVersion entry the check ends in the timeout toast.
		s.findViewById(R.id.as_txt_update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请求超时，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		shadowOf(s).clearNextStartedActivities();
		s.findViewById(R.id.as_txt_help).performClick();
		assertEquals(HelpActivity.class.getName(), next(s));
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The help screen loads the bundled help.html asset in its WebView.
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) h.findViewById(R.id.ah_webview)).getLastLoadedUrl());

		s.findViewById(R.id.as_txt_about).performClick();
		assertEquals(AboutActivity.class.getName(), next(s));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("云令牌 v1.0", text(about.getWindow().getDecorView(), R.id.about_ver));
		about.findViewById(R.id.btn_website).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The website button opens Constants.IKEYCN with ACTION_VIEW.
		assertEquals(Constants.IKEYCN, web.getDataString());
	}

	@Test
	public void feedbackRefusesEmptySendsAndConfirms() throws Exception {
		final SuggestActivity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The send button is the form's last child, so its position in the layout must stay last.
		View send = form.getChildAt(form.getChildCount() - 1); // android:onClick="onOk"
		send.performClick();
		// The empty contact field is reported first; content of only spaces is then refused as
		// empty.
		assertEquals("联系方式不能为空", text(form, R.id.as_txt_notice));
		((EditText) a.findViewById(R.id.as_edt_user)).setText(MEMBER);
		((EditText) a.findViewById(R.id.as_edt_content)).setText("   ");
		send.performClick();
		assertEquals("反馈信息不能为空", text(form, R.id.as_txt_notice));
		// Neither refused attempt reached the feedback service.
		assertTrue(TokenService.feedbacks.isEmpty());

		((EditText) a.findViewById(R.id.as_edt_content)).setText("界面很好用");
		send.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(a.getString(R.string.suggest_commit_suggest), ShadowToast.getTextOfLatestToast());
		assertEquals(1, TokenService.feedbacks.size());
		// The content is expected as Base64 of its UTF-8 bytes; containsAll checks that the phone
		// number and this encoding appear among the sent fields, in any order.
		String b64 = java.util.Base64.getEncoder().encodeToString("界面很好用".getBytes(StandardCharsets.UTF_8));
		assertTrue(Arrays.asList(TokenService.feedbacks.get(0)).containsAll(Arrays.asList(MEMBER, b64)));
	}
}
