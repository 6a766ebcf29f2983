/*
 * Produces one-time token codes and token seeds through a native library, unpacks a packed
 * token-info integer into its fields, and stores seeds, service codes, passwords and QR payloads
 * as hex strings of AES ciphertext. The static block loads the native library when the class
 * initialises, so the Get* wrappers can call the native functions straight away; each wrapper logs
 * its inputs and passes every string together with its length. The seed, service-code and password
 * helpers derive both key and IV from CryptUtils.getKeyFactor on the given Context's content
 * resolver, so an encrypt/decrypt pair only round-trips when both sides get the same key factor.
 * The QR helpers carry their own key instead: the payload is the encrypted hex and the hex key
 * joined by a comma, and parseQRCodeInfo splits them apart again.
 */
package com.syvolia.util;

import android.content.Context;

import com.syvolia.app.Constants;

import java.io.UnsupportedEncodingException;
import org.kobjects.base64.Base64;

public class TokenUtils {
	static {
		// Runs once at class initialisation; if the library cannot be loaded, the class fails to
		// initialise with an UnsatisfiedLinkError and no method here is usable.
		System.loadLibrary("tokenutils");
	}

	public static String GetGreDynamic(byte[] seed, long timeFactor,
			int tokenCodeLen, int algorithm) {
		System.out.println("GreDy: t:" + timeFactor);
		return GreDynamic(seed, timeFactor, tokenCodeLen, algorithm);
	}

	public static String GetGreChallenge(byte[] seed, String challengeCode,
			long timeFactor, int tokenCodeLen, int algorithm) {
		System.out.println("GreCh: c:" + challengeCode + " t:" + timeFactor);
		// The native side receives the length explicitly, so a null challengeCode throws
		// NullPointerException here, before any native call.
		return GreChallenge(seed, challengeCode, challengeCode.length(),
				timeFactor, tokenCodeLen, algorithm);
	}

	public static byte[] GetGreSeed(String serialNo, String activeCode,
			String checkCode, String tokenInfo) {
		System.out.println("GreSe: s:" + serialNo);
		// All four strings must be non-null, because each one's length() is read before the native
		// call.
		return GreSeed(serialNo, serialNo.length(), activeCode,
				activeCode.length(), checkCode, checkCode.length(), tokenInfo,
				tokenInfo.length());
	}

	public static byte[] getTokenInfo(int tokenInfo) {
		byte[] infoData = new byte[5];
		// Pads the binary form to 12 digits and slices it as 1, 1, 2, 4 and 4 bits from the high
		// end; e.g. 0x5A3 becomes "010110100011", giving 0, 1, 1, 10, 3. Values wider than 12 bits
		// are not padded down, so the slices then read the highest-order digits instead.
		String info = String.format("%12s", Integer.toBinaryString(tokenInfo)).replace(' ', '0');
		infoData[0] = Byte.parseByte(info.substring(0, 1), 2);
		infoData[1] = Byte.parseByte(info.substring(1, 2), 2);
		infoData[2] = Byte.parseByte(info.substring(2, 4), 2);
		infoData[3] = Byte.parseByte(info.substring(4, 8), 2);
		infoData[4] = Byte.parseByte(info.substring(8, 12), 2);

		// Fields 1, 2 and 4 are codes that get replaced by the length, interval or seed size they
		// stand for; a code matching none of the constants keeps its raw field value, and fields 0
		// and 3 are never translated.
		if (infoData[1] == Constants.TOKENCODELEN_6) {
			infoData[1] = 6;
		} else if (infoData[1] == Constants.TOKENCODELEN_8) {
			infoData[1] = 8;
		}

		if (infoData[2] == Constants.INTERVAL_30) {
			infoData[2] = 30;
		} else if (infoData[2] == Constants.INTERVAL_60) {
			infoData[2] = 60;
		} else if (infoData[2] == Constants.INTERVAL_90) {
			infoData[2] = 90;
		} else if (infoData[2] == Constants.INTERVAL_120) {
			infoData[2] = 120;
		}

		if (infoData[4] == Constants.SEEDLEN_16) {
			infoData[4] = 16;
		} else if (infoData[4] == Constants.SEEDLEN_20) {
			infoData[4] = 20;
		} else if (infoData[4] == Constants.SEEDLEN_24) {
			infoData[4] = 24;
		} else if (infoData[4] == Constants.SEEDLEN_32) {
			infoData[4] = 32;
		} else if (infoData[4] == Constants.SEEDLEN_64) {
			infoData[4] = 64;
		}
		return infoData;
	}

	// ************************Seed*****************************
	public static String getEnSeed(Context ct, byte[] bSeed) {
		String enSeed;
		byte[] enkey, iv;
		// The seed is Base64-encoded before encryption, so getDeSeed must Base64-decode after
		// decrypting.
		String base64Seed = Base64.encode(bSeed);
		enkey = CryptUtils.getKeyByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		iv = CryptUtils.getIVByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		// Key and IV are passed as the bytes of their hex text, not as the raw MD5-derived bytes;
		// every decrypt method here must do the same to match.
		enSeed = CryptUtils.getHexString(CryptUtils.encryptAES(
				CryptUtils.getHexString(enkey).getBytes(), CryptUtils
						.getHexString(iv).getBytes(), base64Seed.getBytes()));
		System.out.println("enSeed length: " + enSeed.length());
		return enSeed;
	}

