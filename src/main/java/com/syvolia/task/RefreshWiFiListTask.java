/*
 * Rescans Wi-Fi periodically and hands a listener two sorted lists. A Timer ticks every 100 ms,
 * and a tick starts an AsyncTask only when no refresh is running, new results are flagged and more
 * than TIME_REFRESH ms have passed since lasttime. The background step starts a scan and builds
 * the lists; onPostExecute delivers them, clears hasNew and resets lasttime. The constructor
 * registers a receiver that flags new scan results. That receiver stays registered until release
 * is called, because stopRefresh only cancels the timer.
 */
package com.syvolia.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.syvolia.model.jsonentity.HotportSimpleData;
import com.syvolia.util.ScanResultUtils;
import com.syvolia.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷新wifi连接列表的异步工具类
 */
public class RefreshWiFiListTask {
	private String TAG = RefreshWiFiListTask.class.getSimpleName();

	private WifiUtil wifiUtil;
	private Timer timer;

	private List<HotportSimpleData> shareHotpors;

	/**
	 * Defaults to 10 s; startRefresh(long) overwrites it for all later calls.
	 */
	private long TIME_REFRESH = 10000;

	/**
	 * Set by the scan broadcast, refreshNow and startRefresh; cleared on delivery and by
	 * refreshDelay.
	 */
	private boolean hasNew;
	private boolean isRefreshing;
	/**
	 * Setting this to now minus TIME_REFRESH makes the elapsed-time check pass on the next tick
	 * after at least 1 ms.
	 */
	private long lasttime;

	private IRefreshWiFiListListener listener;

	private Context context;
	private BroadcastReceiver scanReceiver;

	public static interface IRefreshWiFiListListener {
		/**
		 * 刷新wifi列表时触发事件
		 */
		public void onRefreshWiFiList(List<List<ScanResultUtils>> lsWifiLists);
	}

