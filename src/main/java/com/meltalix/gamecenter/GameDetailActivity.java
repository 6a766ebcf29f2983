/*
 * Shows one game's detail page in a WebView, with a status button that starts, cancels, opens or
 * installs that game. The AppInfo comes from the appInfo intent extra, or is a blank AppInfo when
 * the extra is absent. The status field records what the button offers. Clicks branch on it and
 * either send download commands through ToServiceBroadcast or call OpenApp. load() resets status
 * from Sevdo.loaclAppMap on each resume, and the public change_ methods set it together with the
 * button's text and color.
 */
package com.meltalix.gamecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalix.Config.IgameContent;
import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;
import com.meltalix.ResourceMap.ResourceMap;
import com.meltalix.Sevdo.Sevdo;
import com.meltalix.Utils.LogUtil;
import com.meltalix.Utils.OpenApp;
import com.meltalix.Utils.TouchUtil;
import com.meltalix.appinfo.scan.LoaclAppInfo;
import com.meltalix.gamecenter.DownGame.DetailReceiver;
import com.meltalix.gamecenter.DownGame.DownGame;
import com.meltalix.gamecenter.DownLoadServer.ToServiceBroadcast;
import com.meltalix.gamecenter.WebView.LoadUrl;
import com.meltalix.gamecenter.WebView.MyWebViewClient;
import com.meltalix.gamecenter.WebView.WebViewPW;

import java.util.Map;

public class GameDetailActivity extends Activity implements View.OnClickListener {

	private WebView pl_igame_gamedetail_wb;
	private RelativeLayout rl_noInternet;
	ResourceMap rm;
	private Activity comActivity;
	private RelativeLayout rl_refresh,rl_pl_igame_gamedetail_back;
	
	private DetailReceiver detailReceiver;
	private MyWebViewClient webViewClient;
	private ProgressBar progressbar;
	private IntentFilter intentFilter;
	private RelativeLayout pl_igame_rl_status;
	private TextView pl_igame_tv_status;
	/**
	 * Written only by the change_ methods, and click handling branches on it.
	 */
	private int status=IgameContent.downing;
	AppInfo appInfo;
	boolean blockLoadingNetworkImage = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rm=new ResourceMap(this);
		comActivity=this;
		if(getIntent().hasExtra("appInfo")){
			appInfo=(AppInfo) getIntent().getSerializableExtra("appInfo");
			Log.d("IF","True   "+appInfo.getDownstatus());
		}else{
			appInfo=new AppInfo();
		}
		try {
			setContentView(rm.getlayout("pl_igame_gamedetail"));
			LogUtil.logDebug("appInfo: %%%%%%%%%%%%%%%"+appInfo.getDownstatus());
			pl_igame_gamedetail_wb=(WebView) findViewById(rm.getid("pl_igame_gamedetail_wb"));
			WebViewPW.InitWeb(pl_igame_gamedetail_wb);
			rl_noInternet=(RelativeLayout) findViewById(rm.getid("pl_igame_rl_detail_noInternet"));
			rl_refresh=(RelativeLayout) findViewById(rm.getid("pl_igame_rl_detail_refresh"));
			rl_pl_igame_gamedetail_back=(RelativeLayout) findViewById(rm.getid("rl_pl_igame_gamedetail_back"));
			pl_igame_rl_status=(RelativeLayout) findViewById(rm.getid("pl_igame_rl_status"));
			progressbar=(ProgressBar) findViewById(rm.getid("pl_igame_detail_pb"));
			pl_igame_tv_status=(TextView) findViewById(rm.getid("pl_igame_tv_status"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		detailReceiver=new DetailReceiver(this);
		intentFilter=new IntentFilter();
		intentFilter.addAction(StaticInfo.DownLocalReceive);
		
		// Built without a URL list, unlike the home screen, so this page keeps no back history and
		// the back control simply finishes.
		webViewClient=new MyWebViewClient(progressbar, rl_noInternet,comActivity);
		pl_igame_gamedetail_wb.setWebViewClient(webViewClient);
		blockLoadingNetworkImage=true;
		pl_igame_gamedetail_wb.setWebChromeClient(new WebChromeClient(){
		    //显示进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(blockLoadingNetworkImage){
					pl_igame_gamedetail_wb.getSettings().setBlockNetworkImage(false);//允许加载网络图片
					blockLoadingNetworkImage=false;
				}
			}
		});
		//传递页面中的属性到apk中
		pl_igame_gamedetail_wb.addJavascriptInterface(new DownGame(comActivity, StaticInfo.com_detail,null), "downgame");
		
		// init() runs once per creation, while load() runs on every onResume.
		init();
	
	}
	
