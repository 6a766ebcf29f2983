/*
 * Connectivity checks. Two of them read ConnectivityManager's state for the active network or for
 * WiFi; isURLConnected sends a real request and looks for a marker value in one response header.
 * isURLConnected does network I/O and blocks, so it belongs on a background thread.
 */
package com.syvolia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 网络状态工具
 * 
 */
public class NetworkUtils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否连接了WiFi
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 访问url，响应头headerName中含有value时说明真正连通了外网
	 */
	public static boolean isURLConnected(String url, String headerName, String value) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Redirects are not followed, so the headers checked belong to the first response and
			// not to the page it points to.
			conn.setInstanceFollowRedirects(false);
			// Sends the request. The status itself is ignored; only the header decides.
			conn.getResponseCode();
			List<String> headers = conn.getHeaderFields().get(headerName);
			if (headers != null) {
				for (String header : headers) {
					// A substring match in any of the header's values counts, and null values are
					// skipped. A missing header or any exception gives false.
					if (header != null && header.contains(value)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
}
