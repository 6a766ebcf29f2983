// Stand-in for ksoap2's org.kobjects.base64.Base64, handing on to java.util.Base64: encode breaks lines
// with CRLF after every 60 characters as kobjects does; decode skips whitespace.
package org.kobjects.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getMimeEncoder(60, "\r\n".getBytes(StandardCharsets.US_ASCII))
				.encodeToString(data);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
