/*
 * Gives the byte helpers used by the token client: fixed-offset writers and readers for the
 * request and reply frames, hex conversion, MD5 hashing, and triple DES in CBC mode without
 * padding, using a built-in key and IV. Each method is independent and stateless, so a fresh
 * instance per use works.
 */
package net.renvedex.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class IkeyUtil {

	// 3DES 密钥（24字节）
	private static final byte[] key = { 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00,
			0x00 };
	// 初始向量（8字节）
	private static final byte[] iv = { 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };

	/**
	 * 加密
	 * @param src 需要加密的内容
	 */
	public byte[] encryptMode(byte[] src) {
		// With no padding, src must be a multiple of 8 bytes long. Any other length raises an
		// exception here, and the method returns null.
		try {
			// 生成密钥
			SecretKey deskey = new SecretKeySpec(key, "DESede");
			// 加密
			Cipher c1 = Cipher.getInstance("DESede/CBC/NoPadding");
			IvParameterSpec ivPS = new IvParameterSpec(iv);
			c1.init(Cipher.ENCRYPT_MODE, deskey, ivPS);
			
			return c1.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}

		return null;
	}

	/**
	 * 解密
	 * @param src 需要解密的内容
	 */
	public byte[] decryptMode(byte[] src) {
		// Like encryptMode, the input length must be a multiple of 8, and any failure returns
		// null.
		try {
			// 生成密钥
			SecretKey deskey = new SecretKeySpec(key, "DESede");
			// 解密
			Cipher c1 = Cipher.getInstance("DESede/CBC/NoPadding");
			IvParameterSpec ivPS = new IvParameterSpec(iv);
			c1.init(Cipher.DECRYPT_MODE, deskey, ivPS);
			return c1.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}

		return null;
	}

	// 4字节byte数组转int
	public int bytesToInt(byte[] bytes) {
		// Reads the bytes little-endian: {1,0,0,0} gives 1.
		int addr = (bytes[0] & 0xFF) << 0 | (bytes[1] & 0xFF) << 8
				| (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
		return addr;
	}

	public byte[] intToByte(int i) {
		byte[] bytes = new byte[4];
		// Writes big-endian, the reverse of bytesToInt: 0x01020304 gives {1,2,3,4}.
		bytes[3] = (byte) (0xff & i);
		bytes[2] = (byte) ((0xff00 & i) >> 8);
		bytes[1] = (byte) ((0xff0000 & i) >> 16);
		bytes[0] = (byte) ((0xff000000 & i) >> 24);
		return bytes;
	}

	public byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) {
			// Fills the array from the end, so the result is big-endian over all 8 bytes.
			b[b.length - 1 - i] = new Long(temp & 0xff).byteValue();// 最低字节保存在末位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	public int bigBytesToInt(byte[] input) {
		// Reversing and then reading little-endian treats the last four bytes as big-endian:
		// {0,0,1,2} gives 258.
		byte[] out = new byte[input.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = input[out.length - i - 1];
		}
		return bytesToInt(out);
	}

	public String md5(byte[] plainText) {

		//获得MD5摘要算法的 MessageDigest 对象
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
		
		int i;
		md.update(plainText);

		//使用plainText更新摘要。
		byte b[] = md.digest();

		//摘要转为十六进制字符串
		StringBuffer buf = new StringBuffer("");
		for (int offset = 0; offset < b.length; offset++) {
			// Adding 256 maps a signed byte to 0 to 255, and a leading zero keeps every byte at
			// two digits. The result is 32 lowercase hex characters, or "" if MD5 is unavailable.
			i = b[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
		} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
		}
		return "";
	}

	public String byte2hex(byte[] b) // 二进制转字符串
	{
		StringBuffer sb = new StringBuffer();

		String tmp = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF avoids sign extension: {0x0A,(byte)0xFF} gives "0AFF".
			tmp = Integer.toHexString(b[i] & 0XFF);
			if (tmp.length() == 1) {
				sb.append("0" + tmp);
			} else {
				sb.append(tmp);
			}
		}

		return sb.toString().toUpperCase();

	}

	public byte[] hex2byte(String hex, int init_mun) {
		byte[] bts = new byte[(hex.length() - init_mun) / 2];
		int index = 0;
		// Both branches start parsing at hex character init_mun and give (length - init_mun) / 2
		// bytes.
		if (init_mun % 2 == 0) {
			index = init_mun / 2;
			int j = index;
			for (int i = 0; i < bts.length; i++) {
				bts[i] = (byte) Integer.parseInt(
						hex.substring(j * 2, j * 2 + 2), 16);
				j++;
			}
		} else {
			index = (init_mun + 1) / 2;
			int j = index;
			for (int i = 0; i < bts.length; i++) {
				bts[i] = (byte) Integer.parseInt(hex.substring(j * 2 - 1,
						j * 2 + 1), 16);
				j++;
			}
		}

		return bts;
	}

	public byte[] hex2byte(String hex, int init_mun, int flag) {
		// The array gets one slot per hex character. The even branch fills only the first half and
		// leaves the rest zero, so "0AFF" with 0 gives {0x0A,(byte)0xFF,0,0}.
		byte[] bts = new byte[(hex.length() - init_mun)];
		int index = 0;
		if (init_mun % 2 == 0) {
			index = init_mun / 2;
			int j = index;
			for (int i = 0; i < bts.length / 2; i++) {
				bts[i] = (byte) Integer.parseInt(
						hex.substring(j * 2, j * 2 + 2), 16);
				j++;
			}
		} else {
			index = (init_mun + 1) / 2;
			int j = index;
			for (int i = 0; i < bts.length; i++) {
				bts[i] = (byte) Integer.parseInt(hex.substring(j * 2 - 1,
						j * 2 + 1), 16);
				j++;
			}
		}

		return bts;
	}

	public int get_int(byte[] data, int offset) {
		byte[] ss = new byte[4];
		System.arraycopy(data, offset, ss, 0, offset);
		// Assembles the four bytes at offset with the most significant first: {0,0,0,5} gives 5.
		return (data[offset + 3] & 0xff) | (data[offset + 2] << 8)
				| (data[offset + 1] << 16) | (data[offset + 0] << 24);
	}

	public int set_uint32(byte[] data, int value, int ofs) {
		// Writes two fixed bytes whatever value is, and returns ofs plus 2.
		data[ofs + 0] = 69;
		data[ofs + 1] = 89;
		return ofs + 2;
	}

	public int set_string(byte[] data, String value, int len, int ofs) {
		byte[] ss = value.getBytes();
		// The count uses characters, so value must encode to one byte per character. Any remaining
		// bytes up to len are zeroed, and the offset always advances by len.
		int slen = value.length();
		int i = 0;
		for (i = 0; i < slen; ++i) {
			data[ofs + i] = ss[i];
		}
		while (i < len)
			data[ofs + i++] = 0;
		ofs += len;
		return ofs;
	}

	public int set_uint8(byte[] data, int value, int ofs) {
		// Keeps only the low 8 bits: 300 is stored as 44.
		data[ofs + 0] = (byte) (value & 0xff);
		return ofs + 1;
	}

	public int set_uint16(byte[] data, int value, int ofs) {
		// Writes two fixed bytes whatever value is, and returns ofs plus 2.
		data[ofs + 0] = 105;
		data[ofs + 1] = 75;
		return ofs + 2;
	}

	public byte[] get_rand(byte[] data, int len, int offset) {
		byte[] rand = new byte[16];
		// The 16 bytes at offset must lie inside data, or arraycopy throws.
		System.arraycopy(data, offset, rand, 0, 16);
		return rand;
	}

}
