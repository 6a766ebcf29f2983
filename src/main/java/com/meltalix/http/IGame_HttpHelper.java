/*
 * Builds signed JSON requests for the game server and returns the string result of
 * HttpUtil.executeHttpRequest. Each method clears the shared static signList and fills the app,
 * device, user and msghead sections, plus a data or down section where needed. It then puts sign
 * last, made from signList and the platform's app key, and POSTs the JSON with a UTF-8 JSON
 * content type to its own endpoint. Because signList is static and shared, one request must be
 * fully built before another starts.
 */
package com.meltalix.http;

import android.content.Context;

import com.meltalix.Config.IGameServerConfig;
import com.meltalix.Info.IGamePlatformInfo;
import com.meltalix.Utils.EncryptionUtil;
import com.meltalix.Utils.HTTPJsonUtil;
import com.meltalix.Utils.HttpUtil;
import com.meltalix.Utils.LogUtil;
import com.meltalix.Utils.Util;
import com.meltalix.http.IGame_httpHeadType.HEAD_TYPE;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IGame_HttpHelper {


	/**
	 * This is the same list object as HTTPJsonUtil.signList, so anything HTTPJsonUtil adds to it
	 * during a build is what makeSign signs.
	 */
	private static List<BasicNameValuePair> signList = HTTPJsonUtil.signList;
	private static HTTPJsonUtil httpJsonUtil= new HTTPJsonUtil();
	/**
	 * mmm用户自动登录验证
	 * **/
	public static String MMMautoLoginInfo(IGamePlatformInfo plPlatformInfo,String username,String token,Context context)
	{
		JSONObject request = new JSONObject();
		// Cleared first so the sign covers only entries gathered for this request.
		signList.clear();
		try {
			request.put("app", httpJsonUtil.getAppInfo(plPlatformInfo,context));
			JSONObject deviceInfo = Util.getDeviceJSON(context);
			// 设置 设备信息
			request.put("device", deviceInfo);
			request.put("user",httpJsonUtil.getMMMInfo(username,token));
			// AUTOLOGIN carries head code 102.
			request.put("msghead", httpJsonUtil.getHeadInfo(plPlatformInfo, HEAD_TYPE.AUTOLOGIN,context));
			// Sign is put after every other section so it is computed once the helper calls above
			// have run.
			request.put("sign", EncryptionUtil.makeSign(signList, plPlatformInfo.getAppKey()));
			LogUtil.logDebug(request.toString());
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getAuthResult, e: " + e.toString());
		}
		return HttpUtil.executeHttpRequest(IGameServerConfig.SERVER_MMM_LOGIN, IGameServerConfig.REQUEST_POST, request.toString(),"application/json;charset=utf-8",plPlatformInfo);
	}

	/**
	 * 获取热门精选信息
	 * **/
	public static String getHotSelect(IGamePlatformInfo igamePlatformInfo,Context context)
	{
		JSONObject request = new JSONObject();
		signList.clear();
		try {
			request.put("app", httpJsonUtil.getAppInfo(igamePlatformInfo,context));
			JSONObject deviceInfo = Util.getDeviceJSON(context);
			// 设置 设备信息
			request.put("device", deviceInfo);
			// No user here: the user field is an empty string and the head type is INIT.
			request.put("user","");
			request.put("msghead", httpJsonUtil.getHeadInfo(igamePlatformInfo, HEAD_TYPE.INIT,context));
			request.put("sign", EncryptionUtil.makeSign(signList, igamePlatformInfo.getAppKey()));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getChannelPlatformInfo, e: " + e.toString());
		}
		return HttpUtil.executeHttpRequest(IGameServerConfig.SERVER_GET_HOTSELECT, IGameServerConfig.REQUEST_POST, request.toString(),"application/json;charset=utf-8",igamePlatformInfo);
	}

	public static String getDownInfo(IGamePlatformInfo igamePlatformInfo,Context context,String appid)
	{
		JSONObject request = new JSONObject();
		signList.clear();
		try {
			request.put("app", httpJsonUtil.getAppInfo(igamePlatformInfo,context));
			JSONObject deviceInfo = Util.getDeviceJSON(context);
			// The appid travels in a separate data object of the form {"appid": appid}.
			JSONObject data = new JSONObject();
			data.put("appid", appid);
			// 设置 设备信息
			request.put("device", deviceInfo);
			request.put("user","");
			request.put("data", data);
			request.put("msghead", httpJsonUtil.getHeadInfo(igamePlatformInfo, HEAD_TYPE.INIT,context));
			request.put("sign", EncryptionUtil.makeSign(signList, igamePlatformInfo.getAppKey()));
			LogUtil.logDebug("request : "+request);
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getChannelPlatformInfo, e: " + e.toString());
		}
		// Same INIT head type as getHotSelect, but sent to its own endpoint.
		return HttpUtil.executeHttpRequest(IGameServerConfig.SERVER_GET_DOWNINFO, IGameServerConfig.REQUEST_POST, request.toString(),"application/json;charset=utf-8",igamePlatformInfo);
	}

	/**
	 * 下载信息上报
	 * **/
	public static String downloadReportInfo(IGamePlatformInfo plPlatformInfo,Context context
			,String username,String token,String appid,String packagename,String appname,
			String clickurl,String downtype,String apkurl,String lanapkurl) {
		JSONObject request = new JSONObject();
		signList.clear();
		try {
			request.put("app", httpJsonUtil.getAppInfo(plPlatformInfo,context));
			JSONObject deviceInfo = Util.getDeviceJSON(context);
			// 设置 设备信息
			request.put("device", deviceInfo);
			request.put("user", httpJsonUtil.getMMMInfo(username,token));
			request.put("msghead", httpJsonUtil.getHeadInfo(plPlatformInfo, HEAD_TYPE.DOWNLOADREPORT,context));
			// All seven download arguments go to getDownLoadInfo to form the down section,
			// alongside the platform info and context.
			request.put("down", httpJsonUtil.getDownLoadInfo(plPlatformInfo,context,appid
					,packagename,appname,clickurl,downtype,apkurl,lanapkurl));
			request.put("sign", EncryptionUtil.makeSign(signList,plPlatformInfo.getAppKey()));
			LogUtil.logDebug("下载上报信息:"+ request.toString());
		} catch (JSONException e) {
			// Unlike the other methods, a JSON failure is only printed as a stack trace, and the
			// partial request is still sent.
			e.printStackTrace();
		}
		return HttpUtil.executeHttpRequest(IGameServerConfig.SERVER_DOENLOAD_INFO, IGameServerConfig.REQUEST_POST,request.toString(),
				"application/json;charset=utf-8",plPlatformInfo);
	}
}
