/*
 * Runs the background download service that starts, cancels and finishes APK downloads through the
 * system DownloadManager. It keeps the shared downMap of AppInfo keyed by appId, which it loads
 * from the database on creation and mirrors back to it on each change. Requests arrive as
 * broadcasts (sent by ToServiceBroadcast) that DowndutyRev sends to down, downcancel or downover.
 * Each change is pushed to the web view through ToWebBroadcast and to local screens through
 * ToLocalBroadcast. A file observer on the download directory rescans installed apps into
 * Sevdo.loaclAppMap when files are deleted, gated by deleState.
 */
package com.meltalix.gamecenter.DownLoadServer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.meltalix.Config.IgameContent;
import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;
import com.meltalix.Sevdo.Sevdo;
import com.meltalix.Utils.FileUtil;
import com.meltalix.Utils.LogUtil;
import com.meltalix.Utils.OpenApp;
import com.meltalix.Utils.Util;
import com.meltalix.appinfo.scan.AppInfoScan;
import com.meltalix.appinfo.scan.GetActivityISI;
import com.meltalix.appinfo.scan.LoaclAppInfo;
import com.meltalix.gamecenter.DB.DBdownHelper;
import com.meltalix.gamecenter.DownGame.DownOverReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载工具
 */
@SuppressLint("NewApi")
public class DownService extends Service {
	/**
	 * Static and keyed by appId, so InstallReceiver reads it directly; it stays null until
	 * initdownMap succeeds, and DowndutyRev retries the load if it is still null.
	 */
	public static Map<String, AppInfo> downMap;
	/**
	 * Fetched lazily: set by downManage2down and, if still null, by downcancel.
	 */
	DownloadManager downloadManager;
	DBdownHelper dbdownHelper;
	private DownOverReceiver downoverreceiver;
	private DowndutyRev downlistReceiver;
	private FileObserver mFileObserver;
	/**
	 * Gates the rescan in deletePak: down and downover set it true and downcancel sets it false,
	 * so file deletions caused by a cancel do not trigger a full rescan of installed apps.
	 */
	boolean deleState = true;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		dbdownHelper = new DBdownHelper(this);
		// Kept in a field because a FileObserver that is garbage collected stops delivering
		// events; the one-argument constructor watches all event types.
		mFileObserver = new deletePak(StaticInfo.DownloadDirectory);
		mFileObserver.startWatching();
		Log.d("运行DownService", "*********");
		downoverreceiver = new DownOverReceiver();
		IntentFilter downoverFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downoverreceiver, downoverFilter);
		Log.d("设置下载完成监听", "*********");
		downlistReceiver = new DowndutyRev();
		IntentFilter dutyFilter = new IntentFilter(
				StaticInfo.DownServiceReceive);
		// Android 13 and later require an explicit export flag for runtime receivers; older
		// versions instead limit senders to holders of the app's dynamic-receiver permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downlistReceiver, dutyFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downlistReceiver, dutyFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		Log.d("设置任务监听", "*********");
		// The receivers are already registered at this point, which is why DowndutyRev handles a
		// null downMap itself.
		initdownMap();
		super.onCreate();
	}

	/**
	 * Any exception is swallowed, leaving downMap at its previous value, which is null on first
	 * start.
	 */
	private void initdownMap() {
		try {
			Log.d("初始化downmap", "");
			downMap = dbdownHelper.getAllDownApp();
			LogUtil.logDebug("初始化downmap**************" + downMap.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.d("销毁了", "销毁了");
		// Asks the system to start a fresh instance before this one tears down, so the service
		// comes back after being destroyed.
		Intent localIntent = new Intent(this, DownService.class);
		startService(localIntent);
		unregisterReceiver(downlistReceiver);
		unregisterReceiver(downoverreceiver);
		Log.d("销毁了1", "销毁了1");
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed; the intent is
		// ignored because all work arrives by broadcast.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent localIntent = new Intent(this, DownService.class);
		// stopService leads to onDestroy, which itself calls startService again.
		stopService(localIntent);
		super.onTaskRemoved(rootIntent);
	}

	/*
	 * 下载应用
	 */
	public void down(AppInfo downAppInfo) {
		Activity activity = GetActivityISI.getTopActivity;
		if (Util.isNetworkAvailable(activity)) {
			// The id returned by enqueue is what downover later matches against, so it must be
			// stored before the record is saved.
			long downId = downManage2down(downAppInfo);
			downAppInfo.setDownid(downId);
			downAppInfo.setDownstatus(IgameContent.canceling);
			// changeDB runs before downMap.put because it chooses insert or update by checking
			// downMap; an app not yet in the map gets a new row, and a known one gets its row
			// updated.
			changeDB(downAppInfo);
			downMap.put(downAppInfo.getAppId(), downAppInfo);
			deleState = true;
			LoaclAppInfo loaclAppInfo = new LoaclAppInfo();
			loaclAppInfo.setPkgName(downAppInfo.getPackageName());
			loaclAppInfo.setIsInstall(IgameContent.canceling);
			loaclAppInfo
					.setVerCode(Integer.parseInt(downAppInfo.getVersionCode()));
			// Shared with the scan code and keyed by package name; a later rescan in deletePak or
			// DowndutyRev can replace this entry.
			Sevdo.loaclAppMap.put(downAppInfo.getPackageName(), loaclAppInfo);
			toJsUpdate(downAppInfo, IgameContent.downing);
			toAppUpdate(downAppInfo);
			Toast.makeText(
					getApplicationContext(),
					"正在下载的游戏 ： " + downAppInfo.getAppName() + "   下载ID号:"
							+ downAppInfo.getDownid(), Toast.LENGTH_SHORT)
					.show();
		} else
			Toast.makeText(getApplicationContext(), "网络异常，请稍后再试",
					Toast.LENGTH_SHORT).show();
	}

	// 取消下载
	public void downcancel(AppInfo cappInfo) {
		Log.d("下载取消", "下载取消");
		// Null when no download was enqueued by this service instance.
		if (downloadManager == null)
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Log.d("下载取消时的AppID", cappInfo.getAppId());
		// An appId that is not in downMap is ignored entirely.
		if (downMap.containsKey(cappInfo.getAppId())) {
			AppInfo dappeInfo = downMap.get(cappInfo.getAppId());
			dappeInfo.setDownstatus(IgameContent.downing);
			Log.d("取消的下载号:", dappeInfo.getDownid() + "");
			// DownloadManager.remove cancels the download and also deletes any file it already
			// wrote.
			downloadManager.remove(dappeInfo.getDownid());
			// Cleared before the file deletions below so that deletePak skips its rescan for them.
			deleState = false;
			dbdownHelper.deleteDownload(cappInfo.getAppId());
			Log.d("// 通知JS", "// 通知JS");
			toJsUpdate(dappeInfo, IgameContent.canceling);
			toAppUpdate(dappeInfo);
			// Also deletes a leftover APK at the download path, the same path that downManage2down
			// targets.
			if (FileUtil.checkexist(StaticInfo.DownloadDirectory + "/"
					+ dappeInfo.getApkName()))
				FileUtil.deleteFolderFile(StaticInfo.DownloadDirectory + "/"
						+ dappeInfo.getApkName(), true);
			// Removed from the map only after the notifications that still read dappeInfo.
			downMap.remove(cappInfo.getAppId());
			Sevdo.loaclAppMap.remove(dappeInfo.getPackageName());

			Log.d("下载取消结束", "下载取消结束");
		}
	}

	// 下载完成
	public void downover(AppInfo cappeInfo) {
		try {
			Log.d("下载完成  安装:", cappeInfo.getDownid() + "     -1");
			Log.d("下载完成  安装 downMap->:", downMap.toString());
			Long downid = cappeInfo.getDownid();
			// downMap is keyed by appId, not download id, so every entry is scanned; each match
			// whose file exists is installed and reported.
			for (Map.Entry<String, AppInfo> downapp : downMap.entrySet()) {
				Log.d("下载完成  安装:", downid + "     0");
				if (downapp.getValue().getDownid() == downid) {
					Log.d("下载完成  安装:", downid + "     1");
					AppInfo dappeInfo = downapp.getValue();
					String filename = StaticInfo.DownloadDirectory + "/"
							+ dappeInfo.getApkName();
					Log.d("下载完成  安装:", filename);
					// If the APK is not at the expected path, this entry is left unchanged.
					if (FileUtil.checkexist(filename)) {
						Log.d("下载完成  安装:", downid + "     2");
						dappeInfo.setDownstatus(IgameContent.installing);
						deleState = true;
						changeDB(dappeInfo);
						downMap.put(dappeInfo.getAppId(), dappeInfo);
						LoaclAppInfo loaclAppInfo = new LoaclAppInfo();
						loaclAppInfo.setPkgName(dappeInfo.getPackageName());
						loaclAppInfo.setIsInstall(IgameContent.installing);
						loaclAppInfo.setVerCode(Integer.parseInt(dappeInfo
								.getVersionCode()));
						Sevdo.loaclAppMap.put(dappeInfo.getPackageName(),
								loaclAppInfo);

						toJsUpdate(dappeInfo, IgameContent.installing);
						toAppUpdate(dappeInfo);
						Log.d("apknAME******", downapp.getValue().getApkName());
						Activity activity = GetActivityISI.getTopActivity;
						// 下载后自动安装
						OpenApp.installApk(getBaseContext(), StaticInfo.DownloadDirectory,
								downapp.getValue().getApkName(), downapp
										.getValue().getAppName(), activity);
						Log.d("开始上报", "开始上报");
						// Reports the finished download for this app to the platform through
						// Sevdo, using the top activity as context.
						Sevdo.toDownloadReportInfo(activity, StaticInfo.iGamePlatformInfo,
								downapp.getValue().getAppId(), downapp
										.getValue().getPackageName(), downapp
										.getValue().getAppName(), downapp
										.getValue().getDetailUrl(), "2",
								downapp.getValue().getDownUrl(), "");
					}
				}
			}

		} catch (Exception ex) {
			// An exception ends the whole scan and is only printed.
			ex.printStackTrace();
		}
	}

	// 修改数据库
	private void changeDB(AppInfo appeInfo) {
		// For a known appId this writes the download id and the status, split by value type into a
		// long map and an int map, to the row whose appId matches. An unknown appId gets a full
		// new row.
		if (downMap.containsKey(appeInfo.getAppId())) {
			Map<String, Long> updatelmap = new HashMap<String, Long>();
			Map<String, Integer> updateimap = new HashMap<String, Integer>();
			updatelmap.put("downId", appeInfo.getDownid());
			updateimap.put("downstatus", appeInfo.getDownstatus());
			Log.d("修改数据库", "downid " + appeInfo.getDownid()
					+ "   downstatus: " + appeInfo.getDownstatus());
			dbdownHelper.update(updateimap, updatelmap, "appId",
					appeInfo.getAppId());
		} else
			dbdownHelper.Insert2DBDownManage(appeInfo);
	}

	/**
	 * Forwards the duty code unchanged; ToWebBroadcast addresses the message by the entry's
	 * comActivity.
	 */
	private void toJsUpdate(AppInfo entry, int duty) {
		Log.d("通知到 webView : ", entry.getComActivity() + " " + duty);
		ToWebBroadcast.toWebUpdate(this, duty, entry);
	}

	// 获取所有初始状态
	private void toJsInit(Map<String, AppInfo> downMap) {
		Log.d("JS获取初始值", downMap.toString());
		ToWebBroadcast.toWebInit(this, downMap);
	}

	private void toAppUpdate(AppInfo downAppInfo) {
		Log.d("修改详情页中的显示", downAppInfo.getDownstatus() + "");
		ToLocalBroadcast.toAppUpdate(this, downAppInfo);
	}

	private long downManage2down(AppInfo downAppInfo) {
		// The service reference is refreshed on every call, so downcancel can reuse it afterwards.
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(downAppInfo.getDownUrl()));
		// Saves to DownloadDirectory/apkName, the same path that the existence checks, the delete
		// in downcancel, the install in downover and InstallReceiver all build.
		request.setDestinationUri(Uri.fromFile(new java.io.File(StaticInfo.DownloadDirectory,
				downAppInfo.getApkName())));
		request.setTitle(downAppInfo.getAppName() + " 正在下载");

		return downloadManager.enqueue(request);
	}

	class deletePak extends FileObserver {

		public deletePak(String path, int mask) {
			super(path, mask);
		}

		public deletePak(String path) {
			super(path);
		}

		@Override
		public void onEvent(int event, String path) {
			// Masking with ALL_EVENTS drops flag bits such as IN_ISDIR, so a DELETE still matches.
			switch (event & FileObserver.ALL_EVENTS) {
			case FileObserver.DELETE:
				Log.d("删除时的状态->:", deleState + "");
				// The map is cleared and rebuilt from a fresh scan of installed apps, which drops
				// the entries that down and downover put there.
				if (deleState) {
					Sevdo.loaclAppMap.clear();
					Activity activity = GetActivityISI.getTopActivity;
					AppInfoScan appinfoScan = new AppInfoScan(activity);
					List<LoaclAppInfo> list = appinfoScan.AppList();
					for (int i = 0; i < list.size(); i++) {
						Sevdo.loaclAppMap.put(list.get(i).getPkgName(),
								list.get(i));
					}
				}
				break;
			}
		}
	}

	/**
	 * Receives the duty broadcasts with an int extra "duty" and a serialized AppInfo extra
	 * "appInfo".
	 */
	public class DowndutyRev extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if (downMap == null) {
				initdownMap();
			}
			// The shared installed-app map is filled on demand if nothing has populated it yet.
			if (Sevdo.loaclAppMap.isEmpty()) {
				AppInfoScan appinfoScan = new AppInfoScan(context);
				List<LoaclAppInfo> list = appinfoScan.AppList();
				for (int i = 0; i < list.size(); i++) {
					Sevdo.loaclAppMap.put(list.get(i).getPkgName(), list.get(i));
				}
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			int duty = intent.getIntExtra("duty", -1);
			AppInfo appeInfo = (AppInfo) intent.getSerializableExtra("appInfo");
			// With no ConnectivityManager the broadcast is dropped without effect.
			if (null != connectivityManager) {
				Log.d("广播开始断网", "广播没有网");
				NetworkInfo[] networkInfos = connectivityManager
						.getAllNetworkInfo();
				// The first network found CONNECTED triggers the dispatch, and the method returns
				// afterwards, so it runs at most once per broadcast.
				for (int i = 0; i < networkInfos.length; i++) {
					NetworkInfo.State state = networkInfos[i].getState();
					if (NetworkInfo.State.CONNECTED == state) {
						Log.d("广播开始断网", "广播没有网");
						Log.d("接收任务广播", "接收任务广播     "
								+ DowndutyRev.class.getName());
						// Duty 0 is dropped; a missing extra reads as -1.
						if (duty == 0)
							return;
						Log.d("接收任务广播 duty:", duty + "   "
								+ appeInfo.getDownstatus());
						switch (duty) {
						case IgameContent.init:
							toJsInit(downMap);
							break;
						case IgameContent.down:
							// 先判断文件是否存在
							Log.d("判断文件是否存在:", StaticInfo.DownloadDirectory
									+ "/" + appeInfo.getApkName());
							// An APK already at the download path is not fetched again; only a
							// toast is shown.
							if (FileUtil.checkexist(StaticInfo.DownloadDirectory
									+ "/" + appeInfo.getApkName())) {
								Toast.makeText(getApplicationContext(),
										appeInfo.getAppName() + "已下载过",
										Toast.LENGTH_SHORT).show();
							} else
								down(appeInfo);
							break;
						case IgameContent.finish:
							Log.d("IgameContent.finish         4", "finish");
							downover(appeInfo);
							break;
						case IgameContent.cancel:
							Log.d("开始取消", "开始取消");
							downcancel(appeInfo);
							Log.d("取消结束", "取消结束");
							break;
						case IgameContent.appInit:
							toAppUpdate(appeInfo);
							break;
						case IgameContent.install:
							toAppUpdate(appeInfo);
							break;
						default:
							break;
						}
						return;
					}
				}
				// a finished download needs no network: it is kept and installed, not cancelled
				if (duty == IgameContent.finish) {
					downover(appeInfo);
					return;
				}
				// With no network connected, the stored record is looked up by download id, and
				// that record, not the intent's copy, is what gets cancelled.
				appeInfo = new DBdownHelper(context)
						.findByDownId(appeInfo.getDownid());
				if (appeInfo != null)
					downcancel(appeInfo);
			}
		}

	}

}
