/*
 * Prepares a WebView for the game-center pages by turning on JavaScript in its settings.
 */
package com.meltalix.gamecenter.WebView;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class WebViewPW {

	/**
	 * 页面使用JavaScript（window.downgame接口），所以开启JavaScript
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void InitWeb(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
	}
}
