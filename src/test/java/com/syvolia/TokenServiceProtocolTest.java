/*
 * Drives the app's own request code (XML entities, XmlUtils builders and MAC functions, JSON
 * entities) over HTTP against the stub TokenService, and checks that each reply parses, verifies
 * and reflects the state the service keeps. The base class resets the service to its seed data
 * before every test, so issued SMS codes, activated tokens, uploaded hotspots and phone changes
 * last only within one test. The helpers at the bottom build requests as the screens do: fill an
 * XmlEntity header, sign the filled fields with the matching XmlUtils MAC function, post, then
 * parse. kdf, this device's key factor, goes into requests and also decrypts the seeds, service
 * codes and hotspot lists returned for this device.
 */
package com.syvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syvolia.app.Constants;
import com.syvolia.model.EtpsMsgEntity;
import com.syvolia.model.TokenBackupItemEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.TokenMsgEntity;
import com.syvolia.model.jsonentity.CancelHotspot;
import com.syvolia.model.jsonentity.GetHotspotList;
import com.syvolia.model.jsonentity.HotportConnData;
import com.syvolia.model.jsonentity.HotportData;
import com.syvolia.model.jsonentity.HotportSimpleData;
import com.syvolia.model.jsonentity.HotspotRequestData;
import com.syvolia.model.jsonentity.PhoneData;
import com.syvolia.model.xmlentity.CheckSmsXmlEntity;
import com.syvolia.model.xmlentity.EtpsMsgXmlEntity;
import com.syvolia.model.xmlentity.EtpsXmlEntity;
import com.syvolia.model.xmlentity.GetFeedBackXmlEntity;
import com.syvolia.model.xmlentity.GetHotportXmlEntity;
import com.syvolia.model.xmlentity.SendSmsXmlEntity;
import com.syvolia.model.xmlentity.TokenBackupXmlEntity;
import com.syvolia.model.xmlentity.TokenMsgXmlEntity;
import com.syvolia.model.xmlentity.TokenRecoverXmlEntity;
import com.syvolia.model.xmlentity.UploadHotportXmlEntity;
import com.syvolia.stub.TokenService;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.JSONUtils;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.util.TokenUtils;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's request code (entities, XmlUtils builders, JSON entities) against the token service stand-in. */
public class TokenServiceProtocolTest extends StubTestBase {

	/**
	 * S is the field separator handed to every XmlUtils MAC function, so the app's MACs and the
	 * service's checks join fields the same way.
	 */
	static final String V = Constants.VERSION, XML = "text/xml", JSON = "application/json", S = Constants.SHARP;
	static final int MT = Constants.MOBILE_TYPE;
	/**
	 * DEMO and MEMBER are ids the service's seed data holds. The tests depend on that: an SMS
	 * verify code for MEMBER succeeds, while an unknown number gets 73.
	 */
	static final String DEMO = "E6B737CEB1F2422CD93186B68D1C9A1E", MEMBER = "13800000000";

	/**
	 * Both are instance fields, so kdf is read once per test instance from the Robolectric
	 * application; the same value encrypts requests and decrypts replies through TokenUtils.
	 */
	final Context ct = RuntimeEnvironment.getApplication();
	final String kdf = CryptUtils.getKeyFactorStr(ct.getContentResolver());

