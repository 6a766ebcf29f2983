/*
 * Runs one request on its own thread. It hands the body to the handler's thread as a Message whose
 * what, arg1 and arg2 are the values given to the constructor.
 */
package com.syvolia.util;

import android.os.Handler;
import android.os.Message;

/**
 * 后台访问url，把响应内容（失败时为""）作为msg.obj发给handler
 * 
 */
public class HttpPostThread extends Thread {

	private String url;
	private int arg1;
	private int arg2;
	private int what;
	private Handler handler;

	public HttpPostThread(String url, int arg1, int arg2, int what,
			Handler handler) {
		this.url = url;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.what = what;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Posts an empty form body, so any parameters must already be in url.
		String result = new HttpUtils().postData(url, "",
				"application/x-www-form-urlencoded", false);
		Message msg = handler.obtainMessage(what, arg1, arg2, result);
		handler.sendMessage(msg);
	}
}
