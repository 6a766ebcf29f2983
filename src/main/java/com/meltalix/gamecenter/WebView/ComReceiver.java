/*
 * Broadcast receiver that reads a string extra keyed by the decimal text of comActivity, and keeps
 * and logs it only when it is non-empty and differs from the last value kept. The Handler is bound
 * to the Looper of the thread that constructs the receiver.
 */
package com.meltalix.gamecenter.WebView;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

/*
 *  监听activity的广播类
 */

@SuppressLint("NewApi")
public class ComReceiver extends BroadcastReceiver 
{
	/**
	 * Last value accepted; it starts empty, so the first non-empty extra always counts as new.
	 */
	String update = "";
	WebView webView;
	int comActivity;
	Handler handler;

	public ComReceiver(int comActivity,WebView webView)
	{
		this.comActivity = comActivity;
		this.webView = webView;
		handler = new Handler();
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{

		if(!intent.getExtras().getString(comActivity+"", "").equals("") && !intent.getExtras().getString(comActivity+"", "").equals(update))
		{
			update = intent.getExtras().getString(comActivity+"", "");
			Log.d("收到将要通知js的信息了 : ", update);

			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
				}
			});
		}
	}
}