	@Test
	public void smsCodeSentRecordedAndChecked() {
		// A null isMember leaves the flag out of the login request. The service records the code
		// it sends, and TokenService.smsCode reads that record back for the comparison.
		SendSmsXmlEntity login = sms(Constants.OOAC_MEMBER_LOGIN, Constants.PACK_TYPE_MEMBER_LOGIN, "13900000001", null);
		assertEquals(0, login.getResponseCode());
		assertEquals(TokenService.smsCode("13900000001"), login.getSMSCode());

		// Appending a digit can never give the issued code (for example "123456" becomes
		// "1234561"), so this check must fail and map to the wrong-code text.
		CheckSmsXmlEntity wrong = checkSms("13900000001", login.getSMSCode() + "1");
		assertEquals("短信码不正确", ResponseCodeUtils.getText4Res(wrong.getResponseCode()));
		CheckSmsXmlEntity right = checkSms("13900000001", login.getSMSCode());
		assertEquals(0, right.getResponseCode());
		assertEquals("13900000001", right.getMobile());

		// verify code: members only (SMSDialog); a new number only (ChangeUserPhoneNumberDialog)
		int verify = Constants.PACK_TYPE_MEMBER_GETSMSCODE_VERIFY;
		// The isMember flag picks the rule the service applies. "true" for a number that is not a
		// member returns 73, and "false" for the existing MEMBER returns 71.
		assertEquals(73, sms(Constants.OOAC_MEMBER_GET_VERIFY_SMSCODE, verify, "13900000002", "true").getResponseCode());
		assertEquals(71, sms(Constants.OOAC_MEMBER_GET_VERIFY_SMSCODE, verify, MEMBER, "false").getResponseCode());
		// v's code is used again by the hand-built check below. A fresh code is needed because the
		// one issued at login belongs to another number.
		SendSmsXmlEntity v = sms(Constants.OOAC_MEMBER_GET_VERIFY_SMSCODE, verify, MEMBER, "true");
		assertEquals(0, v.getResponseCode());

		// the old hand-written check of ChangeUserPhoneNumberDialog
		XmlEntity req = new XmlEntity();
		// Every field is set before the MAC is computed, because getCheckSMSCodeRequestPackageMac
		// reads them from req; setting PackMac any earlier would sign incomplete data.
		req.setVersion(V);
		req.setPackType(Integer.toString(Constants.PACK_TYPE_MEMBER_CHECKSMSCODE));
		req.setEtpsId(Constants.gEtpsId_syvoLia);
		req.setEtpsKey(Constants.gEtpsKey_syvoLia);
		req.setMobileTel(MEMBER);
		req.setSMSCode(v.getSMSCode());
		req.setPackMac(CryptUtils.getHexString(XmlUtils.getCheckSMSCodeRequestPackageMac(req, S)));
		String resp = post(Constants.OOAC_MEMBER_CHECKSMSCODE, XmlUtils.createCheckSMSCodeRequestXml(req), XML);
		assertEquals(0, XmlUtils.parseCheckSMSCodeResponseXml(resp).getResponseCode());
	}

	@Test
	public void wrongMacIsRefused() {
		EtpsXmlEntity etps = new EtpsXmlEntity(V, Constants.PACK_TYPE_ETPS, MT);
		// The request is signed while MobileType is 21. Changing the element afterwards leaves a
		// PackageMac that no longer matches the content, and the service answers with its
		// tampering message.
		String forged = etps.getReqXml().replace("<MobileType>21<", "<MobileType>22<");
		etps.setRespEntity(post(Constants.OOAC_URL_EPTS, forged, XML));
		assertEquals("报文校验错误，可能被恶意修改", ResponseCodeUtils.getText4Res(etps.getResponseCode()));
	}

