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
		Intent intent22 = new Intent(activity, GameDetailActivity.class);
		intent22.putExtra("appInfo", appInfo);
		activity.startActivity(intent22);
	}

	@Override
	public void noApp() {
		Intent intent22 = new Intent(activity, GameCenterActivity.class);
		intent22.putExtra("username", Sevdo.userName);
		activity.startActivity(intent22);
	}

}
