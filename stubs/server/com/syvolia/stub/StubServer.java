/*
 * Stand-in for the servers the app talks to (token/member service, ad server, game platform, portal gateways,
 * update service): one in-process HTTP server on 127.0.0.1 that every HTTP request of the app reaches through
 * the JVM proxy setting; it routes on the host of the request's absolute URL. It also starts the iKey TCP stand-in.
 */
package com.syvolia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

	private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<String, HttpHandler>();
	private static HttpServer server;
	private static ServerSocket front;

	/** Starts the stand-ins once and points the JVM's HTTP proxy at them; returns the port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					dispatch(exchange);
				}
			});
			server.start();
			TokenService.register();
			GamePlatform.register();
			AdServer.register();
			PortalGateways.register();
			IkeyServer.start();
			front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread("stub-front") {
				@Override
				public void run() {
					while (true) {
						try {
							final Socket client = front.accept();
							new Thread("stub-relay") {
								@Override
								public void run() {
									relay(client);
								}
							}.start();
						} catch (IOException e) {
							return;
						}
					}
				}
			};
			accept.setDaemon(true);
			accept.start();
		}
		// one request per connection, so the front below sees every request line
		System.setProperty("http.keepAlive", "false");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(front.getLocalPort()));
		return front.getLocalPort();
	}

	/**
	 * The proxy's front: a URL with no path ("http://host") reaches a proxy as "GET http://host HTTP/1.1",
	 * which com.sun.net.httpserver cannot map to a context; the front adds the "/" and relays the bytes.
	 */
	private static void relay(Socket client) {
		try (Socket c = client; Socket s = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				line.write(b);
				if (b == '\n') {
					break;
				}
			}
			String first = new String(line.toByteArray(), StandardCharsets.ISO_8859_1)
					.replaceFirst("^(\\S+ \\w+://[^/ ]+) ", "$1/ ");
			final OutputStream up = s.getOutputStream();
			up.write(first.getBytes(StandardCharsets.ISO_8859_1));
			final InputStream rest = in;
			Thread pump = new Thread("stub-relay-up") {
				@Override
				public void run() {
					try {
						rest.transferTo(up);
					} catch (IOException e) {
						// the client closed
					}
				}
			};
			pump.setDaemon(true);
			pump.start();
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the connection ended
		}
	}

	/** Registers the handler for every request whose URL host is host. */
	public static void route(String host, HttpHandler handler) {
		routes.put(host, handler);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		if (host != null && host.contains(":")) {
			host = host.substring(0, host.indexOf(':'));
		}
		HttpHandler handler = host == null ? null : routes.get(host);
		try {
			if (handler == null) {
				reply(exchange, 404, "no stand-in for " + host);
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, String.valueOf(e));
		}
	}

	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void reply(HttpExchange exchange, int code, String text) throws IOException {
		reply(exchange, code, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	/** The seed data file stubs/server/name. */
	public static JsonObject load(String name) {
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/" + name).toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The fields of a form body or query ("a=1&b=2", URL-decoded); empty for null. */
	public static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String p : s == null ? new String[0] : s.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
