/*
 * Lifecycle listener that keeps GetActivityISI.getTopActivity pointing at the activity most
 * recently created or resumed. SyvoLiaApplication.onCreate registers it once.
 */
package com.meltalix.appinfo.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录本次启动过程中最后创建或回到前台的Activity，存入GetActivityISI.getTopActivity
 */
@SuppressLint("NewApi")
public class GetTopActivity implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		GetActivityISI.getTopActivity = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Resume also updates the field, so returning to an earlier activity makes that one
		// current again.
		GetActivityISI.getTopActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
