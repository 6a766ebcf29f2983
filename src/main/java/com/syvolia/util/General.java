/*
 * Static UI and settings helpers. Input checks report problems through short toasts and return
 * false, so callers only test the result. A shared popup reference can be dismissed from anywhere.
 * Typed reads and writes go to the app's default SharedPreferences.
 */
package com.syvolia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.widget.Toast;

public class General {

	/**
	 * Shared across the app, and closePopupWindow dismisses whatever it holds.
	 */
	private static PopupWindow mPopupWindow = null;

	/**
	 * 检查手机号码是否有效，长度须在10到12位之间
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @return 如果有效则为true，无效时为false
	 */
	public static boolean isPhoneNumberValuable(Context context,
			String phoneNumber) {
		boolean bValue = false;

		// "".equals is null-safe, so both null and empty reach the else branch. Only length is
		// checked: 11 characters passes, 9 gets the under-10 toast and 13 gets the over-12 toast.
		if (!"".equals(phoneNumber) && phoneNumber != null) {
			if (phoneNumber.length() < 10) {
				showToast(context, "手机号码不能小于10位！");
			} else if (phoneNumber.length() > 12) {
				showToast(context, "手机号码不能大于12位！");
			} else {
				bValue = true;
			}
		} else {
			showToast(context, "请输入手机号！");
		}

		return bValue;
	}

	public static boolean isVerifyCodeValuable(Context context,
			String verifyCode) {

		boolean bValue = false;
		// Any non-empty string passes, and its content is not checked.
		if (!"".equals(verifyCode) && verifyCode != null) {
			bValue = true;
		} else {
			showToast(context, "请输入验证码！");
		}

		return bValue;
	}

	public static boolean isPasswordValuable(Context context, String password) {
		return false;

	}

	/**
	 * 函数：显示提示信息
	 */
	public static void showToast(Context context, final String toastMsg) {

		// Exceptions from making or showing the toast are printed and swallowed, so the validators
		// never throw from here.
		try {
			Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 函数：关闭当前栈中的popupWindow
	 */
	public static void closePopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		// The reference is cleared even when already null, so repeated calls do nothing.
		mPopupWindow = null;
	}

	public static boolean readSharedPreferencesBoolean(Context context,
			String key) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key reads as false, and the String variant below returns null for a missing
		// key.
		return pref.getBoolean(key, false);
	}

	public static String readSharedPreferencesString(Context context, String key) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getString(key, null);
	}

	public static void writeSharedPreferences(Context context, String key,
			boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns a success flag, which these methods discard.
		editor.commit();
	}

	public static void writeSharedPreferences(Context context, String key,
			String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void clearSharedPreferences(Context context, String key) {

		// Removes only this key and commits at once, leaving the other preferences untouched.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(key).commit();
	}
}
