/*
 * Shows the iGame web page in a WebView and lets that page call back into native code. onCreate
 * looks up the layout and views by string name through ResourceMap, prepares the WebView, and
 * attaches a client built from the progress bar and the no-internet panel. It then registers a
 * DownGame object that page JavaScript reaches under the name downgame. Every page load goes
 * through loadiGame, which passes the WebView, the no-internet panel and one fixed URL to
 * LoadUrl.load. Loading starts from onCreate, from each onResume and from the refresh button.
 */
package com.meltalix.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meltalix.Info.StaticInfo;
import com.meltalix.ResourceMap.ResourceMap;
import com.meltalix.gamecenter.DownGame.DownGame;
import com.meltalix.gamecenter.WebView.LoadUrl;
import com.meltalix.gamecenter.WebView.MyWebViewClient;
import com.meltalix.gamecenter.WebView.WebViewPW;

/**
 * <p>
 * IGameActivity
 * <p>
 * 游戏中心-iGame
 * 
 */
public class GameIGameActivity extends Activity implements View.OnClickListener
{

    private RelativeLayout rl_pl_igame_igame_back;

    private RelativeLayout pl_igame_rl_igame_refresh;

    private RelativeLayout pl_igame_rl_igame_noInternet;

    private ProgressBar progressbar;

    private MyWebViewClient webViewClient;

    private Activity comActivity;

    ResourceMap rm;

    private WebView pl_igame_igame_wb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        comActivity = this;
        // Built before any lookup, because the layout and every view id below are resolved by name
        // through it.
        rm = new ResourceMap(this);

        try
        {
            setContentView(rm.getlayout("pl_igame_igame"));
            pl_igame_igame_wb = (WebView) findViewById(rm.getid("pl_igame_igame_wb"));
            
            WebViewPW.InitWeb(pl_igame_igame_wb);
            
            pl_igame_rl_igame_refresh = (RelativeLayout) findViewById(rm.getid("pl_igame_rl_igame_refresh"));
            rl_pl_igame_igame_back = (RelativeLayout) findViewById(rm.getid("rl_pl_igame_igame_back"));
            pl_igame_rl_igame_noInternet = (RelativeLayout) findViewById(rm.getid("pl_igame_rl_igame_noInternet"));

            progressbar = (ProgressBar) findViewById(rm.getid("pl_igame_igame_pb"));
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        // The client takes the progress bar and no-internet panel found above, so it can only be
        // created after those views are looked up.
        webViewClient = new MyWebViewClient(progressbar, pl_igame_rl_igame_noInternet, comActivity);
        pl_igame_igame_wb.setWebViewClient(webViewClient);

        // Set just before the chrome client is attached. The first progress callback turns network
        // images on in the WebView settings and clears the flag, so later callbacks skip the
        // settings call.
        blockLoadingNetworkImage = true;
        pl_igame_igame_wb.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                if (blockLoadingNetworkImage)
                {
                    pl_igame_igame_wb.getSettings().setBlockNetworkImage(false);
                    blockLoadingNetworkImage = false;
                }
            }
        });

        // Page JavaScript reaches this DownGame object under the global name downgame. The
        // com_meltalix value and the null third argument are passed as they stand.
        pl_igame_igame_wb.addJavascriptInterface(new DownGame(comActivity, StaticInfo.com_meltalix, null), "downgame");

        loadiGame();
    }

    @Override
    protected void onResume()
    {
        // The no-internet panel also gets this listener, but onClick acts only on the back and
        // refresh views.
        rl_pl_igame_igame_back.setOnClickListener(this);
        pl_igame_rl_igame_refresh.setOnClickListener(this);
        pl_igame_rl_igame_noInternet.setOnClickListener(this);

        // Runs on every resume, including the first one right after onCreate, so the page is
        // requested again whenever the activity returns to the foreground.
        loadiGame();
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        // Views are matched by identity against the stored fields. Back closes the activity and
        // refresh reloads the same fixed URL.
        if (v == rl_pl_igame_igame_back)
        {
            finish();
        }
        else if (v == pl_igame_rl_igame_refresh)
        {
            loadiGame();
        }
    }

    public void loadiGame()
    {
        LoadUrl.load(pl_igame_igame_wb, pl_igame_rl_igame_noInternet, comActivity, "http://game.portal.example/igamesimple/igame.php");
    }

    /**
     * Read and cleared inside the anonymous WebChromeClient, and true only from onCreate until the
     * first progress callback.
     */
    boolean blockLoadingNetworkImage = false;
}
