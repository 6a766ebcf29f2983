/*
 * Static byte-level crypto helpers: message digests, AES-CBC and triple-DES encryption, key
 * derivation from a factor, hex conversion, and a digest fingerprint of joined values. Each cipher
 * and digest method catches its own exceptions, prints or logs them and returns null, so callers
 * must check for null. keyFactor is shared static state: the first getKeyFactor call replaces it
 * with bytes from the device's ANDROID_ID, and every later call returns that cached result.
 */
package com.syvolia.util;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.syvolia.app.Constants;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * deal with encode and decode
 * 
 */
public class CryptUtils {
	/**
	 * Master key for getExkeyByPBOC; it is 16 bytes long, so tripleDESEncodeECB expands it to 24
	 * by repeating its first 8.
	 */
	private static byte[] MAIN_KEY = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Default factor, returned by getKeyFactor when ANDROID_ID is null.
	 */
	private static byte[] keyFactor = new byte[] { 1,2,3,4,5,6,7,8 };
	/**
	 * Set before the lookup, so ANDROID_ID is read at most once even when it comes back null.
	 */
	private static boolean bHasFactor = false;

	/**
	 * Returns null if the algorithm name is unknown.
	 */
	public static byte[] getDigest(String algorithm, byte[] inBuffer) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.reset();
			md.update(inBuffer);
			digest = md.digest();
		} catch (Exception e) {
			System.out.println("Hash" + algorithm + " error:" + e.getMessage());
		}
		return digest;
	}
	
	/**
	 * The key must be a valid AES length and the IV 16 bytes, or init throws and null is returned;
	 * decryptAES has the same rules.
	 */
	public static byte[] encryptAES(byte[] key, byte[] iv, byte[] bInput) {
	    byte[] bOut = null;
		try {
	        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	        IvParameterSpec param = new IvParameterSpec(iv);
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, param);
	        bOut = cipher.doFinal(bInput);
	    } catch (Exception e) {
	        System.out.println("AES Encode error:" + e.getMessage());
	    }
	    return bOut;
	}
	
	public static byte[] decryptAES(byte[] key, byte[] iv, byte[] bInput) {
		byte[] bOut = null;
	    try {
	        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	        IvParameterSpec param = new IvParameterSpec(iv);
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec, param);
	        bOut = cipher.doFinal(bInput);
	    } catch (Exception e) {
	        System.out.println("AES Decode error:" + e.getMessage());
	    }
	    return bOut;
	}
	
	public static byte[] tripleDESEncodeCBC(byte[] key, byte[] bInput) {
		byte[] bOut = null; 
    	byte[] tmpkey = new byte[24];
		// A 16-byte key becomes a 24-byte K1K2K1 key by copying its first 8 bytes to the end; any
		// other length copies 24 bytes, so keys of other lengths must be at least 24 bytes or
		// arraycopy throws before the try.
		if (key.length == 16) {
			System.arraycopy(key, 0, tmpkey, 0, 16);
			System.arraycopy(key, 0, tmpkey, 16, 8);
		} else {
			System.arraycopy(key, 0, tmpkey, 0, 24);
		}
	    try {
	        DESedeKeySpec spec = new DESedeKeySpec(tmpkey);
	        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
	        Key deskey = keyfactory.generateSecret(spec);

	        // Fixed 8-byte IV, one DES block, parsed from hex.
	        IvParameterSpec param = new IvParameterSpec(getHexBytes("0102030405060708"));
	        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7Padding");
	        cipher.init(Cipher.ENCRYPT_MODE, deskey, param);
	        bOut = cipher.doFinal(bInput);
	    } catch (Exception e) {
	    	Log.d(Constants.TAG_IWIFI, "Triple DES Encode CBC error:" + e.getMessage());
	    }
	    return bOut;
	}

	public static byte[] tripleDESEncodeECB(byte[] key, byte[] bInput) {
		byte[] bOut = null; 
    	byte[] tmpkey = new byte[24];
		if (key.length == 16) {
			System.arraycopy(key, 0, tmpkey, 0, 16);
			System.arraycopy(key, 0, tmpkey, 16, 8);
		} else {
			System.arraycopy(key, 0, tmpkey, 0, 24);
		}
		try {
	        DESedeKeySpec spec = new DESedeKeySpec(tmpkey);
	        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
	        Key deskey = keyfactory.generateSecret(spec); 
	        // With NoPadding the input length must be a multiple of 8, otherwise doFinal throws
	        // and null is returned; the decode method has the same rule.
	        Cipher cipher = Cipher.getInstance("desede/ECB/NoPadding");
	        cipher.init(Cipher.ENCRYPT_MODE, deskey);
	        bOut = cipher.doFinal(bInput);
		} catch (Exception e) {
			System.out.println("Triple DES Encode ECB error:" + e.getMessage());
		}
		return bOut;
	}
	
	public static byte[] tripleDESDecodeECB(byte[] key, byte[] bInput) {
		byte[] bOut = null; 
    	byte[] tmpkey = new byte[24];
		if (key.length == 16) {
			System.arraycopy(key, 0, tmpkey, 0, 16);
			System.arraycopy(key, 0, tmpkey, 16, 8);
		} else {
			System.arraycopy(key, 0, tmpkey, 0, 24);
		}
		try {
	        DESedeKeySpec spec = new DESedeKeySpec(tmpkey);
	        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
	        Key deskey = keyfactory.generateSecret(spec); 
	        Cipher cipher = Cipher.getInstance("desede/ECB/NoPadding");
	        cipher.init(Cipher.DECRYPT_MODE, deskey);
	        bOut = cipher.doFinal(bInput);
		} catch (Exception e) {
			System.out.println("Triple DES Decode ECB error:" + e.getMessage());
		}
		return bOut;
	}
	
	/**
	 * The factor is cut or padded with spaces to 8 bytes; a 3-byte factor {a, b, c} becomes a, b,
	 * c and five spaces. That block and its bitwise complement (0x0F becomes 0xF0) are each
	 * encrypted under MAIN_KEY, joined into 16 bytes and widened to 24 by repeating the first 8.
	 */
	public static byte[] getExkeyByPBOC(byte[] factorkey) {
		byte[] key = new byte[8];
		if (factorkey.length < 8) {
			int len = factorkey.length;
			for (int i = 0; i < len; i++)
				key[i] = factorkey[i];
			for (int i = len; i < 8; i++)
				key[i] = ' ';
		} else {
			System.arraycopy(factorkey, 0, key, 0, 8);
		}

		byte[] notKey = new byte[key.length];
		for (int i = 0; i < key.length; i++)
			notKey[i] = (byte) (~key[i]);

		byte[] outl = tripleDESEncodeECB(MAIN_KEY, key);
		byte[] outr = tripleDESEncodeECB(MAIN_KEY, notKey);

		int lenl = outl.length, lenr = outr.length;
		byte[] bOut = new byte[lenl + lenr];
		for (int i = 0; i < lenl; i++)
			bOut[i] = outl[i];
		for (int i = 0; i < lenr; i++)
			bOut[lenl + i] = outr[i];

		byte[] result = new byte[24];
		System.arraycopy(bOut, 0, result, 0, 16);
		System.arraycopy(bOut, 0, result, 16, 8);
		return result;
	}
	
	public static byte[] getKeyByMD5(byte[] factorkey) {
		byte[] key = new byte[8];
		// The MD5 input is the factor's uppercase hex text, not its raw bytes, so {0x0A} hashes
		// the string "0A". The key takes digest bytes 0-3 and 12-15.
		byte[] bOut = CryptUtils.getDigest("MD5", getHexString(factorkey).getBytes());
		System.arraycopy(bOut, 0, key, 0, 4);
		System.arraycopy(bOut, 12, key, 4, 4);
		return key;
	}
	
	public static byte[] getIVByMD5(byte[] factorkey) {
		byte[] key = new byte[8];
		byte[] bOut = CryptUtils.getDigest("MD5", getHexString(factorkey).getBytes());
		// The IV takes digest bytes 4-11, so with getKeyByMD5 the two split the 16-byte digest
		// without overlap.
		System.arraycopy(bOut, 4, key, 0, 8);
		return key;
	}
	
	public static boolean isEmpty(String str) {
		// Treats null, empty, whitespace-only and the literal "null" in any case as empty.
		return (str == null || str.length() <= 0 || str.equalsIgnoreCase("null")
				|| str.trim().length() <= 0);
	}

	public static byte[] getKeyFactor(ContentResolver cr) {
		if (bHasFactor == false) {
			bHasFactor = true;
			String android_id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
			if ( android_id != null) {	
				int len = android_id.length();
				// ANDROID_ID is made exactly 16 characters, by left-padding with '0' or by
				// cutting, then parsed as hex into 8 bytes; "abc123" becomes ten zeros followed by
				// "abc123".
				if (len < 16) {  
					String zeros = "0000000000000000";
					android_id = zeros.substring(len) + android_id;
				} else if (len > 16) {
					android_id = android_id.substring(0, 16);
				} 
				keyFactor = CryptUtils.getHexBytes(android_id);
			} else {
				System.out.println("android id:" + android_id);
			}
		}
		 
		return keyFactor;
	}

	public static String getHexString(byte[] b) {
		String result = "";
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				// Adding 0x100 forces three hex digits, and dropping the first keeps a leading
				// zero: 0x05 gives "105" and then "05", and byte -1 gives 0x1FF and then "FF".
				String tstr = Integer.toString((b[i] & 0xFF) + 0x100, 16).toUpperCase();
				if (tstr != null)
					result = result + tstr.substring(1);
			}
		} else {
			System.out.println("error: getHexString is null");
		}
		return result;
	}

	public static byte[] getHexBytes(String s) 
	{
		// Reads characters in pairs, so an odd trailing character is ignored: "0A1" gives {0x0A}.
		// Non-hex characters make parseInt throw.
		byte[] result = new byte[s.length()/2];
		char[] enc = s.toCharArray();
		for (int i = 0; i < result.length; i++)
		{
			StringBuilder curr = new StringBuilder(2);
			curr.append(enc[2*i]).append(enc[2*i+1]);
			result[i] = (byte)Integer.parseInt(curr.toString(), 16) ;
		}	
		return result;
	}
	
	public static String getPackageMac(boolean filterNoMac, Object... strings) {
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0; i < strings.length; i++) {
    		// String.valueOf turns null into "null", which isEmpty then drops when filterNoMac is
    		// true.
    		String item =String.valueOf(strings[i]);
    		if(filterNoMac && CryptUtils.isEmpty(item))
    				continue;
    		sb.append(item + Constants.SHARP);
       	}
    	
    	// Removes the trailing separator so the values are joined only between items.
    	sb.delete(sb.length() - Constants.SHARP.length(), sb.length());
    	
    	LogUtils.v("package mac:" + sb.toString());
    			
    	// Hashes the joined text with the algorithm named by Constants.ALGORITHM_SHA1 and returns
    	// it as uppercase hex.
    	return CryptUtils.getHexString(getDigest(Constants.ALGORITHM_SHA1, sb.toString().getBytes()));
	}
	
	public static String getKeyFactorStr(ContentResolver cr) {
		// Gives 16 uppercase hex characters once ANDROID_ID has been read.
		return getHexString(getKeyFactor(cr));
	}
	
	
}
