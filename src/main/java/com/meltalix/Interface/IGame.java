/*
 * Lazily creates one shared IGameInterface by loading OpenIgameCenter through reflection. Every
 * getInstance call first records the caller's activity in IgameContent. releaseInstance clears the
 * cached object, so the next getInstance builds a fresh one.
 */
package com.meltalix.Interface;

import android.app.Activity;

import com.meltalix.Config.IgameContent;

public class IGame {
	static IGameInterface iGameInterface;

	/**
	 * 获取操作实例
	 * 
	 * @param xActivity
	 *            传入MainActivity上下文
	 * @return iGameInterface 操作接口
	 */
	public static IGameInterface getInstance(Activity xActivity) {
		IgameContent.GameActivity = xActivity;
		if (null == iGameInterface) {
			getiBossInstance();
		}
		return iGameInterface;
	}

	/**
	 * 释放操作实例
	 */
	public static void releaseInstance() {
		iGameInterface = null;
	}

	/**
	 * 获取实例
	 */
	private static void getiBossInstance() {
		Class<?> claz;
		try {
			claz = Class.forName("com.meltalix.Center.OpenIgameCenter");
			// If loading or instantiation throws, the exception is dropped and getInstance returns
			// null.
			iGameInterface = (IGameInterface) claz.newInstance();
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
		}

	}
}
