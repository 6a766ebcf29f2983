/*
 * Holds constants shared across the game center: the source activity codes, the service and
 * broadcast action strings, the local APK download folder, page URLs, and the platform info object
 * that OpenIgameCenter passes to Sevdo.
 */
package com.meltalix.Info;

import android.os.Environment;

/**
 * 静态配置信息
 * 
 */
public class StaticInfo {

	public static final int com_homepage = 1, com_detail = 2, com_quality = 3,
			com_select = 4, com_meltalix = 5;
	public static final String DownServiceAction = "com.meltalix.gamecenter.DownLoadServer.DownService";//原生
	public static final String DownServiceReceive = "com.meltalix.gamecenter.DownLoadServer.RECEIVER";//service广播
	public static final String DownLocalReceive = "com.meltalix.gamecenter.Local.RECEIVER";//本地游戏广播
	public static final String DownWebReceive = "com.meltalix.gamecenter.Web.RECEIVER";//webview游戏广播
	public static final String LocalDownDir = "igame/apk/download";
	/**
	 * Computed once when the class loads, from the external storage root plus LocalDownDir. For
	 * example, a root of /storage/emulated/0 gives /storage/emulated/0/igame/apk/download.
	 */
	public static final String DownloadDirectory = Environment
			.getExternalStorageDirectory().getPath()
			+ "/"
			+ LocalDownDir;
	public static final String homepage = "http://game.platform.example/igamesimple/index.php";
	public static final String detail = "http://game.platform.example/igamesimple/detail.php";
	public static final String quality = "http://203.0.113.10:9001/igame/v10/gc/pages/recommend/choice.php";
	public static final String select = "http://game.platform.example/igamesimple/search.php";
	public static final String igame = "http://game.platform.example/igamesimple/igame.php";
	/**
	 * Read each time a request is made, so the requests get whatever is assigned at that moment.
	 */
	public static IGamePlatformInfo iGamePlatformInfo; // iGame平台获取的信息

}
