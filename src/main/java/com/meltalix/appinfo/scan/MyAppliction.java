/*
 * Registers a GetTopActivity instance for activity lifecycle callbacks when the application
 * process starts.
 */
package com.meltalix.appinfo.scan;

import android.annotation.SuppressLint;
import android.app.Application;

public class MyAppliction extends Application {
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		 super.onCreate();
		 registerActivityLifecycleCallbacks(new GetTopActivity());
		 
	}

}
