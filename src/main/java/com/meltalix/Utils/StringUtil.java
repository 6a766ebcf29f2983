/*
 * Conversion helpers. bean2Json reflects over an object's own declared fields and wraps them in a
 * code/message/data envelope. The map helpers flatten a map into a query-style string or into
 * lists of its keys or values, in the map's iteration order. String2Obj fills an AppInfo and
 * derives the APK file name from the download URL, and Obj2int parses any object's string form as
 * an int.
 */
package com.meltalix.Utils;

import com.meltalix.Info.AppInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * 将Bean对象转换成JSONObject
     * @param bean
     * @return JSONObject
     */
    public static JSONObject bean2Json(Object bean){
            // 默认是成功
            int code = 100;
            String message = "转换成功";

            JSONObject jo = new JSONObject();
            JSONObject data = new JSONObject();
            String key = "";
            try {
                            if(bean != null){
                                    Field[] fields = bean.getClass().getDeclaredFields();
                                    if(fields != null && fields.length > 0){
                                            for(Field field : fields){
                                                    field.setAccessible(true);
                                                    Class<?> typeClz = field.getType();
                                                    key = field.getName();
                                                    if(typeClz == String.class){
                                                            String value = (String) field.get(bean);
                                                            data.put(key, value);
                                                    }else if(typeClz == int.class){
                                                            int value = field.getInt(bean);
                                                            data.put(key, value);
                                                    }else if(typeClz == boolean.class){
                                                            boolean value = field.getBoolean(bean);
                                                            data.put(key, value);
                                                    }else if(typeClz == double.class){
                                                            double value = field.getDouble(bean);
                                                            data.put(key, value);
                                                    }
                                            }
                                    }else{
                                            code = 101;
                                            message = "传入Object类中未申明属性";
                                    }
                            }else{
                                    code = 101;
                                    message = "传入Object类为空";
                            }
                            jo.put("code", code);
                            jo.put("message", message);
                            jo.put("data", data);
                    } catch (JSONException e) {
                            LogUtil.logError("StringUtil - bean2Json, e: " + e.toString());
                    } catch (IllegalAccessException e) {
                            LogUtil.logError("StringUtil - bean2Json, e: " + e.toString());
                    } catch (IllegalArgumentException e) {
                            LogUtil.logError("StringUtil - bean2Json, e: " + e.toString());
                    }
            return jo;
    }
    
    /**
     * 将参数表变换为字符串
     */
    public static StringBuffer map2StringBuffer(Map<String,Object> params) {
    	// Joins entries as unencoded key=value pairs separated by &, so {a=1, b=2} first becomes
    	// a=1&b=2& and then loses its last character. A null or empty map gives an empty buffer.
    	StringBuffer buf = new StringBuffer("");
		if (params != null){
        	if(params.size()>0){
				Iterator<Map.Entry<String, Object>>it = params.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, Object> entry = it.next();
					buf.append(entry.getKey()).append("=").append(entry.getValue())
							.toString();
					buf.append("&");
				}
	    	}
		}
		// Drops the trailing & left by the loop; an empty buffer is left unchanged.
		if (buf.length() > 1) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf;
    }
    public static ArrayList<Object> map2ArrayListValue(Map<String,Object>hashMap){
    	ArrayList<Object> listValue = new ArrayList<Object>();
		Iterator<String> it = hashMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			listValue.add(hashMap.get(key));
		}
		return listValue;
    }
    public static ArrayList<String> map2ArrayListKey(HashMap<String, Object>hashMap){
		ArrayList<String> listKey = new ArrayList<String>();
		Iterator<String> it = hashMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			listKey.add(key);
		}
		return listKey;
    }
    public static int Obj2int(Object obj){
    	// String.valueOf turns null into "null", so a null obj, like any non-numeric value, throws
    	// NumberFormatException.
    	return Integer.parseInt(String.valueOf(obj));
    }
    
    public static AppInfo String2Obj(String appId, String downUrl, String appName, String appType, String packageName, String versionCode, String versionName, int comActivity, int downstatus){
    	AppInfo appInfo = new AppInfo();
    	appInfo.setAppId(appId);
		appInfo.setDownUrl(downUrl);
		// The APK name is the text after the last slash, so a URL ending in /files/game.apk gives
		// game.apk; with no slash, the whole string is used. If that text contains no .apk,
		// packageName plus .apk is used instead, so com.a.b gives com.a.b.apk.
		int index = appInfo.getDownUrl().lastIndexOf("/");
		String apkname = appInfo.getDownUrl().substring(index+1,appInfo.getDownUrl().length());
		if(apkname.lastIndexOf(".apk")<0){
			apkname = packageName+".apk";
		}
		appInfo.setApkName(apkname);
		appInfo.setAppName(appName);
		appInfo.setAppType(appType);
		appInfo.setPackageName(packageName);
		appInfo.setVersionCode(versionCode);
		appInfo.setVersionName(versionName);
		appInfo.setComActivity(comActivity);
		appInfo.setDownstatus(downstatus);
    	return appInfo;
    }
}
