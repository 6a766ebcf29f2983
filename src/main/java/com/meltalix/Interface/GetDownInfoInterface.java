/*
 * Result of a download-info lookup: backInfo gets the parsed app, and noApp runs when no app
 * results.
 */
package com.meltalix.Interface;

import com.meltalix.Info.AppInfo;

public interface GetDownInfoInterface {
	void backInfo(AppInfo appInfo);
	void noApp();
}
