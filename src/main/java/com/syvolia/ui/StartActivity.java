/*
 * Splash screen that stores the current user id, starts the ad service and, if device data has not
 * been sent yet, sends it through DataService. After two seconds it opens the main screen, or the
 * guide screen if the guide has not been read.
 */
package com.syvolia.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.syvolia.model.jsonentity.PhoneData;
import com.syvolia.service.DataService;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.ADUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.util.PhoneUtils;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_start);
		DatabaseUtils.writePrivilegeGet(this, true);
		// ShakePrivilegeActivity reads this key back as its user id when logged in.
		General.writeSharedPreferences(this, "sharedPhoneNumber", userID);

		// 启动广告后台
		ADUtils.startADService(this, userID);

		// Declared final because the TimerTask below reads it.
		final boolean isRead = DatabaseUtils.readGuiRead(this);
		boolean isSend = DatabaseUtils.readDataSend(this);
		if (!isSend) {// 数据没发送
			PhoneData data = PhoneUtils.getPhoneInfo(this);
			String mobile = data.getMobile();
			// An empty device number falls back to the user id, or to "na" when there is none.
			if (TextUtils.isEmpty(mobile)) {
				if (TextUtils.isEmpty(userID)) {
					mobile = "na";
				} else {
					mobile = userID;
				}
			}
			data.setMobile(mobile);
			Intent intent = new Intent(this, DataService.class);
			intent.putExtra("data", data);
			startService(intent);
		}

		// Runs on a Timer thread, which ends after its one task. finish() ensures Back does not
		// return to the splash.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isRead) {
					openActivity(MainActivity.class);
				} else {
					openActivity(AppGuiActivity.class);
				}
				StartActivity.this.finish();
				timer.cancel();
			}
		}, 2000);
	}

}
