package com.syvolia.app;

import android.app.Application;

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
	}

	/** 是否已登录（保存在sharedHasLogin中，QuickLoginActivity也读取它） */
	public boolean getLogin() {
		return General.readSharedPreferencesBoolean(this, "sharedHasLogin");
	}

	public void setLogin(boolean login) {
		General.writeSharedPreferences(this, "sharedHasLogin", login);
	}
}
