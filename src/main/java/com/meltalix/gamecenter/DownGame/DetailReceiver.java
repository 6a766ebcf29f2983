/*
 * Relays download-state broadcasts to a GameDetailActivity. When the intent carries an AppInfo
 * under AppUpdate, its downstatus picks which one of four activity methods is called. Any other
 * status, or an intent without that extra, is ignored.
 */
package com.meltalix.gamecenter.DownGame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltalix.Config.IgameContent;
import com.meltalix.Info.AppInfo;
import com.meltalix.gamecenter.GameDetailActivity;

public class DetailReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor, so every update this receiver gets goes to the same activity.
	 */
	private GameDetailActivity activity;

	public DetailReceiver(GameDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("单个游戏界面中状态改变的服务", "到这里来");
		if (intent.hasExtra("AppUpdate")) {
			AppInfo appInfoUpdate = (AppInfo) intent
					.getSerializableExtra("AppUpdate");
			Log.d("单个游戏界面中状态改变的服务", appInfoUpdate.getDownstatus() + "");
			switch (appInfoUpdate.getDownstatus()) {
			case IgameContent.installing:
				activity.change_install();
				break;
			case IgameContent.opening:
				activity.change_open();
				break;
			case IgameContent.canceling:
				activity.change_cancel();
				break;
			case IgameContent.downing:
				activity.change_down();
				break;
			default:
				break;
			}

		}
	}

}
