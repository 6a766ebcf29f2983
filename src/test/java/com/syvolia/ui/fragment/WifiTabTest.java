/*
 * Drives the WiFi tab of MainActivity end to end under Robolectric, using a scripted scan list,
 * one saved WPA network, and the stub service and portal gateways of the test base. setUp fills
 * the shadow WifiManager before any activity exists. Each test then calls openTab, which builds
 * MainActivity, switches to the tab and waits for the shared entry; only after that can click,
 * ssids and setConnected work on the list. setConnected rewrites the shadow connection state and
 * broadcasts it, which is how tests move the tab between disconnected and connected. Asynchronous
 * work is awaited by polling through waitFor.
 */
package com.syvolia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syvolia.StubTestBase;
import com.syvolia.app.Constants;
import com.syvolia.stub.PortalGateways;
import com.syvolia.stub.TokenService;
import com.syvolia.token.R;
import com.syvolia.ui.MainActivity;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.ui.member.SMSVerifyActivity;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.ScanResultUtils;
import com.syvolia.wiget.dialog.AccessPeopleWifiDialog;
import com.syvolia.wiget.dialog.ChoiceConnectDeviceDialog;
import com.syvolia.wiget.dialog.PasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The WiFi tab: list, connect, shared hotspots, share and logs, people-WiFi access. */
public class WifiTabTest extends StubTestBase {

