package com.meltalix.Interface;

import android.app.Activity;

/**
 * iGame接口
 */
public abstract class IGameInterface {

	/**
	 * 开启游戏中心的方法
	 * @param xActivity
	 *            上下文，传入此方法所在的activity
	 * @param xSSID
	 *            ssid
	 * @param appId
	 *            应用id，可为""
	 */
	public  void OpenGameCenter(Activity xActivity, String xSSID, String appId) {
	}

	/**
	 * Both methods do nothing by default; OpenIgameCenter overrides them.
	 */
	public void doLogin(Activity xActivity, String username, String token,
			MMMLoginCallback mmmLoginCallback) {

	}

}
