package com.meltalix.gamecenter.DownGame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalix.Config.IgameContent;
import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;
import com.meltalix.Sevdo.Sevdo;
import com.meltalix.Sevdo.getDownInfoCallback;
import com.meltalix.Utils.LogUtil;
import com.meltalix.Utils.OpenApp;
import com.meltalix.Utils.StringUtil;
import com.meltalix.Utils.TouchUtil;
import com.meltalix.Utils.Util;
import com.meltalix.appinfo.scan.LoaclAppInfo;
import com.meltalix.gamecenter.DownLoadServer.ToServiceBroadcast;
import com.meltalix.gamecenter.GameQualityActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class DownGame {
	Activity activity;
	TextView textView;
	DownloadManager downloadManager;
	int comActivity;
	// 单个游戏界面网页传参的起始点
	int detail = 1000;

	public DownGame(Activity activity, int comActivity, TextView vTextView) {
		this.activity = activity;
		this.comActivity = comActivity;
		this.textView = vTextView;
		downloadManager = (DownloadManager) activity
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * 详情页下载
	 */
	@JavascriptInterface
	public void downloadDetail(final String appId, String appName,
			String appType, String packageName, String versionName,
			String versionCode, String detailUrl, final String downUrl,
			int downstatus) {
		Log.d("详情页下载DownLoad", "appId:" + appId);

		// Nothing happens when TouchUtil.isFastClick() returns true. Of all the arguments, only
		// appId is passed on.
		if (!TouchUtil.isFastClick()) {
			Log.d("详情页下载", "这是为什么呢");
			// new Handler() binds to the calling thread's looper, so the request runs as a posted
			// Runnable after this method has returned.
			Handler detailhandler = new Handler();
			detailhandler.post(new Runnable() {

				@Override
				public void run() {
					getDownInfoCallback getDownInfoCallback = new getDownInfoCallback(
							activity);
					Sevdo.getDownInfo(activity, StaticInfo.iGamePlatformInfo,
							appId, getDownInfoCallback);
				}
			});
			
		}

	}

	/**
	 * 精品推荐游戏页面 A页面跳转B页面
	 * 
	 * @param quality
	 *            A传入B的webView Url(A webView自己的Url)
	 */
	@JavascriptInterface
	public void QualityGame(final String quality) {
		Handler detailhandler = new Handler();
		detailhandler.post(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(activity,
						GameQualityActivity.class);
				// quality is passed on unchanged as the extra named quality.
				intent.putExtra("quality", quality);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 直接下载
	 */
	@JavascriptInterface
	public void download(final String appId, String appName, String appType,
			String packageName, String versionName, String versionCode,
			final String downUrl, int downstatus) {
		LogUtil.logDebug("appId:" + appId + " appName:" + appName
				+ " appType:" + appType + " packageName:" + packageName
				+ " versionName:" + versionName + " versionCode:"
				+ versionCode + " downUrl:" + downUrl);
		Handler detailhandler = new Handler();
		detailhandler.post(new Runnable() {

			@Override
			public void run() {
				// Packs the page's arguments, plus this bridge's comActivity, into an AppInfo and
				// sends it with the down action.
				AppInfo appInfo = StringUtil.String2Obj(appId, downUrl, appName,
						appType, packageName, versionCode, versionName, comActivity, downstatus);
				ToServiceBroadcast.toDownList(activity, IgameContent.down, appInfo);
			}
		});

	}

	// 取消下载
	@JavascriptInterface
	public void cancel(final String appid) {
		Handler pausehandler = new Handler();
		pausehandler.post(new Runnable() {

			@Override
			public void run() {
				Log.d("响应到pause", "取消");
				// Only appId is set, so the cancel action has only that field to work with.
				AppInfo appInfo = new AppInfo();
				appInfo.setAppId(appid);
				ToServiceBroadcast.toDownList(activity, IgameContent.cancel, appInfo);
			}
		});
	}

	/**
	 * 精品推荐近期游戏打开页面，打开失败时取消下载
	 */
	@JavascriptInterface
	public boolean open(String appId, String pgkName, int type, String apkName) {
		Log.d("Open Stat", appId + " " + pgkName + "  " + type + "  " + apkName);
		boolean isOpen = OpenApp.open(appId, pgkName, type, apkName,activity);
		// A failed open queues a cancel for the same appId; the result reaches the page at once,
		// before that cancel runs.
		if (isOpen == false) {
			cancel(appId);
		}

		return isOpen;
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 换界面时的头部导航条
	 */
	@JavascriptInterface
	public void navigate(String title, String url) {
		Message msg = new Message();
		// what is 0 while detail still holds its starting value 1000 and 1 otherwise; the title
		// travels in obj, and url is not sent.
		if (detail == 1000) {
			msg.what = 0;
		} else {
			msg.what = 1;
		}
		msg.obj = title;
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取应用本地信息（精品推荐）
	 * 
	 * @return 本地信息
	 */
	@JavascriptInterface
	public String getAppInfoList() {
		Map<String, LoaclAppInfo> map = Sevdo.loaclAppMap;

		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		// Each entry becomes {isInstall, pgkName, version}, with version turned into a string. An
		// entry whose put throws is skipped, and the array is wrapped as {"AppInfo": [...]}.
		for (Map.Entry<String, LoaclAppInfo> m : map.entrySet()) {
			JSONObject jsonmap = new JSONObject();

			try {
				jsonmap.put("isInstall", m.getValue().getIsInstall());
				jsonmap.put("pgkName", m.getValue().getPkgName());
				jsonmap.put("version", m.getValue().getVerCode() + "");

				jsonArray.put(jsonmap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Stays empty if wrapping the array fails, so the page then gets an empty string instead
		// of JSON.
		String json = "";
		try {
			jsonObject.put("AppInfo", jsonArray);
			json = jsonObject.toString();
			Log.d("本地1", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 将数据复制到剪贴板
	 * 
	 * @param data
	 *            要复制的文本
	 */
	@JavascriptInterface
	public void copytxt(String data) {
		ClipboardManager clip = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(data);
		Toast.makeText(activity, "复制成功,请及时使用", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断网络
	 */
	@JavascriptInterface
	public boolean isNet() {
		boolean state = Util.isNetworkAvailable(activity);
		Log.d("state", state + "");
		// The toast shows only when there is no network; the boolean is returned either way.
		if (!state) {
			Log.d("网络异常", "网络异常");
			Toast.makeText(activity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		return state;
	}
}
