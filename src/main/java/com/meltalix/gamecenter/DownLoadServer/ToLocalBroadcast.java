/*
 * Sends one AppInfo, with its current download status, as the serialized "AppUpdate" extra of a
 * DownLocalReceive broadcast so that detail screens can refresh.
 */
package com.meltalix.gamecenter.DownLoadServer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;

/**
 * 发送消息到本地
 *
 */
public class ToLocalBroadcast {

	public static void toAppUpdate(Context context, AppInfo appeInfo) {
		Log.d("DownService与本地统一通信", appeInfo.getDownstatus() + "");
		Intent intent2local = new Intent(StaticInfo.DownLocalReceive);
		intent2local.putExtra("AppUpdate", appeInfo);
		context.sendBroadcast(intent2local);
	}

}
