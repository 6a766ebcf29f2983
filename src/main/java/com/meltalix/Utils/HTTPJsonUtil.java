/*
 * Builds the JSON sections of the platform's HTTP requests: app info, collect status, feedback,
 * account and login data, message head and download report. The app, collect, feedback and account
 * builders also append a name/value pair to the static signList for each field that gets signed,
 * in the order the fields are put. This class only appends to signList, so a caller must clear it,
 * build the sections one request needs and then sign, or pairs from earlier requests stay in the
 * list. The version and certificate-fingerprint helpers read PackageManager for the calling app's
 * own package.
 */
package com.meltalix.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.meltalix.Info.IGamePlatformInfo;
import com.meltalix.http.IGame_httpHeadType;

import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPJsonUtil {

	/**
	 * Static and shared by every instance and every call; entries accumulate here, and
	 * IGame_HttpHelper clears the list before each request and signs from it.
	 */
	public static List<BasicNameValuePair> signList = new LinkedList<BasicNameValuePair>();

	/**
	 * Of the fields put here, only appid, versionname and versioncode go into signList, and appid
	 * is signed under the key plappid. A JSONException stops the remaining puts, so a partly
	 * filled object can be returned.
	 */
	public JSONObject getAppInfo(IGamePlatformInfo info, Context context)
	{
		JSONObject app = new JSONObject();
		try {
			Log.d("组装App信息", "组装App信息");
			app.put("appid", info.getAppId());
			signList.add(new BasicNameValuePair("plappid", info.getAppId()));

			app.put("versionname", getVersionName(context));
			signList.add(new BasicNameValuePair("versionname", app.getString("versionname")));

			app.put("versioncode", getVersionCode(context));
			// Reading the value back makes getString convert the stored int, so a version code of
			// 12 is signed as the string "12", matching what the object holds.
			signList.add(new BasicNameValuePair("versioncode", app.getString("versioncode")));

			app.put("packagename", context.getPackageName());
			app.put("fingerprint", getMD5Sign(context));//签名信息
			app.put("appname",Util.getAppName(context));
		    app.put("chid", info.getChid()); // 渠道/无线ID
		    app.put("subchid", info.getSubChid()); // 子渠道ID
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getAppInfo, e: " + e.toString());
		}
		return app;
	}
	
	/**
	 * The collect status is signed as its decimal string, so collect 1 becomes "1". As in
	 * getAppInfo, appid is signed under plappid.
	 */
	public JSONObject getAppCollect(String appid, int collect)
	{
		JSONObject app = new JSONObject();
		try {
			app.put("appid", appid);//游戏app的唯一标识
			signList.add(new BasicNameValuePair("plappid", appid));
			app.put("status", collect);
		    signList.add(new BasicNameValuePair("status", collect+""));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getAppId, e: " + e.toString());
		}
		return app;
	}
	
	/**
	 * A null argument leaves its key out of the JSON object, because org.json's put removes the
	 * mapping when the value is null.
	 */
	public JSONObject getFeedback(String content, String propose, String contact)
	{
		JSONObject feed = new JSONObject();
		try {
			feed.put("content", content);
			signList.add(new BasicNameValuePair("content", content));
			
			feed.put("propose", propose);
			signList.add(new BasicNameValuePair("propose", propose));
			
			feed.put("contact", contact);
			signList.add(new BasicNameValuePair("contact", contact));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getAppId, e: " + e.toString());
		}
		return feed;
	}
	
	/**
	 * Returns null, with nothing added to signList, when username or token is empty. A null
	 * username, or a null token with a non-empty username, makes equals throw before any put; the
	 * catch swallows it, and an empty object comes back.
	 */
	public JSONObject getMMMInfo(String username, String token){
		JSONObject useredit = new JSONObject();
		try{
            if(username.equals("") || token.equals("")){
            	useredit = null;
            }else{
				useredit.put("uid", "");
			    signList.add(new BasicNameValuePair("uid", ""));
			    useredit.put("autologin", "");
		        signList.add(new BasicNameValuePair("autologin", ""));
			    useredit.put("username", username);
			    signList.add(new BasicNameValuePair("username", username));
			    useredit.put("token", token);
			    signList.add(new BasicNameValuePair("token", token));
            }
		}catch(Exception e){ }
		return useredit;
	}
	/**
	 * If any one of uid, token or username is null, all three become empty strings, so a partial
	 * login is sent as wholly blank. password is always sent empty and autologin always as "1".
	 */
	public JSONObject getLoginUserInfo(String uid, String token, String username){
		JSONObject useredit = new JSONObject();
		try{
			if(uid == null || username == null || token == null)
			{
				uid = "";
				username = "";
				token = "";
			}
		    	
		    useredit.put("username", username);
		    signList.add(new BasicNameValuePair("username", username));
	    	useredit.put("uid", uid);
		    signList.add(new BasicNameValuePair("uid", uid));
		    useredit.put("token", token);
		    signList.add(new BasicNameValuePair("token", token));
		    useredit.put("password", "");
		    signList.add(new BasicNameValuePair("password", ""));
		    useredit.put("autologin", "1");
		    signList.add(new BasicNameValuePair("autologin", "1"));
		}catch(Exception e){ }
		return useredit;
	}
	
	/**
	 * 本地VersionName
	 * @param context
	 * @return
	 */
	public String getVersionName(Context context)
	{
		String versionName = "";
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		}catch (PackageManager.NameNotFoundException e)
		{
			LogUtil.logError("PluginHelper - getVersionCode, e: " + e.toString());
		}
		return versionName;
	}
	
	/**
	 * 本地versionCode
	 * @param context
	 * @return
	 */
	public int getVersionCode(Context context)
	{
		int versionCode = 0;
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		}catch (PackageManager.NameNotFoundException e)
		{
			LogUtil.logError("PluginHelper - getVersionCode, e: " + e.toString());
		}
		return versionCode;
	}
	
	/**
	 * Concatenates the lowercase hex MD5 of each signing certificate in array order, so one
	 * certificate yields 32 characters and two yield 64. No signatures gives an empty string.
	 */
	private String getMD5Sign(Context context) {
		Signature[] signatures = getRawSignature(context);
		String md5String = "";
		if ((signatures != null) && (signatures.length != 0))
			for (Signature signature : signatures) {
				md5String = md5String
						+ getMessageDigest(signature.toByteArray());
			}
		return md5String;
	}

	/**
	 * Returns null for an empty package name, a package that can't be found or a null PackageInfo;
	 * getMD5Sign treats each of these as having no signatures.
	 */
	private Signature[] getRawSignature(Context context) {
		if ((context.getPackageName() == null)
				|| (context.getPackageName().length() == 0)) {
			return null;
		}
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (packageInfo == null)
				return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return packageInfo.signatures;
	}

	/**
	 * Hashes the bytes with MD5 and hex-encodes the 16-byte digest as 32 lowercase characters, two
	 * per byte with the high nibble first. Returns null if MessageDigest throws.
	 */
	public final static String getMessageDigest(byte[] bytes) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(bytes);
			byte[] digest = messageDigest.digest();
			int length = digest.length;
			char[] hexChars = new char[length * 2];
			int pos = 0;
			int index = 0;
			while (true) {
				if (index >= length) {
					return new String(hexChars);
				}
				int value = digest[index];
				int next = pos + 1;
				// The shift binds tighter than the mask, so this is (value >>> 4) & 0xF. For the
				// byte 0xFA, sign-extended to -6, that gives 0xF ('f'), and the next write takes
				// 0xA ('a').
				hexChars[pos] = hexDigits[(0xF & value >>> 4)];
				pos = next + 1;
				hexChars[next] = hexDigits[(value & 0xF)];
				++index;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public JSONObject getHeadInfo(IGamePlatformInfo info, IGame_httpHeadType.HEAD_TYPE type,
                                  Context context) {
		JSONObject head = new JSONObject();
		try {
			head.put("msgtype", type.getCode());
			// sendtime uses TimeUtil's current-time format.
			head.put("sendtime", TimeUtil.getSysTime());
			head.put("version", info.getVersion()); // 版本号
		} catch (JSONException e) {
		}
		return head;
	}
	
	
	/**
	 * Copies the given download fields into a report object and adds nothing to signList.
	 */
	public JSONObject getDownLoadInfo(IGamePlatformInfo iGamePlatformInfo, Context context,String appid,String packagename,String appname,String clickurl,String downtype,String apkurl
			,String lanapkurl) {
		JSONObject downloadreport = new JSONObject();
		try {
			Log.d("down","appid:"+appid+"  packagename:"+packagename+"     appname:"+appname+"      clickurl :"+clickurl+"      apkurl:"+apkurl);
			downloadreport.put("appid", appid);
			downloadreport.put("packagename", packagename);
			downloadreport.put("appname", appname);
			downloadreport.put("clickurl", clickurl);
			downloadreport.put("downtype", downtype);
			downloadreport.put("apkurl", apkurl);
			downloadreport.put("lanapkurl", lanapkurl);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return downloadreport;
	}
}
