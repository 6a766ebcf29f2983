/*
 * Stand-in for the game platform server and portal of the embedded game centre (com.meltalix): the platform's
 * JSON-over-POST calls (MMM login at auth.platform.example, app info, hot search and download report at
 * game.platform.example), the portal pages the game centre's WebViews load (portal.example, game.portal.example,
 * games.portal.example and the recommend page of the fixed address 203.0.113.10:9001, reached here through the
 * proxy) and the APK downloads: for each game, a package archive with only a manifest of its package name and
 * version code, made with aapt. Checks each request's sign as EncryptionUtil makes it. Seeded from
 * stubs/server/game-platform.json; state in memory.
 */
package com.syvolia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GamePlatform implements HttpHandler {

	public static final int OK = 100, LOGIN_ERR = 201, NO_APP = 202, SIGN_ERR = 301, BAD_REQUEST = 400;
	public static final String DOWNLOAD_BASE = "http://game.platform.example/download/";

	public static JsonObject data;
	/** Every platform request body (JSON), in order. */
	public static final List<JsonObject> requests = new ArrayList<JsonObject>();
	/** Bodies of the download reports received. */
	public static final List<JsonObject> reports = new ArrayList<JsonObject>();

	public static void register() {
		reset();
		GamePlatform h = new GamePlatform();
		for (String host : new String[] { "auth.platform.example", "game.platform.example", "portal.example",
				"game.portal.example", "games.portal.example", "203.0.113.10" }) {
			StubServer.route(host, h);
		}
	}

	/** Back to the seed data of stubs/server/game-platform.json. */
	public static synchronized void reset() {
		data = StubServer.load("game-platform.json");
		requests.clear();
		reports.clear();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		String body = StubServer.body(ex);
		if (path.endsWith(".php") && "POST".equals(ex.getRequestMethod()) && uri.getHost().endsWith("platform.example")) {
			StubServer.reply(ex, 200, api(path, body).toString());
		} else if (path.startsWith("/download/")) {
			byte[] apk = apk(path.substring("/download/".length()));
			if (apk == null) {
				StubServer.reply(ex, 404, "no such package");
			} else {
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				StubServer.reply(ex, 200, apk);
			}
		} else {
			String page = page(uri.getHost(), path, StubServer.params(uri.getRawQuery()));
			if (page == null) {
				StubServer.reply(ex, 404, "no such page");
			} else {
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				StubServer.reply(ex, 200, page);
			}
		}
	}

	private static synchronized JsonObject api(String path, String body) {
		JsonObject req;
		try {
			req = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return answer(BAD_REQUEST, "请求格式错误", null);
		}
		requests.add(req);
		if (!signOk(req)) {
			return answer(SIGN_ERR, "签名错误", null);
		}
		if (path.endsWith("/auth/user_login_mmm.php")) {
			JsonElement u = req.get("user");
			if (u != null && u.isJsonObject()) {
				for (JsonElement e : data.getAsJsonArray("users")) {
					JsonObject user = e.getAsJsonObject();
					if (s(user, "username").equals(s(u.getAsJsonObject(), "username"))
							&& s(user, "token").equals(s(u.getAsJsonObject(), "token"))) {
						JsonObject d = new JsonObject();
						d.addProperty("uid", "u" + s(user, "username"));
						d.addProperty("username", s(user, "username"));
						return answer(OK, "登录成功", d);
					}
				}
			}
			return answer(LOGIN_ERR, "用户名或令牌错误", null);
		}
		if (path.endsWith("/app/getappinfo.php")) {
			String appid = req.has("data") ? s(req.getAsJsonObject("data"), "appid") : "";
			JsonObject game = game(appid);
			if (game == null) {
				return answer(NO_APP, "没有该应用", null);
			}
			JsonObject d = new JsonObject();
			for (String k : new String[] { "appid", "appname", "apptype", "packagename", "versioncode", "versionname" }) {
				d.addProperty(k, s(game, k));
			}
			d.addProperty("downurl", DOWNLOAD_BASE + s(game, "apk"));
			d.addProperty("detailurl", "http://portal.example/simple/detail.php?appid=" + appid);
			d.addProperty("iconurl", "http://game.platform.example/icon/" + appid + ".png");
			return answer(OK, "成功", d);
		}
		if (path.endsWith("/search/hotsearch.php")) {
			JsonObject d = new JsonObject();
			d.addProperty("keyword", data.get("hotKeywords").getAsString());
			return answer(OK, "成功", d);
		}
		if (path.endsWith("/report/download_report.php")) {
			reports.add(req);
			return answer(OK, "成功", new JsonObject());
		}
		return answer(BAD_REQUEST, "未知接口", null);
	}

	/** The sign EncryptionUtil.makeSign makes: the signed fields sorted by name, then key=appKey, MD5 hex. */
	static boolean signOk(JsonObject req) {
		JsonObject app = req.getAsJsonObject("app");
		if (app == null || !req.has("sign")) {
			return false;
		}
		String key = null;
		for (JsonElement e : data.getAsJsonArray("apps")) {
			if (s(e.getAsJsonObject(), "appid").equals(s(app, "appid"))) {
				key = s(e.getAsJsonObject(), "appkey");
			}
		}
		if (key == null) {
			return false;
		}
		Map<String, String> signed = new TreeMap<String, String>();
		signed.put("plappid", s(app, "appid"));
		signed.put("versionname", s(app, "versionname"));
		signed.put("versioncode", s(app, "versioncode"));
		JsonElement u = req.get("user");
		if (u != null && u.isJsonObject()) {
			for (String k : new String[] { "uid", "autologin", "username", "token" }) {
				signed.put(k, s(u.getAsJsonObject(), k));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(key);
		return md5(sb.toString()).equals(req.get("sign").getAsString());
	}

	/** The archive of the game whose "apk" is name: aapt packs its manifest against the framework resources. */
	private static byte[] apk(String name) throws IOException {
		for (JsonElement e : data.getAsJsonArray("games")) {
			JsonObject g = e.getAsJsonObject();
			if (s(g, "apk").equals(name)) {
				Path dir = Files.createTempDirectory("stub-apk");
				Path manifest = dir.resolve("AndroidManifest.xml");
				Path out = dir.resolve(name);
				Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
						+ s(g, "packagename") + "\" android:versionCode=\"" + s(g, "versioncode")
						+ "\" android:versionName=\"" + s(g, "versionname") + "\"/>").getBytes(StandardCharsets.UTF_8));
				try {
					Process p = new ProcessBuilder("aapt", "package", "-M", manifest.toString(), "-I",
							System.getProperty("framework.res"), "-F", out.toString()).inheritIO().start();
					if (p.waitFor() != 0) {
						throw new IOException("aapt failed for " + name);
					}
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
				return Files.readAllBytes(out);
			}
		}
		return null;
	}

	static JsonObject game(String appid) {
		for (JsonElement e : data.getAsJsonArray("games")) {
			if (s(e.getAsJsonObject(), "appid").equals(appid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject answer(int code, String msg, JsonObject d) {
		JsonObject state = new JsonObject();
		state.addProperty("code", code);
		state.addProperty("msg", msg);
		JsonObject out = new JsonObject();
		out.add("state", state);
		if (d != null) {
			out.add("data", d);
		}
		return out;
	}

	/** The portal pages: plain HTML whose links and buttons use the window.downgame bridge of the game centre. */
	private static String page(String host, String path, Map<String, String> q) {
		StringBuilder b = new StringBuilder();
		if (host.equals("portal.example") && path.equals("/simple/index.php")) {
			b.append("<h3>游戏中心</h3><p>").append(esc(q.get("username"))).append("</p>");
			b.append("<a href=\"http://games.portal.example/simple/rank.php\">排行榜</a> ");
			b.append("<a href=\"javascript:downgame.QualityGame(location.href)\">精品推荐</a>");
			games(b);
			return html("游戏中心", b);
		}
		if (host.equals("portal.example") && path.equals("/simple/detail.php")) {
			JsonObject g = game(q.get("appid"));
			if (g == null) {
				return null;
			}
			b.append("<h3>").append(s(g, "appname")).append("</h3><p>").append(s(g, "apptype")).append(" ")
					.append(s(g, "versionname")).append("</p>");
			return html(s(g, "appname"), b);
		}
		if (host.equals("games.portal.example")) {
			b.append("<a href=\"http://games.portal.example/simple/rank.php?page=2\">下一页</a>");
			games(b);
			return html("排行榜", b);
		}
		if (host.equals("game.portal.example") && path.equals("/igamesimple/search.php")) {
			String word = q.get("appname") == null ? "" : q.get("appname");
			for (JsonElement e : data.getAsJsonArray("games")) {
				if (!word.isEmpty() && s(e.getAsJsonObject(), "appname").contains(word)) {
					game(b, e.getAsJsonObject());
				}
			}
			return html("搜索：" + esc(word), b);
		}
		if (host.equals("game.portal.example") && path.equals("/igamesimple/igame.php")) {
			games(b);
			return html("爱游戏", b);
		}
		if (host.equals("203.0.113.10") && path.equals("/igame/v10/gc/pages/recommend/choice.php")) {
			games(b);
			return html("精品推荐", b);
		}
		return null;
	}

	private static void games(StringBuilder b) {
		for (JsonElement e : data.getAsJsonArray("games")) {
			game(b, e.getAsJsonObject());
		}
	}

	private static void game(StringBuilder b, JsonObject g) {
		b.append("<div><a href=\"javascript:downgame.downloadDetail('").append(s(g, "appid")).append("','','','','','','','',6)\">")
				.append(s(g, "appname")).append("</a> <button onclick=\"downgame.download('").append(s(g, "appid"))
				.append("','").append(s(g, "appname")).append("','").append(s(g, "apptype")).append("','")
				.append(s(g, "packagename")).append("','").append(s(g, "versionname")).append("','")
				.append(s(g, "versioncode")).append("','").append(DOWNLOAD_BASE).append(s(g, "apk"))
				.append("',6)\">下载</button></div>");
	}

	private static String html(String title, StringBuilder body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
