/*
 * Provides a game search screen made of a text field, a hot-search list and a WebView for results,
 * with a no-internet panel shown in their place when offline. onCreate looks up the views by
 * string name and starts fetching hot searches through Sevdo with a callback that holds the list
 * view. It then sets up the WebView with its clients and the downgame JavaScript interface, and
 * calls init to choose the first panel. A search runs through loadurl from four places: the
 * keyboard's search action, a tap on a hot-search item, the refresh button when the field is not
 * blank, and onResume when the field already holds text. loadurl builds the search URL and hands
 * it to load. The three show methods each leave exactly one of the WebView, the no-internet panel
 * and the hot-search panel visible.
 */
package com.meltalix.gamecenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalix.Info.StaticInfo;
import com.meltalix.ResourceMap.ResourceMap;
import com.meltalix.Sevdo.Sevdo;
import com.meltalix.Sevdo.hotSearchCallback;
import com.meltalix.Utils.LogUtil;
import com.meltalix.Utils.Util;
import com.meltalix.gamecenter.DownGame.DownGame;
import com.meltalix.gamecenter.WebView.MyWebViewClient;
import com.meltalix.gamecenter.WebView.WebViewPW;

import java.net.URLEncoder;

public class GameSelectActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener
{

    private EditText ed_pl_igame_gameselect;
    private RelativeLayout rl_pl_igame_gameselect_back;
    private RelativeLayout rl_pl_igame_gameselect_hotSelect;
    private RelativeLayout rl_noInternet;
    private RelativeLayout rl_refresh;
    private ProgressBar progressbar;
    private MyWebViewClient webViewClient;
    private WebView pl_igame_gameselect_wb;
    private Activity comActivity;
    private ListView lv_pl_igame_gameselect_hotSelect;

