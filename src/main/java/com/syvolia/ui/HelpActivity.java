/*
 * Shows the bundled help page. initView inflates the layout and finds the WebView, and doAfterInit
 * loads the asset URL. BaseActivity calls doAfterInit only after initView, and only when the
 * activity is not already finishing.
 */
package com.syvolia.ui;

import android.webkit.WebView;

import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;

/**
 * 使用帮助：显示随应用附带的帮助页面（assets/help.html）。
 */
public class HelpActivity extends BaseActivity {

	private static final String HELP_URL = "file:///android_asset/help.html";

	private WebView webView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_help);
		webView = (WebView) findViewById(R.id.ah_webview);
	}

	@Override
	protected void doAfterInit() {
		super.doAfterInit();
		webView.loadUrl(HELP_URL);
	}
}