	@Override
	protected void onResume() {
		LogUtil.logDebug("GameDetail Resume");
		rl_refresh.setOnClickListener(this);
		rl_pl_igame_gamedetail_back.setOnClickListener(this);
		pl_igame_rl_status.setOnClickListener(this);
		registerReceiver(detailReceiver, intentFilter);
		load();
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v==rl_refresh){
			load();
		}else if(v==rl_pl_igame_gamedetail_back){
			Log.d("详情页回退", "详情页回退");
			this.finish();
		}else if(v==pl_igame_rl_status){
			// Clicks for which isFastClick returns true are ignored. Example: from downing, a
			// click queues the download and shows the cancel label, and the next click sends
			// cancel and returns to the down label.
			if (!TouchUtil.isFastClick()) {
				switch (status) {
				case IgameContent.downing:
					Log.d("downing", "downing");
					ToServiceBroadcast.toDownList(comActivity, IgameContent.down, appInfo);// 添加到下载列表中,开始下载
					this.change_cancel();
					break;
				case IgameContent.canceling:
					LogUtil.logDebug("canceling:" + status);
					ToServiceBroadcast.toDownList(comActivity, IgameContent.cancel, appInfo);
					this.change_down();
					break;
				case IgameContent.opening:
					LogUtil.logDebug("opening:" + status);
					// If opening fails, the button switches to the install label. The third
					// argument to OpenApp differs from the one in the installing branch below.
					if (!OpenApp.open(appInfo.getAppId(), appInfo.getPackageName(), 3, appInfo.getApkName(), comActivity)) {// 如果打开失败
						this.change_install();
					}
					break;
				case IgameContent.installing:
					LogUtil.logDebug("installing:" + status);
					if (!OpenApp.open(appInfo.getAppId(), appInfo.getPackageName(), 1, appInfo.getApkName(), comActivity)) {// 如果打开失败
						// When this call fails, the AppInfo itself is marked opening as well as
						// the button. The opening branch above changes only the button.
						this.appInfo.setDownstatus(IgameContent.opening);
						this.change_open();
					}
					break;
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		this.unregisterReceiver(detailReceiver);
		super.onPause();
	}
	
	
	/*页面重载*/
	private void load(){
		// The page URL is built from the app id, not from detailUrl. detailUrl only decides
		// whether anything loads, and an empty one leaves the page and the button untouched.
		if(!appInfo.getDetailUrl().equals("")){
			
			Log.d("detailUrl : ", appInfo.getDownstatus()+"    PKGName "+appInfo.getPackageName());
			LoadUrl.load(pl_igame_gamedetail_wb, rl_noInternet, comActivity, "http://portal.example/simple/detail.php?appid="+appInfo.getAppId());
			// state stays -1 when the map has no entry for this package. Map keys are unique, so
			// at most one entry matches.
			int state=-1;
			for(Map.Entry<String, LoaclAppInfo> entry:Sevdo.loaclAppMap.entrySet()){
				if(entry.getKey().equals(appInfo.getPackageName())){
					state=entry.getValue().getIsInstall();
				}
			}
			// No case handles downing or -1, so the button keeps whatever status it already shows.
			switch (state) {
				case IgameContent.canceling:
				this.change_cancel();
				break;
				case IgameContent.opening:
				this.change_open();
				break;
				case IgameContent.installing:
				this.change_install();
				break;
			}
		}
	}
	
	/*通知下载服务初始化本应用的状态*/
	private void init(){
		if(appInfo!=null){
			Log.d("详情页初始化", appInfo.getDownstatus()+"");
			// Sends appInit with this AppInfo through ToServiceBroadcast, the same channel the
			// status button uses for down and cancel.
			ToServiceBroadcast.toDownList(comActivity, IgameContent.appInit, appInfo);//发送初始化的数据到下载服务中去初始化一次,检测当前的列表信息
		}
	}
	
	//未下载
	@SuppressLint("ResourceAsColor")
	public void change_down(){
		Log.d("change()->", "status "+status);
		// status changes before the resource lookups, so if ResourceMap throws, the field moves on
		// while the label and color stay as they were.
		status=IgameContent.downing;
		Log.d("change_down()->", "status "+status);
		try {
			pl_igame_tv_status.setText(rm.getString("pl_igame_tv_status_down"));
			pl_igame_rl_status.setBackgroundResource(rm.getcolor("pl_blue"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	//排队中
	@SuppressLint("ResourceAsColor")
	public void change_cancel(){
		status=IgameContent.canceling;
		try {
			pl_igame_tv_status.setText(rm.getString("pl_igame_tv_status_cancel"));
			pl_igame_rl_status.setBackgroundResource(rm.getcolor("pl_dark"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("ResourceAsColor")
	public void change_open(){
		// Uses the same pl_green color as change_install, so only the label tells the two states
		// apart.
		status=IgameContent.opening;
		try {
			pl_igame_tv_status.setText(rm.getString("pl_igame_tv_status_open"));
			pl_igame_rl_status.setBackgroundResource(rm.getcolor("pl_green"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void change_install(){
		status=IgameContent.installing;
		try {
			pl_igame_tv_status.setText(rm.getString("pl_igame_tv_status_install"));
			pl_igame_rl_status.setBackgroundResource(rm.getcolor("pl_green"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs and defers to the superclass. No request code is handled here.
		LogUtil.logDebug("onActivityResult      经过了");
		super.onActivityResult(requestCode, resultCode, data);
	}
}
