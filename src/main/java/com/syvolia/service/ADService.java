/*
 * Refreshes the advertising data on IntentService's worker thread, one intent at a time, using the
 * UserData passed in the "user_data" extra. It first uploads the stored ad display records and
 * deletes them only when the server reports success. It then requests distribution for the two
 * merchant IDs. If the reply carries an ad-list address, it stores the image host and interval,
 * downloads the list from that address, replaces the stored list, downloads the pictures against
 * the image host and passes the new list to deletePic.
 */
package com.syvolia.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.syvolia.model.jsonentity.ADIDItem;
import com.syvolia.model.jsonentity.ADList;
import com.syvolia.model.jsonentity.RequestAD;
import com.syvolia.model.jsonentity.ShowClickAD;
import com.syvolia.model.jsonentity.UserData;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ImageLoaderUtil;
import com.syvolia.util.LogUtils;

import java.util.List;

/** 
 * 更新广告数据的服务
 */
public class ADService extends IntentService {
	/** 商家ID */
	public static final String ETPS_ID_1 = "45D6E40D264044B65678B483BAF1C398";
	/** 商家ID */
	public static final String ETPS_ID_2 = "721052B6C13DB84306E097C60B8BC5A6";
	
	private String contentType = "application/x-www-form-urlencoded";

	public ADService() {
		super("ADService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.v(getClass().getSimpleName() + ":onHandleIntent");
		Bundle bundle = intent.getExtras();
		UserData userData = (UserData) bundle.getSerializable("user_data");
		
		String json;
		HttpUtils httpUtils = new HttpUtils();
		String res;
		// 上报已记录的广告展示数据
		List<ADIDItem> lsADIDItems = DatabaseUtils.readADShows(this);
		// A null or empty record list skips the upload entirely, so no empty report is ever
		// posted.
		if ((lsADIDItems != null) && (lsADIDItems.size() > 0)) {
			json = ShowClickAD.toReq(userData, lsADIDItems);
			LogUtils.v("ad daqreq:" + json);
			res = httpUtils.postData("http://ads.example/adsystem/testjson_daq.action", json, contentType, false);
			LogUtils.v("ad daqres:" + res);
			if (!CryptUtils.isEmpty(res)) {
				ShowClickAD.Resp resp = ShowClickAD.toResp(res);
				if (resp != null) {
					if (resp.isSuccess()) {
						// Deletion only follows a parsed reply whose isSuccess() is true; an
						// empty, unparsable or failed reply keeps the records for the next run.
						DatabaseUtils.deleteADShowFromDB(this);
				}
			}
		}
		}
		
		// The distribution request runs whether or not the upload above succeeded.
		json = RequestAD.toReq(userData, new String[]{ETPS_ID_1, ETPS_ID_2});
		res = httpUtils.postData("http://ads.example/adsystem/testjson_distribute.action", json, contentType, false);
			if (!CryptUtils.isEmpty(res)) {
				RequestAD.Response resp = RequestAD.toResp(res);
				if (resp != null) {
					String imageHost = null;
					int interval = 3;
				// Without an ad-list address, none of the stored host, interval or list changes.
				if (resp.getAdlist() != null) {
					imageHost = resp.getUrl();
					interval = resp.getInterval();
					DatabaseUtils.writeADImageHost(this, imageHost);
					if (interval > 0) { // 0 would make ADImageView's Timer throw: keep the stored interval
						DatabaseUtils.writeADInterval(this, interval);
					}
					
					// 下载广告列表并更新资源
					String adListRes = httpUtils.postData(resp.getAdlist(), "", contentType, false);
					LogUtils.v(adListRes);
					if (!CryptUtils.isEmpty(adListRes)) {
						// Every empty cOffline value is rewritten before parsing, so "cOffline":""
						// becomes "cOffline":"1".
						ADList adList = ADList.getResp(adListRes.replaceAll("cOffline\":\"\"", "cOffline\":\"1\""));
						if ((adList != null) && (adList.getAdlist() != null)) {
							// The old list is cleared only after the new one parsed with a
							// non-null list, so a failed download leaves the previous ads in
							// place.
							DatabaseUtils.deleteADListFromDB(this);
							DatabaseUtils.insertADList2DB(this, adList);
							ImageLoaderUtil.downloadPics(this, adList.getAdlist(), imageHost);
							ImageLoaderUtil.deletePic(this, adList.getAdlist());
						}
					}
				}
			}
		}
	}

	/**
	 * The lifecycle overrides only log and then defer to IntentService.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.v(getClass().getSimpleName() + ":onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.v(getClass().getSimpleName() + ":onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.v(getClass().getSimpleName() + ":onDestroy");
	}
}
