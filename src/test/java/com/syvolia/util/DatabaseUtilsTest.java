/*
 * Runs DatabaseUtils against the tables of tokens, enterprises, messages, global parameters, ads
 * and hotspot queues. Each test writes through DatabaseUtils, then reads back through it. It
 * expects a fresh, empty database at the start of every test, which the first offset assertion
 * depends on. No test reaches into the database directly, so the tests fix what the static methods
 * store, filter, merge and delete, not how the tables look.
 */
package com.syvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvolia.model.EtpsEntity;
import com.syvolia.model.EtpsMsgEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.TokenMsgEntity;
import com.syvolia.model.jsonentity.ADIDItem;
import com.syvolia.model.jsonentity.ADItem;
import com.syvolia.model.jsonentity.ADList;
import com.syvolia.model.jsonentity.HotportConnData;
import com.syvolia.model.jsonentity.HotportSimpleData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseUtils on the tables the token, message, time, ad and hotspot features use. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {
	private final Context ct = RuntimeEnvironment.getApplication();

	/**
	 * Each field is derived from sn or etpsId ("SEED"+sn, "SC"+sn, "商户"+etpsId,
	 * "/"+etpsId+".png"), so a read-back shows which token and enterprise each value came from.
	 * The constants 60, 6 and 20 come back as interval, code length and seed length.
	 */
	private static TokenEntity token(String name, String sn, String etpsId) {
		return new TokenEntity(name, etpsId, "商户" + etpsId, "/" + etpsId + ".png", 1, 0, sn, 1, 60, 6, 20,
				"SEED" + sn, "SC" + sn, "NA", "1434500000");
	}

	@Test
	public void tokensRecoverMoveBetweenUsersAndDelete() {
		DatabaseUtils.insertTokenList2DB(ct, "138", Arrays.asList(token("甲", "SN1", "E1"), token("乙", "SN2", "E2")));
		DatabaseUtils.insertTokenItem2DB(ct, token("丙", "SN3", "E1"), "0");
		// The token stored for user "0" is not returned for "138", so 2 of the 3 tokens are read.
		List<TokenEntity> read = DatabaseUtils.readTokenItemFromDB(ct, "138");
		assertEquals(2, read.size());
		TokenEntity t = read.get(0);
		// Checks every stored field in one string, in the order the getters are chained.
		assertEquals("甲|SN1|SEEDSN1|60|6|20|SCSN1|NA|1434500000|E1|商户E1|/E1.png", t.getName() + "|" + t.getTokenSN() + "|"
				+ t.getTokenSeed() + "|" + t.getTimeInterval() + "|" + t.getTokenCodeLen() + "|" + t.getTokenSeedLen() + "|"
				+ t.getTokenServiceCode() + "|" + t.getTokenActiveCode() + "|" + t.getServerTime() + "|" + t.getEtpsId()
				+ "|" + t.getEtpsName() + "|" + t.getEtpsLogoUrl());
		assertTrue(DatabaseUtils.isNameExistInDB(ct, "乙", "138"));
		// "丙" exists only under user "0", so the name check is per user.
		assertFalse(DatabaseUtils.isNameExistInDB(ct, "丙", "138"));

		DatabaseUtils.updateTokenUser2DB(ct, "138"); // a login adopts the tokens of no user
		// After adoption, user 138 holds 3 tokens across 2 distinct enterprises: E1 twice and E2
		// once.
		assertEquals(3, DatabaseUtils.readTokenCountFromDB(ct, "138"));
		assertEquals(2, DatabaseUtils.readTokenEtpsFromDB(ct, "138").size());
		assertTrue(DatabaseUtils.updataTokenLimitFromDB(ct, "SN2", true));
		// Index 1 is assumed to be SN2, so reads return tokens in insertion order.
		assertEquals(1, DatabaseUtils.readTokenItemFromDB(ct, "138").get(1).getLimit());
		// An unknown serial number reports false rather than failing.
		assertFalse(DatabaseUtils.updataTokenLimitFromDB(ct, "SN9", true));

		DatabaseUtils.deleteTokenListFromDB(ct, new String[] { "SN1", "SN3" });
		// The two-argument form moves all tokens from user 138 to user 139.
		DatabaseUtils.updateTokenUser2DB(ct, "138", "139");
		assertEquals(0, DatabaseUtils.readTokenCountFromDB(ct, "138"));
		assertEquals("SN2", DatabaseUtils.readTokenItemFromDB(ct, "139").get(0).getTokenSN());
		DatabaseUtils.deleteUserTokenFromDB(ct, "139");
		// With no tokens left for any user, none exists at all.
		assertFalse(DatabaseUtils.isTokenExistInDB(ct));
	}

	@Test
	public void tokenUpdateKeepsAnotherUsersTokenOfTheSameName() {
		DatabaseUtils.insertTokenItem2DB(ct, token("工作", "SN1", "E1"), "138");
		DatabaseUtils.insertTokenItem2DB(ct, token("工作", "SN2", "E1"), "139");
		// Replaces only user 138's token named "工作"; user 139's token of the same name keeps SN2.
		DatabaseUtils.updateTokenItem2DB(ct, "工作", token("工作", "SN3", "E1"), "138");
		assertEquals("SN3", DatabaseUtils.readTokenItemFromDB(ct, "138").get(0).getTokenSN());
		assertEquals("SN2", DatabaseUtils.readTokenItemFromDB(ct, "139").get(0).getTokenSN());
	}

	@Test
	public void enterprisesAndMessages() {
		EtpsEntity e1 = new EtpsEntity(), e2 = new EtpsEntity();
		e1.setId("E1");
		e1.setName("甲");
		e2.setId("E2");
		e2.setName("乙");
		e2.setUse("银行");
		DatabaseUtils.updateEtpsFromDB(ct, Arrays.asList(e1, e2));
		// The second write holds only e2 and replaces the whole list, so E1 is dropped and E2
		// keeps its use.
		DatabaseUtils.updateEtpsFromDB(ct, Arrays.asList(e2));
		List<EtpsEntity> etps = DatabaseUtils.readEtpsFromDB(ct);
		assertEquals(1, etps.size());
		assertEquals("银行", etps.get(0).getUse());

		DatabaseUtils.insertTokenItem2DB(ct, token("甲", "SN1", "E1"), "138");
		DatabaseUtils.updateEtpsMsgFromDB(ct, Arrays.asList(new EtpsMsgEntity("E1", "/a.png", 1, "通知", "内容", "t1"),
				new EtpsMsgEntity("E2", "/b.png", 2, "其他", "内容", "t2")));
		// E2's message is left out because user 138 holds no E2 token.
		List<EtpsMsgEntity> em = DatabaseUtils.readEtpsMsgFromDB(ct, "138"); // only enterprises the user holds tokens of
		assertEquals(1, em.size());
		assertEquals("通知", em.get(0).getMsgTitle());

		// Before any message is stored, the request record for SN1 still exists and carries id 0.
		assertEquals(0, DatabaseUtils.readTokenMsgReqFromDB(ct, "SN1").get(0).getTokenMsgId());
		DatabaseUtils.updateTokenMsgFromDB(ct, Arrays.asList(new TokenMsgEntity("SN1", 3, "b3", "t3"),
				new TokenMsgEntity("SN1", 5, "b5", "t5"), new TokenMsgEntity("SN2", 9, "x", "t")));
		List<TokenMsgEntity> tm = DatabaseUtils.readTokenMsgFromDB(ct, "SN1");
		// Only SN1's two messages are read, the newest (id 5) first; the request id then follows
		// that highest id.
		assertEquals(2, tm.size());
		assertEquals("b5", tm.get(0).getTokenMsgBody());
		assertEquals(5, DatabaseUtils.readTokenMsgReqFromDB(ct, "SN1").get(0).getTokenMsgId());
	}

	@Test
	public void offsetEmailAndPinInGlobalParam() {
		// Zero is returned when no offset has been written yet.
		assertEquals(0, DatabaseUtils.readOffsetFromDB(ct));
		DatabaseUtils.writeOffset2DB(ct, -42);
		DatabaseUtils.writeEmail2DB(ct, "a@b.example", "138");
		DatabaseUtils.writePIN2DB(ct, 1234, "138");
		DatabaseUtils.writeOffset2DB(ct, 17);
		// The second write overwrites -42, and the email and PIN written in between are kept.
		assertEquals(17, DatabaseUtils.readOffsetFromDB(ct));
		assertEquals("a@b.example", DatabaseUtils.readEmailFromDB(ct, "138"));
		assertEquals(1234, DatabaseUtils.readPINFromDB(ct, "138"));
		// -1 is returned for a user without a PIN.
		assertEquals(-1, DatabaseUtils.readPINFromDB(ct, "139"));
	}

	@Test
	public void urlAndNoPinBesideAPerUserRow() {
		DatabaseUtils.writeEmail2DB(ct, "a@b.example", "138");
		// A user row that has only an email still reads PIN -1.
		assertEquals(-1, DatabaseUtils.readPINFromDB(ct, "138"));
		DatabaseUtils.writeUrl2DB(ct, "http://host.example");
		assertEquals("http://host.example", DatabaseUtils.readUrlFromDB(ct));
	}

	@Test
	public void adsAndTheirShowCounts() {
		ADItem live = new ADItem(), old = new ADItem();
		live.setId("1");
		live.setChEtpsID("E1");
		live.setChTitle("广告");
		live.setChADPlatform("2");
		live.setDtADStartTime("2000-01-01 00:00:00");
		live.setDtADValid("2999-01-01 00:00:00");
		old.setId("2");
		old.setDtADStartTime("2000-01-01 00:00:00");
		old.setDtADValid("2001-01-01 00:00:00");
		ADList list = new ADList();
		list.setAdlist(new ADItem[] { live, old });
		DatabaseUtils.insertADList2DB(ct, list);
		assertEquals(2, DatabaseUtils.readADList2DB(ct).size());
		// true keeps only ads whose start and end dates surround now. old ended in 2001, so only
		// live (2000 to 2999) passes.
		List<ADItem> valid = DatabaseUtils.readADList2DB(ct, true);
		assertEquals(1, valid.size());
		assertEquals("E1|广告|2", valid.get(0).getChEtpsID() + "|" + valid.get(0).getChTitle() + "|" + valid.get(0).getChADPlatform());

		DatabaseUtils.updateADShow2DB(ct, new ADIDItem("1", "show", "1"));
		// Counts for the same id and type add up (1 + 2 = 3); a click on the same ad is counted as
		// its own row.
		DatabaseUtils.updateADShow2DB(ct, new ADIDItem("1", "show", "2"));
		DatabaseUtils.updateADShow2DB(ct, new ADIDItem("1", "click", "1"));
		List<ADIDItem> shows = DatabaseUtils.readADShows(ct);
		assertEquals(2, shows.size());
		assertEquals("1|show|3", shows.get(0).getId() + "|" + shows.get(0).getType() + "|" + shows.get(0).getCount());
		DatabaseUtils.deleteADShowFromDB(ct);
		assertTrue(DatabaseUtils.readADShows(ct).isEmpty());
	}

	@Test
	public void hotspotActionCancelAndEncryptedUploadQueues() {
		HotportConnData a = new HotportConnData();
		a.setSsid("CafeNet");
		a.setAp_mac("aa:bb");
		a.setPhone_mac("00:11");
		a.setLocation(31.25, 121.5);
		a.setOperate_type(0);
		a.setOperate_time(1434500000123L);
		DatabaseUtils.insertAction2DB(ct, a);
		HotportConnData r = DatabaseUtils.readActionList(ct).get(0);
		// The location is stored as latitude then longitude, so index 1 is 121.5. The millisecond
		// operate time also survives unchanged.
		assertEquals(121.5, r.getLocation()[1], 1e-9);
		assertEquals(1434500000123L, r.getOperate_time());
		DatabaseUtils.deleteActionListFromDB(ct);
		assertTrue(DatabaseUtils.readActionList(ct).isEmpty());

		DatabaseUtils.insertCancel2DB(ct, new HotportSimpleData(2, "Open", "cc:dd"));
		assertEquals("Open", DatabaseUtils.readCancelList(ct).get(0).getSsid());
		assertEquals(2, DatabaseUtils.readCancelList(ct).get(0).getHotspot_type());

		// The upload queue reads null when empty, not an empty array.
		assertNull(DatabaseUtils.readPortsJsonList(ct));
		DatabaseUtils.insertPortsJson2DB(ct, "{\"ssid\":\"热点\"}");
		DatabaseUtils.insertPortsJson2DB(ct, "{\"ssid\":\"b\"}");
		// Queued JSON strings come back as one JSON array in insertion order, with non-ASCII text
		// intact.
		assertEquals("[{\"ssid\":\"热点\"},{\"ssid\":\"b\"}]", DatabaseUtils.readPortsJsonList(ct));
		DatabaseUtils.deletePortsJsonListFromDB(ct);
		assertNull(DatabaseUtils.readPortsJsonList(ct));
	}
}