	public RefreshWiFiListTask(Context context) {
		wifiUtil = new WifiUtil(context);
		hasNew = true;
		isRefreshing = false;
		lasttime = System.currentTimeMillis() - TIME_REFRESH;

		this.context = context;
		context.registerReceiver(scanReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction()
						.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					hasNew = true;
				}
			}
		}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	public void setRefreshWiFiListListener(IRefreshWiFiListListener listener) {
		this.listener = listener;
	}

	public void setSharedList(List<HotportSimpleData> shareHotpors) {
		this.shareHotpors = shareHotpors;
	}

	public void refreshNow() {
		hasNew = true;
		lasttime = System.currentTimeMillis() - TIME_REFRESH;
	}

	public void refreshDelay(long millis) {
		hasNew = false;
		// Elapsed time exceeds TIME_REFRESH only after millis ms, e.g. 10000 and 3000 give a wait
		// of about 3 s. hasNew is false, so a scan broadcast or refreshNow is also needed.
		lasttime = System.currentTimeMillis() - TIME_REFRESH + millis;
	}

	public void startRefresh() {
		// Cancelling the previous timer keeps two timers from ticking at once.
		if (timer != null) {
			timer.cancel();
		}
		hasNew = true;
		isRefreshing = false;
		lasttime = System.currentTimeMillis() - TIME_REFRESH;
		timer = new Timer();
		timer.schedule(new MyTimerTask(), 0, 100);
	}

	public void startRefresh(long millis) {
		TIME_REFRESH = millis;
		startRefresh();
	}

	public void stopRefresh() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 释放：注销扫描结果的广播接收器，所属界面销毁时调用
	 */
	public void release() {
		context.unregisterReceiver(scanReceiver);
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, List<List<ScanResultUtils>>> {

		@Override
		protected List<List<ScanResultUtils>> doInBackground(Void... params) {
			List<List<ScanResultUtils>> result = null;
			// When Wi-Fi is off or no listener is set, null is returned. onPostExecute then skips
			// the listener, resets the timing flags and leaves hasNew true, so the next try comes
			// after TIME_REFRESH.
			if (wifiUtil.getWifiEnabled() && listener != null) {
				// 开始扫描
				wifiUtil.startScan();
				// 刷新wifi连接列表
				result = refreshWifiList();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<List<ScanResultUtils>> result) {
			if (listener != null && result != null) {
				hasNew = false;
				listener.onRefreshWiFiList(result);
			}
			lasttime = System.currentTimeMillis();
			isRefreshing = false;

			super.onPostExecute(result);
		}

	}

	public class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Catching here keeps an exception from ending the Timer's thread, which would stop
			// all later ticks.
			try {
				if (!isRefreshing
						&& hasNew
						&& (System.currentTimeMillis() - lasttime) > TIME_REFRESH) {
					isRefreshing = true;
					new MyAsyncTask().execute();
				}
			} catch (Exception e) {
			}
		}

	}

	private List<List<ScanResultUtils>> refreshWifiList() {
		Log.i(TAG, "refreshWifiList");
		List<List<ScanResultUtils>> listNew = new ArrayList<List<ScanResultUtils>>();
		List<ScanResult> listRaw = wifiUtil.getWifiList();
		// A null raw list yields null, so the listener is not called this round.
		if (listRaw == null) {
			return null;
		}

		// 当前连接wifi
		int currNetworkId = wifiUtil.getConnectedNetWorkId();

		List<ScanResultUtils> listFree = new ArrayList<ScanResultUtils>();
		List<ScanResultUtils> listOther = new ArrayList<ScanResultUtils>();

		// 去重
		HashMap<String, ScanResult> mapRaw = new HashMap<String, ScanResult>();
		for (ScanResult scanResult : listRaw) {
			// Entries with the same capabilities and SSID collapse into one, keeping the stronger
			// level; access points at -70 and -50 keep the -50 one.
			String key = scanResult.capabilities + ":" + scanResult.SSID;
			ScanResult scanResultDup = mapRaw.get(key);
			if (scanResultDup != null) {
				if (scanResult.level > scanResultDup.level) {
					scanResultDup = scanResult;
				}
				mapRaw.put(key, scanResultDup);
			} else {
				mapRaw.put(key, scanResult);
			}
		}

		// 已保存的wifi
		HashMap<String, Integer> mapSaved = wifiUtil.getSavedWiFiMap();
		Iterator<ScanResult> it = mapRaw.values().iterator();
		while (it.hasNext()) {
			ScanResult scanResult = it.next();
			// Hidden or blank SSIDs are dropped.
			if ((scanResult.SSID == null) || (scanResult.SSID.length() == 0)) {
				continue;
			}
			// 过滤掉ibss
			if (scanResult.capabilities.contains("[IBSS]")) {
				continue;
			}
			ScanResultUtils scanResultCurr = new ScanResultUtils(scanResult);
			// The key is getAuth() followed by the SSID, which must match the key format of
			// getSavedWiFiMap.
			Integer networkId = mapSaved
					.get(scanResultCurr.getAuth() + scanResultCurr.result.SSID);
			if (networkId != null) {
				scanResultCurr.saved = true;
				// 过滤掉当前连接wifi
				if ((currNetworkId != -1) && networkId == currNetworkId) {
					continue;
				}
			}

			// 是否是分享wifi
			if (shareHotpors != null
					&& shareHotpors.contains(new HotportSimpleData(0,
							scanResultCurr.result.SSID,
							scanResultCurr.result.BSSID))) {
				scanResultCurr.shared = true;
			}

			// Any one of the four flags puts the entry in the first list.
			if (scanResultCurr.mamami || scanResultCurr.saved
					|| scanResultCurr.shared || scanResultCurr.free) {
				listFree.add(scanResultCurr);
			} else {
				listOther.add(scanResultCurr);
			}

		}
		Collections.sort(listFree, new ScanResultComparator());
		Collections.sort(listOther, new ScanResultComparator());

		// Index 0 holds the flagged list and index 1 the rest.
		listNew.add(listFree);
		listNew.add(listOther);

		return listNew;
	}

	/**
	 * Orders by mamami, saved, shared and free, each true-first in that priority, then by signal
	 * descending; two saved entries at 80 and 60 sort 80 first.
	 */
	class ScanResultComparator implements Comparator<ScanResultUtils> {

		@Override
		public int compare(ScanResultUtils s1, ScanResultUtils s2) {
			if (s1.mamami != s2.mamami) {
				if (s2.mamami) {
					return 1;
				} else {
					return -1;
				}
			} else if (s1.saved != s2.saved) {
				if (s2.saved) {
					return 1;
				} else {
					return -1;
				}
			} else if (s1.shared != s2.shared) {
				if (s2.shared) {
					return 1;
				} else {
					return -1;
				}
			} else if (s1.free != s2.free) {
				if (s2.free) {
					return 1;
				} else {
					return -1;
				}
			} else {
				// 信号更强的排在前面
				return s2.signal - s1.signal;
			}
		}

	}
}
