/*
 * Stand-in for the ad server (the ads.example host of ADService): the ad distribution (adreq), the show/click
 * report (daqreq), the ad list the distribution points to and the ad images (one solid colour each). State in
 * memory, seeded from stubs/server/ads.json.
 */
package com.syvolia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer implements HttpHandler {

	public static final String HOST = "ads.example";
	private static final String BASE = "http://" + HOST;

	// state, in memory; reset() reloads the seed data
	public static JsonObject data;
	/** Interval (s) the distribution answers with. */
	public static int interval;
	/** Reported counts, "id:type" -> sum over all reports. */
	public static final Map<String, Integer> reported = new LinkedHashMap<String, Integer>();
	/** The JSON of each distribution request and each report, as received. */
	public static final List<JsonObject> distributions = new ArrayList<JsonObject>(), reports = new ArrayList<JsonObject>();
	/** Paths of the images fetched. */
	public static final List<String> images = new ArrayList<String>();

	public static void register() {
		reset();
		StubServer.route(HOST, new AdServer());
	}

	/** Back to the seed data of stubs/server/ads.json. */
	public static synchronized void reset() {
		data = StubServer.load("ads.json");
		interval = data.get("interval").getAsInt();
		reported.clear(); distributions.clear(); reports.clear(); images.clear();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		String body = StubServer.body(ex);
		synchronized (AdServer.class) {
			if (path.equals("/adsystem/testjson_distribute.action")) {
				json(ex, distribute(form(body, "adreq")));
			} else if (path.equals("/adsystem/testjson_daq.action")) {
				json(ex, report(form(body, "daqreq")));
			} else if (path.equals("/adsystem/testjson_adlist.action")) {
				json(ex, adList(query == null ? "" : query.replaceFirst("^etps=", "")));
			} else if (path.startsWith(s(data, "imagePath") + "/") && ad(path.replaceAll("^.*/|\\.[^.]*$", "")) != null) {
				images.add(path);
				ex.getResponseHeaders().set("Content-Type", "image/png");
				StubServer.reply(ex, 200, png(s(ad(path.replaceAll("^.*/|\\.[^.]*$", "")), "color")));
			} else {
				StubServer.reply(ex, 404, "no ad resource " + path);
			}
		}
	}

	/** adreq: where the list of the asked enterprises' ads is, the image host, the rotation interval. */
	private static JsonObject distribute(JsonObject req) {
		distributions.add(req);
		StringBuilder etps = new StringBuilder();
		for (JsonElement e : req.getAsJsonArray("etps")) {
			etps.append(etps.length() > 0 ? "," : "").append(s(e.getAsJsonObject(), "etpsid"));
		}
		JsonObject r = new JsonObject();
		r.addProperty("adlist", BASE + "/adsystem/testjson_adlist.action?etps=" + etps);
		r.addProperty("url", BASE + s(data, "imagePath"));
		r.addProperty("interval", interval);
		return r;
	}

	/** daqreq: adds up the show/click counts of the report. */
	private static JsonObject report(JsonObject req) {
		reports.add(req);
		for (JsonElement e : req.getAsJsonArray("adid")) {
			JsonObject o = e.getAsJsonObject();
			String key = s(o, "id") + ":" + s(o, "type");
			Integer old = reported.get(key);
			reported.put(key, (old == null ? 0 : old) + Integer.parseInt(s(o, "count")));
		}
		JsonObject r = new JsonObject();
		r.addProperty("success", "true");
		r.addProperty("message", "ok");
		return r;
	}

	/** The ads of the given enterprises (all when none is named), as the server keeps them. */
	private static JsonObject adList(String etps) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("ads")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			if (etps.isEmpty() || etps.contains(s(o, "chEtpsID"))) {
				o.remove("color");
				list.add(o);
			}
		}
		JsonObject r = new JsonObject();
		r.add("adlist", list);
		return r;
	}

	private static JsonObject ad(String id) {
		for (JsonElement e : data.getAsJsonArray("ads")) {
			if (s(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A 58x17 image of one colour. */
	private static byte[] png(String color) throws IOException {
		BufferedImage img = new BufferedImage(58, 17, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(color).getRGB();
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The JSON after "key=" of a form body (the app does not URL-escape it). */
	private static JsonObject form(String body, String key) {
		if (!body.startsWith(key + "=")) {
			throw new IllegalArgumentException("no " + key + " in " + body);
		}
		return JsonParser.parseString(body.substring(key.length() + 1)).getAsJsonObject();
	}

	private static void json(HttpExchange ex, JsonObject o) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		StubServer.reply(ex, 200, o.toString());
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}
}
