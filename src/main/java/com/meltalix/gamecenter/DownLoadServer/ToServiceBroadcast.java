/*
 * Sends a duty code and an AppInfo to DownService's DowndutyRev receiver, using the action and the
 * extra names that the receiver reads.
 */
package com.meltalix.gamecenter.DownLoadServer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;

/**
 * 与DownService通信
 * 
 */
public class ToServiceBroadcast {

	/**
	 * @param duty
	 *            任务类型
	 * @param appeInfo
	 *            app信息
	 */
	public static void toDownList(Context context, int duty, AppInfo appeInfo) {
		Log.d("ToServiceBroadcast:", ToServiceBroadcast.class.getName()
				+ "  任务类型      " + duty + "    \r\n" + appeInfo.getDownstatus());
		Intent intent2server = new Intent(StaticInfo.DownServiceReceive);
		intent2server.putExtra("duty", duty);
		intent2server.putExtra("appInfo", appeInfo);
		// Restricting the broadcast to this app's package lets it reach the non-exported receiver
		// that DownService registers.
		intent2server.setPackage(context.getPackageName());
		context.sendBroadcast(intent2server);
	}

}
