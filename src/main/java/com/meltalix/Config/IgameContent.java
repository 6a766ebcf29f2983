/*
 * Shared numeric codes for download and install states, plus a static slot that IGame.getInstance
 * fills with the host activity.
 */
package com.meltalix.Config;

import android.app.Activity;

/**
 * 参数配置
 * 
 */
public class IgameContent {

	public static final int opening = 1, down = 1001, finish = 1002,
			cancel = 1003, appInit = 1004, install = 1005, init = 1000,
			installing = 0, canceling = 5, downing = 6;
	public static Activity GameActivity;

}
