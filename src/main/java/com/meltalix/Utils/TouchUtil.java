/*
 * Debounces clicks. A click within 800 ms of the last accepted click is reported as fast and
 * doesn't reset the window, so clicks at 0, 500 and 900 ms give false, true, false.
 */
package com.meltalix.Utils;

public class TouchUtil {
	// 两次点击按钮之间的点击间隔不能少于800毫秒
	private static final int interval = 800;
	private static long lastClickTime = 0;

	public static synchronized boolean isFastClick() {
		boolean flag;
		long curClickTime = System.currentTimeMillis();
		if (curClickTime - lastClickTime < interval) {
			flag = true;
		} else {
			flag = false;
			lastClickTime = curClickTime;
		}
		return flag;
	}

}
