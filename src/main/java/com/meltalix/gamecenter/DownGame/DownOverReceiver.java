/*
 * Turns a DownloadManager completion broadcast into an AppInfo that holds only the finished
 * download's id, and forwards it with the finish action through ToServiceBroadcast using the
 * application context. The id is -1 when the intent lacks EXTRA_DOWNLOAD_ID.
 */
package com.meltalix.gamecenter.DownGame;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltalix.Config.IgameContent;
import com.meltalix.Info.AppInfo;
import com.meltalix.gamecenter.DownLoadServer.ToServiceBroadcast;

@SuppressLint("InlinedApi")
public class DownOverReceiver  extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("DownOverReceiver        1", "下载完成接收器");

		long completeDownloadId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		AppInfo appInfo = new AppInfo();
		appInfo.setDownid(completeDownloadId);
		ToServiceBroadcast.toDownList(context.getApplicationContext(),IgameContent.finish,appInfo);
		
		Log.d("下载完成", "检测");
	}

}
