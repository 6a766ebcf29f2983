/*
 * Runs a token client over a TCP socket and derives one-time codes from seeds. connect opens the
 * socket and stores its streams in fields. Token4Automatic writes one framed login request on
 * those streams, reads a fixed-length reply and turns its 16 random bytes into an encrypted hex
 * seed; close releases the streams. Check and pwd need no socket: both decrypt a seed and pass it
 * to CreatPwd.gen.
 */
package net.renvedex.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import net.renvedex.intfc.IkeyAndroidInterface;

public class IkeyAndroidImpl implements IkeyAndroidInterface {

	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private Socket socket = null;

	@Override
	public boolean connect(String addr, int port, int timeout) {
		boolean iRet = false;
		socket = new Socket();
		InetSocketAddress socAddress = new InetSocketAddress(addr, port);
		try {
			socket.setSoTimeout(timeout);
			socket.connect(socAddress, timeout);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			iRet = true;
		} catch (Exception e) {
		}
		return iRet;
	}

	@Override
	public String[] Token4Automatic(String name, String pin) {
		String[] result = null;
		try {
			result = new String[2];
			// 输入长度
			byte[] usr_byte = name.getBytes("utf-8");
			// The request is 47 bytes plus the name's UTF-8 length: 2 marker bytes, 2 length
			// bytes, 1 name-length byte, the name, a 40-byte digest field and 2 marker bytes. A
			// 5-byte name gives 52.
			int req_buf_len = usr_byte.length + 47;

			byte req_buf[] = new byte[req_buf_len];
			int req_offset = 0;

			IkeyUtil ikey_util = new IkeyUtil();

			// 固定字符iK
			ikey_util.set_uint16(req_buf, 2, req_offset);
			// 长度
			req_buf[2] = 0;
			// Only the low 8 bits of the total length are sent, and the high byte is zero.
			req_buf[3] = (byte) (req_buf_len & 0xff);

			// 用户名
			int len = name.getBytes("utf-8").length;
			req_offset = ikey_util.set_uint8(req_buf, len, 4);
			System.arraycopy(name.getBytes("utf-8"), 0, req_buf,
					req_offset, len);
			req_offset += len;

			System.out.println("");
			// 口令
			SHA1 sha1 = new SHA1();
			String mm = sha1.getDigestOfString(pin.getBytes());
			// The digest string goes into a fixed 40-byte field and is zero-padded when shorter.
			req_offset = ikey_util.set_string(req_buf, mm, 40, req_offset);

			// 固定字符EY
			ikey_util.set_uint32(req_buf, 2, req_offset);

			// 发送
			outputStream.write(req_buf);

			// 接收
			// 返回信息长度
			int res_buf_len = 91 + len;
			// The reply has a fixed size of 91 plus the name length. The loop keeps reading until
			// it is full; an end of stream or a zero read closes the connection and returns null.
			byte res_buf[] = new byte[res_buf_len];
			int getIndex = 0;
			while (getIndex < res_buf_len) {
				int getlength = inputStream.read(res_buf, getIndex, res_buf_len
						- getIndex);
				if (getlength <= 0) {
					this.close();
					return null;
				}
				getIndex += getlength;
			}

			// 解析返回信息
			int authrtn = ikey_util.get_int(res_buf, 4);
			// The 16 random bytes start 18 bytes before the end of the reply.
			byte rand[] = ikey_util.get_rand(res_buf, res_buf_len, res_buf_len
					- 18);
			// The key material is the name, then the second and first halves of the random bytes,
			// then the name reversed. For a 3-byte name the array has 22 bytes: the name at 0 to
			// 2, the random bytes at 3 to 18, and the mirrored name at 19 to 21.
			byte[] rand16Byte = new byte[16 + len * 2];
			for (int i = 0; i < len; i++) {
				rand16Byte[i] = name.getBytes("utf-8")[i];
				rand16Byte[15 + len * 2 - i] = rand16Byte[i];
			}
			System.arraycopy(rand, 8, rand16Byte, len, 8);
			System.arraycopy(rand, 0, rand16Byte, len + 8, 8);

			// The 32-character MD5 hex encodes to 32 bytes, a multiple of 8, so the unpadded
			// cipher accepts it. The seed comes out as 64 uppercase hex characters.
			String seed = ikey_util.byte2hex(ikey_util.encryptMode(ikey_util.md5(rand16Byte)
					.getBytes()));
			result[0] = String.valueOf(authrtn);
			// A negative status leaves result[1] null. Any exception, including writing before a
			// successful connect, makes the whole result null.
			if (authrtn >= 0) {
				result[1] = seed;
			}
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	private String creatSeed(String code) {
		IkeyUtil ikeyUtil = new IkeyUtil();
		String radomKey = ikeyUtil.md5(code.getBytes());
		StringBuffer sb = new StringBuffer();
		// Splitting into characters and appending them again rebuilds the same 32-character hex
		// digest, which is then encrypted and hex-encoded into a 64-character seed.
		String[] radomStr = radomKey.split("");
		for (int i = 0; i < radomStr.length; i++)
			sb.append(radomStr[i]);
		byte[] seedpwd = ikeyUtil.encryptMode(sb.toString().getBytes());
		String seedstr = ikeyUtil.byte2hex(seedpwd);
		return seedstr;
	}

	private String genPwd(int type, String id, long time, String challenge,
			int codeLength) {
		IkeyUtil ikeyUtil = new IkeyUtil();
		// For a 64-character seed the array has 64 bytes, and only the first 32 are decoded. Those
		// 32 are decrypted back into the MD5 hex string used as the secret.
		byte[] retbyte = ikeyUtil.hex2byte(id, 0, 0);
		byte[] seedKey = new byte[32];
		System.arraycopy(retbyte, 0, seedKey, 0, 32);
		byte[] seedbyt = ikeyUtil.decryptMode(seedKey);
		String sn = new String(seedbyt); // SEED

		// If CreatPwd.gen throws, the code is the empty string, which Check treats as a mismatch.
		String code = "";
		try {
			if (type == 0) {
				code = CreatPwd.gen(sn, "", codeLength, 0, 60);
			} else {
				code = CreatPwd.gen(sn, challenge, codeLength, time, 60);
			}
		} catch (Exception e) {

		}
		return code;
	}

	@Override
	public void close() {
		// The fields are reset only when every close succeeds, so calling close twice does no
		// harm.
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (socket != null) {
				socket.close();
			}
			inputStream = null;
			outputStream = null;
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String RandomStr() {
		String str = "abcdefghijklmnopqrstuvwxyzQWERTYUIOPASDFGHJKLZXCVBNM0123456789";
		// The current time in milliseconds is added to the alphabet, so digits are more likely to
		// be picked. The 16 chosen characters are then hashed into 32 lowercase hex characters.
		String newStr = str + new Date().getTime();
		Random r = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			int k = r.nextInt(newStr.length());
			sb.append(newStr.charAt(k));
		}
		byte[] bb = sb.toString().getBytes();
		IkeyUtil ikeyUtil = new IkeyUtil();
		return ikeyUtil.md5(bb);
	}

	@Override
	public String[] Check(String str, String code) {
		String seed = this.creatSeed(str);
		String result = this.genPwd(0, seed, 0, "", 6);
		String[] ret = new String[2];
		// On a match it returns "0" with the seed. Otherwise it returns "-1" and ret[1] stays
		// null.
		if (result.equals(code) && !(result.equals(""))) {
			ret[0] = "0";
			ret[1] = seed;
		} else {
			ret[0] = "-1";
		}
		return ret;
	}

	@Override
	public String pwd(String orgseed, long time, String challenge) {
		return this.genPwd(1, orgseed, time, challenge, 6);
	}
}