	public static byte[] getDeSeed(Context ct, String enSeed) {
		byte[] bEnSeed = CryptUtils.getHexBytes(enSeed);
		byte[] dekey, iv;
		dekey = CryptUtils.getKeyByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		iv = CryptUtils.getIVByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		byte[] bBase64Seed = CryptUtils.decryptAES(CryptUtils
				.getHexString(dekey).getBytes(), CryptUtils.getHexString(iv)
				.getBytes(), bEnSeed);
		// A failed decryption yields null here instead of throwing.
		if (bBase64Seed == null) {
			return null;
		}
		String base64Seed = new String(bBase64Seed);
		// 补齐Base64末尾的填充符
		if (base64Seed.length() == 27) {
			base64Seed += "=";
		}
		return Base64.decode(base64Seed);
	}

	// ************************ServiceCode*****************************
	public static String getEnServiceCode(Context ct, String deServiceCode) {
		String enServiceCode;
		// Uses the platform default charset, whereas getEnPassword encodes as UTF-8.
		byte[] bDeServiceCode = deServiceCode.getBytes();
		byte[] enkey, iv;
		enkey = CryptUtils.getKeyByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		iv = CryptUtils.getIVByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		enServiceCode = CryptUtils.getHexString(CryptUtils.encryptAES(
				CryptUtils.getHexString(enkey).getBytes(), CryptUtils
						.getHexString(iv).getBytes(), bDeServiceCode));
		System.out.println("enServiceCode: " + enServiceCode);
		return enServiceCode;
	}

	public static String getDeServiceCode(Context ct, String enServiceCode) {
		byte[] bEnServiceCode = CryptUtils.getHexBytes(enServiceCode);
		byte[] dekey, iv;
		String deServiceCode;
		dekey = CryptUtils.getKeyByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		iv = CryptUtils.getIVByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		deServiceCode = new String(CryptUtils.decryptAES(CryptUtils
				.getHexString(dekey).getBytes(),
				CryptUtils.getHexString(iv).getBytes(), bEnServiceCode));
		return deServiceCode;
	}

	// ************************password*****************************
	public static String getEnPassword(Context ct, String password) {
		byte[] bDePasswordCode = null;
		try {
			// UTF-8 is always available in Java, so the catch branch is not reached in practice.
			bDePasswordCode = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] enkey, iv;
		String enPasswordCode;
		enkey = CryptUtils.getKeyByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		iv = CryptUtils.getIVByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		enPasswordCode = CryptUtils.getHexString(CryptUtils.encryptAES(
				CryptUtils.getHexString(enkey).getBytes(),
				CryptUtils.getHexString(iv).getBytes(), bDePasswordCode));
		System.out.println("enServiceCode: " + enPasswordCode);
		return enPasswordCode;
	}

	public static String getDePassword(Context ct, String enPassword) {
		byte[] bEnPassword = CryptUtils.getHexBytes(enPassword);
		byte[] dekey, iv;
		String dePassword;
		dekey = CryptUtils.getKeyByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		iv = CryptUtils.getIVByMD5(CryptUtils.getKeyFactor(ct
				.getContentResolver()));
		dePassword = new String(CryptUtils.decryptAES(CryptUtils
				.getHexString(dekey).getBytes(),
				CryptUtils.getHexString(iv).getBytes(), bEnPassword));
		return dePassword;
	}

	// ************************QRCodeInfo*****************************
	// 生成二维码信息
	public static String getEnQRCodeInfo(String deInfo, byte[] key) {
		String enInfo;
		// The caller's key bytes are hashed into the AES key and IV; the raw key itself travels
		// with the payload.
		byte[] bKey = CryptUtils.getKeyByMD5(key);
		byte[] iv = CryptUtils.getIVByMD5(key);
		String qrInfo = CryptUtils.getHexString(CryptUtils.encryptAES(CryptUtils
				.getHexString(bKey).getBytes(), CryptUtils.getHexString(iv)
				.getBytes(), deInfo.getBytes()));
		// Result format is "<cipher hex>,<key hex>", which parseQRCodeInfo expects.
		enInfo = qrInfo + "," + CryptUtils.getHexString(key);
		return enInfo;
	}
	
	//解密二维码信息
	public static String getQRCodeInfo(String enInfo, String key) {
		// Rebuilds key and IV from the hex key exactly as getEnQRCodeInfo derived them from the
		// raw bytes.
		byte[] bKey = CryptUtils.getKeyByMD5(CryptUtils.getHexBytes(key));
		byte[] iv = CryptUtils.getIVByMD5(CryptUtils.getHexBytes(key));
		byte[] bDeInfo = CryptUtils.decryptAES(CryptUtils.getHexString(bKey)
				.getBytes(), CryptUtils.getHexString(iv).getBytes(), CryptUtils
				.getHexBytes(enInfo));
		String deInfo = null;
		if (bDeInfo != null) {
			deInfo = new String(bDeInfo);
		}
		return deInfo;
	}
	
	//解析二维码信息
	public static String parseQRCodeInfo(String qrCodeInfo) {
		String info = null;
		String[] s = qrCodeInfo.split(",");
		// Anything other than exactly one comma, i.e. two parts, is rejected with null; so is a
		// failed decryption, through getQRCodeInfo.
		if(s.length == 2) {
			info = getQRCodeInfo(s[0], s[1]);
		}
		return info;
	}

	/**
	 * Native entry points; the Get* wrappers above supply the length arguments, so callers
	 * normally go through them.
	 */
	public static native String GreChallenge(byte[] seed, String challengeCode,
			int challengeCodeLen, long timeFactor, int tokenCodeLen,
			int algorithm);

	public static native String GreDynamic(byte[] seed, long timeFactor,
			int tokenCodeLen, int algorithm);

	public static native byte[] GreSeed(String serialNo, int serialNoLen,
			String activeCode, int activeCodeLen, String checkCode,
			int checkCodeLen, String tokenInfo, int tokenInfoLen);

}
