package com.meltalix.appinfo.scan;

import android.app.Activity;

/**
 * 获取当前的Activity存活实例
 *
 */
public class GetActivityISI {
	/**
	 * 返回本次启动过程中最后一个Activity的实例
	 * 可以得到本次启动过程中的最后一个activity的存活情况和activity的上下文
	 */
	public  static Activity getTopActivity;
}