	@Test
	public void enterprisesAndMessages() {
		EtpsXmlEntity etps = new EtpsXmlEntity(V, Constants.PACK_TYPE_ETPS, MT);
		etps.setRespEntity(post(Constants.OOAC_URL_EPTS, etps.getReqXml(), XML));
		assertEquals(0, etps.getResponseCode());
		// The seed data holds three enterprises with the demo merchant first. Its logo URL comes
		// back absolute, prefixed with OOAC_URL_HOST.
		assertEquals(3, etps.getEtpsNum());
		assertEquals("DEMO系统商户", etps.getEtps().get(0).getName());
		assertTrue(etps.getEtps().get(0).getLogoUrl().startsWith(Constants.OOAC_URL_HOST));

		// Asks for DEMO's messages after id 0, that is all of them; the seed data holds a single
		// welcome message.
		EtpsMsgXmlEntity msgs = new EtpsMsgXmlEntity(V, Constants.PACK_TYPE_ETPS_MSG, MT,
				Arrays.asList(new EtpsMsgEntity(DEMO, null, 0, null, null, null)));
		msgs.setRespEntity(post(Constants.OOAC_MEMBER_GETETPSMSG, msgs.getReqXml(), XML));
		assertEquals(0, msgs.getResponseCode());
		assertEquals(1, msgs.getEtpsMsgNum());
		assertEquals("欢迎使用", msgs.getEtpsMsg().get(0).getMsgTitle());

		// A token's messages are fetched after a last-seen id: 0 returns the one message and 1
		// returns none, yet the empty reply still carries response code 0.
		String sn = activate(Constants.PACK_TPYE_AUTO, DEMO, null, null).getTokenSN();
		assertEquals(1, tokenMsgs(sn, 0).getTokenMsgNum());
		TokenMsgXmlEntity none = tokenMsgs(sn, 1);
		assertEquals(0, none.getResponseCode());
		assertEquals(0, none.getTokenMsgNum());
	}

