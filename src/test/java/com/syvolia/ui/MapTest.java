/*
 * Drives the hotspot map screen under Robolectric. Each test opens MapActivity, feeds a simulated
 * network fix through the shadow LocationManager and then checks the title, list, markers, dialogs
 * or toasts the screen settles into. Every helper except the static text(View, int) reads the
 * shared map field, so open() or a direct build must run first. fix() blocks until the title
 * changes because the hotspot search completes asynchronously. Deployment requests are read back
 * from TokenService.hotspotRequests.
 */
package com.syvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.syvolia.StubTestBase;
import com.syvolia.stub.TokenService;
import com.syvolia.token.R;
import com.syvolia.util.MapWifiInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The hotspot map: locate and list nearby hotspots, their info, deployment requests. */
public class MapTest extends StubTestBase {

	/**
	 * The activity under test. It is set by open() or built directly in a test, and replaced each
	 * time a test opens the screen again.
	 */
	private MapActivity map;

	private MapActivity open() {
		map = Robolectric.buildActivity(MapActivity.class).setup().get();
		return map;
	}

	private LocationManager lm() {
		// Taken from the current map, so it must not be called before a screen has been opened.
		return (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Feeds one network fix, then waits for the hotspot search to settle the title. */
	private void fix(double lat, double lon, String title) throws Exception {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm()).simulateLocation(l);
		// Returns only once the screen shows the expected title, so callers can assert on the list
		// and markers right after.
		waitFor(() -> title.equals(text(R.id.tv_title)));
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		// Only VISIBLE counts: both INVISIBLE and GONE read as not shown.
		return map.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private AMap aMap() {
		// Marker and camera checks read the map of the MapView with id fL_map, the same map the
		// activity draws on.
		return ((MapView) map.findViewById(R.id.fL_map)).getMap();
	}

	@Test
	public void locateListsHotspotsWithinOneKmByDistance() throws Exception {
		// Reaches the map the way a user does, through the main screen's wifi tab and its map
		// button, and builds MapActivity from the intent that was actually started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_view_wifi).performClick();
		// Runs the work posted by the tab switch before the map button is looked up and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_switch_map).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
		map = Robolectric.buildActivity(MapActivity.class, opened).setup().get();
		// Before any fix arrives, the title shows the locating text.
		assertEquals("正在定位中 ...", text(R.id.tv_title));
		fix(31.2330, 121.4755, "1公里内免费热点  2个");
		assertEquals(31.2330, aMap().getMyLocation().getLatitude(), 1e-9); // the my-location layer got the fix
		// Cafe-Share (~130 m) before Syvolia-Free (~350 m); Library-WiFi (~8 km) not sent by the service.
		ListView list = (ListView) map.findViewById(R.id.listView);
		assertTrue(shown(R.id.listView) && shown(R.id.fL_content));
		assertEquals(2, list.getAdapter().getCount());
		MapWifiInfo first = (MapWifiInfo) list.getAdapter().getItem(0), second = (MapWifiInfo) list.getAdapter().getItem(1);
		assertEquals("Cafe-Share", first.getSSID());
		assertEquals("Syvolia-Free", second.getSSID());
		// Distances are whole metres, and the list is ordered nearest first.
		assertTrue(first.getnDistance() > 100 && first.getnDistance() < second.getnDistance());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Cafe-Share", text(row, R.id.tv_name));
		// A row shows the distance followed by the suffix "m", e.g. 130 becomes "130m".
		assertEquals(first.getnDistance() + "m", text(row, R.id.tv_distance));
		assertEquals("超出连接范围", text(row, R.id.tv_connect));
		List<Marker> markers = aMap().getMapScreenMarkers();
		assertEquals(2, markers.size());
		// Markers start with the unpressed icon; markerOrRowShowsItsInfoAndHeaderFoldsList checks
		// the pressed icon after a click.
		assertEquals(R.drawable.marker_iwifi, markers.get(0).getIcon().getResId());
	}

	@Test
	public void noHotspotNearAndNoFixStates() throws Exception {
		open();
		// A fix with no hotspot in range shows the no-wifi panel instead of the list and places no
		// markers.
		fix(39.9042, 116.4074, "附近无“众人免费热点”");
		assertTrue(shown(R.id.lL_no_wifi));
		assertFalse(shown(R.id.listView) || shown(R.id.lL_location_fail));
		assertTrue(aMap().getMapScreenMarkers().isEmpty());
		map.finish();

		open();
		// Advances 11.9 s and then another 0.2 s of main-looper time. The title still reads
		// locating at 11.9 s and shows the failure at 12.1 s, so the screen's locating timeout
		// lies between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11900));
		assertEquals("正在定位中 ...", text(R.id.tv_title));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("定位失败", text(R.id.tv_title));
		assertTrue(shown(R.id.lL_location_fail));
		assertFalse(shown(R.id.listView) || shown(R.id.lL_no_wifi));
		// After a failed locate the screen has removed all its location listeners.
		assertTrue(shadowOf(lm()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void markerOrRowShowsItsInfoAndHeaderFoldsList() throws Exception {
		open();
		fix(31.2304, 121.4740, "1公里内免费热点  2个");
		// At this fix the first on-screen marker carries the hotspot entry checked below as its
		// object.
		Marker free = aMap().getMapScreenMarkers().get(0);
		assertEquals("Syvolia-Free", ((MapWifiInfo) free.getObject()).getSSID());
		aMap().performMarkerClick(free);
		shadowOf(Looper.getMainLooper()).idle();
		// A clicked marker switches to the pressed icon, and the camera centres on it.
		assertEquals(R.drawable.marker_iwifi_pressed, free.getIcon().getResId());
		assertEquals(free.getPosition(), aMap().getCameraPosition().target);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View info = d.findViewById(R.id.tv_ssid).getRootView();
		assertEquals("Syvolia-Free", text(info, R.id.tv_ssid));
		assertEquals("可连接", text(info, R.id.tv_connect));
		assertEquals("上海市黄浦区人民大道", text(info, R.id.tv_address));
		assertTrue(text(info, R.id.tv_distance).matches("\\d+m"));
		d.dismiss();

		ListView list = (ListView) map.findViewById(R.id.listView);
		// Creates the list's child views; without them performItemClick has no row to click.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d2 = ShadowDialog.getLatestDialog();
		// A row click opens a new dialog rather than reusing the marker's one.
		assertTrue(d2 != d && d2.isShowing());
		assertEquals("Cafe-Share", text(d2.findViewById(R.id.tv_ssid).getRootView(), R.id.tv_ssid));
		assertEquals("上海市黄浦区南京西路", text(d2.findViewById(R.id.tv_ssid).getRootView(), R.id.tv_address));
		d2.dismiss();

		// Each click on the list header toggles the content area: the first click hides it, the
		// second shows it again.
		map.findViewById(R.id.lL_list_header).performClick();
		assertFalse(shown(R.id.fL_content));
		map.findViewById(R.id.lL_list_header).performClick();
		assertTrue(shown(R.id.fL_content));
	}

	@Test
	public void requestDeploymentAtLocatedPlace() throws Exception {
		// One earlier request is stored in advance, so a successful request makes the count 2 and
		// lands at index 1.
		TokenService.hotspotRequests.add(new double[] { 39.9050, 116.4080 }); // someone asked nearby before
		open();
		fix(39.9042, 116.4074, "附近无“众人免费热点”");
		ConnectivityManager cm = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the click stops at the connection toast and adds no request, so
		// the count stays 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		map.findViewById(R.id.lL_no_wifi).performClick();
		assertEquals(map.getString(R.string.net_connect_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, TokenService.hotspotRequests.size());
		ShadowToast.reset();
		// Restores the network info that was saved before it was cleared, so the second click can
		// reach the service.
		shadowOf(cm).setActiveNetworkInfo(net);
		map.findViewById(R.id.lL_no_wifi).performClick();
		// The reply toast arrives asynchronously after the request is sent.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已有100+人请求部署，我们会尽快实施，并通过消息通知你!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, TokenService.hotspotRequests.size());
		double[] at = TokenService.hotspotRequests.get(1);
		// The new request carries the located fix's coordinates, not those of the earlier stored
		// request.
		assertEquals(39.9042, at[0], 1e-6);
		assertEquals(116.4074, at[1], 1e-6);
	}
}
