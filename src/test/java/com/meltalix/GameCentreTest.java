/*
 * Robolectric tests of the game centre's screens, its JavaScript bridge, its download service and
 * its login, run against GamePlatform. The tests read GamePlatform's recorded requests and reports
 * and build URLs from its DOWNLOAD_BASE. setUp resets GamePlatform, clears Sevdo.loaclAppMap and
 * builds a bare host activity, so every test starts with no recorded traffic and no known local
 * apps. Helpers open screens through IGame, toggle both connectivity types, and complete downloads
 * by hand. idle runs main-looper work, and waitFor polls for results produced on other threads.
 */
package com.meltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;
import com.meltalix.Interface.IGame;
import com.meltalix.Interface.MMMLoginCallback;
import com.meltalix.Sevdo.Sevdo;
import com.meltalix.appinfo.scan.AppInfoScan;
import com.meltalix.gamecenter.DB.DBdownHelper;
import com.meltalix.gamecenter.DownGame.DownGame;
import com.meltalix.gamecenter.DownLoadServer.DownService;
import com.meltalix.gamecenter.GameCenterActivity;
import com.meltalix.gamecenter.GameDetailActivity;
import com.meltalix.gamecenter.GameIGameActivity;
import com.meltalix.gamecenter.GameQualityActivity;
import com.meltalix.gamecenter.GameSelectActivity;
import com.syvolia.StubTestBase;
import com.syvolia.stub.GamePlatform;
import com.syvolia.token.R;
import com.syvolia.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The game centre (com.meltalix) as the host opens it, against the game platform stand-in. */
public class GameCentreTest extends StubTestBase {

	/**
	 * The caller of IGame and the activity whose started intents are read. One test replaces it
	 * with MainActivity.
	 */
	private Activity host;

	@Before
	public void setUp() {
		GamePlatform.reset();
		// A static map, cleared so apps recorded by an earlier test do not leak into this one.
		Sevdo.loaclAppMap.clear();
		host = Robolectric.setupActivity(Activity.class);
	}

	// The centre's portal page, history, search, more, refresh and the "no internet" panel
	@Test
	public void centreLoadsPortalNavigatesAndShowsNoInternetPanel() {
		MainActivity m = homeTab();
		m.findViewById(R.id.home_index_games).performClick();
		// The home tile must first start the download service, then the centre, whose intent is
		// read next.
		assertEquals(StaticInfo.DownServiceAction, shadowOf(m).getNextStartedService().getAction());
		GameCenterActivity c = Robolectric.buildActivity(GameCenterActivity.class,
				shadowOf(m).getNextStartedActivity()).setup().get();
		idle();
		WebView wb = (WebView) c.findViewById(R.id.pl_igame_gamecenter_wb);
		assertTrue(wb.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(wb).getJavascriptInterface("downgame") instanceof DownGame);
		// The first load is the portal index, carrying a username query parameter.
		assertTrue(shadowOf(wb).getLastLoadedUrl().startsWith("http://portal.example/simple/index.php?username="));
		String rank = "http://games.portal.example/simple/rank.php";
		// A URL passed through the WebViewClient, as a link tap would be, is loaded and entered in
		// the centre's history.
		wb.getWebViewClient().shouldOverrideUrlLoading(wb, rank);
		idle();
		assertEquals(rank, shadowOf(wb).getLastLoadedUrl());
		// After one navigation, back returns to the index page.
		c.findViewById(R.id.rl_pl_igame_gamecenter_back).performClick();
		idle();
		assertTrue(shadowOf(wb).getLastLoadedUrl().startsWith("http://portal.example/simple/index.php"));
		c.findViewById(R.id.rl_pl_igame_gamecenter_search).performClick();
		assertEquals(GameSelectActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		c.findViewById(R.id.rl_pl_igame_gamecenter_more).performClick();
		assertEquals(GameIGameActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		// Offline, refresh shows the no-internet panel and hides the WebView.
		network(false);
		c.findViewById(R.id.pl_igame_rl_center_refresh).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.pl_igame_rl_center_noInternet).getVisibility());
		assertEquals(View.GONE, wb.getVisibility());
		network(true);
		// A blank page is loaded first so the check below proves refresh reloaded the index, and
		// not just an earlier load.
		wb.loadUrl("about:blank");
		c.findViewById(R.id.pl_igame_rl_center_refresh).performClick();
		idle();
		assertEquals(View.GONE, c.findViewById(R.id.pl_igame_rl_center_noInternet).getVisibility());
		assertEquals(View.VISIBLE, wb.getVisibility());
		assertTrue(shadowOf(wb).getLastLoadedUrl().startsWith("http://portal.example/simple/index.php"));
		// Once history is back at the index, back finishes the activity.
		c.findViewById(R.id.rl_pl_igame_gamecenter_back).performClick();
		assertTrue(c.isFinishing());
	}

