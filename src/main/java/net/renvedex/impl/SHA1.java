/*
 * The 20-byte SHA-1 digest becomes 40 uppercase hex characters, two per byte. If the platform
 * lacks SHA-1, the result is an empty string.
 */
package net.renvedex.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要，输出40位十六进制字符串。
 */
public class SHA1 {

	public SHA1() {
	}

	public String getDigestOfString(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
			StringBuilder sb = new StringBuilder(40);
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
