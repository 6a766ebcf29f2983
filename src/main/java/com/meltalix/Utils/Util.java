/*
 * Gathers device, app and network facts for the platform's requests and checks connectivity.
 * getDeviceJSON combines telephony ids, build fields, the Wi-Fi MAC and IP from getMac and getIP,
 * and the network type into one object. isNetworkAvailable needs both a connected network and a
 * successful ping of a fixed host, so it blocks the calling thread while the ping runs.
 */
package com.meltalix.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * 获取手机设备信息
	 * 
	 * @param ctx
	 * @return
	 */
	public static JSONObject getDeviceJSON(Context ctx) {
		// Empty or null telephony and build values become empty strings, while the MAC is stored
		// exactly as returned. A JSONException ends the filling early, and the partial object is
		// returned.
		JSONObject device = new JSONObject();
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String info = null;
			info = mTelephonyMgr.getDeviceId();
			if (TextUtils.isEmpty(info))
				info = "";
			device.put("imei", info); // IMEI

			info = mTelephonyMgr.getSubscriberId();
			if (TextUtils.isEmpty(info))
				info = "";
			device.put("imsi", info); // IMSI

			info = TextUtils.isEmpty(Build.MODEL) ? ""
					: Build.MODEL;
			device.put("model", info); // 手机型号

			info = TextUtils.isEmpty(Build.VERSION.RELEASE) ? ""
					: Build.VERSION.RELEASE;
			device.put("osversion", info); // 操作系统版本

			info = TextUtils.isEmpty(Build.MANUFACTURER) ? ""
					: Build.MANUFACTURER;
			device.put("manufacturer", info); // 制造商

			info = getMac(ctx);
			device.put("mac", info); // Mac地址

			info = getIP(ctx);
			device.put("ip", info); // IP地址

			info = mTelephonyMgr.getLine1Number();
			if (TextUtils.isEmpty(info))
				info = "";

			device.put("mobile", info); // 手机号码

			// 获取网络类型
			String netType = "UNKNOWN";
			ConnectivityManager connectMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
			// With no active network, the type stays UNKNOWN. A mobile network is named from the
			// telephony network type through HttpUtil; any other network gets the connection's
			// type name, such as WIFI.
			if (netInfo != null) {
				if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					netType = HttpUtil.getNetworkTypeName(mTelephonyMgr
							.getNetworkType());
				} else {
					netType = netInfo.getTypeName();
				}
			}
			device.put("network", netType); // 网络类型

		} catch (JSONException e) {
			LogUtil.logError("Util - getDeviceJSON,  e: " + e);
		}
		return device;
	}

	/**
	 * 获取本程序的appName
	 */
	public static String getAppName(Context context) {
		// Returns the app's label as a string, or null if the lookup or the label loading throws.
		try {
			ApplicationInfo appinfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);
			return appinfo.loadLabel(context.getPackageManager()) + "";
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logError("Util - getAppkey, e:" + e);
		} catch (Exception e) {
			LogUtil.logError("Util - getAppid, e:" + e);
		}
		return null;

	}

	/**
	 * 手机的Mac地址
	 */
	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取手机IP地址
	 */
	public static String getIP(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getIpAddress holds the first octet in the low byte, so the bytes are taken from low to
		// high: 0x0100A8C0 becomes 192.168.0.1. Missing Wi-Fi info gives 0.0.0.0.
		int ipAddr = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		byte[] boAddr = new byte[] { (byte) (ipAddr & 0xff),
				(byte) (ipAddr >> 8 & 0xff), (byte) (ipAddr >> 16 & 0xff),
				(byte) (ipAddr >> 24 & 0xff) };
		String Ip = "";
		try {
			Ip = InetAddress.getByAddress(boAddr).getHostAddress();
		} catch (UnknownHostException e) {
			LogUtil.logError("Util   GetIp   e:" + e.toString());
		}
		return Ip;
	}

	/**
	 * 检测网络是否链接
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					// The ping runs once for each connected network until one succeeds, so several
					// connected networks and an unreachable host mean several pings.
					if (info[i].isConnected() && ping()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean ping() {

		try {
			String ip = "game.example";// ping的地址，可以换成任何一种可靠的外网
			// Sends one echo request with a 100-second deadline. waitFor blocks until ping exits,
			// and exit status 0 means a reply arrived.
			Process p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ip);// ping网址1次

			// 获取ping的状态信息
			int status = p.waitFor();
			Log.d("ping", status + "");

			if (status == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 检测wifi网络是否链接
	 * 
	 * @return
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// A Wi-Fi link that is still connecting also counts as Wi-Fi.
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			return true;
		} else {
			return false;
		}
	}
}
