/*
 * Stand-in for the devices behind a "people WiFi" (mamami*) hotspot that AccessPeopleWifiDialog talks to:
 * the captive portal that intercepts the internet probe (Constants.BAIDU), the XinWangCheng gateway
 * (http://1.2.3.4/getip, then its pronline/Msg ncAppGetInfo / ncAppCheck), the YP gateway (the DHCP gateway
 * host, iwifi/access), the Ruijie portal (redirect page, then Constants.WMC_PN_URL with 3DES content and MD5
 * sign) and the SXF controller (Constants.NAC_URL, JSON login). Each checks the one-time code against the
 * member's iWiFi token issued by TokenService (time mode, HMAC-SHA1, as TokenUtils computes it) and then lets the device online.
 * Reached through the JVM proxy: no fixed IP or portal URL is contacted.
 */
package com.syvolia.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syvolia.app.Constants;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PortalGateways {

	/** Which gateway the current WiFi network sits behind. NONE: the open internet. */
	public enum Kind {
		NONE, XINWANGCHENG, YP, RUIJIE, SXF
	}

	public static final String XWC_HOST = "10.10.0.1";
	public static final String XWC_PORT = "8800";
	/** Host of the YP gateway: tests give the device this DHCP gateway (192.168.8.1). */
	public static final String YP_HOST = "192.168.8.1";
	public static final String RUIJIE_HOST = "10.20.0.1";

	private static volatile Kind kind = Kind.NONE;
	private static volatile boolean online = true;
	/** The last login attempt's result. */
	public static volatile boolean lastAccepted;

	/** Puts the device behind the given gateway, not yet authenticated. */
	public static void behind(Kind k) {
		kind = k;
		online = k == Kind.NONE;
		lastAccepted = false;
	}

	public static boolean isOnline() {
		return online;
	}

	public static void register() {
		HttpHandler h = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				PortalGateways.handle(ex);
			}
		};
		StubServer.route(URI.create(Constants.BAIDU).getHost(), h);
		StubServer.route("1.2.3.4", h);
		StubServer.route(XWC_HOST, h);
		StubServer.route(YP_HOST, h);
		StubServer.route(RUIJIE_HOST, h);
		StubServer.route(URI.create(Constants.NAC_URL).getHost(), h);
		StubServer.route(URI.create(Constants.WMC_PN_URL).getHost(), h);
	}

	private static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		String raw = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		String body = StubServer.body(ex);
		if (host.equals(URI.create(Constants.BAIDU).getHost())) {
			probe(ex);
		} else if (!online && kind == Kind.XINWANGCHENG && host.equals("1.2.3.4") && raw.startsWith("/getip")) {
			StubServer.reply(ex, 200, "{\"ip\":\"" + XWC_HOST + "\",\"port\":\"" + XWC_PORT
					+ "\",\"mode\":\"People\",\"session\":\"s1\"}");
		} else if (kind == Kind.XINWANGCHENG && host.equals(XWC_HOST) && raw.contains("FunName@ncAppGetInfo")) {
			StubServer.reply(ex, 200, "{\"bid\":\"1\",\"bn\":\"众人WiFi\",\"ct\":0,\"stat\":" + (online ? 1 : 0)
					+ ",\"session\":\"s1\",\"passurl\":\"\"}");
		} else if (kind == Kind.XINWANGCHENG && host.equals(XWC_HOST) && raw.contains("FunName@ncAppCheck")) {
			Map<String, String> q = StubServer.params(raw.substring(raw.indexOf('&') + 1));
			StubServer.reply(ex, 200, accessXml(login(q.get("username"), q.get("password"))));
		} else if (kind == Kind.YP && host.equals(YP_HOST) && raw.startsWith("/" + Constants.iWiFi_URL_ACCESS)) {
			Map<String, String> q = StubServer.params(body);
			StubServer.reply(ex, 200, accessXml(login(q.get("mobile"), q.get("dtpass"))));
		} else if (kind == Kind.RUIJIE && host.equals(URI.create(Constants.WMC_PN_URL).getHost())) {
			StubServer.reply(ex, 200, "{\"content\":{\"code\":" + (ruijie(StubServer.params(body)) ? 100 : 101) + "}}");
		} else if (kind == Kind.SXF && host.equals(URI.create(Constants.NAC_URL).getHost())) {
			JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
			String user = data.get("user_name").getAsString();
			boolean ok = user.startsWith("pn_iwifi@")
					&& login(user.substring("pn_iwifi@".length()), data.get("password").getAsString());
			StubServer.reply(ex, 200, "{\"success\":" + ok + ",\"msg\":\"" + (ok ? 0 : 3) + "\"}");
		} else if (!online && kind != Kind.NONE) {
			// any other request is caught by the gateway and answered with its portal page
			StubServer.reply(ex, 200, "<html><body>portal " + kind + "</body></html>");
		} else {
			StubServer.reply(ex, 404, "");
		}
	}

	/** The internet probe: online, Baidu answers with its cookie; else the gateway's portal page. */
	private static void probe(HttpExchange ex) throws IOException {
		if (online) {
			ex.getResponseHeaders().add("Set-Cookie", "BAIDUID=0123456789; domain=.baidu.example");
			StubServer.reply(ex, 200, "<html>baidu</html>");
		} else if (kind == Kind.RUIJIE) {
			StubServer.reply(ex, 200, "<script>self.location.href='http://" + RUIJIE_HOST
					+ "/auth?id=u100&serialno=SN0001&mac=02:00:00:00:00:00&ip=192.168.8.23'</script>");
		} else {
			StubServer.reply(ex, 200, "<html><body>portal " + kind + "</body></html>");
		}
	}

	private static boolean ruijie(Map<String, String> form) {
		try {
			byte[] key = Constants.DES_KEY.getBytes();
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"),
					new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
			String json = new String(c.doFinal(hex(form.get("content"))), StandardCharsets.UTF_8);
			String sign = toHex(MessageDigest.getInstance("MD5").digest(
					(json + "&" + Constants.MD5_KEY).getBytes(StandardCharsets.UTF_8)));
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			return sign.equalsIgnoreCase(form.get("sign")) && Constants.APPID.equals(form.get("appId"))
					&& "auth.userOnlineWithDecrypt".equals(o.get("method").getAsString())
					&& "SN0001".equals(o.get("serialno").getAsString())
					&& login(o.get("username").getAsString(), o.get("password").getAsString());
		} catch (Exception e) {
			return false;
		}
	}

	/** Checks the one-time code of the member's iWiFi token (windows T-1..T+1); lets the device online. */
	static synchronized boolean login(String phone, String code) {
		TokenService.Token t = null;
		synchronized (TokenService.class) {
			for (TokenService.Token x : TokenService.tokens.values()) {
				if (phone != null && phone.equals(x.mobile)) {
					t = x;
				}
			}
		}
		boolean ok = false;
		if (t != null && code != null) {
			long window = System.currentTimeMillis() / 1000 / t.interval;
			for (long w = window - 1; w <= window + 1 && !ok; w++) {
				ok = code.equals(otp(t.seed, w, t.codeLen));
			}
		}
		lastAccepted = ok;
		if (ok) {
			online = true;
		}
		return ok;
	}

	/** HMAC-SHA1 over the 8-byte time window, dynamic truncation (as libtokenutils). */
	public static String otp(byte[] seed, long window, int digits) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(seed, "HmacSHA1"));
			byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(window).array());
			int o = h[19] & 0x0f;
			long bin = ((h[o] & 0x7fL) << 24) | ((h[o + 1] & 0xffL) << 16) | ((h[o + 2] & 0xffL) << 8) | (h[o + 3] & 0xffL);
			return String.format("%0" + digits + "d", bin % (long) Math.pow(10, digits));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The access reply of the XinWangCheng and YP gateways: 0 accepted, 1013 wrong code. */
	private static String accessXml(boolean ok) {
		String code = ok ? "0" : "1013";
		String mac;
		try {
			mac = toHex(MessageDigest.getInstance("SHA-1").digest(("1.0#25#" + code).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TokenProtocol><Version>1.0</Version>"
				+ "<PackageType>25</PackageType><ResponseCode>" + code + "</ResponseCode><PackageMac>" + mac
				+ "</PackageMac></TokenProtocol>";
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}
}
