/*
 * Robolectric tests drive the app's ad flow and device-data report against AdServer and
 * TokenService, whose static collections record what the app sends. Each test builds the splash
 * activity and runs the service it queued through runStarted. It then polls with waitFor until the
 * image cache or the database reaches the expected state. Show and click counts are read back
 * through DatabaseUtils.readADShows, so banner behaviour is judged from stored rows rather than
 * only from the view.
 */
package com.syvolia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syvolia.StubTestBase;
import com.syvolia.app.Constants;
import com.syvolia.model.jsonentity.ADIDItem;
import com.syvolia.model.jsonentity.ADItem;
import com.syvolia.stub.AdServer;
import com.syvolia.stub.TokenService;
import com.syvolia.token.R;
import com.syvolia.ui.MainActivity;
import com.syvolia.ui.StartActivity;
import com.syvolia.util.ADUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.ImageLoaderUtil;
import com.syvolia.wiget.ADImageView;
import com.syvolia.wiget.dialog.AccessPeopleWifiDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/** Ads fetched at start (ADService), the ad view (ADImageView), the device data (DataService). */
public class AdsTest extends StubTestBase {

	/**
	 * Application context from Robolectric, fetched in each setUp; used for DatabaseUtils calls
	 * and for shadowOf to read the queue of started services and activities.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Resets AdServer before each test, so counters such as images, reported and distributions
		// are read only after this test's own calls.
		AdServer.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the service the app started last of the given class (as Android would); false if none. */
	private boolean runStarted(Class<? extends android.app.Service> cls) {
		// Drains the queue of started-service intents in order and runs the first one whose
		// component matches cls; intents for other classes are consumed and dropped, and later
		// ones stay queued.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				// Builds the service from the queued intent and calls create, then startCommand
				// with flags 0 and start id 1, so the service sees the same intent the app sent.
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
				return true;
			}
		}
		// False means the queue emptied with no match; deviceDataSentOnceAtStart uses this to
		// prove a second start does not queue DataService again.
		return false;
	}

	/** The splash starts ADService; it runs until both images are in the cache. */
	private File startAndFetchAds() throws Exception {
		// setup runs create, start and resume, which is where the splash is expected to queue
		// ADService.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertTrue(runStarted(ADService.class));
		final File cache = StorageUtils.getOwnCacheDirectory(app, Constants.IMAGE_CACHE);
		// Requires the server to have seen two image requests and both cache files to be
		// non-empty, so a file that exists but has no bytes yet does not pass.
		waitFor(() -> AdServer.images.size() == 2 && new File(cache, "AD0001.png").length() > 0
				&& new File(cache, "AD0002.png").length() > 0);
		return cache;
	}

	/**
	 * Returns the stored count of the id/type pair, parsed from the string ADIDItem holds, or 0
	 * when no row matches.
	 */
	private int count(String id, String type) {
		for (ADIDItem i : DatabaseUtils.readADShows(app)) {
			if (i.getId().equals(id) && i.getType().equals(type)) {
				return Integer.parseInt(i.getCount());
			}
		}
		return 0;
	}

	/**
	 * Total of show counts for the two ad ids the server hands out, used as a counter that grows
	 * by one per banner show.
	 */
	private int shows() {
		return count("AD0001", ADUtils.TYPE_SHOW) + count("AD0002", ADUtils.TYPE_SHOW);
	}

	/**
	 * The ad view draws its picture as its background, so comparing bitmap objects tells whether
	 * the picture changed; a non-bitmap background would throw ClassCastException here.
	 */
	private static Bitmap shown(ADImageView v) {
		return ((BitmapDrawable) v.getBackground()).getBitmap();
	}

	@Test
	public void startReportsCountsThenFetchesAdListAndImages() throws Exception {
		// Seeds 3 shows for AD0001 and 1 click for AD0002 before start; the assertions expect
		// these exact numbers under "id:type" keys and the table to be emptied afterwards.
		DatabaseUtils.updateADShow2DB(app, new ADIDItem("AD0001", ADUtils.TYPE_SHOW, "3"));
		DatabaseUtils.updateADShow2DB(app, new ADIDItem("AD0002", ADUtils.TYPE_CLICK, "1"));
		startAndFetchAds();
		assertEquals(3, (int) AdServer.reported.get("AD0001:show"));
		assertEquals(1, (int) AdServer.reported.get("AD0002:click"));
		assertTrue(DatabaseUtils.readADShows(app).isEmpty());
		// First ad-list request body: platform must equal Constants.APP_TYPE and the etps array
		// must hold two entries.
		JsonObject req = AdServer.distributions.get(0);
		assertEquals(Constants.APP_TYPE, req.get("platform").getAsString());
		assertEquals(2, req.getAsJsonArray("etps").size());
		List<ADItem> ads = DatabaseUtils.readADList2DB(app, true);
		assertEquals(2, ads.size());
		assertEquals(1, ads.get(0).getcOffline()); // "" on the wire
		// The interval and image host are stored from the ad-list reply for later banner rotation
		// and image URLs.
		assertEquals(3, DatabaseUtils.readADInterval(app));
		assertEquals("http://ads.example/adsystem/images", DatabaseUtils.readADImageHost(app));

		// nothing counted since: the next start reports nothing
		AdServer.reports.clear();
		// Second start after clearing reports: since the table was emptied by the first start, no
		// report request may be sent.
		startAndFetchAds();
		assertTrue(AdServer.reports.isEmpty());
	}

	@Test
	public void homeBannerRotatesCountsShowsClickOpensPageDefaultWhenEmpty() throws Exception {
		// An interval of 1 makes the banner rotate about every second, so several shows occur
		// within the waits below.
		AdServer.interval = 1;
		startAndFetchAds();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ADImageView ad = (ADImageView) m.findViewById(R.id.image_ad);
		// Runs posted main-thread work so the first show is recorded before the baseline is read.
		idle();
		final int first = shows();
		assertTrue(first >= 1);
		Bitmap before = shown(ad);
		// Each rotation adds one show row, so one more show means the picture changed once.
		waitFor(() -> shows() >= first + 1);
		assertTrue(shown(ad) != before);
		waitFor(() -> shows() >= first + 2);
		assertEquals(shows(), count("AD0001", "show") + count("AD0002", "show"));
		// Alternating ads keep their counts within one of each other, e.g. 3 and 2 after five
		// shows; 3 and 1 would fail.
		assertTrue(Math.abs(count("AD0001", "show") - count("AD0002", "show")) <= 1); // in turn

		// Pops every intent queued so far, so the next read returns the one the click started.
		while (shadowOf(m).getNextStartedActivity() != null) {
			// the splash's own next screen
		}
		ad.performClick();
		Intent page = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Strips everything up to the last slash and a trailing ".html", e.g. a page ending in
		// "/AD0002.html" gives AD0002; the next line then checks the URL is exactly the page
		// prefix plus that id.
		String id = page.getDataString().replaceAll("^.*/|\\.html$", "");
		assertEquals("http://ads.example/page/" + id + ".html", page.getDataString());
		// The click is stored as one click row for the ad that was on screen.
		assertEquals(1, count(id, ADUtils.TYPE_CLICK));
		// no stock browser: another browser opens the ad's page
		otherBrowserOnly();
		ad.performClick();
		assertTrue(shadowOf(m).getNextStartedActivity().getDataString().startsWith("http://ads.example/page/AD000"));
		// Leaves the application's activity-resolution check off, so intents started afterwards
		// need no matching activity.
		shadowOf(app).checkActivities(false);

		// no ads stored: the placeholder, and a click opens nothing
		DatabaseUtils.deleteADListFromDB(app);
		MainActivity e = Robolectric.buildActivity(MainActivity.class).setup().get();
		ADImageView empty = (ADImageView) e.findViewById(R.id.image_ad);
		idle();
		// getCreatedFromResId identifies the bitmap as the ad_default placeholder resource.
		assertEquals(R.drawable.ad_default, shadowOf(shown(empty)).getCreatedFromResId());
		while (shadowOf(e).getNextStartedActivity() != null) {
			// the splash's own next screen
		}
		empty.performClick();
		// Null means the click on the placeholder started no activity.
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void imageCutOffMidwayLeavesNoFileToPassForCached() throws Exception {
		// Listens on a free port chosen by the system (port 0), backlog 1, bound to loopback only.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket c = server.accept()) { // 1024 bytes announced, 10 sent, then the line drops
				// Reads the request once before answering, so the reply comes after the client has
				// sent its request.
				c.getInputStream().read(new byte[4096]);
				// Chunk size 400 is hexadecimal for 1024 bytes, but only ten bytes follow; closing
				// the socket at the end of the try block cuts the body mid-chunk.
				c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n0123456789".getBytes());
			} catch (IOException e) {
			}
		}).start();
		File cache = StorageUtils.getOwnCacheDirectory(app, Constants.IMAGE_CACHE);
		try {
			// getImagePath must report the truncated body as an IOException instead of returning a
			// path.
			assertThrows(IOException.class, () -> ImageLoaderUtil.getImagePath("AD0001",
					"http://127.0.0.1:" + server.getLocalPort() + "/images/AD0001.png", cache));
		} finally {
			// Closing in finally frees the port even when the assertion fails.
			server.close();
		}
		assertFalse(new File(cache, "AD0001.png").exists()); // the next show downloads it again
	}

	@Test
	public void zeroIntervalKeepsStoredOneAndAccessDialogAdRunsAgainAfterSetUpDismiss() throws Exception {
		// The server now answers with an interval of 0.
		AdServer.interval = 0;
		startAndFetchAds();
		// The stored interval stays 2 instead of taking the server's 0.
		assertEquals(2, DatabaseUtils.readADInterval(app));
		Activity m = Robolectric.buildActivity(StartActivity.class).setup().get(); // no ad of its own

		// as FragmentWifi's set-up: shown and dismissed at once, shown later for a connection
		AccessPeopleWifiDialog d = new AccessPeopleWifiDialog(m);
		// Show then immediate dismiss, then idle, so any callbacks the dismiss posted run before
		// the baseline count.
		d.show();
		d.dismiss();
		idle();
		// Shows recorded so far; the dialog's ad must add two more after it is shown again.
		final int before = shows();
		d.show();
		waitFor(() -> shows() >= before + 2); // shown again, then rotated at the stored interval
		d.dismiss();
	}

	@Test
	public void deviceDataSentOnceAtStart() throws Exception {
		// Starting the splash should queue DataService exactly once.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertTrue(runStarted(DataService.class));
		// readDataSend becomes true once the device data has been sent, so the wait ends after the
		// upload.
		waitFor(() -> DatabaseUtils.readDataSend(app));
		assertEquals(1, TokenService.phoneData.size());
		// The single upload is parsed as JSON to check its fields.
		JsonObject d = JsonParser.parseString(TokenService.phoneData.get(0)).getAsJsonObject();
		assertEquals("na", d.get("mobile").getAsString()); // no line number, no user
		assertTrue(d.has("screen_resolution"));

		// A second start must not queue DataService, and the upload count stays 1.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertFalse(runStarted(DataService.class));
		assertEquals(1, TokenService.phoneData.size());
	}
}
