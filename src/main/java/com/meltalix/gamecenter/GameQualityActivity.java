/*
 * Shows the quality-games page in a WebView, with back, refresh and search buttons around it.
 * onCreate looks up the views by string name through ResourceMap and initialises the WebView. It
 * then attaches a client built from the progress bar and the no-internet panel, and exposes a
 * DownGame object to page JavaScript as downgame before the first load. A ComReceiver built around
 * the WebView listens for the StaticInfo.DownWebReceive broadcast. It is registered in onResume
 * and unregistered in onPause, so it receives only between those two calls. Every load goes
 * through load, which passes the fixed StaticInfo.quality URL to LoadUrl.load.
 */
package com.meltalix.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meltalix.Info.StaticInfo;
import com.meltalix.ResourceMap.ResourceMap;
import com.meltalix.Utils.LogUtil;
import com.meltalix.gamecenter.DownGame.DownGame;
import com.meltalix.gamecenter.WebView.ComReceiver;
import com.meltalix.gamecenter.WebView.LoadUrl;
import com.meltalix.gamecenter.WebView.MyWebViewClient;
import com.meltalix.gamecenter.WebView.WebViewPW;

public class GameQualityActivity extends Activity implements View.OnClickListener
{

    private RelativeLayout rl_noInternet;
    private RelativeLayout rl_refresh;
    private RelativeLayout rl_pl_igame_gamequality_back;
    private RelativeLayout rl_pl_igame_gamequality_search;
    private ProgressBar progressbar;
    private MyWebViewClient webViewClient;
    private WebView pl_igame_gamequality_wb;
    private ComReceiver comReceiver;
    private IntentFilter intentFilter;
    private Activity comActivity;
    private Intent selectIntent;

    ResourceMap rm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        rm = new ResourceMap(this);

        try
        {
            setContentView(rm.getlayout("pl_igame_qualitygame"));
            comActivity = this;
           
            pl_igame_gamequality_wb = (WebView) findViewById(rm.getid("pl_igame_gamequality_wb"));

            WebViewPW.InitWeb(pl_igame_gamequality_wb);

            rl_noInternet = (RelativeLayout) findViewById(rm.getid("pl_igame_rl_quality_noInternet"));

            rl_refresh = (RelativeLayout) findViewById(rm.getid("pl_igame_rl_quality_refresh"));
            rl_pl_igame_gamequality_back = (RelativeLayout) findViewById(rm.getid("rl_pl_igame_gamequality_back"));
            rl_pl_igame_gamequality_search = (RelativeLayout) findViewById(rm.getid("rl_pl_igame_gamequality_search"));

            progressbar = (ProgressBar) findViewById(rm.getid("pl_igame_quality_pb"));
            
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        // The receiver is constructed with the value 1 and the WebView. It receives nothing until
        // onResume registers it with the filter built below.
        comReceiver = new ComReceiver(1, pl_igame_gamequality_wb);

        intentFilter = new IntentFilter();
        // Built once and reused by every search-button click, each of which starts
        // GameSelectActivity with this same intent.
        selectIntent = new Intent(this, GameSelectActivity.class);

        // This is the only action added, so the receiver sees only StaticInfo.DownWebReceive
        // broadcasts.
        intentFilter.addAction(StaticInfo.DownWebReceive);

        webViewClient = new MyWebViewClient(progressbar, rl_noInternet, comActivity);
        pl_igame_gamequality_wb.setWebViewClient(webViewClient);

        pl_igame_gamequality_wb.addJavascriptInterface(new DownGame(comActivity, StaticInfo.com_quality, null), "downgame");
        // The page is requested here and on refresh only, because onResume does not reload it.
        load();
    }

    @Override
    protected void onResume()
    {
        LogUtil.logDebug("GameQuality onResume");
        rl_refresh.setOnClickListener(this);
        rl_pl_igame_gamequality_back.setOnClickListener(this);
        rl_pl_igame_gamequality_search.setOnClickListener(this);
        // Paired with unregisterReceiver in onPause, so each resume registers the receiver once
        // and the next pause removes it.
        registerReceiver(comReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        if (v == rl_refresh)
        {
            load();
        }
        else if (v == rl_pl_igame_gamequality_back)
        {
            finish();
        }
        else if (v == rl_pl_igame_gamequality_search)
        {
            startActivity(selectIntent);
        }
    }

    @Override
    protected void onPause()
    {
        // Android always runs onResume before onPause, so the receiver being removed here is
        // always one that onResume registered.
        unregisterReceiver(comReceiver);
        super.onPause();
    }

    private void load()
    {
        LoadUrl.load(pl_igame_gamequality_wb, rl_noInternet, comActivity, StaticInfo.quality);
    }
    
    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override   
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }
}
