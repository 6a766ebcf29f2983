/*
 * Computes a numeric one-time code. The message is the 8-byte big-endian time step followed by the
 * challenge's UTF-8 bytes, keyed with the seed's UTF-8 bytes. Four digest bytes, taken at the
 * offset in the low nibble of the last byte and with the top bit cleared, are reduced to
 * codeLength digits.
 */
package net.renvedex.impl;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 动态口令生成：HMAC-SHA1(种子, 时间步长‖挑战码)，按RFC 4226截取为codeLength位数字。
 */
public class CreatPwd {

	/**
	 * @param seed
	 *            种子
	 * @param challenge
	 *            挑战码，空串表示时间型口令
	 * @param codeLength
	 *            口令位数
	 * @param time
	 *            时间（秒）
	 * @param interval
	 *            时间间隔（秒）
	 */
	public static String gen(String seed, String challenge, int codeLength,
			long time, int interval) throws Exception {
		// An interval of 0 throws ArithmeticException. With time 95 and interval 30, the step is
		// 3.
		long step = time / interval;
		byte[] c = challenge == null ? new byte[0] : challenge.getBytes("utf-8");
		ByteBuffer msg = ByteBuffer.allocate(8 + c.length);
		msg.putLong(step);
		msg.put(c);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(seed.getBytes("utf-8"), "HmacSHA1"));
		byte[] h = mac.doFinal(msg.array());
		int off = h[h.length - 1] & 0x0f;
		int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16)
				| ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
		long mod = 1;
		for (int i = 0; i < codeLength; i++) {
			mod *= 10;
		}
		String code = Long.toString(bin % mod);
		// Left-pads with zeros: 4321 with codeLength 6 becomes 004321.
		while (code.length() < codeLength) {
			code = "0" + code;
		}
		return code;
	}
}
