/*
 * Checks the XML entities and the device-key crypto against a separate implementation of the
 * server's rules rather than the app's own code. mac joins fields with "#" and returns the
 * uppercase SHA-1 hex, serverEncrypt derives an AES key from the key factor, and reply wraps a
 * body in the protocol envelope. CryptUtils caches the key factor in static fields, so
 * resetKeyFactor clears the cache by reflection and sets ANDROID_ID before each test, and clears
 * it again afterwards.
 */
package com.syvolia.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.syvolia.app.Constants;
import com.syvolia.model.xmlentity.EtpsXmlEntity;
import com.syvolia.model.xmlentity.GetPrivilegeXmlEntity;
import com.syvolia.model.xmlentity.SendSmsXmlEntity;
import com.syvolia.model.xmlentity.TokenRecoverXmlEntity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.TokenUtils;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** XML entity round trips (request as the server reads it, reply as the server signs it) and the device-key crypto. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private static final String V = Constants.VERSION;
	private static final int MT = Constants.MOBILE_TYPE;
	private Context ct;
	private ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		ct = RuntimeEnvironment.getApplication();
		cr = ct.getContentResolver();
		// Every test starts from this ANDROID_ID; the crypto test asserts that it yields the
		// factor "9774D56D682E549C".
		resetKeyFactor("9774d56d682e549c");
	}

	@After
	public void tearDown() throws Exception {
		// Only the cache is cleared here, so no later test class reads the factor cached by this
		// one.
		resetKeyFactor(null);
	}

	/** getKeyFactor caches ANDROID_ID in statics: clear them so each case reads its own id. */
	private void resetKeyFactor(String androidId) throws Exception {
		// Setting bHasFactor to false makes the next getKeyFactor read ANDROID_ID again, and
		// overwriting keyFactor stops the earlier factor from surviving the reset.
		Field f = CryptUtils.class.getDeclaredField("bHasFactor");
		f.setAccessible(true);
		f.set(null, false);
		Field k = CryptUtils.class.getDeclaredField("keyFactor");
		k.setAccessible(true);
		k.set(null, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		if (androidId != null) Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, androidId);
	}

	// ---- the server's side of the protocol, written from its rules, not with the app's code ----
	static String mac(Object... fields) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Fields are joined with "#" and no leading separator; a null is appended as "null". For
		// example, mac("1.0", 5, 21) hashes "1.0#5#21".
		for (Object o : fields) sb.append(sb.length() > 0 ? "#" : "").append(o);
		byte[] d = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes());
		StringBuilder hex = new StringBuilder();
		// Two uppercase hex digits per byte, so a SHA-1 digest always gives 40 characters.
		for (byte b : d) hex.append(String.format("%02X", b));
		return hex.toString();
	}

	/** AES-128/CBC with the ASCII hex of MD5(factor) parts as key and IV, as the server encrypts for a device. */
	static String serverEncrypt(String keyFactorHex, byte[] plain) throws Exception {
		// The MD5 of the factor's hex text gives 16 bytes: bytes 0–3 and 12–15 form the key, and
		// bytes 4–11 form the IV.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(keyFactorHex.getBytes());
		byte[] key = new byte[8], iv = Arrays.copyOfRange(md5, 4, 12);
		System.arraycopy(md5, 0, key, 0, 4);
		System.arraycopy(md5, 12, key, 4, 4);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Each 8-byte half is hex-encoded to 16 ASCII characters, and those characters serve as
		// the 16-byte AES-128 key and IV.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptUtils.getHexString(key).getBytes(), "AES"),
				new IvParameterSpec(CryptUtils.getHexString(iv).getBytes()));
		return CryptUtils.getHexString(c.doFinal(plain));
	}

	static String el(String xml, String name) {
		// Returns the text of the first element with that name; the offset skips the opening tag,
		// whose length is the name plus 2.
		int s = xml.indexOf("<" + name + ">") + name.length() + 2;
		return xml.substring(s, xml.indexOf("</" + name + ">", s));
	}

	static String reply(int packType, String body, Object packageMac) {
		// MobileType is always MT here. Callers compute the MAC themselves, so a deliberately
		// wrong one can be passed.
		return "<TokenProtocol><Version>" + V + "</Version><PackageType>" + packType + "</PackageType><MobileType>"
				+ MT + "</MobileType>" + body + "<PackageMac>" + packageMac + "</PackageMac></TokenProtocol>";
	}

	@Test
	public void keyFactorPadsOrCutsAndroidId() throws Exception {
		resetKeyFactor("abc123");
		// A short id is left-padded with zeros and uppercased ("abc123" becomes
		// "0000000000ABC123"); a longer id is cut to its first 16 characters.
		assertEquals("0000000000ABC123", CryptUtils.getKeyFactorStr(cr));
		resetKeyFactor("0123456789abcdef99");
		assertEquals("0123456789ABCDEF", CryptUtils.getKeyFactorStr(cr));
	}

	@Test
	public void seedAndServiceCodeMatchTheServerEncryptionForThisDevice() throws Exception {
		String kdf = CryptUtils.getKeyFactorStr(cr);
		assertEquals("9774D56D682E549C", kdf);
		byte[] seed = new byte[20];
		for (int i = 0; i < seed.length; i++) seed[i] = (byte) (i * 37 + 5);
		String enSeed = TokenUtils.getEnSeed(ct, seed);
		// 20 seed bytes become 28 Base64 characters, PKCS5 padding raises that to 32 bytes, and
		// hex encoding gives 64 characters.
		assertEquals(64, enSeed.length());
		assertEquals(serverEncrypt(kdf, Base64.getEncoder().encode(seed)), enSeed);
		assertArrayEquals(seed, TokenUtils.getDeSeed(ct, enSeed));

		String enCode = serverEncrypt(kdf, "20150617".getBytes());
		assertEquals(enCode, TokenUtils.getEnServiceCode(ct, "20150617"));
		assertEquals("20150617", TokenUtils.getDeServiceCode(ct, enCode));
		assertEquals("{\"ssid\":\"热点\"}", TokenUtils.getDePassword(ct, TokenUtils.getEnPassword(ct, "{\"ssid\":\"热点\"}")));

		// A different ANDROID_ID changes the derived key, so the same seed encrypts to different
		// text.
		resetKeyFactor("1111222233334444"); // another device cannot share the ciphertext
		assertNotEquals(enSeed, TokenUtils.getEnSeed(ct, seed));
	}

	@Test
	public void packageMacJoinsFieldsAndFiltersEmptyOnesOnlyWhenAsked() throws Exception {
		// With filtering on, the empty string, null and the blank " " are all dropped. With it off
		// they stay in, null as "null", exactly as mac appends them.
		assertEquals(mac("1.0", 5, 21), CryptUtils.getPackageMac(true, "1.0", 5, 21, "", null, " "));
		assertEquals(mac("1.0", 5, "", null), CryptUtils.getPackageMac(false, "1.0", 5, "", null));
	}

	@Test
	public void tokenRecoverRoundTripWrongMacAndUnknownElement() throws Exception {
		int pt = Constants.PACK_TYPE_RECOVER;
		String kdf = CryptUtils.getKeyFactorStr(cr);
		TokenRecoverXmlEntity e = new TokenRecoverXmlEntity(V, pt, MT, Constants.gEtpsId_syvoLia, kdf, "13800000000", "4321");
		String req = e.getReqXml();
		assertEquals(kdf, el(req, "KeyDisperseFactor"));
		// The request MAC covers version, type, mobile type, enterprise id, key factor, user and
		// SMS code, in that order.
		assertEquals(mac(V, pt, MT, Constants.gEtpsId_syvoLia, kdf, "13800000000", "4321"), el(req, "PackageMac"));

		byte[] seed = new byte[20];
		Arrays.fill(seed, (byte) 0x5A);
		String enSeed = serverEncrypt(kdf, Base64.getEncoder().encode(seed));
		String enCode = serverEncrypt(kdf, "778899".getBytes());
		Object[] t = { "E1", "演示商户", "/logo.png", "令牌A", 1, 0, "SN0001", 1, 60, 6, 20, enSeed, enCode, "NA", "1434500000" };
		String[] tags = { "EtpsId", "EtpsName", "EtpsLogoUrl", "TokenName", "ActiveType", "TokenType", "TokenSN",
				"TokenAlgorithm", "TimeInterval", "TokenCodeLen", "TokenSeedLen", "TokenSeed", "TokenServiceCode",
				"TokenActiveCode", "DCServerTime" };
		StringBuilder token = new StringBuilder("<Token>"), join = new StringBuilder();
		for (int i = 0; i < t.length; i++) {
			token.append("<" + tags[i] + ">" + t[i] + "</" + tags[i] + ">");
			// The token's fields are joined with "#" in tag order, and this one string enters the
			// reply MAC as a single field.
			join.append(i > 0 ? "#" : "").append(t[i]);
		}
		token.append("</Token>");
		String body = "<ResponseCode>0</ResponseCode><TokenNum>1</TokenNum>" + token
				+ "<TokenSNGroup>SN0002</TokenSNGroup><RecoverTokenSNGroup>SN0003;SN0004</RecoverTokenSNGroup>";
		// Reply MAC order: version, type, mobile type, TokenSNGroup, RecoverTokenSNGroup,
		// TokenNum, the joined token, and ResponseCode last.
		String good = reply(pt, body, mac(V, pt, MT, "SN0002", "SN0003;SN0004", 1, join, 0));

		e.setRespEntity(good);
		assertEquals(0, e.getResponseCode());
		List<TokenEntity> tokens = e.getTokens();
		assertEquals("令牌A", tokens.get(0).getName());
		assertEquals(60, tokens.get(0).getTimeInterval());
		assertArrayEquals(seed, TokenUtils.getDeSeed(ct, tokens.get(0).getTokenSeed()));
		assertEquals("778899", TokenUtils.getDeServiceCode(ct, tokens.get(0).getTokenServiceCode()));
		assertEquals("SN0003;SN0004", e.getRecoverTokenSNGroup());

		// Changing a signed value gives -200. An unknown element gives -100 and leaves no tokens,
		// and an empty reply also gives -100.
		e.setRespEntity(good.replace("令牌A", "令牌B"));
		assertEquals(-200, e.getResponseCode());
		e.setRespEntity(good.replace("<TokenNum>", "<Extra>1</Extra><TokenNum>"));
		assertEquals(-100, e.getResponseCode());
		assertEquals(null, e.getTokens());
		e.setRespEntity("");
		assertEquals(-100, e.getResponseCode());
	}

	@Test
	public void privilegeIsNullBeforeAReplyAndAfterABadOne() {
		// Before any reply getPrivilege is null, and an unparsable reply leaves it null instead of
		// failing.
		GetPrivilegeXmlEntity p = new GetPrivilegeXmlEntity(V, 1, MT, "13800000000");
		assertNull(p.getPrivilege());
		p.setRespEntity("not xml");
		assertNull(p.getPrivilege());
	}

	@Test
	public void smsReplySignsSuccessAs0000AndServerErrorsPassThrough() throws Exception {
		int pt = Constants.PACK_TYPE_MEMBER_LOGIN;
		SendSmsXmlEntity sms = new SendSmsXmlEntity(V, pt, MT, "EID", "EKEY", "pre", "suf", "13800000000", null);
		String req = sms.getReqXml();
		// With a null isMember the IsMember element is left out, and the request MAC covers only
		// the fields sent.
		assertEquals(-1, req.indexOf("IsMember"));
		assertEquals(mac(V, pt, "EID", "EKEY", "pre", "suf", "13800000000"), el(req, "PackageMac"));
		String ok = "<ResponseCode>0</ResponseCode><SMSCode>246810</SMSCode>";
		// A successful reply must be signed with "0000" in place of the numeric code; signing with
		// "0" gives -200.
		sms.setRespEntity(reply(pt, ok, mac(V, pt, "246810", "0000")));
		assertEquals(0, sms.getResponseCode());
		assertEquals("246810", sms.getSMSCode());
		sms.setRespEntity(reply(pt, ok, mac(V, pt, "246810", "0")));
		assertEquals(-200, sms.getResponseCode());
		// A non-zero ResponseCode is returned as is, even though "X" is no valid MAC.
		sms.setRespEntity(reply(pt, "<ResponseCode>232</ResponseCode>", "X"));
		assertEquals(232, sms.getResponseCode());
	}

	@Test
	public void enterpriseReplyListingNoEnterprisesIsKept() throws Exception {
		int pt = Constants.PACK_TYPE_ETPS;
		EtpsXmlEntity e = new EtpsXmlEntity(V, pt, MT);
		// An empty list is signed with 0 for the count, an empty string for the entries and 0 for
		// the response code, and it is accepted.
		e.setRespEntity(reply(pt, "<EtpsNum>0</EtpsNum><ResponseCode>0</ResponseCode>", mac(V, pt, MT, 0, "", 0)));
		assertEquals(0, e.getResponseCode());
		assertEquals(0, e.getEtpsNum());
	}
}
