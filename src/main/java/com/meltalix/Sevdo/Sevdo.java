/*
 * Wraps the platform's HTTP calls in AsyncTasks. Each public method checks connectivity, runs an
 * IGame_HttpHelper request on a background thread and parses the JSON reply on the main thread;
 * three of the four show a toast when offline. A reply holds a state object, whose code 100 means
 * success, and a data object with the payload. A successful login stores the user name and token
 * in static fields, which download reports and getDownInfoCallback read later. The first
 * successful login also fills loaclAppMap with the installed apps, and getDownInfo consults that
 * map to set each app's download status.
 */
package com.meltalix.Sevdo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.meltalix.Config.IgameContent;
import com.meltalix.Info.AppInfo;
import com.meltalix.Info.IGamePlatformInfo;
import com.meltalix.Interface.MMMLoginCallback;
import com.meltalix.Utils.LogUtil;
import com.meltalix.Utils.Util;
import com.meltalix.appinfo.scan.AppInfoScan;
import com.meltalix.appinfo.scan.LoaclAppInfo;
import com.meltalix.http.IGame_HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求的封装
 * 
 */
public class Sevdo {
	static String userName = "";
	static String userToken;
	//放入本地应用的map集合
	public static Map<String, LoaclAppInfo> loaclAppMap = new HashMap<String, LoaclAppInfo>();