	@Test
	public void activationReactivationAndTime() {
		XmlEntity a = activate(Constants.PACK_TPYE_AUTO, DEMO, null, null);
		assertEquals(0, a.getResponseCode());
		// The reply's MAC is recomputed locally with the iCloudKey response function. The seed and
		// service code decrypted with this device's key match what the service stored for the
		// serial.
		assertEquals(CryptUtils.getHexString(XmlUtils.getActiveResponsePackageMac4iCloudKey(a, S)), a.getPackMac());
		TokenService.Token t = TokenService.token(a.getTokenSN());
		assertArrayEquals(t.seed, TokenUtils.getDeSeed(ct, a.getTokenSeed()));
		assertEquals(t.serviceCode, TokenUtils.getDeServiceCode(ct, a.getServiceCode()));

		// A copy is kept because after REAUTO t.seed holds the new seed. The asserts show that
		// reactivating with the encrypted service code replaces the seed under the same serial.
		byte[] first = t.seed.clone();
		XmlEntity re = activate(Constants.PACK_TYPE_REAUTO, DEMO, a.getTokenSN(), a.getServiceCode());
		assertEquals(CryptUtils.getHexString(XmlUtils.getActiveResponsePackageMac4iCloudKey(re, S)), re.getPackMac());
		byte[] second = TokenUtils.getDeSeed(ct, re.getTokenSeed());
		assertArrayEquals(t.seed, second);
		assertFalse(Arrays.equals(first, second));
		// A service code altered before encryption ("x" prefixed) is refused with
		// RESCODE_SERVICECODE_ERR, and an enterprise id the service lacks gets RESCODE_ETPS_ERR.
		assertEquals(Constants.RESCODE_SERVICECODE_ERR, activate(Constants.PACK_TYPE_RESUME, DEMO, a.getTokenSN(),
				TokenUtils.getEnServiceCode(ct, "x" + t.serviceCode)).getResponseCode());
		assertEquals(Constants.RESCODE_ETPS_ERR, activate(Constants.PACK_TPYE_AUTO, "NO-SUCH", null, null).getResponseCode());

		// the iWiFi member token of createActiveRequestXml4iWiFi
		XmlEntity w = header(Constants.PACK_TPYE_AUTO, MT);
		// The iWiFi form sends a mobile number and UpdateSeed instead of a serial and service
		// code, and it is signed and checked with the iWiFi MAC pair. The returned seed decrypts
		// to 20 bytes.
		w.setEtpsId(Constants.gEtpsId_syvoLia);
		w.setKeyFactor(kdf);
		w.setMobileTel("13900000009");
		w.setUpdateSeed("0");
		w.setPackMac(CryptUtils.getHexString(XmlUtils.getActiveRequestPackageMac4iWiFi(w, S)));
		XmlEntity wr = XmlUtils.parseActiveResponseXml(post(Constants.OOAC_URL_ACTIVE, XmlUtils.createActiveRequestXml4iWiFi(w), XML));
		assertEquals(CryptUtils.getHexString(XmlUtils.getActiveResponsePackageMac4iWiFi(wr, S)), wr.getPackMac());
		assertEquals(20, TokenUtils.getDeSeed(ct, wr.getTokenSeed()).length);

		XmlEntity adj = header(Constants.PACK_TYPE_TIME, MT);
		// A time request carries only the header fields. The reply's ServerTime is in seconds and
		// must lie within 60 s of the local clock.
		adj.setPackMac(CryptUtils.getHexString(XmlUtils.getAdjustRequestPackageMac(adj, S)));
		XmlEntity time = XmlUtils.parseAdjustResponseXml(post(Constants.OOAC_URL_SRVTIME, XmlUtils.createAdjustRequestXml(adj), XML));
		assertEquals(CryptUtils.getHexString(XmlUtils.getAdjustResponsePackageMac(time, S)), time.getPackMac());
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(time.getServerTime())) < 60);
	}

	@Test
	public void backupAndRecover() {
		String sn = activate(Constants.PACK_TPYE_AUTO, DEMO, null, null).getTokenSN();
		String code = sms(Constants.OOAC_MEMBER_GET_VERIFY_SMSCODE, Constants.PACK_TYPE_MEMBER_GETSMSCODE_VERIFY, MEMBER,
				"true").getSMSCode();
		// Backs up one serial activated above and one that was never activated in this test.
		// TokenSNGroup in the reply names only the second.
		TokenBackupXmlEntity b = new TokenBackupXmlEntity(V, Constants.PACK_TYPE_BACKUP, MT, Constants.gEtpsId_syvoLia,
				MEMBER, code, Arrays.asList(new TokenBackupItemEntity(DEMO, "办公令牌", sn),
						new TokenBackupItemEntity(DEMO, "旧令牌", "SY9999999999")));
		b.setRespEntity(post(Constants.OOAC_URL_BACKUP, b.getReqXml(), XML));
		assertEquals(0, b.getResponseCode());
		assertEquals("SY9999999999", b.getTokenSNGroup());

		// The same SMS code works again here, so the backup did not use it up. The recovered token
		// carries the name given in the backup, the enterprise name and the stored seed.
		TokenRecoverXmlEntity r = recover(MEMBER, code);
		assertEquals(0, r.getResponseCode());
		TokenEntity got = r.getTokens().get(0);
		assertEquals("办公令牌", got.getName());
		assertEquals("DEMO系统商户", got.getEtpsName());
		assertArrayEquals(TokenService.token(sn).seed, TokenUtils.getDeSeed(ct, got.getTokenSeed()));

		assertEquals("短信码不正确", ResponseCodeUtils.getText4Res(recover(MEMBER, code + "1").getResponseCode()));
		assertEquals("会员账户不存在", ResponseCodeUtils.getText4Res(recover("13999999999", code).getResponseCode()));
	}

	@Test
	public void sharedHotspotsAndMap() {
		// passwords takes SSID/MAC pairs. Only the Cafe-Share pair has a shared password in the
		// seed data, so the unknown pair adds nothing to the list.
		assertEquals(Collections.singletonList("cafe2014"), passwords("Cafe-Share", "00:11:22:33:44:66", "Nope", "00:00:00:00:00:01"));

		HotportData d = new HotportData("New-AP", "00:aa:bb:cc:dd:ee");
		d.setHotspot_type(1);
		d.setPassword("pw123456");
		d.setLocation(31.2306, 121.4739);
		// The hotspot JSON is wrapped in brackets to form a one-element list, then encrypted with
		// the device key. The later lookup proves the service stored its password.
		UploadHotportXmlEntity up = new UploadHotportXmlEntity(V, Constants.PACK_TYPE_UPLOAD_HOTPORT, MT, kdf,
				TokenUtils.getEnPassword(ct, "[" + JSONUtils.toJSON(d) + "]"));
		up.setRespEntity(post(Constants.OOAC_MEMBER_UPLOADHOTPORT, up.getReqXml(), XML));
		assertEquals(0, up.getResponseCode());
		assertEquals(Collections.singletonList("pw123456"), passwords("New-AP", "00:aa:bb:cc:dd:ee"));

		HotspotRequestData map = new HotspotRequestData();
		// A 1000 radius around a point next to the upload returns the two seeded hotspots and then
		// the new one, in that order.
		HotspotRequestData.Response near = map.getRes(post(Constants.JSON_HOTSPOT, map.getReqJson(31.2304, 121.4737, 1000), JSON));
		List<String> ssids = new ArrayList<String>();
		for (HotspotRequestData.MapWifi w : near.etps) {
			ssids.add(w.ssid);
		}
		assertEquals(Arrays.asList("Syvolia-Free", "Cafe-Share", "New-AP"), ssids);

		CancelHotspot cancel = new CancelHotspot();
		// Cancelling by type, SSID and MAC removes the uploaded hotspot, so its password lookup
		// comes back empty.
		String c = post(Constants.JSON_CANCEL, cancel.getJson(Arrays.asList(new HotportSimpleData(1, "New-AP", "00:aa:bb:cc:dd:ee"))), JSON);
		assertEquals(0, cancel.getResp(c).ret);
		assertTrue(passwords("New-AP", "00:aa:bb:cc:dd:ee").isEmpty());

		HotportConnData conn = new HotportConnData();
		conn.setSsid("Cafe-Share");
		// The connection-operation and phone reports are plain JSON posts. ret 0 is the only
		// success signal checked.
		assertEquals(0, conn.getResData(post(Constants.JSON_OPERATE, JSONUtils.toJSON(Arrays.asList(conn)), JSON)).ret);
		PhoneData phone = new PhoneData();
		phone.setMobile(MEMBER);
		assertEquals(0, phone.getResData(post(Constants.JSON_PHONE, phone.toJson(), JSON)).ret);

		// A second request 0.0001 degrees away raises PeopleNumber from "1" to "2"; the service
		// keeps the count between calls within one test.
		assertEquals("1", deployRequest(31.0, 121.0).getPeopleNumber());
		assertEquals("2", deployRequest(31.0001, 121.0).getPeopleNumber());
	}

	@Test
	public void feedbackMailAndPhoneChange() {
		GetFeedBackXmlEntity fb = new GetFeedBackXmlEntity(V, Constants.PACK_TYPE_MEMBER_SUGGEST, MT, "me@example.com", "5aW9");
		// The service keeps each feedback as an array, with the content at index 1, stored exactly
		// as sent.
		fb.setRespEntity(post(Constants.OOAC_URL_SUGGEST, fb.getReqXml(), XML));
		assertEquals(0, fb.getResponseCode());
		assertEquals("5aW9", TokenService.feedbacks.get(0)[1]);

		XmlEntity a = activate(Constants.PACK_TPYE_AUTO, DEMO, null, null);
		XmlEntity mail = header(Constants.PACK_TYPE_MMM_EMAIL, MT);
		mail.setTokenSN(a.getTokenSN());
		mail.setTokenName("办公令牌");
		mail.setEtpsName("DEMO系统商户");
		// The service code goes out encrypted. The service's mail record holds it decrypted at
		// index 4, equal to the token's plain service code.
		mail.setServiceCode(a.getServiceCode());
		mail.setActiveCode("");
		mail.setActiveType("1");
		mail.setActiveTime("2014-06-01 09:00:00");
		mail.setEmail("me@example.com");
		mail.setKeyFactor(kdf);
		mail.setPackMac(CryptUtils.getHexString(XmlUtils.getSendMailRequestPackageMac(mail, S)));
		String resp = post(Constants.OOAC_URL_EMAIL, XmlUtils.createSendMailRequestXml(mail), XML);
		assertEquals(0, XmlUtils.parseSendMailResponseXml(resp).getResponseCode());
		assertEquals(TokenService.token(a.getTokenSN()).serviceCode, TokenService.mails.get(0)[4]);

		// Changing to the same number returns 71. Once MEMBER has moved to a new number, another
		// change from MEMBER returns 75.
		assertEquals(71, changePhone(MEMBER, MEMBER).getResponseCode());
		assertEquals(0, changePhone(MEMBER, "13900000005").getResponseCode());
		assertEquals(75, changePhone(MEMBER, "13900000006").getResponseCode());
	}

	@Test
	public void updateCheckFindsNewerVersion() throws Exception {
		// One-element arrays let the anonymous listener write results back, and -1 means no
		// callback has arrived yet.
		final UpdateResponse[] got = new UpdateResponse[1];
		final int[] status = { -1 };
		// With auto-popup off the agent only reports to the listener and shows no dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				status[0] = updateStatus;
				got[0] = updateInfo;
			}
		});
		UmengUpdateAgent.forceUpdate(ct);
		// Polls for at most 100 × 50 ms = 5 s, idling the main looper each time so the listener's
		// callback gets delivered.
		for (int i = 0; i < 100 && status[0] == -1; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(UpdateStatus.Yes, status[0]);
		assertEquals("1.1.0", got[0].version);
	}

	// ------------------------------------------------------------------ the app's request code, as its screens call it

	SendSmsXmlEntity sms(String path, int packType, String tel, String isMember) {
		// Sends the prefix/suffix constants and enterprise credentials the app uses; path selects
		// the operation (login or verify), and packType must match it.
		SendSmsXmlEntity e = new SendSmsXmlEntity(V, packType, MT, Constants.gEtpsId_syvoLia, Constants.gEtpsKey_syvoLia,
				Constants.SMS_PREFIX, Constants.SMS_SUFFIX, tel, isMember);
		e.setRespEntity(post(path, e.getReqXml(), XML));
		return e;
	}

	/**
	 * Builds and posts a code check with the fixed enterprise id and key; the reply code and
	 * mobile number are read from the returned entity.
	 */
	CheckSmsXmlEntity checkSms(String tel, String code) {
		CheckSmsXmlEntity e = new CheckSmsXmlEntity(V, Constants.PACK_TYPE_MEMBER_CHECKSMSCODE, MT,
				Constants.gEtpsId_syvoLia, Constants.gEtpsKey_syvoLia, tel, code);
		e.setRespEntity(post(Constants.OOAC_MEMBER_CHECKSMSCODE, e.getReqXml(), XML));
		return e;
	}

	/**
	 * Recovery is signed over kdf as well, so recovered seeds are encrypted for this device and
	 * can be decrypted with ct.
	 */
	TokenRecoverXmlEntity recover(String user, String code) {
		TokenRecoverXmlEntity r = new TokenRecoverXmlEntity(V, Constants.PACK_TYPE_RECOVER, MT, Constants.gEtpsId_syvoLia,
				kdf, user, code);
		r.setRespEntity(post(Constants.OOAC_URL_RECOVER, r.getReqXml(), XML));
		return r;
	}

	/**
	 * lastId 0 returns every message of the serial; a higher id returns only newer ones.
	 */
	TokenMsgXmlEntity tokenMsgs(String sn, int lastId) {
		TokenMsgXmlEntity e = new TokenMsgXmlEntity(V, Constants.PACK_TYPE_TOKEN_MSG, MT,
				Arrays.asList(new TokenMsgEntity(sn, lastId, null, null)));
		e.setRespEntity(post(Constants.OOAC_MEMBER_GETTOKENMSG, e.getReqXml(), XML));
		return e;
	}

	/**
	 * Fills the three fields every request starts with; callers add their own fields and must set
	 * PackMac last.
	 */
	static XmlEntity header(int packType, int mobileType) {
		XmlEntity x = new XmlEntity();
		x.setVersion(V);
		x.setPackType(Integer.toString(packType));
		x.setMobileType(Integer.toString(mobileType));
		return x;
	}

	/**
	 * For a first activation sn and enServiceCode are null; reactivation and resume pass the
	 * serial and the service code still in encrypted form.
	 */
	XmlEntity activate(int packType, String etpsId, String sn, String enServiceCode) {
		XmlEntity x = header(packType, MT);
		x.setEtpsId(etpsId);
		x.setKeyFactor(kdf);
		x.setTokenSN(sn);
		x.setServiceCode(enServiceCode);
		x.setPackMac(CryptUtils.getHexString(XmlUtils.getActiveRequestPackageMac4iCloudKey(x, S)));
		return XmlUtils.parseActiveResponseXml(post(Constants.OOAC_URL_ACTIVE, XmlUtils.createActiveRequestXml4iCloudKey(x), XML));
	}

	/**
	 * ssidMac must hold whole pairs (SSID then MAC); each becomes a type-1 entry. The list goes
	 * out encrypted, and the reply's hotspot field is decrypted and parsed back before the
	 * passwords are collected.
	 */
	List<String> passwords(String... ssidMac) {
		List<HotportSimpleData> aps = new ArrayList<HotportSimpleData>();
		for (int i = 0; i < ssidMac.length; i += 2) {
			aps.add(new HotportSimpleData(1, ssidMac[i], ssidMac[i + 1]));
		}
		GetHotspotList list = new GetHotspotList();
		GetHotportXmlEntity e = new GetHotportXmlEntity(V, Constants.PACK_TYPE_GET_HOTPORT, MT, kdf,
				TokenUtils.getEnPassword(ct, list.getJson(aps)));
		e.setRespEntity(post(Constants.OOAC_MEMBER_GETHORTPORT, e.getReqXml(), XML));
		assertEquals(0, e.getResponseCode());
		List<String> pw = new ArrayList<String>();
		for (HotportSimpleData d : list.getObj(TokenUtils.getDePassword(ct, e.getHotsport())).getAps()) {
			pw.add(d.getPassword());
		}
		return pw;
	}

	static XmlEntity deployRequest(double lat, double lon) {
		// Uses MOBILE_TYPE_MEMBER with a fixed user id and unique id, so successive calls differ
		// only in position. The helper asserts success itself.
		XmlEntity x = header(Constants.PACK_TYPE_REQUEST, Constants.MOBILE_TYPE_MEMBER);
		x.setUserID("anonym");
		x.setLat(lat);
		x.setLon(lon);
		x.setUniqueID("02:00:00:00:00:00");
		x.setPackMac(CryptUtils.getHexString(XmlUtils.getRequestPackageMacForHotspot(x, S)));
		XmlEntity r = XmlUtils.parsResponseXmlForHotspot(post(Constants.OOAC_MEMBER_REQUEST, XmlUtils.createRequestXmlForHotspot(x), XML));
		assertEquals(0, r.getResponseCode());
		return r;
	}

	static XmlEntity changePhone(String oldId, String newId) {
		// The MAC covers the old and new id, so both must be set before signing.
		XmlEntity x = header(Constants.PACK_TYPE_MEMBER_RESET_USERID, Constants.MOBILE_TYPE_MEMBER);
		x.setOldUserId(oldId);
		x.setUserID(newId);
		x.setPackMac(CryptUtils.getHexString(XmlUtils.getModifyPhoneNumberRequestPackageMac(x, S)));
		return XmlUtils.parseModifyPhoneNumberResponseXml(post(Constants.OOAC_MEMBER_RESET_USERID,
				XmlUtils.createModifyPhoneNumberRequestXml(x), XML));
	}
}