    ResourceMap rm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        rm = new ResourceMap(this);
        try
        {
            setContentView(rm.getlayout("pl_igame_gameselect"));
            comActivity = this;
            ed_pl_igame_gameselect = (EditText) findViewById(rm.getid("ed_pl_igame_gameselect"));
            rl_pl_igame_gameselect_back = (RelativeLayout) findViewById(rm.getid("rl_pl_igame_gameselect_back"));
            pl_igame_gameselect_wb = (WebView) findViewById(rm.getid("pl_igame_gameselect_wb"));

            WebViewPW.InitWeb(pl_igame_gameselect_wb);
            
            rl_noInternet = (RelativeLayout) findViewById(rm.getid("pl_igame_rl_select_noInternet"));

            rl_refresh = (RelativeLayout) findViewById(rm.getid("pl_igame_rl_select_refresh"));

            progressbar = (ProgressBar) findViewById(rm.getid("pl_igame_select_pb"));

            rl_pl_igame_gameselect_hotSelect = (RelativeLayout) findViewById(rm.getid("rl_pl_igame_gameselect_hotSelect"));

            lv_pl_igame_gameselect_hotSelect = (ListView) findViewById(rm.getid("lv_pl_igame_gameselect_hotSelect"));

        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        // The callback is given the list view whose items onItemClick later reads as strings. The
        // fetch starts only here, once per activity instance.
        hotSearchCallback hotSearchCallback = new hotSearchCallback(this, lv_pl_igame_gameselect_hotSelect);
        // 热门搜索

        Sevdo.getHotSearch(comActivity, StaticInfo.iGamePlatformInfo, hotSearchCallback);
        webViewClient = new MyWebViewClient(progressbar, rl_noInternet, comActivity);
        pl_igame_gameselect_wb.setWebViewClient(webViewClient);

        // Set just before the chrome client is attached. The first progress callback switches
        // network images on and clears the flag, so later callbacks skip the settings call.
        blockLoadingNetworkImage = true;
        pl_igame_gameselect_wb.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                if (blockLoadingNetworkImage)
                {
                    pl_igame_gameselect_wb.getSettings().setBlockNetworkImage(false);
                    blockLoadingNetworkImage = false;
                }
            }
        });

        pl_igame_gameselect_wb.addJavascriptInterface(new DownGame(comActivity, StaticInfo.com_select, null), "downgame");
        
        // No page is loaded yet, because init only chooses between the hot-search panel and the
        // no-internet panel.
        init();

    }

    /**
     * Shared with the anonymous WebChromeClient, and true only from onCreate until the first
     * progress callback.
     */
    boolean blockLoadingNetworkImage = false;

    @Override
    protected void onResume()
    {
        LogUtil.logDebug("GameSelectActivity onResume");
        rl_refresh.setOnClickListener(this);
        rl_pl_igame_gameselect_back.setOnClickListener(this);
        ed_pl_igame_gameselect.setOnEditorActionListener(this);
        lv_pl_igame_gameselect_hotSelect.setOnItemClickListener(this);

        Log.d("搜索", ed_pl_igame_gameselect.getText().toString());
        // If the field still holds text when the activity returns, the untrimmed text is searched
        // again. A blank field leaves the current panel as it is.
        if (!ed_pl_igame_gameselect.getText().toString().trim().equals(""))
        loadurl(ed_pl_igame_gameselect.getText().toString());
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        if (v == rl_refresh)
        {
            // If the text is blank after trimming, init shows the hot-search or no-internet panel.
            // Otherwise the untrimmed text is searched again.
            if (ed_pl_igame_gameselect.getText().toString().trim().equals("")
                    || ed_pl_igame_gameselect.getText().toString().trim().equals(null))
            {
                init();
            }
            else
            {
                Log.d("搜索关键字：", ed_pl_igame_gameselect.getText().toString());
                loadurl(ed_pl_igame_gameselect.getText().toString());
            }

        }
        else if (v == rl_pl_igame_gameselect_back)
        {
            finish();
        }

    }

    private void loadurl(String appName)
    {
        // The one-argument URLEncoder.encode uses the platform default charset, and spaces become
        // plus signs. For example, the text angry birds is appended as angry+birds.
        load("http://game.portal.example/igamesimple/search.php?appname=" + URLEncoder.encode(appName));
    }

    @Override
    public boolean onEditorAction(TextView arg0, int key, KeyEvent arg2)
    {
        // Only the IME search action starts a search, and here the text is trimmed first. Other
        // editor actions are ignored.
        if (key == EditorInfo.IME_ACTION_SEARCH)
        {
            loadurl(ed_pl_igame_gameselect.getText().toString().trim());
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the search starts.
        return false;
    }
    
    @Override   
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> adv, View arg1, int position, long arg3)
    {
        // Adapter items are cast to String, so the list's adapter must hold strings. The field is
        // updated even when no search follows.
        ed_pl_igame_gameselect.setText((String) adv.getAdapter().getItem(position));
        // A search runs only while the hot-search panel is showing. Once it is hidden, a later tap
        // only changes the field until init shows the panel again.
        if (rl_pl_igame_gameselect_hotSelect.getVisibility() != View.GONE)
        {
            rl_pl_igame_gameselect_hotSelect.setVisibility(View.GONE);
            loadurl((String) adv.getAdapter().getItem(position));
        }
    }

    private void init()
    {
        // Online shows the hot-search panel, offline shows the no-internet panel, and the WebView
        // is hidden in both cases.
        if (Util.isNetworkAvailable(this))
        {
            showSelect();
        }
        else
        {
            showNoInternet();
        }
    }

    private void load(final String url)
    {
        // new Handler() binds to the calling thread's Looper. Every caller here runs on the main
        // thread, so showWeb and loadUrl run there in a later message.
        Handler loadhandler = new Handler();
        // The network check runs at call time. Offline, no URL is loaded and the no-internet panel
        // replaces the other two views.
        if (Util.isNetworkAvailable(this))
        {
            // 网络正常
            loadhandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showWeb();
                    pl_igame_gameselect_wb.loadUrl(url);
                }

            });
        }
        else
        {
            showNoInternet();
        }
    }

    /**
     * Leaves only the no-internet panel visible. Each view is changed only when its visibility
     * differs from the target.
     */
    private void showNoInternet()
    {

        if (pl_igame_gameselect_wb.getVisibility() != View.GONE)
        {
            pl_igame_gameselect_wb.setVisibility(View.GONE);
        }
        if (rl_noInternet.getVisibility() != View.VISIBLE)
        {
            rl_noInternet.setVisibility(View.VISIBLE);
        }
        // 3.隐藏热门搜索
        if (rl_pl_igame_gameselect_hotSelect.getVisibility() != View.GONE)
        {
            rl_pl_igame_gameselect_hotSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves only the WebView visible, hiding both panels before the posted task loads the URL.
     */
    private void showWeb()
    {
        if (rl_noInternet.getVisibility() != View.GONE)
        {
            rl_noInternet.setVisibility(View.GONE);
        }
        if (pl_igame_gameselect_wb.getVisibility() != View.VISIBLE)
        {
            pl_igame_gameselect_wb.setVisibility(View.VISIBLE);
        }
        if (rl_pl_igame_gameselect_hotSelect.getVisibility() != View.GONE)
        {
            rl_pl_igame_gameselect_hotSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves only the hot-search panel visible, and is reached only through init when the network
     * is available.
     */
    private void showSelect()
    {
        if (rl_noInternet.getVisibility() != View.GONE)
        {
            rl_noInternet.setVisibility(View.GONE);
        }
        if (rl_pl_igame_gameselect_hotSelect.getVisibility() != View.VISIBLE)
        {
            rl_pl_igame_gameselect_hotSelect.setVisibility(View.VISIBLE);
        }
        if (pl_igame_gameselect_wb.getVisibility() != View.GONE)
        {
            pl_igame_gameselect_wb.setVisibility(View.GONE);
        }
    }
}
