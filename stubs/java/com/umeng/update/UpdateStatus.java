// Stand-in for the Umeng update SDK's com.umeng.update.UpdateStatus: the status codes given to
// UmengUpdateListener.onUpdateReturned (SettingActivity tests the values 0, 1 and 3).
package com.umeng.update;

public class UpdateStatus {

	/**
	 * Unlike the SDK, this stub has no NoneWifi value (2).
	 */
	public static final int Yes = 0;
	public static final int No = 1;
	public static final int Timeout = 3;
}
