/*
 * Opens the game center and handles platform login; IGame creates it by reflection. doLogin keeps
 * the user name and passes the login request to Sevdo, and OpenGameCenter later forwards that name
 * to GameCenterActivity. Opening makes sure the download folder exists and starts the download
 * service. It then shows the center directly, or, given an app id, fetches that app's download
 * info and lets getDownInfoCallback choose the screen.
 */
package com.meltalix.Center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltalix.Info.StaticInfo;
import com.meltalix.Interface.IGameInterface;
import com.meltalix.Interface.MMMLoginCallback;
import com.meltalix.Sevdo.Sevdo;
import com.meltalix.Sevdo.getDownInfoCallback;
import com.meltalix.gamecenter.GameCenterActivity;

import java.io.File;

public class OpenIgameCenter extends IGameInterface {
	/**
	 * Set by doLogin; if OpenGameCenter runs before any login, the center gets a null "username"
	 * extra.
	 */
	String userName;

	@Override
	public void OpenGameCenter(Activity xActivity, String xSSID, String appIdString) {
		File flie = new File(StaticInfo.DownloadDirectory);
		if (!flie.exists()) {
			flie.mkdirs();
		}
		Intent intent = new Intent(StaticInfo.DownServiceAction); 
		// Naming the host's own package makes the service intent explicit, which startService
		// requires on Android 5.0 and later.
		intent.setPackage(xActivity.getPackageName());
		xActivity.startService(intent); 
		
		if (appIdString == null || appIdString.equals("")) {
			Intent centerIntent = new Intent(xActivity, GameCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("username", userName);
			centerIntent.putExtras(bundle);
			xActivity.startActivity(centerIntent);
		} else {
			getDownInfoCallback callback = new getDownInfoCallback(xActivity);
			// Runs asynchronously; when offline, Sevdo only shows a toast and no screen opens.
			Sevdo.getDownInfo(xActivity,StaticInfo.iGamePlatformInfo, appIdString, callback);
		}
		
	}

	public void doLogin(Activity xActivity, String username, String token,
			MMMLoginCallback mmmLoginCallback) {
		this.userName=username;
		Sevdo.toMMMlogin(xActivity, StaticInfo.iGamePlatformInfo, username, token, mmmLoginCallback);
	}
}
