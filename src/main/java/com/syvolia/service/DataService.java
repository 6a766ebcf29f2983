/*
 * Posts the PhoneData from the "data" extra as JSON to the phone endpoint built from Constants. It
 * records that the data was sent only when the reply parses and its ret field is 0. Intents
 * without the extra are ignored.
 */
package com.syvolia.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.syvolia.app.Constants;
import com.syvolia.model.jsonentity.PhoneData;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.LogUtils;

public class DataService extends IntentService {
	private final String contentType = "application/json";

	public DataService() {
		super(DataService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.hasExtra("data")) {
			String httpAddr = Constants.OOAC_URL_HOST + "/"
					+ Constants.JSON_PHONE;
			PhoneData phoneData = (PhoneData) intent
					.getSerializableExtra("data");
			String json = phoneData.toJson();
			HttpUtils httpUtils = new HttpUtils();
			LogUtils.v(json);
			String res = httpUtils.postData(httpAddr, json, contentType, false);
			LogUtils.v(res);
			// getResData runs twice on the same reply; the first call only guards against a null
			// result before ret is read.
			if (!TextUtils.isEmpty(res) && phoneData.getResData(res) != null
					&& phoneData.getResData(res).ret == 0) {
				DatabaseUtils.writeDataSend(this, true);
			}
		}

	}
}