	/**
	 * Phone number typed on the quick-login screen; the access-code dialog later shows it back as
	 * its serial.
	 */
	private static final String PHONE = "13800000000";
	private Context ctx;
	private WifiManager wm;
	/**
	 * Kept so a test can drive the activity through pause, stop and destroy after openTab has set
	 * it up.
	 */
	private ActivityController<MainActivity> mainCtl;
	private MainActivity main;
	/**
	 * Looked up again on every openTab, because each test builds its own MainActivity.
	 */
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		// No captive portal by default; authenticate and the portal test switch the gateway kind
		// themselves.
		PortalGateways.behind(PortalGateways.Kind.NONE);
		Constants.DO_CONNECTING_IWIFI = false;
		ctx = RuntimeEnvironment.getApplication();
		wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		// Eight entries chosen to exercise the list rules. There are strong and weak secured
		// networks, an open one seen twice (at -70 and -95), one matching the saved configuration,
		// one the service shares, and one with an empty SSID at the strongest level. The first
		// test asserts which of these end up as rows.
		List<ScanResult> scan = new ArrayList<ScanResult>();
		scan.add(ap("Home-WPA", "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40));
		scan.add(ap("Weak-WPA", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -85));
		scan.add(ap("Open-Cafe", "00:00:00:00:00:03", "[ESS]", -70));
		scan.add(ap("Saved-WPA", "00:00:00:00:00:04", "[WPA2-PSK-CCMP]", -80));
		scan.add(ap("mamami_A", "00:00:00:00:00:05", "[ESS]", -90));
		scan.add(ap("Cafe-Share", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -60));
		scan.add(ap("Open-Cafe", "00:00:00:00:00:06", "[ESS]", -95));
		scan.add(ap("", "00:00:00:00:00:07", "[ESS]", -30));
		shadowOf(wm).setScanResults(scan);
		WifiConfiguration saved = new WifiConfiguration();
		// Configured SSIDs and keys carry literal quotes, as WifiConfiguration expects; config()
		// and the assertions compare against the quoted form.
		saved.SSID = "\"Saved-WPA\"";
		saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		saved.preSharedKey = "\"saved\"";
		wm.addNetwork(saved);
		// main is still null here, because JUnit makes a new test instance per test. So this only
		// sets a disconnected state and sends no broadcast.
		setConnected(null);
	}

	private static ScanResult ap(String ssid, String bssid, String caps, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = caps;
		r.level = level;
		// Every fake access point gets the same 2.4 GHz frequency, so only SSID, BSSID, security
		// and level tell them apart.
		r.frequency = 2412;
		return r;
	}

	/**
	 * Polls cond up to 300 times, letting queued work run before each check. Each miss sleeps 50
	 * ms of real time and advances the Robolectric clock by 50 ms. A condition therefore gets
	 * about 15 s of both kinds of time, which is enough for 10 s periodic refreshes to fire,
	 * before the AssertionError names what was awaited.
	 */
	private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
			SystemClock.sleep(50);
		}
		throw new AssertionError("timed out: " + what);
	}

	/** Opens the WiFi tab and waits for the first list (after the shared list is loaded). */
	private void openTab() throws Exception {
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainCtl.get();
		// The tab is chosen by clicking its bottom button, so the fragment is created the way a
		// user would reach it.
		main.findViewById(R.id.main_tab_view_wifi).performClick();
		idle();
		list = (ExpandableListView) main.findViewById(R.id.listview);
		waitFor("shared list", new Callable<Boolean>() {
			public Boolean call() {
				return ssids(0).contains("Cafe-Share(shared)");
			}
		});
	}

	/**
	 * Lists the children of one adapter group as SSIDs, with "(shared)" appended when the row's
	 * ScanResultUtils is flagged shared. This makes whole groups comparable as strings.
	 */
	private List<String> ssids(int group) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getChildrenCount(group); i++) {
			ScanResultUtils s = (ScanResultUtils) a.getChild(group, i);
			out.add(s.result.SSID + (s.shared ? "(shared)" : ""));
		}
		return out;
	}

	/**
	 * Searches only groups 0 and 1 for the first row with this SSID. It turns the packed child
	 * position into the flat position that performItemClick expects. A null view is passed, so the
	 * tab's click handling must not depend on the row view.
	 */
	private void click(String ssid) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < 2; g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (((ScanResultUtils) a.getChild(g, c)).result.SSID.equals(ssid)) {
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(null, flat, 0);
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no row " + ssid);
	}

	/** The device joins ssid (null: disconnected) and the system broadcasts it. */
	private void setConnected(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Disconnected uses "<unknown ssid>" and network id -1, the platform values for no
		// connection. A connected SSID is quoted, as WifiInfo reports it.
		shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : "\"" + ssid + "\"");
		shadowOf(info).setNetworkId(ssid == null ? -1 : 77);
		// Gives :00 when disconnected and :09 when connected; :09 matches no scanned access point.
		shadowOf(info).setBSSID("00:00:00:00:00:0" + (ssid == null ? 0 : 9));
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State st = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
		NetworkInfo ni = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
				: NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, st);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		// The broadcast is skipped before openTab, because no receiver is registered yet.
		if (main != null) {
			ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
			idle();
		}
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Matches the quoted SSID exactly and returns null when the network is not configured. The
	 * password tests rely on that null to see a removed configuration.
	 */
	private WifiConfiguration config(String ssid) {
		for (WifiConfiguration c : wm.getConfiguredNetworks()) {
			if (c.SSID.equals("\"" + ssid + "\"")) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Reads a private field declared on the object's own runtime class; fields inherited from a
	 * superclass are not found this way.
	 */
	private Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void listGroupsSortsHeaderRefreshAndWifiSwitch() throws Exception {
		openTab();
		// only the scanned network the service shares is marked, and it moves to the first group
		assertEquals("[mamami_A, Saved-WPA, Cafe-Share(shared), Open-Cafe]", ssids(0).toString());
		assertEquals("[Home-WPA, Weak-WPA]", ssids(1).toString());

		setConnected("Home-WPA");
		assertEquals("Home-WPA", text(R.id.tv_current_ssid));
		assertTrue(main.findViewById(R.id.lL_wifi_connected).isShown());

		// pull to refresh, right after a periodic refresh (the next one is 10 s away): the header shows
		// progress until the new scan is in
		final Object shown = list.getExpandableListAdapter().getChild(0, 0);
		waitFor("a periodic refresh", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getChild(0, 0) != shown;
			}
		});
		long refreshed = SystemClock.uptimeMillis();
		List<ScanResult> more = new ArrayList<ScanResult>(wm.getScanResults());
		more.add(ap("New-Open", "00:00:00:00:00:08", "[ESS]", -50));
		shadowOf(wm).setScanResults(more);
		long t = SystemClock.uptimeMillis();
		// The drag goes from y=100 down to y=1000. It sends 30 moves from 130 to 1000 in steps of
		// 30, each stamped 16 ms after the last, then releases at 1000.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 130; y <= 1000; y += 30) {
			list.onTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 100, 1000, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(ctx.getString(R.string.refreshing), text(R.id.head_tipsTextView));
		waitFor("refresh done", new Callable<Boolean>() {
			public Boolean call() {
				return ssids(0).contains("New-Open")
						&& main.findViewById(R.id.head_progressBar).getVisibility() == View.GONE;
			}
		});
		// The new scan was loaded less than 5 s after the last periodic refresh, and the next one
		// is 10 s away, so the pull itself must have triggered the scan.
		assertTrue(SystemClock.uptimeMillis() - refreshed < 5000);

		// WiFi off: "open WiFi" turns it on
		wm.setWifiEnabled(false);
		ctx.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		idle();
		assertEquals("点击打开WiFi", text(R.id.tv_notice));
		assertTrue(main.findViewById(R.id.lL_switch).isShown());
		main.findViewById(R.id.img_switch).performClick();
		assertTrue(wm.isWifiEnabled());
		ctx.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
		idle();
		assertEquals("正在打开 WiFi ...", text(R.id.tv_notice));
		ctx.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		idle();
		assertTrue(list.isShown());
	}

	@Test
	public void connectSavedOpenSharedAndWithPassword() throws Exception {
		openTab();
		click("Saved-WPA");
		// Saved-WPA keeps its stored key. Cafe-Share is given the key served by the stub service,
		// without any dialog.
		assertEquals("\"saved\"", config("Saved-WPA").preSharedKey);
		click("Open-Cafe");
		assertNotNull(config("Open-Cafe"));
		click("Cafe-Share");
		assertEquals("\"cafe2014\"", config("Cafe-Share").preSharedKey);

		click("Home-WPA");
		PasswordDialog pd = (PasswordDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		assertEquals("接入  Home-WPA", text(pd, R.id.tv_title));
		// Connect with an empty field only shows a toast and leaves the dialog open.
		pd.findViewById(R.id.btn_connect).performClick();
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		((EditText) pd.findViewById(R.id.ed_psw)).setText("wrong");
		pd.findViewById(R.id.btn_connect).performClick();
		assertEquals(View.VISIBLE, pd.findViewById(R.id.lL_wait).getVisibility());
		assertEquals("\"wrong\"", config("Home-WPA").preSharedKey);
		// An authentication error while the dialog waits shows the password error and removes the
		// configuration just added for Home-WPA.
		ctx.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		idle();
		assertEquals(View.VISIBLE, pd.findViewById(R.id.tv_psw_error).getVisibility());
		assertEquals(null, config("Home-WPA"));
		pd.findViewById(R.id.btn_cancel).performClick();
		assertTrue(!pd.isShowing());
	}

	@Test
	public void shareAfterTypedPasswordCancelFailedShareAndLogs() throws Exception {
		openTab();
		click("Home-WPA");
		PasswordDialog pd = (PasswordDialog) ShadowDialog.getLatestDialog();
		((EditText) pd.findViewById(R.id.ed_psw)).setText("secret88");
		pd.findViewById(R.id.btn_connect).performClick();
		setConnected("Home-WPA");
		// The share question appears only once the connection to the network with the typed
		// password is reported.
		assertEquals("当前正在使用", text(R.id.tv_state_desc));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("请选择WiFi类型，分享公共免费WiFi获得特权！", text(ask, R.id.dialog_txt_content));
		ask.findViewById(R.id.dialog_btn_ok).performClick();
		waitFor("shared", new Callable<Boolean>() {
			public Boolean call() {
				// The upload is done when the service holds Home-WPA with the typed password and
				// the thank-you toast has been shown.
				for (TokenService.Spot s : TokenService.spots) {
					if ("Home-WPA".equals(s.ssid) && "secret88".equals(s.password)) {
						return "感谢分享！".equals(ShadowToast.getTextOfLatestToast());
					}
				}
				return false;
			}
		});
		waitFor("connect log", new Callable<Boolean>() {
			public Boolean call() {
				return TokenService.actionLogs.toString().contains("Home-WPA");
			}
		});

		// the shared password of Cafe-Share fails: the share is cancelled at the next connect
		click("Cafe-Share");
		ctx.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		idle();
		click("Open-Cafe");
		setConnected("Open-Cafe");
		waitFor("cancel uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return TokenService.cancels.toString().contains("Cafe-Share")
						&& DatabaseUtils.readCancelList(ctx).isEmpty();
			}
		});
	}

	/** Logs in through the quick-login and SMS screens (the service issues the iWiFi token). */
	private void login() throws Exception {
		final QuickLoginActivity q = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
		((EditText) q.findViewById(R.id.ed_phone_number)).setText(PHONE);
		// A null view is passed straight to the click handler.
		q.onOk(null);
		final Intent[] next = new Intent[1];
		waitFor("sms screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(q).getNextStartedActivity();
				return next[0] != null;
			}
		});
		final SMSVerifyActivity v = Robolectric.buildActivity(SMSVerifyActivity.class, next[0]).setup().get();
		((EditText) v.findViewById(R.id.ed_verify_sms)).setText(TokenService.smsCode(PHONE));
		v.findViewById(R.id.btn_verify).performClick();
		waitFor("logged in", new Callable<Boolean>() {
			public Boolean call() {
				// Logged in means the SMS screen finished and a token is in the database.
				return v.isFinishing() && DatabaseUtils.isTokenExistInDB(ctx);
			}
		});
	}

	/**
	 * Connects to ssid behind a gateway of the given kind. It waits until the gateway reports
	 * online and the tab shows the in-use text, then asserts that the gateway accepted the last
	 * login.
	 */
	private void authenticate(final String ssid, PortalGateways.Kind kind) throws Exception {
		PortalGateways.behind(kind);
		// as when the user taps the network's row: the access dialog is set to its SSID
		((AccessPeopleWifiDialog) field(((Object[]) field(main, "fragmentViews"))[1], "acdialog")).setSSID(ssid, 1);
		setConnected(ssid);
		waitFor(kind + " online", new Callable<Boolean>() {
			public Boolean call() {
				return PortalGateways.isOnline() && "当前正在使用".equals(text(R.id.tv_state_desc));
			}
		});
		assertTrue(PortalGateways.lastAccepted);
	}

	@Test
	public void peopleWifiLoginChoiceProbeAndPortals() throws Exception {
		openTab();
		click("mamami_A");
		// Before login, a tap on this network opens the quick-login screen instead of connecting.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(QuickLoginActivity.class.getName(), i.getComponent().getClassName());

		login();
		click("mamami_A");
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice instanceof ChoiceConnectDeviceDialog);
		choice.findViewById(R.id.lL_other).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		// The other-device choice shows the logged-in phone number.
		assertEquals(PHONE, text(code, R.id.dap_txt_serial));
		assertEquals("mamami_A  账号/密码", text(code, R.id.dialog_txt_title));
		code.dismiss();

		click("mamami_A");
		ShadowDialog.getLatestDialog().findViewById(R.id.lL_mine).performClick();
		AccessPeopleWifiDialog ac = (AccessPeopleWifiDialog) ShadowDialog.getLatestDialog();
		assertTrue(ac.isShowing());
		assertNotNull(config("mamami_A"));
		authenticate("mamami_A", PortalGateways.Kind.XINWANGCHENG);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 192 | 168 << 8 | 8 << 16 | 1 << 24;
		shadowOf(wm).setDhcpInfo(dhcp);
		authenticate("mamami_B", PortalGateways.Kind.YP);
		authenticate("mamami3_S", PortalGateways.Kind.SXF);
		authenticate("mamami0_R", PortalGateways.Kind.RUIJIE);

		// a clock an hour off gives a wrong code: failure panel, calibration, retry
		Object frag = ((Object[]) field(main, "fragmentViews"))[1];
		final AccessPeopleWifiDialog acd = (AccessPeopleWifiDialog) field(frag, "acdialog");
		// a portal redirect with a parameter without value logs in all the same
		PortalGateways.behind(PortalGateways.Kind.RUIJIE);
		// The state is set before the handler message, as the last test also does before its state
		// change.
		acd.setState(5);
		// The message carries a script redirect whose ssid parameter is empty.
		Message.obtain(AccessPeopleWifiDialog.getHandler(), 14, "<script>self.location.href='http://"
				+ PortalGateways.RUIJIE_HOST + "/auth?id=u100&serialno=SN0001&ssid=&ip=192.168.8.23'</script>").sendToTarget();
		waitFor("redirect with an empty parameter online", new Callable<Boolean>() {
			public Boolean call() {
				return PortalGateways.isOnline()
						&& acd.findViewById(R.id.lL_connect_success).getVisibility() == View.VISIBLE;
			}
		});
		// An offset of 3600 s, as the test comment says, makes the next code come from a clock an
		// hour off.
		DatabaseUtils.writeOffset2DB(ctx, 3600);
		PortalGateways.behind(PortalGateways.Kind.SXF);
		acd.setSSID("mamami3_T", 1);
		setConnected("mamami3_T");
		waitFor("failure panel", new Callable<Boolean>() {
			public Boolean call() {
				return acd.findViewById(R.id.lL_connect_fail).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(!PortalGateways.lastAccepted);
		acd.findViewById(R.id.tv_adjust_time).performClick();
		waitFor("calibrated and online", new Callable<Boolean>() {
			public Boolean call() {
				return PortalGateways.isOnline()
						&& acd.findViewById(R.id.lL_connect_success).getVisibility() == View.VISIBLE;
			}
		});
		// Calibration replaces the 3600 offset with one within 5 s of the test clock.
		assertTrue(Math.abs(DatabaseUtils.readOffsetFromDB(ctx)) < 5);
	}

	/**
	 * Counts the receivers registered on the application for this action.
	 */
	private int receivers(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
	}

	@Test
	public void viewMadeAgainKeepsOneHeaderAndReceiverAndDestroyReleasesThem() throws Exception {
		openTab();
		// Recorded before detaching, because recreating the view must not add another header to
		// the list.
		int headers = list.getHeaderViewsCount();
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment f = (Fragment) ((Object[]) field(main, "fragmentViews"))[1];
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		assertEquals(headers, list.getHeaderViewsCount());
		// Exactly one network receiver after the view is made again, and it still updates the
		// current SSID.
		assertEquals(1, receivers(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		setConnected("Home-WPA");
		assertEquals("Home-WPA", text(R.id.tv_current_ssid));

		mainCtl.pause().stop().destroy();
		assertEquals(0, receivers(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		assertEquals(0, receivers(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@Test
	public void closingAfterSuccessOpensThePortalPageWithoutTheStockBrowser() throws Exception {
		// A bare Activity hosts the dialog, so no WiFi tab or MainActivity is involved.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		otherBrowserOnly();
		Uri page = Uri.parse("http://portal.example/welcome");
		// The portal page comes from this global constant; the finally block clears it so other
		// tests do not see it.
		Constants.gEtpsUrl = page.toString();
		try {
			AccessPeopleWifiDialog d = new AccessPeopleWifiDialog(a);
			d.show();
			d.setState(5);
			d.setState(4);
			d.findViewById(R.id.btn_cancel).performClick();
			// Cancelling after the state changes starts an activity whose data is the portal page.
			assertEquals(page, shadowOf(a).getNextStartedActivity().getData());
		} finally {
			Constants.gEtpsUrl = "";
		}
	}
}
