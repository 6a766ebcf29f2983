/*
 * Picks the screen to show after a download-info lookup. A found app opens GameDetailActivity with
 * the serialized AppInfo under "appInfo"; otherwise GameCenterActivity opens with Sevdo's stored
 * user name.
 */
package com.meltalix.Sevdo;

import android.app.Activity;
import android.content.Intent;

import com.meltalix.Info.AppInfo;
import com.meltalix.Interface.GetDownInfoInterface;
import com.meltalix.gamecenter.GameCenterActivity;
import com.meltalix.gamecenter.GameDetailActivity;

public class getDownInfoCallback implements GetDownInfoInterface {
	Activity activity;

	public getDownInfoCallback(Activity xActivity) {
		this.activity = xActivity;
	}

	@Override
	public void backInfo(AppInfo appInfo) {
		Intent intent = new Intent(activity, GameDetailActivity.class);
		intent.putExtra("appInfo", appInfo);
		activity.startActivity(intent);
	}

	@Override
	public void noApp() {
		Intent intent = new Intent(activity, GameCenterActivity.class);
		// Uses the same "username" key that OpenIgameCenter uses, so the center reads the name the
		// same way on both paths.
		intent.putExtra("username", Sevdo.userName);
		activity.startActivity(intent);
	}

}
