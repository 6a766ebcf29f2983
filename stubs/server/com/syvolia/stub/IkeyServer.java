/*
 * Stand-in for the iKey activation server that IKeyActiveAuthActivity reaches over TCP at the host and port the
 * user types (net.renvedex.impl.IkeyAndroidImpl.connect and Token4Automatic). It listens on 127.0.0.1, port 0,
 * reads the request layout of Token4Automatic and answers in its reply layout: a user with the right password gets
 * code 0 and 16 random bytes (from which the app derives its seed); an unknown user or a wrong password gets -1.
 * Users are kept in memory, seeded from stubs/server/ikey-server.json.
 */
package com.syvolia.stub;

import com.google.gson.JsonElement;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IkeyServer {

	/** Code of a refused request (unknown user or wrong password). */
	public static final int REFUSED = -1;

	private static final Map<String, String> users = new ConcurrentHashMap<String, String>();
	/** The 16 random bytes last issued to each user. */
	private static final Map<String, byte[]> issued = new ConcurrentHashMap<String, byte[]>();
	private static final SecureRandom random = new SecureRandom();
	private static ServerSocket server;

	/** Starts the stand-in once; returns its port on 127.0.0.1. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			reset();
			server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							final Socket s = server.accept();
							new Thread(new Runnable() {
								@Override
								public void run() {
									serve(s);
								}
							}, "ikey-conn").start();
						} catch (IOException e) {
							return;
						}
					}
				}
			}, "ikey-server");
			t.setDaemon(true);
			t.start();
		}
		return server.getLocalPort();
	}

	/** Back to the users of stubs/server/ikey-server.json. */
	public static synchronized void reset() throws IOException {
		users.clear();
		issued.clear();
		for (Map.Entry<String, JsonElement> e : StubServer.load("ikey-server.json").getAsJsonObject("users").entrySet()) {
			users.put(e.getKey(), e.getValue().getAsString());
		}
	}

	/** The random bytes issued to name by its last successful activation, or null. */
	public static byte[] issuedRand(String name) {
		return issued.get(name);
	}

	/**
	 * Request: 'i','K', length (2 bytes), name length (1 byte), name, SHA-1 hex of the password (40 bytes, zero
	 * padded), 'E','Y'. Reply, 91 + name length bytes: 'i','K', length (2 bytes), code (4 bytes, big-endian), name
	 * length (1 byte), name, zeros, the 16 random bytes, 'E','Y'.
	 */
	private static void serve(Socket s) {
		try {
			s.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[5];
			in.readFully(head);
			int nameLen = head[4] & 0xff;
			byte[] name = new byte[nameLen];
			in.readFully(name);
			byte[] digest = new byte[40];
			in.readFully(digest);
			byte[] tail = new byte[2];
			in.readFully(tail);
			String user = new String(name, StandardCharsets.UTF_8);
			String pin = users.get(user);
			int code = REFUSED;
			byte[] rand = new byte[16];
			if (head[0] == 'i' && head[1] == 'K' && tail[0] == 'E' && tail[1] == 'Y' && pin != null
					&& sha1Hex(pin).equalsIgnoreCase(new String(digest, StandardCharsets.US_ASCII).trim())) {
				code = 0;
				random.nextBytes(rand);
				issued.put(user, rand);
			}
			int len = 91 + nameLen;
			byte[] reply = new byte[len];
			reply[0] = 'i';
			reply[1] = 'K';
			reply[2] = (byte) (len >> 8);
			reply[3] = (byte) len;
			reply[4] = (byte) (code >> 24);
			reply[5] = (byte) (code >> 16);
			reply[6] = (byte) (code >> 8);
			reply[7] = (byte) code;
			reply[8] = (byte) nameLen;
			System.arraycopy(name, 0, reply, 9, nameLen);
			System.arraycopy(rand, 0, reply, len - 18, 16);
			reply[len - 2] = 'E';
			reply[len - 1] = 'Y';
			OutputStream out = s.getOutputStream();
			out.write(reply);
			out.flush();
		} catch (Exception e) {
			// a short or malformed request: the connection is just closed
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String sha1Hex(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