	/**
	 * 从服务器获取热词信息
	 * 
	 * @param xActivity
	 * @param iGamePlatformInfo
	 */
	public static void getHotSearch(final Activity xActivity,final IGamePlatformInfo iGamePlatformInfo, final hotSearchCallback callBack) {
		if (Util.isNetworkAvailable(xActivity)) {
			AsyncTask<String, String, String> asy = new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {
					return IGame_HttpHelper.getHotSelect(iGamePlatformInfo,xActivity);
				}

				@Override
				protected void onPostExecute(String result) {
					// A null result from the helper counts as a failure and is reported through
					// onError.
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							// getString returns a nested object as its JSON text, so re-parsing
							// works whether state arrives as an object or as an encoded string.
							JSONObject state = new JSONObject(
									json.getString("state"));
							int code = state.getInt("code");
							if (code == 100) {
								JSONObject data = new JSONObject(
										json.getString("data"));
								String keywords = data.getString("keyword");
								// keyword is one comma-separated string, so "a,b,c" becomes the
								// list [a, b, c], and an empty string yields a single empty entry.
								String[] resultstring = keywords.split(",");
								ArrayList<String> list = new ArrayList<String>();
								for (int i = 0; i < resultstring.length; i++) {
									list.add(resultstring[i]);
								}
								callBack.getHot(list);
							} else {
								callBack.onError();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						callBack.onError();
					}
				}
			};
			asy.execute();
		}else{
			Toast.makeText(xActivity, "网络未连接", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 获取下载信息
	 * 
	 * @param xActivity
	 * @param iGamePlatformInfo
	 * @param appId
	 * @param callBack
	 */
	public static void getDownInfo(final Activity xActivity,
			final IGamePlatformInfo iGamePlatformInfo, final String appId,
			final getDownInfoCallback callBack) {
		if (Util.isNetworkAvailable(xActivity)) {
			AsyncTask<String, String, String> asy = new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {
					return IGame_HttpHelper.getDownInfo(
							iGamePlatformInfo, xActivity, appId);
				}

				@Override
				protected void onPostExecute(String result) {
					// Any of the failure paths below (null reply, non-100 code or a JSONException)
					// ends in noApp.
					if (result != null) {
						LogUtil.logDebug("appid"+result);
						try {
							JSONObject json = new JSONObject(result);
							JSONObject state = new JSONObject(
									json.getString("state"));
							int code = state.getInt("code");
							if (code == 100) {
								JSONObject data = new JSONObject(
										json.getString("data"));
								AppInfo appInfo = new AppInfo();
								// Each key is read with getString, which throws JSONException when
								// the key is absent, so a reply missing any listed field leads to
								// noApp.
								appInfo.setAppId(data.getString("appid"));
								appInfo.setAppName(data.getString("appname"));
								appInfo.setAppType(data.getString("apptype"));
								String pckName = data
										.getString("packagename");
								appInfo.setPackageName(pckName);
								appInfo.setVersionCode(data.getString("versioncode"));
								appInfo.setVersionName(data.getString("versionname"));
								appInfo.setDownUrl(data.getString("downurl"));
								appInfo.setDetailUrl(data.getString("detailurl"));
								
								Log.d("Sevdo详情页链接", data.getString("detailurl"));
								
								if (!data.getString("iconurl").equals(null)) {
									appInfo.setAppiconUrl(data
											.getString("iconurl"));
								} else {
									appInfo.setAppiconUrl("");
								}

								int index = appInfo.getDownUrl().lastIndexOf(
										"/");
								String apkname = appInfo.getDownUrl()
										.substring(index + 1,
												appInfo.getDownUrl().length());
								appInfo.setApkName(apkname);
								Log.d("进入详情页的pkgname",pckName);
								// Looks for a key equal to the package name; when none matches,
								// dStatus stays IgameContent.downing. toMMMlogin fills this map
								// after a successful login, and while it is empty every app gets
								// downing.
								Iterator<String> keys	=loaclAppMap.keySet().iterator();
								int dStatus = IgameContent.downing;
								while(keys.hasNext()){
									String key = keys.next();
									if (key.equals(pckName)) {
										// The local entry's install value becomes the app's
										// download status as is.
										dStatus = loaclAppMap.get(pckName).getIsInstall();
									}
								}
								Log.d("进入详情页时的下载状态", dStatus+"");
								appInfo.setDownstatus(dStatus);//6为本地没有该应用
								// Runs on the main thread, so the callback can start an activity
								// directly.
								callBack.backInfo(appInfo);
							} else {
								callBack.noApp();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.noApp();
						}

					} else {
						callBack.noApp();
					}
				}
			};
			asy.execute();
		} else {
			Toast.makeText(xActivity, "网络未连接", Toast.LENGTH_SHORT).show();
		}

	}

	// 平台登录
	public static void toMMMlogin(final Activity xActivity,
			final IGamePlatformInfo iGamePlatformInfo,
			final String username, final String token,
			final MMMLoginCallback mmmLoginCallBack) {
		boolean isNet = Util.isNetworkAvailable(xActivity);
		Log.d("平台登录判断网络状态",isNet+"");
		if (isNet) {
			AsyncTask<String, String, String> asy = new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {
					return IGame_HttpHelper.MMMautoLoginInfo(
							iGamePlatformInfo, username, token,
							xActivity);
				}

				@Override
				protected void onPostExecute(String result) {
					
					try {
						if (result != null) {
							JSONObject json = new JSONObject(result);
							JSONObject state = new JSONObject(
									json.getString("state"));
							int code = state.getInt("code");
							if (code == 100) {
								JSONObject data = new JSONObject(
										json.getString("data"));
								if (!data.toString().equals("")) {
									// Credentials are stored before the success callback, so code
									// running inside onLoginSuccess already sees them.
									userName = username;
									userToken = token;
									mmmLoginCallBack.onLoginSuccess();
									
									//用户登录后，获取本地app信息
									if(loaclAppMap.isEmpty()){
										AppInfoScan scan = new AppInfoScan(xActivity);
										List<LoaclAppInfo> loaclAppList = scan.AppList();
										Log.d("本地list数量", loaclAppList.size()+"");
										for(int i =0;i < loaclAppList.size();i++){
											// Keyed by package name; if a package name appears
											// twice, HashMap.put keeps the later entry.
											loaclAppMap.put(loaclAppList.get(i).getPkgName(), loaclAppList.get(i));
										}
										Iterator<Map.Entry<String, LoaclAppInfo>> it = loaclAppMap.entrySet().iterator();
										while(it.hasNext()){
											Map.Entry<String, LoaclAppInfo> entry = it.next();
											Log.d(entry.getKey(), entry.getValue().getPkgName()+"  "+entry.getValue().getIsInstall()+"  "+entry.getValue().getVerCode());
										}
										Log.d("遍历本地MAP", "结束遍历");
									}
								}
							} else {
								// Any state code other than 100 counts as a failed login.
								mmmLoginCallBack.onLoginError();
							}
						
						} else {
							mmmLoginCallBack.onLoginError();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mmmLoginCallBack.onLoginError();
					}
				}
			};
			asy.execute();
		}else{
			Toast.makeText(xActivity, "网络未连接", Toast.LENGTH_SHORT).show();
		}

	}

	// 下载信息上报
	public static void toDownloadReportInfo(final Activity xActivity,
			final IGamePlatformInfo iGamePlatformInfo, final String appid,
			final String packagename, final String appname,
			final String clickurl, final String downtype,
			final String apkurl, final String lanapkurl) {

		// No onPostExecute is defined, so the reply is ignored. Offline, nothing happens and no
		// toast is shown.
		if (Util.isNetworkAvailable(xActivity)) {
			AsyncTask<String, String, String> asy = new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {
					// userName and userToken are read on the background thread when the task runs,
					// not when the report is queued.
					return IGame_HttpHelper.downloadReportInfo(
							iGamePlatformInfo, xActivity, userName,
							userToken, appid, packagename, appname, clickurl,
							downtype, apkurl, lanapkurl);
				}
			};
			asy.execute();
		}
	}
}
