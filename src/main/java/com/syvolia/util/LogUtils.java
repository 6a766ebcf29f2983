/*
 * Verbose and debug logging under one tag. String.valueOf makes a null message log as "null".
 */
package com.syvolia.util;

import android.util.Log;

import com.syvolia.app.Constants;

/**
 * 日志工具
 * 
 */
public class LogUtils {

	public static void v(String msg) {
		Log.v(Constants.TAG_SYVOLIA, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(Constants.TAG_SYVOLIA, String.valueOf(msg));
	}
}
