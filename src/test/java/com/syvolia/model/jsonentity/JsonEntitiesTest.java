/*
 * Checks JSONUtils and the JSON entity classes against the exact wire text of hotspot, connection,
 * phone and ad requests, and checks parsing of their replies. Replies that cannot be parsed come
 * back as null rather than throwing. It also shows that saved hotspots compare equal in hash sets
 * and sorted sets when their SSID and MAC differ only in case and their type differs.
 */
package com.syvolia.model.jsonentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvolia.util.JSONUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSONUtils on the wire shapes of the hotspot, device and ad requests and replies. */
@RunWith(RobolectricTestRunner.class) // LogUtils logs through android.util.Log
public class JsonEntitiesTest {

	@Test
	public void hotspotRequestsAndReplies() {
		HotspotRequestData hrd = new HotspotRequestData();
		// Field order and number format are fixed: location first as latitude/longitude, then
		// distance. An empty reply parses to null.
		assertEquals("{\"location\":{\"latitude\":31.2,\"longitude\":121.5},\"distance\":1000}", hrd.getReqJson(31.2, 121.5, 1000));
		HotspotRequestData.Response r = hrd.getRes("{\"ret\":0,\"etps\":[{\"ssid\":\"CafeNet\",\"address\":\"南京路1号\","
				+ "\"location\":{\"latitude\":31.23,\"longitude\":121.47},\"name\":\"咖啡馆\"}]}");
		assertEquals(0, r.ret);
		assertEquals(121.47, r.etps[0].location.getLongitude(), 1e-9);
		assertNull(hrd.getRes(""));

		HotportConnData c = new HotportConnData();
		c.setSsid("s");
		c.setAp_mac("m");
		c.setPhone_mac("p");
		c.setLocation(1.5, 2.5);
		c.setOperate_type(1);
		c.setOperate_time(5L);
		assertEquals("[{\"ssid\":\"s\",\"ap_mac\":\"m\",\"phone_mac\":\"p\",\"location\":{\"latitude\":1.5,\"longitude\":2.5},"
				+ "\"operate_type\":1,\"operate_time\":5}]", JSONUtils.toJSON(Arrays.asList(c)));
		// ResponseData has no no-argument constructor
		assertEquals(1, c.getResData("{\"msg\":\"失败\",\"ret\":1}").ret);
		// Malformed JSON returns null rather than throwing.
		assertNull(JSONUtils.fromJSON("{not json", ResponseData.class));

		HotportData up = new HotportData("CafeNet", "aa:bb");
		up.setHotspot_type(1);
		up.setPassword("pw");
		up.setNear_aps(new HotportData("Other", "cc:dd"));
		String j = JSONUtils.toJSON(up);
		// Only the start is compared, because the nested near_aps entry and the fields after it
		// follow.
		assertTrue(j, j.startsWith("{\"hotspot_type\":1,\"ssid\":\"CafeNet\",\"ap_mac\":\"aa:bb\",\"password\":\"pw\",\"signal\":0,\"near_aps\":[{"));

		PhoneData pd = new PhoneData();
		pd.setPhone_mac("00:11");
		pd.setLocation(31.0, 121.0);
		assertEquals("{\"phone_mac\":\"00:11\",\"location\":{\"latitude\":31.0,\"longitude\":121.0}}", pd.toJson());
	}

	@Test
	public void savedHotspotsHashAndSortLikeEquals() {
		HotportSimpleData a = new HotportSimpleData(1, "Cafe", "AA:BB");
		HotportSimpleData c = new HotportSimpleData(0, "Attic", "ee:ff");
		List<HotportSimpleData> saved = Arrays.asList(a, new HotportSimpleData(1, "Bar", "cc:dd"), c);
		// A lookup succeeds with a different type and a different case in SSID and MAC, in both
		// the HashSet and the TreeSet.
		assertTrue(new HashSet<HotportSimpleData>(saved).contains(new HotportSimpleData(2, "cafe", "aa:bb")));
		TreeSet<HotportSimpleData> sorted = new TreeSet<HotportSimpleData>(saved);
		assertTrue(sorted.contains(new HotportSimpleData(2, "cafe", "aa:bb")));
		// In the TreeSet's ordering c comes first.
		assertEquals(c, sorted.first());
	}

	@Test
	public void adRequestsAndReplies() {
		UserData u = new UserData("u1", "2", "480", "800", "%E4%B8%8A%E6%B5%B7", "1434500000");
		String req = RequestAD.toReq(u, new String[] { "E1", "E2" });
		// Ad requests are form-style, "adreq=" followed by JSON; the enterprise ids become objects
		// with an etpsid key.
		assertTrue(req, req.startsWith("adreq={\"userid\":\"u1\",\"platform\":\"2\",\"width\":\"480\""));
		assertTrue(req, req.endsWith("\"etps\":[{\"etpsid\":\"E1\"},{\"etpsid\":\"E2\"}]}"));
		RequestAD.Response resp = RequestAD.toResp("{\"adlist\":\"http://ads.example/list\",\"url\":\"http://ads.example/img/\",\"interval\":5}");
		assertEquals("http://ads.example/list", resp.getAdlist());
		assertEquals(5, resp.getInterval());

		String daq = ShowClickAD.toReq(u, Arrays.asList(new ADIDItem("7", "click", "1")));
		assertTrue(daq, daq.startsWith("daqreq={\"userid\":\"u1\""));
		assertTrue(daq, daq.endsWith("\"adid\":[{\"id\":\"7\",\"type\":\"click\",\"count\":\"1\"}]}"));
		// success arrives as the string "true" or "false", and isSuccess turns it into a boolean.
		assertTrue(ShowClickAD.toResp("{\"success\":\"true\",\"message\":\"ok\"}").isSuccess());
		assertTrue(!ShowClickAD.toResp("{\"success\":\"false\"}").isSuccess());

		String list = "{\"adlist\":[{\"id\":\"1\",\"chEtpsID\":\"E1\",\"chTitle\":\"广告\",\"chADType\":2,\"iWeight\":3,\"cOffline\":\"\"}]}";
		assertNull(ADList.getResp(list)); // an empty cOffline fails, hence ADService's patch to "1"
		// With cOffline set to "1" the list parses and the numeric fields come back as ints.
		ADItem ad = ADList.getResp(list.replaceAll("cOffline\":\"\"", "cOffline\":\"1\"")).getAdlist()[0];
		assertEquals("广告", ad.getChTitle());
		assertEquals(1, ad.getcOffline());
		assertEquals(3, ad.getiWeight());
	}
}
