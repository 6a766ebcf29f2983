/*
 * Process startup hook. onCreate sets up image loading, registers GetTopActivity and stores the
 * platform info in StaticInfo before any activity runs. The login flag lives in shared preferences
 * rather than in a field, so it persists across restarts.
 */
package com.syvolia.app;

import android.app.Application;

import com.meltalix.Info.IGamePlatformInfo;
import com.meltalix.Info.StaticInfo;
import com.meltalix.appinfo.scan.GetTopActivity;
import com.syvolia.util.General;
import com.syvolia.util.ImageLoaderUtil;

/**
 * 应用类：保存登录状态，初始化图片加载器，登记游戏中心的顶层Activity跟踪。
 */
public class SyvoLiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderUtil.initImageLoader(this);
		registerActivityLifecycleCallbacks(new GetTopActivity());
		// 游戏平台分配给本应用的编号、签名密钥、渠道、子渠道、协议版本（占位值）
		StaticInfo.iGamePlatformInfo = new IGamePlatformInfo("100001", "00000000000000000000000000000000", "0", "0", "2.0");
	}

	/** 是否已登录（保存在sharedHasLogin中，QuickLoginActivity也读取它） */
	public boolean getLogin() {
		return General.readSharedPreferencesBoolean(this, "sharedHasLogin");
	}

	public void setLogin(boolean login) {
		General.writeSharedPreferences(this, "sharedHasLogin", login);
	}
}
