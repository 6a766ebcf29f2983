/*
 * Probes url on a background thread through NetworkUtils.isURLConnected. It posts the outcome to
 * the handler as a message with the given what.
 */
package com.syvolia.util;

import android.os.Handler;
import android.os.Message;

/**
 * 后台检测是否真正连通外网：msg.arg1 0-连通 -1-不通
 * 
 */
public class HttpURLConnectedPostThread extends Thread {

	private String url;
	private String headerName;
	private String value;
	private int what;
	private Handler handler;

	public HttpURLConnectedPostThread(String url, String headerName,
			String value, int what, Handler handler) {
		this.url = url;
		this.headerName = headerName;
		this.value = value;
		this.what = what;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what);
		// 0 when the header check succeeds; -1 otherwise, including when the check hits an
		// exception.
		msg.arg1 = NetworkUtils.isURLConnected(url, headerName, value) ? 0 : -1;
		handler.sendMessage(msg);
	}
}
