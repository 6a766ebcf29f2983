/*
 * Shows each page title the WebView reports in a TextView, passing it through a field and a
 * Handler message.
 */
package com.meltalix.gamecenter.WebView;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

public class MyWebChromeClient extends WebChromeClient 
{
	TextView rl_pl_igame_title;
	String title;

	public MyWebChromeClient(TextView rl_pl_igame_title)
	{
		this.rl_pl_igame_title = rl_pl_igame_title;
	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Reads the field when the message is handled, so titles arriving in quick succession
			// all display the latest one.
			rl_pl_igame_title.setText(title);
		}

	};


	//获取Web页中的标题
	@Override
	public void onReceivedTitle(WebView view, String title) 
	{
		this.title = title;
		mHandler.sendEmptyMessage(0x01);

	}       
}
