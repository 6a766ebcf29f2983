/*
 * Both helpers log at debug level under the tag DEBUG or ERROR, wrapping each message in ===
 * markers.
 */
package com.meltalix.Utils;

import android.util.Log;

public class LogUtil {

	public static void logDebug(String msg) {
		Log.d("DEBUG", "=== " + msg + " ===");
	}

	public static void logError(String msg) {
		Log.d("ERROR", "=== " + msg + " ===");
	}

}
