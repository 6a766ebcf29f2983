/*
 * Stand-in for the token/member service at Constants.OOAC_URL_HOST: a small working replacement that reads
 * each request of the app (XStream entity XML, the hand-written XML of XmlUtils, JSON), checks its PackageMac
 * with the app's own CryptUtils rule, issues tokens (random seeds and service codes encrypted for the
 * request's KeyDisperseFactor as TokenUtils reads them), keeps members, backups, messages and hotspots in
 * memory (seeded from stubs/server/token-service.json) and answers with correct PackageMacs. Sending an SMS
 * or an e-mail is recorded instead (the SMS reply carries the code as the protocol does). It also answers the
 * update check of the Umeng stand-in (UmengUpdateAgent) with the newest version of the seed data.
 */
package com.syvolia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syvolia.app.Constants;
import com.syvolia.model.EtpsEntity;
import com.syvolia.model.EtpsMsgEntity;
import com.syvolia.model.TokenMsgEntity;
import com.syvolia.model.jsonentity.GetHotspotList;
import com.syvolia.model.jsonentity.HotportSimpleData;
import com.syvolia.model.jsonentity.Location;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TokenService implements HttpHandler {

	/** Server-side codes the app maps in ResponseCodeUtils. */
	public static final int OK = 0, MAC_ERR = 10, SMS_ERR = 63, NO_RIGHT = 65, EXISTS = 71, NO_ETPS = 72,
			NOT_MEMBER = 73, NO_USER = 75, NO_BACKUP = 76;

	public static final String HOST = URI.create(Constants.OOAC_URL_HOST).getHost();
	private static final String BASE = URI.create(Constants.OOAC_URL_HOST).getPath() + "/";
	/** Every enterprise logo: one grey pixel. */
	private static final String LOGO_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	/** One issued token, kept with its plain seed and service code. */
	public static class Token {
		public String sn, serviceCode, time, mobile;
		public byte[] seed;
		public int type, algorithm, interval, codeLen, seedLen;
	}

	/** One shared hotspot (seeded, or uploaded by the app). */
	public static class Spot {
		public String ssid, apMac, password, name, address;
		public int type;
		public double lat, lon;
	}

	// state, in memory; reset() reloads the seed data
	public static final Map<String, String> smsCodes = new LinkedHashMap<String, String>(); // phone -> last code
	public static final List<String> smsSent = new ArrayList<String>(); // "phone:text"
	public static final Set<String> members = new LinkedHashSet<String>();
	private static final Set<String> loginCodes = new LinkedHashSet<String>(); // phones whose last code is a login code
	public static final Map<String, List<String[]>> backups = new LinkedHashMap<String, List<String[]>>(); // user -> [etpsId,name,sn]
	public static final Map<String, Token> tokens = new LinkedHashMap<String, Token>();
	public static final List<String[]> mails = new ArrayList<String[]>(); // [to, sn, tokenName, etpsName, serviceCode, time]
	public static final List<String[]> feedbacks = new ArrayList<String[]>();
	public static final List<Spot> spots = new ArrayList<Spot>();
	public static final List<double[]> hotspotRequests = new ArrayList<double[]>();
	public static final List<String> actionLogs = new ArrayList<String>(), cancels = new ArrayList<String>(),
			phoneData = new ArrayList<String>();
	public static JsonObject data;
	private static final SecureRandom random = new SecureRandom();
	private static int serial;

	public static void register() {
		reset();
		StubServer.route(HOST, new TokenService());
		StubServer.route(URI.create(updateCheckUrl()).getHost(), new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				StubServer.body(ex);
				StubServer.reply(ex, 200, newestVersion());
			}
		});
	}

	/** The update check of the Umeng stand-in (its CHECK_URL, read from the class so both stay one). */
	private static String updateCheckUrl() {
		try {
			java.lang.reflect.Field f = UmengUpdateAgent.class.getDeclaredField("CHECK_URL");
			f.setAccessible(true);
			return (String) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answer to the update check: the newest version of the seed data, its download on the update host. */
	static synchronized String newestVersion() {
		JsonObject v = data.getAsJsonObject("newestVersion").deepCopy();
		URI check = URI.create(updateCheckUrl());
		v.addProperty("path", check.getScheme() + "://" + check.getHost() + s(v, "path"));
		return v.toString();
	}

	/** Back to the seed data of stubs/server/token-service.json. */
	public static synchronized void reset() {
		data = StubServer.load("token-service.json");
		smsCodes.clear(); smsSent.clear(); members.clear(); loginCodes.clear(); backups.clear(); tokens.clear(); mails.clear();
		feedbacks.clear(); spots.clear(); hotspotRequests.clear(); actionLogs.clear(); cancels.clear();
		phoneData.clear();
		for (JsonElement m : data.getAsJsonArray("members")) {
			members.add(m.getAsString());
		}
		for (JsonElement e : data.getAsJsonArray("hotspots")) {
			JsonObject o = e.getAsJsonObject();
			addSpot(o.get("hotspot_type").getAsInt(), s(o, "ssid"), s(o, "ap_mac"), s(o, "password"),
					o.get("lat").getAsDouble(), o.get("lon").getAsDouble(), s(o, "name"), s(o, "address"));
		}
	}

	/** The code last "sent" by SMS to phone (null if none). */
	public static synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public static synchronized Token token(String sn) {
		return tokens.get(sn);
	}

	public static synchronized Spot addSpot(int type, String ssid, String mac, String pwd, double lat, double lon,
			String name, String address) {
		Spot p = new Spot();
		p.type = type; p.ssid = ssid; p.apMac = mac; p.password = pwd; p.lat = lat; p.lon = lon;
		p.name = name; p.address = address;
		spots.add(p);
		return p;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String op = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
		if (op.startsWith("logo_images/")) {
			ex.getResponseHeaders().set("Content-Type", "image/png");
			StubServer.reply(ex, 200, Base64.getDecoder().decode(LOGO_PNG));
			return;
		}
		String body = StubServer.body(ex);
		String out;
		try {
			synchronized (TokenService.class) {
				out = answer(op, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StubServer.reply(ex, 500, String.valueOf(e));
			return;
		}
		if (out == null) {
			StubServer.reply(ex, 404, "no operation " + op);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", out.startsWith("<") ? "text/xml; charset=utf-8"
				: "application/json; charset=utf-8");
		StubServer.reply(ex, 200, out);
	}

	private static String answer(String op, String body) throws Exception {
		if (op.equals(Constants.JSON_HOTSPOT)) return nearbyHotspots(body);
		if (op.equals(Constants.JSON_OPERATE)) return recordJson(actionLogs, body);
		if (op.equals(Constants.JSON_CANCEL)) return cancelHotspots(body);
		if (op.equals(Constants.JSON_PHONE)) return recordJson(phoneData, body);
		In in = new In(body);
		if (op.equals(Constants.OOAC_URL_EPTS)) return enterprises(in);
		if (op.equals(Constants.OOAC_MEMBER_GETETPSMSG)) return enterpriseMessages(in);
		if (op.equals(Constants.OOAC_MEMBER_GETTOKENMSG)) return tokenMessages(in);
		if (op.equals(Constants.OOAC_URL_BACKUP)) return backup(in);
		if (op.equals(Constants.OOAC_URL_RECOVER)) return recover(in);
		if (op.equals(Constants.OOAC_MEMBER_LOGIN) || op.equals(Constants.OOAC_MEMBER_GET_VERIFY_SMSCODE)) return sendSms(in);
		if (op.equals(Constants.OOAC_MEMBER_CHECKSMSCODE)) return checkSms(in);
		if (op.equals(Constants.OOAC_URL_SUGGEST)) return feedback(in);
		if (op.equals(Constants.OOAC_MEMBER_GETHORTPORT)) return getHotspots(in);
		if (op.equals(Constants.OOAC_MEMBER_UPLOADHOTPORT)) return uploadHotspots(in);
		if (op.equals(Constants.OOAC_URL_ACTIVE)) return activate(in);
		if (op.equals(Constants.OOAC_URL_SRVTIME)) return adjustTime(in);
		if (op.equals(Constants.OOAC_URL_EMAIL)) return sendMail(in);
		if (op.equals(Constants.OOAC_MEMBER_RESET_USERID)) return resetUserId(in);
		if (op.equals(Constants.OOAC_MEMBER_REQUEST)) return hotspotRequest(in);
		return null;
	}

	// ------------------------------------------------------------------ XStream entity operations

	private static String enterprises(In in) {
		if (!in.macOk(true, in.v, in.pt, in.mt)) return in.error(MAC_ERR);
		JsonArray list = data.getAsJsonArray("enterprises");
		if (list.size() == 0) return in.error(NO_ETPS);
		Out o = in.reply().el("EtpsNum", list.size());
		StringBuilder join = new StringBuilder();
		for (JsonElement e : list) {
			JsonObject x = e.getAsJsonObject();
			String logo = Constants.OOAC_URL_HOST + s(x, "logoUrl");
			o.open("Etps").el(alias(EtpsEntity.class, "id"), s(x, "id")).el(alias(EtpsEntity.class, "name"), s(x, "name"))
					.el(alias(EtpsEntity.class, "use"), s(x, "use")).el(alias(EtpsEntity.class, "logoUrl"), logo)
					.close("Etps");
			join.append(join.length() > 0 ? Constants.SHARP : "").append(s(x, "id")).append(Constants.SHARP)
					.append(s(x, "name")).append(Constants.SHARP).append(s(x, "use")).append(Constants.SHARP).append(logo);
		}
		return o.end(OK, mac(false, in.v, in.pt, in.mt, list.size(), join, OK));
	}

	private static String enterpriseMessages(In in) {
		List<In> asked = in.all("Etps");
		String idEl = alias(EtpsMsgEntity.class, "id"), msgIdEl = alias(EtpsMsgEntity.class, "msgId");
		StringBuilder req = new StringBuilder();
		for (In e : asked) {
			req.append(req.length() > 0 ? Constants.SHARP : "").append(e.get(idEl)).append(Constants.SHARP)
					.append(e.get(msgIdEl));
		}
		if (!in.macOk(false, in.v, in.pt, in.mt, asked.size(), req)) return in.error(MAC_ERR);
		Out body = new Out();
		StringBuilder join = new StringBuilder();
		int n = 0;
		for (In e : asked) {
			for (JsonElement m : data.getAsJsonArray("enterpriseMessages")) {
				JsonObject x = m.getAsJsonObject();
				if (!s(x, "etpsId").equals(e.get(idEl)) || x.get("msgId").getAsInt() <= num(e.get(msgIdEl))) continue;
				String logo = Constants.OOAC_URL_HOST + logoOf(s(x, "etpsId"));
				body.open("EtpsMsg").el(idEl, s(x, "etpsId")).el(alias(EtpsMsgEntity.class, "logoUrl"), logo)
						.el(msgIdEl, x.get("msgId").getAsInt()).el(alias(EtpsMsgEntity.class, "msgTitle"), s(x, "title"))
						.el(alias(EtpsMsgEntity.class, "msgBody"), s(x, "body"))
						.el(alias(EtpsMsgEntity.class, "msgTime"), s(x, "time")).close("EtpsMsg");
				join.append(join.length() > 0 ? Constants.SHARP : "").append(s(x, "etpsId")).append(Constants.SHARP)
						.append(logo).append(Constants.SHARP).append(x.get("msgId").getAsInt()).append(Constants.SHARP)
						.append(s(x, "title")).append(Constants.SHARP).append(s(x, "body")).append(Constants.SHARP)
						.append(s(x, "time"));
				n++;
			}
		}
		return in.reply().el("EtpsMsgNum", n).raw(body).end(OK, mac(true, in.v, in.pt, in.mt, n, join, OK));
	}

	private static String tokenMessages(In in) {
		List<In> asked = in.all("Token");
		String snEl = alias(TokenMsgEntity.class, "tokenSN"), idEl = alias(TokenMsgEntity.class, "tokenMsgId");
		StringBuilder req = new StringBuilder();
		for (In t : asked) {
			req.append(req.length() > 0 ? Constants.SHARP : "").append(t.get(snEl)).append(Constants.SHARP)
					.append(t.get(idEl));
		}
		if (!in.macOk(false, in.v, in.pt, in.mt, asked.size(), req)) return in.error(MAC_ERR);
		Out body = new Out();
		StringBuilder join = new StringBuilder();
		int n = 0;
		for (In t : asked) {
			if (!tokens.containsKey(t.get(snEl))) continue;
			for (JsonElement m : data.getAsJsonArray("tokenMessages")) {
				JsonObject x = m.getAsJsonObject();
				int id = x.get("msgId").getAsInt();
				if (id <= num(t.get(idEl))) continue;
				body.open("TokenMsg").el(snEl, t.get(snEl)).el(idEl, id)
						.el(alias(TokenMsgEntity.class, "tokenMsgBody"), s(x, "body"))
						.el(alias(TokenMsgEntity.class, "tokenMsgTime"), s(x, "time")).close("TokenMsg");
				join.append(join.length() > 0 ? Constants.SHARP : "").append(t.get(snEl)).append(Constants.SHARP)
						.append(id).append(Constants.SHARP).append(s(x, "body")).append(Constants.SHARP).append(s(x, "time"));
				n++;
			}
		}
		return in.reply().el("TokenMsgNum", n).raw(body).end(OK, mac(true, in.v, in.pt, in.mt, n, join, OK));
	}

	private static String backup(In in) {
		List<In> items = in.all("Token");
		StringBuilder join = new StringBuilder();
		for (In t : items) {
			join.append(join.length() > 0 ? Constants.SHARP : "").append(t.get("TokenEtpsId")).append(Constants.SHARP)
					.append(t.get("TokenName")).append(Constants.SHARP).append(t.get("TokenSN"));
		}
		String user = in.get("UserID");
		if (!in.macOk(true, in.v, in.pt, in.mt, in.get("EtpsId"), user, in.get("SMSCode"), in.get("TokenNum"), join)) {
			return in.error(MAC_ERR);
		}
		int check = memberCheck(in.get("EtpsId"), user, in.get("SMSCode"));
		if (check != OK) return in.error(check);
		List<String[]> saved = new ArrayList<String[]>();
		StringBuilder unknown = new StringBuilder();
		for (In t : items) {
			if (tokens.containsKey(t.get("TokenSN"))) {
				saved.add(new String[] { t.get("TokenEtpsId"), t.get("TokenName"), t.get("TokenSN") });
			} else {
				unknown.append(unknown.length() > 0 ? ";" : "").append(t.get("TokenSN"));
			}
		}
		backups.put(user, saved);
		return in.reply().el("TokenSNGroup", unknown).el("RecoverTokenSNGroup", "")
				.end(OK, mac(false, in.v, in.pt, in.mt, unknown, "", OK));
	}

	private static String recover(In in) throws Exception {
		String user = in.get("UserID"), kdf = in.get("KeyDisperseFactor");
		if (!in.macOk(true, in.v, in.pt, in.mt, in.get("EtpsId"), kdf, user, in.get("SMSCode"))) return in.error(MAC_ERR);
		int check = memberCheck(in.get("EtpsId"), user, in.get("SMSCode"));
		if (check != OK) return in.error(check);
		List<String[]> saved = backups.get(user);
		if (saved == null || saved.isEmpty()) return in.error(NO_BACKUP);
		Out body = new Out();
		StringBuilder join = new StringBuilder(), failed = new StringBuilder();
		int n = 0;
		for (String[] b : saved) {
			Token t = tokens.get(b[2]);
			if (t == null) {
				failed.append(failed.length() > 0 ? ";" : "").append(b[2]);
				continue;
			}
			JsonObject etps = etps(b[0]);
			String etpsName = etps == null ? b[0] : s(etps, "name");
			String logo = etps == null ? "" : Constants.OOAC_URL_HOST + s(etps, "logoUrl");
			String seed = encSeed(kdf, t.seed), sc = enc(kdf, t.serviceCode.getBytes(StandardCharsets.UTF_8));
			Object[] f = { b[0], etpsName, logo, b[1], Constants.PACK_TPYE_AUTO, t.type, t.sn, t.algorithm, t.interval,
					t.codeLen, t.seedLen, seed, sc, Constants.NA, t.time };
			String[] names = { "EtpsId", "EtpsName", "EtpsLogoUrl", "TokenName", "ActiveType", "TokenType", "TokenSN",
					"TokenAlgorithm", "TimeInterval", "TokenCodeLen", "TokenSeedLen", "TokenSeed", "TokenServiceCode",
					"TokenActiveCode", "DCServerTime" };
			body.open("Token");
			for (int i = 0; i < f.length; i++) {
				body.el(names[i], f[i]);
				join.append(join.length() > 0 ? Constants.SHARP : "").append(f[i]);
			}
			body.close("Token");
			n++;
		}
		return in.reply().el("TokenNum", n).raw(body).el("TokenSNGroup", failed).el("RecoverTokenSNGroup", "")
				.end(OK, mac(false, in.v, in.pt, in.mt, failed, "", n, join, OK));
	}

	private static String sendSms(In in) {
		String tel = in.get("MobileTel"), isMember = in.get("IsMember");
		if (!in.macOk(true, in.v, in.pt, in.get("EtpsId"), in.get("EtpsKey"), in.get("SMSPrefix"), in.get("SMSSuffix"),
				tel, isMember)) {
			return smsError(in, MAC_ERR);
		}
		if (!Constants.gEtpsKey_syvoLia.equals(in.get("EtpsKey"))) return smsError(in, NO_RIGHT);
		if ("true".equals(isMember) && !members.contains(tel)) return smsError(in, NOT_MEMBER);
		if ("false".equals(isMember) && members.contains(tel)) return smsError(in, EXISTS);
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(tel, code);
		if (isMember == null) loginCodes.add(tel); else loginCodes.remove(tel);
		smsSent.add(tel + ":" + in.get("SMSPrefix") + code + in.get("SMSSuffix"));
		return in.reply().el("SMSCode", code).end(OK, mac(false, in.v, in.pt, code, "0000"));
	}

	private static String smsError(In in, int code) {
		return in.reply().end(code, mac(false, in.v, in.pt, null, code));
	}

	/** The entity form (CheckSmsXmlEntity) and the old hand-written form share URL, pack type and MAC. */
	private static String checkSms(In in) {
		String tel = in.get("MobileTel"), code = in.get("SMSCode");
		if (!in.macOk(true, in.v, in.pt, in.get("EtpsId"), in.get("EtpsKey"), tel, code)) return smsError(in, MAC_ERR);
		if (!Constants.gEtpsKey_syvoLia.equals(in.get("EtpsKey"))) return smsError(in, NO_RIGHT);
		if (code == null || !code.equals(smsCodes.get(tel))) return smsError(in, SMS_ERR);
		// a login code makes the number a member; a code to a new number (phone change) does not
		if (loginCodes.remove(tel)) members.add(tel);
		return in.reply().el("MobileTel", tel).end(OK, mac(false, in.v, in.pt, tel, "0000"));
	}

	private static String feedback(In in) {
		List<String> f = in.payload();
		List<Object> macFields = new ArrayList<Object>();
		macFields.add(in.v); macFields.add(in.pt); macFields.add(in.mt); macFields.addAll(f);
		if (!in.macOk(true, macFields.toArray())) return in.error(MAC_ERR);
		feedbacks.add(f.toArray(new String[0]));
		return in.reply().end(OK, mac(false, in.v, in.pt, in.mt, OK));
	}

	private static String getHotspots(In in) throws Exception {
		String kdf = in.get("KeyDisperseFactor"), hs = in.get("Hotspot");
		if (!in.macOk(true, in.v, in.pt, in.mt, kdf, hs)) return in.error(MAC_ERR);
		GetHotspotList asked = new Gson().fromJson(dec(kdf, hs), GetHotspotList.class);
		List<HotportSimpleData> found = new ArrayList<HotportSimpleData>();
		for (HotportSimpleData a : asked.getAps() == null ? found : asked.getAps()) {
			for (Spot p : spots) {
				if (p.ssid.equalsIgnoreCase(a.getSsid()) && p.apMac.equalsIgnoreCase(a.getAp_mac())) {
					HotportSimpleData d = new HotportSimpleData(p.type, p.ssid, p.apMac);
					d.setPassword(p.password);
					found.add(d);
				}
			}
		}
		GetHotspotList reply = new GetHotspotList();
		reply.setAps(found);
		String enc = enc(kdf, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
		return in.reply().el("Hotspot", enc).end(OK, mac(false, in.v, in.pt, in.mt, enc, OK));
	}

	private static String uploadHotspots(In in) throws Exception {
		String kdf = in.get("KeyDisperseFactor"), hs = in.get("Hotspot");
		if (!in.macOk(true, in.v, in.pt, in.mt, kdf, hs)) return in.error(MAC_ERR);
		for (JsonElement e : JsonParser.parseString(dec(kdf, hs)).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Location l = new Gson().fromJson(o.get("location"), Location.class);
			Spot old = null;
			for (Spot p : spots) {
				if (p.ssid.equals(s(o, "ssid")) && p.apMac.equalsIgnoreCase(s(o, "ap_mac"))) old = p;
			}
			spots.remove(old);
			addSpot(o.get("hotspot_type").getAsInt(), s(o, "ssid"), s(o, "ap_mac"), s(o, "password"),
					l == null ? 0 : l.getLatitude(), l == null ? 0 : l.getLongitude(), s(o, "ssid"), "");
		}
		return in.reply().end(OK, mac(false, in.v, in.pt, in.mt, OK));
	}

	// ------------------------------------------------------------------ hand-written XML operations (XmlUtils)

	private static String activate(In in) throws Exception {
		String kdf = in.get("KeyDisperseFactor"), etpsId = in.get("EtpsId"), sn = in.get("TokenSN"),
				tel = in.get("MobileTel");
		int pt = num(in.pt);
		boolean iwifi = tel != null, withSn = pt == Constants.PACK_TYPE_RESUME || pt == Constants.PACK_TYPE_REAUTO;
		boolean ok = iwifi ? in.macOk(false, in.v, in.pt, in.mt, etpsId, kdf, tel, in.get("UpdateSeed"))
				: withSn ? in.macOk(false, in.v, in.pt, in.mt, etpsId, kdf, sn, in.get("TokenServiceCode"))
						: in.macOk(false, in.v, in.pt, in.mt, etpsId, kdf);
		if (!ok) return in.error(MAC_ERR);
		if (etps(etpsId) == null && !Constants.gEtpsId_syvoLia.equals(etpsId)) return in.error(Constants.RESCODE_ETPS_ERR);
		Token t;
		if (iwifi) {
			t = null;
			for (Token x : tokens.values()) {
				if (tel.equals(x.mobile)) t = x;
			}
			if (t == null) {
				t = newToken(etpsId);
				t.mobile = tel;
			} else if ("1".equals(in.get("UpdateSeed")) || "true".equals(in.get("UpdateSeed"))) {
				random.nextBytes(t.seed);
			}
			members.add(tel);
		} else if (withSn) {
			t = tokens.get(sn);
			if (t == null) return in.error(Constants.RESCODE_RESUME_INFO_ERR);
			String sc;
			try {
				sc = dec(kdf, in.get("TokenServiceCode"));
			} catch (Exception e) {
				sc = null;
			}
			if (!t.serviceCode.equals(sc)) return in.error(Constants.RESCODE_SERVICECODE_ERR);
			if (pt == Constants.PACK_TYPE_REAUTO) {
				random.nextBytes(t.seed);
				t.time = now();
			}
		} else {
			t = newToken(etpsId);
		}
		String seed = encSeed(kdf, t.seed), sc = enc(kdf, t.serviceCode.getBytes(StandardCharsets.UTF_8));
		boolean scInMac = iwifi || pt == Constants.PACK_TPYE_AUTO || pt == Constants.PACK_TYPE_RESUME;
		Out o = in.reply().el("TokenType", t.type).el("TokenSN", t.sn).el("TokenAlgorithm", t.algorithm)
				.el("TimeInterval", t.interval).el("TokenCodeLen", t.codeLen).el("TokenSeedLen", t.seedLen)
				.el("TokenSeed", seed).el("TokenServiceCode", sc).el("DCServerTime", t.time);
		String m = scInMac ? mac(false, in.v, in.pt, in.mt, t.type, t.sn, t.algorithm, t.interval, t.codeLen, t.seedLen,
				seed, sc, t.time, OK)
				: mac(false, in.v, in.pt, in.mt, t.type, t.sn, t.algorithm, t.interval, t.codeLen, t.seedLen, seed, t.time,
						OK);
		return o.end(OK, m);
	}

	private static String adjustTime(In in) {
		if (!in.macOk(false, in.v, in.pt, in.mt)) return in.error(MAC_ERR);
		String time = now();
		return in.reply().el("DCServerTime", time).end(OK, mac(false, in.v, in.pt, in.mt, time, OK));
	}

	private static String sendMail(In in) {
		String[] n = { "TokenSN", "TokenName", "EtpsName", "TokenServiceCode", "TokenActiveCode", "TokenActivityType",
				"TokenActivityTime", "SendEmail", "KeyDisperseFactor" };
		List<Object> f = new ArrayList<Object>();
		f.add(in.v); f.add(in.pt); f.add(in.mt);
		for (String k : n) {
			f.add(in.get(k));
		}
		if (!in.macOk(false, f.toArray())) return in.error(MAC_ERR);
		String sc;
		try {
			sc = dec(in.get("KeyDisperseFactor"), in.get("TokenServiceCode"));
		} catch (Exception e) {
			return in.error(Constants.RESCODE_SERVICECODE_ERR);
		}
		mails.add(new String[] { in.get("SendEmail"), in.get("TokenSN"), in.get("TokenName"), in.get("EtpsName"), sc,
				in.get("TokenActivityTime") });
		return in.reply().end(OK, mac(false, in.v, in.pt, in.mt, OK));
	}

	private static String resetUserId(In in) {
		String oldId = in.get("OldUserID"), newId = in.get("NewUserID");
		if (!in.macOk(false, in.v, in.pt, in.mt, oldId, newId)) return in.error(MAC_ERR);
		if (!members.contains(oldId)) return in.error(NO_USER);
		if (members.contains(newId)) return in.error(EXISTS);
		members.remove(oldId);
		members.add(newId);
		if (backups.containsKey(oldId)) backups.put(newId, backups.remove(oldId));
		return in.reply().end(OK, mac(false, in.v, in.pt, in.mt, OK));
	}

	private static String hotspotRequest(In in) {
		In loc = in.one("Location");
		String lat = loc == null ? null : loc.get("Latitude"), lon = loc == null ? null : loc.get("Longitude");
		if (!in.macOk(false, in.v, in.pt, in.mt, in.get("UserID"), lat, lon, in.get("UniqueID"))) return in.error(MAC_ERR);
		double[] p = { Double.parseDouble(lat), Double.parseDouble(lon) };
		hotspotRequests.add(p);
		int people = 0;
		for (double[] q : hotspotRequests) {
			if (distance(p[0], p[1], q[0], q[1]) <= 1000) people++;
		}
		return in.reply().el("PeopleNumber", people).end(OK, mac(false, in.v, in.pt, in.mt, people, OK));
	}

	// ------------------------------------------------------------------ JSON operations

	private static String nearbyHotspots(String body) {
		JsonObject req = JsonParser.parseString(body).getAsJsonObject();
		Location at = new Gson().fromJson(req.get("location"), Location.class);
		long range = req.get("distance").getAsLong();
		JsonArray found = new JsonArray();
		for (Spot p : spots) {
			if (distance(at.getLatitude(), at.getLongitude(), p.lat, p.lon) <= range) {
				JsonObject w = new JsonObject();
				w.addProperty("ssid", p.ssid);
				w.addProperty("address", p.address);
				w.add("location", new Gson().toJsonTree(new Location(p.lat, p.lon)));
				w.addProperty("name", p.name);
				found.add(w);
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("ret", 0);
		r.add("etps", found);
		return r.toString();
	}

	private static String cancelHotspots(String body) {
		for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("aps")) {
			JsonObject o = e.getAsJsonObject();
			cancels.add(o.toString());
			for (Spot p : new ArrayList<Spot>(spots)) {
				if (p.ssid.equals(s(o, "ssid")) && p.apMac.equalsIgnoreCase(s(o, "ap_mac"))) spots.remove(p);
			}
		}
		return ok();
	}

	private static String recordJson(List<String> log, String body) {
		JsonParser.parseString(body); // must be JSON
		log.add(body);
		return ok();
	}

	private static String ok() {
		JsonObject r = new JsonObject();
		r.addProperty("msg", "ok");
		r.addProperty("ret", 0);
		return r.toString();
	}

	// ------------------------------------------------------------------ helpers

	/** Members are checked for backup/recover: the app's own enterprise, a member, the last SMS code. */
	private static int memberCheck(String etpsId, String user, String code) {
		if (!Constants.gEtpsId_syvoLia.equals(etpsId)) return NO_RIGHT;
		if (!members.contains(user)) return NO_USER;
		if (code == null || !code.equals(smsCodes.get(user))) return SMS_ERR;
		return OK;
	}

	private static Token newToken(String etpsId) {
		JsonObject d = data.getAsJsonObject("token");
		Token t = new Token();
		t.sn = String.format("SY%010d", ++serial);
		t.type = d.get("type").getAsInt();
		t.algorithm = d.get("algorithm").getAsInt();
		t.interval = d.get("interval").getAsInt();
		t.codeLen = d.get("codeLen").getAsInt();
		t.seedLen = d.get("seedLen").getAsInt();
		t.seed = new byte[t.seedLen];
		random.nextBytes(t.seed);
		t.serviceCode = String.format("%06d", random.nextInt(1000000));
		t.time = now();
		tokens.put(t.sn, t);
		return t;
	}

	private static JsonObject etps(String id) {
		for (JsonElement e : data.getAsJsonArray("enterprises")) {
			if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	private static String logoOf(String etpsId) {
		JsonObject e = etps(etpsId);
		return e == null ? "" : s(e, "logoUrl");
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** The element name XStream uses for a field of one of the app's entity classes. */
	static String alias(Class<?> c, String field) {
		try {
			XStreamAlias a = c.getDeclaredField(field).getAnnotation(XStreamAlias.class);
			return a == null ? field : a.value();
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	static String mac(boolean filter, Object... fields) {
		return CryptUtils.getPackageMac(filter, fields);
	}

	// AES as TokenUtils does it: key and IV are the hex text of CryptUtils.getKeyByMD5/getIVByMD5 of the factor
	private static Cipher cipher(int mode, String kdf) throws Exception {
		byte[] f = CryptUtils.getHexBytes(kdf);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(CryptUtils.getHexString(CryptUtils.getKeyByMD5(f)).getBytes(), "AES"),
				new IvParameterSpec(CryptUtils.getHexString(CryptUtils.getIVByMD5(f)).getBytes()));
		return c;
	}

	/** Encrypts for the device whose KeyDisperseFactor is kdf, as TokenUtils.getEnPassword/getEnServiceCode. */
	public static String enc(String kdf, byte[] plain) throws Exception {
		return CryptUtils.getHexString(cipher(Cipher.ENCRYPT_MODE, kdf).doFinal(plain));
	}

	/** The seed as TokenUtils.getDeSeed reads it: AES of the Base64 text. */
	public static String encSeed(String kdf, byte[] seed) throws Exception {
		return enc(kdf, Base64.getEncoder().encodeToString(seed).getBytes(StandardCharsets.US_ASCII));
	}

	public static String dec(String kdf, String hex) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, kdf).doFinal(CryptUtils.getHexBytes(hex)), StandardCharsets.UTF_8);
	}

	/** A request: the children of <TokenProtocol> (or of one of its groups). */
	static final class In {
		final Element e;
		final String v, pt, mt;

		In(String xml) throws Exception {
			this(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		}

		In(Element e) {
			this.e = e;
			v = get("Version");
			pt = get("PackageType");
			mt = get("MobileType");
		}

		In one(String name) {
			List<In> l = all(name);
			return l.isEmpty() ? null : l.get(0);
		}

		List<In> all(String name) {
			List<In> l = new ArrayList<In>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals(name)) l.add(new In((Element) n));
			}
			return l;
		}

		String get(String name) {
			In c = one(name);
			return c == null ? null : c.e.getTextContent();
		}

		/** Texts of the elements after the header, in order (for requests whose field names vary). */
		List<String> payload() {
			List<String> l = new ArrayList<String>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				String k = n.getNodeName();
				if (n instanceof Element && !k.equals("Version") && !k.equals("PackageType") && !k.equals("MobileType")
						&& !k.equals("PackageMac")) {
					l.add(n.getTextContent());
				}
			}
			return l;
		}

		boolean macOk(boolean filter, Object... fields) {
			return mac(filter, fields).equals(get("PackageMac"));
		}

		Out reply() {
			return new Out().el("Version", v).el("PackageType", pt).el("MobileType", mt);
		}

		/** An error reply: header, the code and a MAC over them (the app reads no MAC on errors). */
		String error(int code) {
			return reply().end(code, mac(false, v, pt, mt, code));
		}
	}

	/** A reply under <TokenProtocol>. */
	static final class Out {
		final StringBuilder sb = new StringBuilder();

		Out el(String name, Object value) {
			if (value != null) {
				sb.append('<').append(name).append('>').append(String.valueOf(value).replace("&", "&amp;")
						.replace("<", "&lt;").replace(">", "&gt;")).append("</").append(name).append('>');
			}
			return this;
		}

		Out open(String name) {
			sb.append('<').append(name).append('>');
			return this;
		}

		Out close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		Out raw(Out o) {
			sb.append(o.sb);
			return this;
		}

		String end(int code, String mac) {
			el("ResponseCode", code).el("PackageMac", mac);
			return "<TokenProtocol>" + sb + "</TokenProtocol>";
		}
	}
}
