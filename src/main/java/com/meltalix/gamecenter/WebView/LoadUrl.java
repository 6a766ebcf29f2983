/*
 * Loads a URL into a WebView only when Util reports a network connection, and otherwise swaps the
 * WebView for a no-network layout. When online, the visibility switch and loadUrl run in a
 * Runnable posted to a Handler made on the calling thread, so that thread needs a Looper. The
 * offline branch changes the views at once and loads nothing.
 */
package com.meltalix.gamecenter.WebView;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.meltalix.Utils.Util;

public class LoadUrl 
{
	public static void load(final WebView view,final RelativeLayout rl_noInternet,final Activity activity,final String url)
	{
		Handler loadhandler = new Handler();
		boolean isNet = Util.isNetworkAvailable(activity);
		Log.d("判断网络连接状态", isNet+"   "+url);
		if(isNet)
		{
			loadhandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(rl_noInternet.getVisibility()!= View.GONE)
					{
						rl_noInternet.setVisibility(View.GONE);
					}
					if(view.getVisibility() != View.VISIBLE)
					{
						view.setVisibility(View.VISIBLE);
					}
					view.loadUrl(url);
				}

			});
		}
		else
		{
			Log.d("判断网络连接状态", "木有网 ");
			if(view.getVisibility()!= View.GONE)
			{
				Log.d("判断网络连接状态", "设置不显示");
				view.setVisibility(View.GONE);
			}
			if(rl_noInternet.getVisibility() != View.VISIBLE)
			{
				Log.d("判断网络连接状态", "设置显示");
				rl_noInternet.setVisibility(View.VISIBLE);

			}

		}
	}
}
