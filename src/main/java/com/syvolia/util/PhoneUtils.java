/*
 * Groups device helpers: opening a URL in a browser, raising the soft keyboard after a delay, and
 * building a PhoneData snapshot. getPhoneInfo fills that snapshot from the display metrics,
 * TelephonyManager, Build fields, getPhoneMac, getCPUInfo and getLocation. getPhoneMac reads a
 * stored MAC through DatabaseUtils first and stores a newly read one, so the Wi-Fi service is
 * asked only while nothing non-empty has been saved. getLocation returns a latitude and longitude
 * pair that stays 0,0 when no fix is found.
 */
package com.syvolia.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.syvolia.app.Constants;
import com.syvolia.model.jsonentity.PhoneData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Android手机支持的一些功能工具方法
 */
public class PhoneUtils {
	/**
	 * 调用系统默认的浏览器
	 * @param context
	 * @param url
	 */
	public static void openBrowser(Context context, String url) {
		// Tries the stock browser component first. If it is absent, the fallback opens the url
		// in any browser.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**自动弹出软键盘*/
	public static void openSoftKeyboard(final Context context, final EditText edt) {
		// Focus is requested first so the keyboard attaches to edt; the toggle runs 500 ms later
		// on the Timer's own thread.
		edt.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println("open keyboard.");
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the current state, so a keyboard that is already showing
				// is hidden instead.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	
	public static PhoneData getPhoneInfo(Activity context) {
		PhoneData pd = new PhoneData();
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		TelephonyManager telMag = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mac = getPhoneMac(context);
		pd.setPhone_mac(mac); //手机WiFi MAC地址
		pd.setMobile(telMag.getLine1Number()); //手机号码
		pd.setModel(android.os.Build.MODEL); //型号
		pd.setManufacturer(android.os.Build.MANUFACTURER); //生产厂家
		pd.setVersion(android.os.Build.VERSION.RELEASE); //系统的当前可见的版本字符串
		// Gives the diagonal in inches from pixels over dpi, e.g. 1920x1080 at 480 dpi gives
		// sqrt(4852800) ≈ 2202.9, and 2202.9 / 480 ≈ 4.59.
		double _size = Math.sqrt(dm.heightPixels * dm.heightPixels
				+ dm.widthPixels * dm.widthPixels) / dm.densityDpi;
		pd.setScreen_size(_size+""); //屏幕尺寸
		pd.setScreen_resolution(dm.heightPixels+"x"+dm.widthPixels); //屏幕分辨率
		// A missing Hardware line gives null from the map, which is replaced by an empty string.
		String cpuinfo = getCPUInfo().get("Hardware");
		if(TextUtils.isEmpty(cpuinfo)) {
			cpuinfo = "";
		}
		pd.setCpu(cpuinfo); //CPU信息
		// Passing null skips the AMap branch, so only the system provider is tried.
		double[] location = getLocation(context, null);
		pd.setLocation(location[0], location[1]);
		return pd;
	}
	
	/**获取手机WiFi MAC地址 */
	public static String getPhoneMac(Context context) {
		String macAddress = DatabaseUtils.readPhoneMac(context);
        // readPhoneMac must return non-null here. Only a non-empty MAC is written back, so an
        // empty result leads to another Wi-Fi lookup on the next call.
        if(macAddress.length() <= 0) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if(TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                macAddress = "";
            } else {
                macAddress = wifiInfo.getMacAddress();
            }
            if(macAddress.length() > 0) {
                DatabaseUtils.writePhoneMac(context, macAddress);
            }
        }
        return macAddress;
    }

    public static HashMap<String, String> getCPUInfo() {
    	HashMap<String, String> cpuinfoMap = new HashMap<String, String>();
        BufferedReader mBufferedReader = null;
        FileReader mFileReader = null;
        try {
            mFileReader = new FileReader("/proc/cpuinfo");
            mBufferedReader = new BufferedReader(mFileReader);

            String str = null;
            while ((str = mBufferedReader.readLine()) != null) {
            	// Only lines of the form "key: value" are kept, and a later duplicate key
            	// overwrites the earlier one. A line ending in ':' keeps an empty value.
            	if(str.indexOf(":") > 0) {
            		// The -1 limit keeps an empty value after a trailing colon, and only info[1]
            		// is stored, so "a: b:c" maps a to "b".
            		String[] info = str.split(":", -1);
	            	cpuinfoMap.put(info[0].trim(), info[1].trim());
            	}
                System.out.println(str);
            }
            mBufferedReader.close();
            mFileReader.close();
        } catch (IOException e) {
            // An unreadable file leaves the map empty or partly filled, and callers get no
            // exception.
            e.printStackTrace();
        } finally{
            try {
				if (mBufferedReader != null) {
					mBufferedReader.close();
				}
				if (mFileReader != null) {
					mFileReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return cpuinfoMap;
    }
    
    /**
     * 获取经纬度<br/>
     * <pre>1.高德地图定位</pre>
     * <pre>2.Android手机系统自带GPS定位</pre>
     * @param context
     * @param location 高德参数，为null则只用GPS定位
     * @return
     */
    public static double[] getLocation(Context context, AMapLocation location) {
		double[] coordinate = new double[]{0,0}; 
    	if(location != null) {
    		coordinate[0] = location.getLatitude();
    		coordinate[1] = location.getLongitude();
    	} else {
			//"获取位置信息"
			LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setCostAllowed(false);
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			// The true flag limits the choice to enabled providers; null means none matches the
			// coarse, no-cost criteria.
			String provider = locManager.getBestProvider(criteria, true);
			if(provider != null) {
				// Only the cached last fix is read and no update is requested, so null is possible
				// and leaves 0,0.
				Location loc = locManager.getLastKnownLocation(provider);
				if(loc != null) {
					double latitude = loc.getLatitude(); //gps纬度 (y)
					double longitude = loc.getLongitude(); //gps经度 (x)
					// GPS readings are converted with fromGpsToAMap, while an AMapLocation passed
					// in is used without conversion.
					GeoPoint point = CoordinateConvert.fromGpsToAMap(latitude, longitude); //转换为高德的坐标
					// E6 values are integer micro-degrees, e.g. 39908692 × 1e-6 = 39.908692.
					coordinate[0] = point.getLatitudeE6() * 1e-6;
					coordinate[1] = point.getLongitudeE6() * 1e-6;
				}
			}
    	}
    	return coordinate;
    }
}
