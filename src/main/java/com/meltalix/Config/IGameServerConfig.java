/*
 * Holds the request method names, the content type and the endpoint URLs for the platform: hot
 * search keywords, app download info, login and download reports. The URL fields are static but
 * not final, so they can be reassigned at runtime.
 */
package com.meltalix.Config;

/** 
 * 数据请求配置
 */
public class IGameServerConfig {

	/**
	 * 请求方式-GET
	 */
	public static final String REQUEST_GET = "GET";

	/**
	 * 请求方式-POST
	 */
	public static final String REQUEST_POST = "POST";

	/**
	 * 配置 ContentType
	 */
	public static final String CONTENT_TYPE_JSON = "application/json:charset=utf-8";

	public static String SERVER_GET_HOTSELECT = "http://game.platform.example/igame/v20/search/hotsearch.php";

	public static String SERVER_GET_DOWNINFO = "http://game.platform.example/igame/v20/app/getappinfo.php";

	public static String SERVER_MMM_LOGIN = "http://auth.platform.example/v20/auth/user_login_mmm.php";

	/**
	 * 下载上报信息
	 */
	public static String SERVER_DOENLOAD_INFO = "http://game.platform.example/igame/v20/report/download_report.php";

}
