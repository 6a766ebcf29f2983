/*
 * Shows the game portal's home page in a WebView and keeps a list of visited host URLs that serves
 * as its back stack. onCreate wires the views, the WebView clients and a downgame JavaScript
 * bridge. load() then seeds the list with the home page plus the username from the launching
 * intent. The back button and the back key pop the newest entry and reload the one before it, and
 * they finish the activity once the home page is showing. ComReceiver handles the DownWebReceive
 * broadcast only between onResume and onPause.
 */
package com.meltalix.gamecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalix.Info.StaticInfo;
import com.meltalix.ResourceMap.ResourceMap;
import com.meltalix.gamecenter.DownGame.DownGame;
import com.meltalix.gamecenter.WebView.ComReceiver;
import com.meltalix.gamecenter.WebView.LoadUrl;
import com.meltalix.gamecenter.WebView.MyWebViewClient;
import com.meltalix.gamecenter.WebView.WebViewPW;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class GameCenterActivity extends Activity implements View.OnClickListener {
	
	private WebView pl_igame_gamecenter_wb;
	private RelativeLayout rl_noInternet;
	ResourceMap rm;
	private Activity comActivity;
	private RelativeLayout rl_refresh;
	private RelativeLayout rl_pl_igame_gamecenter_back;
	private RelativeLayout rl_pl_igame_gamecenter_search;
	private RelativeLayout rl_pl_igame_gamecenter_more;
	private TextView rl_pl_igame_title;
	private ComReceiver comReceiver;
	private ProgressBar progressbar;
	private MyWebViewClient webViewClient;
	private String username="";
	boolean blockLoadingNetworkImage = false;
	private IntentFilter intentFilter;
	private Intent selectIntent;
	/**
	 * Shared by reference with the MyWebViewClient built in onCreate. load() adds the first entry,
	 * and back handling never removes the last remaining one.
	 */
	private ArrayList<String> loadHostUrls = new ArrayList<String>();//URL集合,主机端口地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			rm=new ResourceMap(this);
			setContentView(rm.getlayout("pl_igame_gamecenter"));
			comActivity=this;
			pl_igame_gamecenter_wb=(WebView) findViewById(rm.getid("pl_igame_gamecenter_wb"));
			WebViewPW.InitWeb(pl_igame_gamecenter_wb);
			rl_noInternet=(RelativeLayout) findViewById(rm.getid("pl_igame_rl_center_noInternet"));
			rl_refresh=(RelativeLayout) findViewById(rm.getid("pl_igame_rl_center_refresh"));
			rl_pl_igame_gamecenter_back=(RelativeLayout) findViewById(rm.getid("rl_pl_igame_gamecenter_back"));
			rl_pl_igame_gamecenter_search=(RelativeLayout) findViewById(rm.getid("rl_pl_igame_gamecenter_search"));
			rl_pl_igame_gamecenter_more=(RelativeLayout) findViewById(rm.getid("rl_pl_igame_gamecenter_more"));
			rl_pl_igame_title=(TextView) findViewById(rm.getid("rl_pl_igame_title"));
			progressbar=(ProgressBar) findViewById(rm.getid("pl_igame_center_pb"));
			comReceiver=new ComReceiver(StaticInfo.com_homepage, pl_igame_gamecenter_wb);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	
		intentFilter=new IntentFilter();
		selectIntent = new Intent(this,GameSelectActivity.class);
		intentFilter.addAction(StaticInfo.DownWebReceive);
		webViewClient=new MyWebViewClient(progressbar, rl_noInternet,comActivity,loadHostUrls);
		pl_igame_gamecenter_wb.setWebViewClient(webViewClient);
		// Set to true so the first onProgressChanged call turns network image loading on. The flag
		// then drops to false, and later progress calls do nothing.
		blockLoadingNetworkImage=true;
		pl_igame_gamecenter_wb.setWebChromeClient(new WebChromeClient(){
		    //显示进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(blockLoadingNetworkImage){
				pl_igame_gamecenter_wb.getSettings().setBlockNetworkImage(false);//允许加载网络图片
				blockLoadingNetworkImage=false;
				}
			}
			
			String title;
			 // onReceivedTitle stores the title and posts a message, so the TextView is updated on
			 // the thread that built this Handler, which is the thread running onCreate.
			 Handler mHandler = new Handler() {
	                public void handleMessage(Message msg) {
	                	rl_pl_igame_title.setText(title);
	                };
	            };
			//显示标题
			@Override
	         public void onReceivedTitle(WebView view, String inTitle) {
	             //让Activity去更新标题栏
				title=inTitle;
				mHandler.sendEmptyMessage(1);
	         }
		});
		//监听长按事件
		pl_igame_gamecenter_wb.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// Returning false leaves long presses to the WebView's default handling.
				return false;
			}
		});
		//传递页面中的属性到apk中
		pl_igame_gamecenter_wb.addJavascriptInterface(new DownGame(comActivity, StaticInfo.com_homepage,rl_pl_igame_title), "downgame");
		
		// onResume calls load() again, so a fresh launch loads twice: first here with the new home
		// URL, then with the same last entry.
		load();
		
	}
	@Override
	protected void onResume() {
		
		rl_refresh.setOnClickListener(this);
		rl_pl_igame_gamecenter_back.setOnClickListener(this);
		rl_pl_igame_gamecenter_search.setOnClickListener(this);
		rl_pl_igame_gamecenter_more.setOnClickListener(this);
		
		// Paired with unregisterReceiver in onPause, so broadcasts are handled only while the
		// activity is in the foreground.
		registerReceiver(comReceiver, intentFilter);
		load();
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v==rl_refresh)
		{
			load();
		}else if(v==rl_pl_igame_gamecenter_back){
			// The query string is cut at '?' before comparing, so the home page counts whatever
			// username it carries. Example: the list [home, A, B] drops B and loads A, while the
			// list [home] reloads home.
			String url=pl_igame_gamecenter_wb.getUrl();
			if(url==null||url.split("[?]")[0].equals("http://portal.example/simple/index.php")){
				this.finish();
			}else{
				if(loadHostUrls.size()>1)
					loadHostUrls.remove(loadHostUrls.size()-1);
				LoadUrl.load(pl_igame_gamecenter_wb, rl_noInternet, comActivity, loadHostUrls.get(loadHostUrls.size()-1));
			}
			
		}else if(v==rl_pl_igame_gamecenter_search){
			startActivity(selectIntent);
		}else if(v==rl_pl_igame_gamecenter_more){
			Intent intent=new Intent(this,GameIGameActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(comReceiver);
		super.onPause();
	}
	
	private void load(){
		String HostURL;
		// getExtras() is used without a check, so the activity must be started with extras holding
		// username. The value only matters while the list is empty.
		username=getIntent().getExtras().getString("username");
		int IndexLoad=loadHostUrls.size();
		if(IndexLoad==0){
			HostURL="http://portal.example/simple/index.php"+"?username="+username;
			loadHostUrls.add(HostURL);
		}else{
			HostURL=loadHostUrls.get(IndexLoad-1);
		}
		LoadUrl.load(pl_igame_gamecenter_wb,rl_noInternet,comActivity,HostURL);
		
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Mirrors the back button in onClick. It returns false for every key, so each event is
			// reported as not consumed.
			String url=pl_igame_gamecenter_wb.getUrl();
			if(url==null||url.split("[?]")[0].equals("http://portal.example/simple/index.php")){
				this.finish();
			}else{
				if(loadHostUrls.size()>1)
					loadHostUrls.remove(loadHostUrls.size()-1);
				LoadUrl.load(pl_igame_gamecenter_wb, rl_noInternet, comActivity, loadHostUrls.get(loadHostUrls.size()-1));
			}
		}	
		return false;
	}
}
