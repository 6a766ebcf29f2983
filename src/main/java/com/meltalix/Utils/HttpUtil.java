/*
 * Sends one HTTP request with a 15-second connect and read timeout, writes an optional UTF-8 body,
 * and reads the whole response as UTF-8 text. Every failure is logged through LogUtil and returned
 * as null, and the connection is always disconnected in finally. It also maps TelephonyManager
 * mobile network codes to short names.
 */
package com.meltalix.Utils;

import android.telephony.TelephonyManager;

import com.meltalix.Info.IGamePlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * 发送请求并返回应答内容；连接失败或应答码不是200时返回null
	 */
	public static String executeHttpRequest(String url, String method, String body, String contentType,
			IGamePlatformInfo info) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", contentType);
			// Output is enabled only when a body exists, so a null body sends no payload.
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, including other 2xx codes, counts as a failure and
			// returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.logError("HttpUtil - " + url + " : " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The stream is copied in 4 KB chunks into memory and decoded once at the end, so a
			// multi-byte character split across chunks stays intact.
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.logError("HttpUtil - executeHttpRequest, e: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 移动网络类型的名称
	 */
	public static String getNetworkTypeName(int type) {
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "UMTS";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "EVDO_A";
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "HSPA";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "IDEN";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "EVDO_B";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "LTE";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "EHRPD";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "HSPAP";
		// Codes not listed here, including newer network types, fall through to UNKNOWN.
		default:
			return "UNKNOWN";
		}
	}
}