	// Back walks the recorded history, also from an unrecorded page or before any page is shown
	@Test
	public void centreBackFollowsHistory() {
		GameCenterActivity c = centre();
		WebView wb = (WebView) c.findViewById(R.id.pl_igame_gamecenter_wb);
		String a = "http://games.portal.example/simple/rank.php", b = "http://games.portal.example/simple/new.php";
		// Visits a, b, a again and then a gift page. Back from the gift page must land on b, not
		// on a.
		for (String u : new String[] { a, b, a, "http://portal.example/simple/gift.php" }) {
			wb.getWebViewClient().shouldOverrideUrlLoading(wb, u);
			idle();
		}
		c.findViewById(R.id.rl_pl_igame_gamecenter_back).performClick();
		idle();
		assertEquals(b, shadowOf(wb).getLastLoadedUrl());
		// A fresh centre whose only navigation is the gift page goes back to the index.
		c = centre();
		wb = (WebView) c.findViewById(R.id.pl_igame_gamecenter_wb);
		wb.getWebViewClient().shouldOverrideUrlLoading(wb, "http://portal.example/simple/gift.php");
		idle();
		c.findViewById(R.id.rl_pl_igame_gamecenter_back).performClick();
		idle();
		assertTrue(shadowOf(wb).getLastLoadedUrl().startsWith("http://portal.example/simple/index.php"));

		// Offline, a new centre has shown no page, so back finishes it at once.
		network(false);
		c = centre();
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.isFinishing());
	}

	// A game's detail from the platform's app info; an unknown appId opens the centre
	@Test
	public void detailOpensFromAppInfoAndUnknownAppOpensCentre() {
		// MainActivity becomes the host so waitStarted reads the intents its tile starts.
		host = homeTab();
		host.findViewById(R.id.home_index_game1).performClick();
		// The detail intent is started after the app info arrives, so waitStarted polls for it.
		Intent i = waitStarted();
		assertEquals(GameDetailActivity.class.getName(), i.getComponent().getClassName());
		GameDetailActivity d = Robolectric.buildActivity(GameDetailActivity.class, i).setup().get();
		idle();
		WebView wb = (WebView) d.findViewById(R.id.pl_igame_gamedetail_wb);
		assertEquals("http://portal.example/simple/detail.php?appid=game1", shadowOf(wb).getLastLoadedUrl());
		// The AppInfo extra carries the package, the apk name and download status 6. With that
		// status the button reads 下载.
		AppInfo info = (AppInfo) d.getIntent().getSerializableExtra("appInfo");
		assertEquals("com.example.game.match", info.getPackageName());
		assertEquals("match.apk", info.getApkName());
		assertEquals(6, info.getDownstatus());
		assertEquals("下载", status(d));

		// An appId the platform does not know opens the centre instead of a detail page, and so
		// does a null appId below.
		IGame.getInstance(host).OpenGameCenter(host, "", "nosuchgame");
		Intent centre = waitStarted();
		assertEquals(GameCenterActivity.class.getName(), centre.getComponent().getClassName());
		GameCenterActivity c = Robolectric.buildActivity(GameCenterActivity.class, centre).setup().get();
		idle();
		assertTrue(shadowOf((WebView) c.findViewById(R.id.pl_igame_gamecenter_wb)).getLastLoadedUrl()
				.startsWith("http://portal.example/simple/index.php?username="));
		IGame.getInstance(host).OpenGameCenter(host, "", null);
		assertEquals(GameCenterActivity.class.getName(), waitStarted().getComponent().getClassName());
	}

	// Search with the platform's hot keywords, the recommended and the "more" screens
	@Test
	public void searchShowsHotKeywordsAndRecommendedAndMoreLoadTheirPages() throws Exception {
		GameSelectActivity s = Robolectric.buildActivity(GameSelectActivity.class).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.lv_pl_igame_gameselect_hotSelect);
		// The hot keywords arrive asynchronously, so the test waits until the list has an adapter,
		// then expects four entries.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, s.findViewById(R.id.rl_pl_igame_gameselect_hotSelect).getVisibility());
		// Clicking keyword 1 fills the search box with it and loads the search URL with the
		// keyword percent-encoded as UTF-8.
		lv.performItemClick(null, 1, 0);
		idle();
		WebView wb = (WebView) s.findViewById(R.id.pl_igame_gameselect_wb);
		assertEquals("http://game.portal.example/igamesimple/search.php?appname=%E6%96%97%E5%9C%B0%E4%B8%BB",
				shadowOf(wb).getLastLoadedUrl());
		assertEquals("斗地主", ((EditText) s.findViewById(R.id.ed_pl_igame_gameselect)).getText().toString());
		EditText ed = (EditText) s.findViewById(R.id.ed_pl_igame_gameselect);
		// The typed text is trimmed before searching, so only the two encoded characters end the
		// URL.
		ed.setText(" 赛车 ");
		ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertTrue(shadowOf(wb).getLastLoadedUrl().endsWith("appname=%E8%B5%9B%E8%BD%A6"));

		GameCenterActivity c = centre();
		((DownGame) shadowOf((WebView) c.findViewById(R.id.pl_igame_gamecenter_wb)).getJavascriptInterface("downgame"))
				.QualityGame("http://portal.example/simple/index.php");
		idle();
		GameQualityActivity q = Robolectric.buildActivity(GameQualityActivity.class,
				shadowOf(c).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(StaticInfo.quality, shadowOf((WebView) q.findViewById(R.id.pl_igame_gamequality_wb)).getLastLoadedUrl());
		q.findViewById(R.id.rl_pl_igame_gamequality_search).performClick();
		assertEquals(GameSelectActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());

		// The "more" screen loads its fixed page, and its back button finishes it.
		GameIGameActivity m = Robolectric.buildActivity(GameIGameActivity.class).setup().get();
		idle();
		assertEquals("http://game.portal.example/igamesimple/igame.php",
				shadowOf((WebView) m.findViewById(R.id.pl_igame_igame_wb)).getLastLoadedUrl());
		m.findViewById(R.id.rl_pl_igame_igame_back).performClick();
		assertTrue(m.isFinishing());
	}

	// The downgame bridge and the download service: download, cancel, completion, install, report
	@Test
	public void downloadCancelCompleteInstallAndReport() throws Exception {
		GameDetailActivity d = openDetail("game1"); // makes the download folder the service watches
		// Created after the download folder exists, as the line above requires.
		Robolectric.buildService(DownService.class).create();
		// Removes apks left by an earlier run, so the file checks below start clean.
		new File(StaticInfo.DownloadDirectory, "match.apk").delete();
		new File(StaticInfo.DownloadDirectory, "cards.apk").delete();
		DownloadManager dm = (DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE);
		// Tapping the status button enqueues one DownloadManager request and changes the label to
		// 取消.
		d.findViewById(R.id.pl_igame_rl_status).performClick();
		idle();
		assertEquals("取消", status(d));
		assertEquals(1, shadowOf(dm).getRequestCount());
		AppInfo queued = DownService.downMap.get("game1");
		// The id kept in DownService.downMap leads to the request, whose URI must be the download
		// base plus the apk name.
		assertEquals(GamePlatform.DOWNLOAD_BASE + "match.apk", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(dm).getRequest(queued.getDownid()))).getUri().toString());
		final DownGame js = (DownGame) shadowOf((WebView) d.findViewById(R.id.pl_igame_gamedetail_wb)).getJavascriptInterface("downgame");
		// While the game is queued, the bridge's JSON list reports isInstall 5 for its package.
		assertTrue(js.getAppInfoList().contains("\"isInstall\":5,\"pgkName\":\"com.example.game.match\""));

		// Cancelling through the bridge drops the entry from downMap and restores the label.
		js.cancel("game1");
		idle();
		assertEquals("下载", status(d));
		assertFalse(DownService.downMap.containsKey("game1"));

		js.download("game1", "开心消消乐", "休闲", "com.example.game.match", "1.2", "12",
				GamePlatform.DOWNLOAD_BASE + "match.apk", 6);
		idle();
		assertEquals("取消", status(d));
		// complete writes the file and broadcasts completion. The label becomes 安装, and an install
		// intent for the file, with the package-archive MIME type, is started.
		File apk = complete(d, dm, "game1");
		assertEquals(new File(StaticInfo.DownloadDirectory, "match.apk"), apk);
		assertEquals("安装", status(d));
		Intent install = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download report is sent from another thread, so the test polls for exactly one
		// report. This path reports downtype 2.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GamePlatform.reports.size() == 1;
			}
		});
		JsonObject down = GamePlatform.reports.get(0).getAsJsonObject("down");
		assertEquals("game1", down.get("appid").getAsString());
		assertEquals("2", down.get("downtype").getAsString());

		// a second game downloaded and not installed stays listed when the first is installed
		js.download("game2", "欢乐斗地主", "棋牌", "com.example.game.cards", "3.0", "30",
				GamePlatform.DOWNLOAD_BASE + "cards.apk", 6);
		idle();
		network(false); // a finished download is kept and installed offline too
		complete(d, dm, "game2");
		assertEquals(Uri.fromFile(new File(StaticInfo.DownloadDirectory, "cards.apk")), shadowOf(d).getNextStartedActivity().getData());
		network(true);
		// Installs match at versionCode 12 in the shadow package manager. The broadcast below must
		// then delete the downloaded apk.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game.match";
		installed.versionCode = 12;
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(d.getPackageManager()).installPackage(installed);
		// the system's install broadcast, handed to the receiver the manifest declares for it
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game.match"));
		shadowOf(d.getApplication()).getReceiversForIntent(added).get(0).onReceive(d.getApplication(), added);
		assertFalse(apk.exists());
		// the service's folder watch rescans on the deletion: installed packages and readable archives
		waitFor(new Callable<Boolean>() {
			// Polls until the list shows match as installed (isInstall 1) and cards as downloaded
			// but not installed (isInstall 0, version 30).
			public Boolean call() {
				String list = js.getAppInfoList();
				return list.contains("\"isInstall\":1,\"pgkName\":\"com.example.game.match\"")
						&& list.contains("{\"isInstall\":0,\"pgkName\":\"com.example.game.cards\",\"version\":\"30\"}");
			}
		});

		// Bridge utilities: copytxt fills the clipboard, isNet is true while online, and open
		// returns false for a package that is not installed.
		js.copytxt("礼包码123");
		assertEquals("礼包码123", ((ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertTrue(js.isNet());
		assertFalse(js.open("game9", "com.example.none", 3, "none.apk"));
	}

	// Offline requests, a stale queued record of an installed game, the service's restart and stop
	@Test
	public void downloadServiceOfflineStaleRecordRestartAndStop() {
		DownGame js = (DownGame) shadowOf((WebView) centre().findViewById(R.id.pl_igame_gamecenter_wb))
				.getJavascriptInterface("downgame"); // makes the download folder the service watches
		ServiceController<DownService> sc = Robolectric.buildService(DownService.class).create();
		// Offline, a download request is refused, so nothing enters downMap.
		network(false);
		js.download("game2", "欢乐斗地主", "棋牌", "com.example.game.cards", "3.0", "30",
				GamePlatform.DOWNLOAD_BASE + "cards.apk", 6);
		idle();
		assertFalse(DownService.downMap.containsKey("game2"));

		// A status-5 record for a game whose package is installed must be removed from the
		// download table when AppInfoScan.AppList runs.
		AppInfo queued = new AppInfo();
		queued.setAppId("game1");
		queued.setPackageName("com.example.game.match");
		queued.setDownUrl(GamePlatform.DOWNLOAD_BASE + "match.apk");
		queued.setDownstatus(5);
		new DBdownHelper(host).Insert2DBDownManage(queued);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game.match";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(host.getPackageManager()).installPackage(installed);
		new AppInfoScan(host).AppList();
		assertFalse(new DBdownHelper(host).getAllDownApp().containsKey("game1"));

		// onTaskRemoved stops the service. Destroying it afterwards starts it again, as the next
		// started service shows.
		sc.get().onTaskRemoved(null);
		assertEquals(DownService.class.getName(), shadowOf(host.getApplication()).getNextStoppedService().getComponent().getClassName());
		shadowOf(host.getApplication()).clearStartedServices();
		sc.destroy();
		assertEquals(DownService.class.getName(), shadowOf(host.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	// Platform login with username and token; the stand-in checks the request's sign
	@Test
	public void loginCallsBackSuccessOrError() throws Exception {
		// A one-element array lets the anonymous callback store a result that the test thread
		// reads.
		final String[] result = new String[1];
		MMMLoginCallback cb = new MMMLoginCallback() {
			public void onLoginSuccess() {
				result[0] = "ok";
			}

			public void onLoginError() {
				result[0] = "error";
			}
		};
		Callable<Boolean> answered = new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		};
		// A wrong token is answered with onLoginError and the right one with onLoginSuccess. The
		// second recorded request carries that token in its user object.
		IGame.getInstance(host).doLogin(host, "13800000000", "wrong-token", cb);
		waitFor(answered);
		assertEquals("error", result[0]);
		result[0] = null;
		IGame.getInstance(host).doLogin(host, "13800000000", "mmm-token-0001", cb);
		waitFor(answered);
		assertEquals("ok", result[0]);
		JsonObject user = GamePlatform.requests.get(1).getAsJsonObject("user");
		assertEquals("mmm-token-0001", user.get("token").getAsString());

		// Offline, doLogin shows a toast and calls neither callback method.
		network(false);
		result[0] = null;
		IGame.getInstance(host).doLogin(host, "13800000000", "mmm-token-0001", cb);
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(null, result[0]);
	}

	private static MainActivity homeTab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return m;
	}

	/**
	 * Opens the centre with an empty appId through IGame, then builds the activity from the intent
	 * the host started.
	 */
	private GameCenterActivity centre() {
		IGame.getInstance(host).OpenGameCenter(host, "", "");
		GameCenterActivity c = Robolectric.buildActivity(GameCenterActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		idle();
		return c;
	}

	/**
	 * Like centre, but with an appId the platform knows, which must lead to the detail screen.
	 */
	private GameDetailActivity openDetail(String appId) {
		IGame.getInstance(host).OpenGameCenter(host, "", appId);
		Intent i = waitStarted();
		assertEquals(GameDetailActivity.class.getName(), i.getComponent().getClassName());
		GameDetailActivity d = Robolectric.buildActivity(GameDetailActivity.class, i).setup().get();
		idle();
		return d;
	}

	/** Writes what the stand-in serves for appId's queued download to its destination, then reports it complete. */
	private static File complete(Activity a, DownloadManager dm, String appId) throws Exception {
		long id = DownService.downMap.get(appId).getDownid();
		ShadowDownloadManager.ShadowRequest r = Shadow.extract(shadowOf(dm).getRequest(id));
		// Written to the request's own destination, so the service finds the file where the
		// download was meant to put it.
		File f = new File(r.getDestination().getPath());
		f.getParentFile().mkdirs();
		try (InputStream in = new URL(r.getUri().toString()).openStream()) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The completion broadcast carries the request id that the service looks up in its map.
		a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		return f;
	}

	private Intent waitStarted() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so getNextStartedActivity can take it after the
				// wait.
				return shadowOf(host).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(host).getNextStartedActivity();
	}

	private static String status(GameDetailActivity d) {
		return ((TextView) d.findViewById(R.id.pl_igame_tv_status)).getText().toString();
	}

	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both WiFi and mobile are set to the same state, so any check of either type agrees.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Runs the main looper (and its clock past the bridge's 800 ms click guard). */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
