/*
 * WebViewClient that sends every link click through LoadUrl's network check, can record clicked
 * links on one host, and drives a progress bar. The bar is shown at page start only until the
 * first finish that hides it; loadState then stays true, so later loads show no bar. Load errors
 * raise a short toast.
 */
package com.meltalix.gamecenter.WebView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class MyWebViewClient extends WebViewClient 
{
	ProgressBar progressbar;
	Activity activity;
	RelativeLayout rl_noInternet;
	boolean loadState = false;
	ArrayList<String> loadHostUrls;
	

	public MyWebViewClient(ProgressBar progressbar,RelativeLayout rl_noInternet,Activity activity)
	{
		this.activity = activity;
		this.progressbar = progressbar;
		this.rl_noInternet = rl_noInternet;
	}
	public MyWebViewClient(ProgressBar progressbar,RelativeLayout rl_noInternet,Activity activity,ArrayList<String> loadHostUrls)
	{
		this.activity = activity;
		this.progressbar = progressbar;
		this.rl_noInternet = rl_noInternet;
		this.loadHostUrls = loadHostUrls;
	}

	//点击链接时被调用
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) 
	{
		Log.d("test", "url:" + url);
		// Only the four-argument constructor sets the list. URLs are matched by substring and
		// added again on each click, so duplicates accumulate.
		if(loadHostUrls != null && url.contains("games.portal.example"))
		{
			loadHostUrls.add(url);
		}
		LoadUrl.load(view, rl_noInternet, activity, url);
		// Returning true keeps the WebView from loading the URL itself; LoadUrl performs the load
		// or shows the no-network layout instead.
		return true;
	}

	
	//在页面开始加载时调用，可以在这里放置等待进度界面（调用远程数据时需要此方法来处理等待过程）。
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
		Log.d("在页面加载开始时调用", "url:" + url+"    "+loadState);
		if(loadState == false)
		{
			if(progressbar.getVisibility() != View.VISIBLE)
			{
				progressbar.setVisibility(View.VISIBLE);
			}
		}
		super.onPageStarted(view, url, favicon);
	}

	
	//在页面加载结束时调用。当状态成功时，去掉进度条界面。
	@Override
	public void onPageFinished(WebView view, String url)
	{
		
		// The visibility check means loadState flips only when this finish actually hides a shown
		// bar.
		if(progressbar.getVisibility() != View.GONE)
		{
			progressbar.setVisibility(View.GONE);
			loadState = true;
			Log.d("在页面加载结束时调用。", "url:" + url+"    "+loadState);
		}
		super.onPageFinished(view, url);
	}


	/*
	 * 页面加载出错时调用，提示用户稍后再试。
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);

		Toast.makeText(activity, "页面加载失败，请稍候再试", Toast.LENGTH_SHORT).show();
	}


}
