/*
 * Builds the JSON that the web view receives through DownWebReceive broadcasts: either one app's
 * update or a snapshot of every tracked download.
 */
package com.meltalix.gamecenter.DownLoadServer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltalix.Config.IgameContent;
import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与Web通信
 * 
 * 
 */
public class ToWebBroadcast {

	/**
	 * The duty code is only logged; the payload is the same for every duty.
	 */
	public static void toWebUpdate(Context context, int duty,
			AppInfo appeinfo) {
		Intent intent2web = new Intent(StaticInfo.DownWebReceive);
		Log.d("DownService通知JS更新方法， 只通知一个app的更新： ", duty + "   "
				+ ToWebBroadcast.class.getName());
		JSONObject result = new JSONObject();
		JSONObject status = new JSONObject();
		int UNKNOWPARAM = -1;
		try {
			// Every progress field is sent as -1, so the web side learns only which appid changed.
			status.put("rate", UNKNOWPARAM);
			status.put("ispause", UNKNOWPARAM);
			status.put("sizeRate", UNKNOWPARAM);
			status.put("size", UNKNOWPARAM);
			result.put("appid", appeinfo.getAppId());
			result.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("test",
				"DownService通知JS更新方法， 只通知一个app的更新" + result.toString());
		Log.d("activity:", appeinfo.getComActivity() + "");
		// The extra key is the app's comActivity value as text, so only a receiver that reads that
		// key gets this update.
		intent2web.putExtra(appeinfo.getComActivity() + "", result.toString());
		context.sendBroadcast(intent2web);
	}

	public static void toWebInit(Context context, Map<String, AppInfo> map) {
		Intent intent2web = new Intent(StaticInfo.DownWebReceive);
		Log.d("DownService通知JS初始化信息", map.toString());
		if (map != null) {
			// The snapshot is stored under the "Init" extra; a null map still sends a broadcast,
			// just without it.
			intent2web.putExtra("Init", map2json(map).toString());
		}

		context.sendBroadcast(intent2web);
	}

	/*
	 * 初始化数据时，将HashMap转json
	 */
	private static JSONObject map2json(Map<String, AppInfo> downMap) {
		JSONObject result = new JSONObject();
		for (Map.Entry<String, AppInfo> entry : downMap.entrySet()) {
			try {
				JSONObject status = new JSONObject();
				Log.d("Map2json->entry.getValue().getDownstatus():", entry
						.getValue().getDownstatus()
						+ "");
				// Only two statuses set fields. A downloading entry gives
				// {"ispause":false,"rate":0,"size":""}, an installing one gives
				// {"ispause":true,"rate":100,"size":""}, and any other status gives just
				// {"size":""}.
				switch (entry.getValue().getDownstatus()) {
				case IgameContent.downing:
					Log.d("Map2json->downing:", "6");
					status.put("ispause", false);
					status.put("rate", 0);
					break;
				case IgameContent.installing:
					Log.d("Map2json->installing:", "0");
					status.put("ispause", true);
					status.put("rate", 100);
					break;
				}
				status.put("size", "");
				// Each entry is keyed by its downMap key, the appId, and a JSONException skips
				// only that entry.
				result.put(entry.getKey(), status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("Map2json->entry.getValue().getDownstatus():", result.toString());
		return result;
	}

}
