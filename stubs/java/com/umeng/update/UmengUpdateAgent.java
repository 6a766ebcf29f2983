// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent: asks the update service (the
// stand-in server's host update.umeng.example) for the newest version with an HTTP GET, compares its
// versionCode with the installed one and reports the status to the listener on the main thread; with auto
// popup on, a newer version is shown in a dialog whose "立即更新" opens the package's download address.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UmengUpdateAgent {

	static final String CHECK_URL = "http://update.umeng.example/check";

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** The check made when the app starts. */
	public static void update(Context context) {
		// Checks on any network here, while the SDK's update by default checks only over Wi-Fi; in
		// this stub forceUpdate does exactly what update does.
		check(context);
	}

	/** The check the user asks for. */
	public static void forceUpdate(Context context) {
		check(context);
	}

	private static void check(final Context context) {
		int installed = 0;
		String appKey = "";
		try {
			PackageManager pm = context.getPackageManager();
			installed = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("UMENG_APPKEY") != null) {
				appKey = String.valueOf(ai.metaData.get("UMENG_APPKEY"));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		final int installedVersion = installed;
		final String key = appKey;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				try {
					JSONObject json = new JSONObject(get(CHECK_URL + "?appkey=" + URLEncoder.encode(key, "UTF-8")));
					response = new UpdateResponse();
					response.version = json.optString("versionName");
					response.updateLog = json.optString("updateLog");
					response.path = json.optString("path");
					status = json.getInt("versionCode") > installedVersion ? UpdateStatus.Yes : UpdateStatus.No;
				} catch (Exception e) {
					status = UpdateStatus.Timeout;
					response = null;
				}
				final int result = status;
				final UpdateResponse info = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(result, info);
						}
						if (updateAutoPopup && result == UpdateStatus.Yes) {
							showUpdateDialog(context, info);
						}
					}
				});
			}
		}.start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本: " + response.version + "\n\n" + response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stub only opens the address with whatever app views it, while the
						// SDK downloads the package itself in its own download service.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
