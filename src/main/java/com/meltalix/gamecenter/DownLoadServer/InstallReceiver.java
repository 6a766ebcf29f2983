/*
 * Reacts to package install and removal broadcasts. After an install, it deletes the downloaded
 * APK of any tracked download with that package name. After a removal, it rebuilds
 * Sevdo.loaclAppMap from a fresh scan of installed apps.
 */
package com.meltalix.gamecenter.DownLoadServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;
import com.meltalix.Sevdo.Sevdo;
import com.meltalix.Utils.FileUtil;
import com.meltalix.appinfo.scan.AppInfoScan;
import com.meltalix.appinfo.scan.LoaclAppInfo;

import java.util.List;
import java.util.Map;

/**
 * 安装与卸载监听
 */
public class InstallReceiver extends BroadcastReceiver {

	/*
	 * 安装包名截取起始位置
	 */
	private final static int PACKAGE_NAME_START_INDEX = 8;

	/**
	 * The two actions are checked separately and not with else, so each broadcast can match at
	 * most one of them.
	 */
	public void onReceive(Context context, Intent pIntent) {
		if (pIntent == null)
			return;
		// 安装
		if (pIntent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			Log.d("接收到安装完成信息", InstallReceiver.class.getName());
			String data = pIntent.getDataString();
			Log.d("接收到安装完成信息->", data);
			// The data string has the form "package:<name>", so dropping the first 8 characters
			// turns "package:com.example.game" into "com.example.game".
			if (data != null
					&& data.length() > PACKAGE_NAME_START_INDEX) {
				String pakName = data.substring(PACKAGE_NAME_START_INDEX);
				try {
					// 安装完成，将安装包删除
					for (Map.Entry<String, AppInfo> entrty : DownService.downMap
							.entrySet()) {
						if (pakName.equals(entrty.getValue().getPackageName())) {
							FileUtil.deleteFolderFile(
									StaticInfo.DownloadDirectory + "/"
											+ entrty.getValue().getApkName(),
									true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		if (pIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			Sevdo.loaclAppMap.clear();
			AppInfoScan appinfoScan = new AppInfoScan(context);
			List<LoaclAppInfo> list = appinfoScan.AppList();
			for (int i = 0; i < list.size(); i++) {
				Sevdo.loaclAppMap.put(list.get(i).getPkgName(), list.get(i));
			}
		}

	}

}
