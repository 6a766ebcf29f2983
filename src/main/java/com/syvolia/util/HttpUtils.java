/*
 * Blocking HTTP helper built on HttpURLConnection, plus readers of WiFi addresses. postData never
 * throws: an exception, a timeout or any status other than 200 yields "". Callers therefore test
 * for an empty string instead of catching. Each call opens a new connection and disconnects it in
 * finally.
 */
package com.syvolia.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http 访问工具
 * 
 */
public class HttpUtils {

	/**
	 * 30 seconds. The four-argument postData uses it for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * 文件下载的已下载字节数
	 */
	public static int FileDownloadSize = 0;

	public String postData(String url, String data, String contentType,
			boolean isGet) {
		return postData(url, data, contentType, isGet, TIMEOUT);
	}

	/**
	 * 发送数据并返回响应内容，失败时返回""
	 * 
	 * @param isGet
	 *            true时参数都在url中，以GET方式访问
	 * @param timeout
	 *            超时（毫秒）
	 */
	public String postData(String url, String data, String contentType,
			boolean isGet, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestProperty("Content-Type", contentType);
			// For GET nothing is written and the method stays the default GET, so the URL must
			// carry the parameters.
			if (!isGet) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				// A null body is sent as an empty POST. The text is always encoded as UTF-8,
				// whatever contentType says.
				out.write((data == null ? "" : data).getBytes("UTF-8"));
				out.flush();
				out.close();
			}
			// Any other status, including other 2xx codes such as 204, is reported as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// Decoded as UTF-8 regardless of any charset in the response headers.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * WiFi网卡的MAC地址
	 */
	public static String getDeviceMacAddress(WifiManager wifiManager) {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	/**
	 * 网关地址（如 192.168.1.1）
	 */
	public String getVendorHost(WifiManager wifiManager) {
		return intToIp(wifiManager.getDhcpInfo().gateway);
	}

	/**
	 * 本机IP地址
	 */
	public String getIp(WifiManager wifiManager) {
		return intToIp(wifiManager.getConnectionInfo().getIpAddress());
	}

	private String intToIp(int i) {
		// Android keeps IPv4 addresses with the first octet in the low byte. For example,
		// 0x0101A8C0 gives 192.168.1.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}
}
