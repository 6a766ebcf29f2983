/*
 * Describes one downloadable app as Sevdo.getDownInfo parses it from the platform's reply,
 * together with local bookkeeping. It holds the download status, the system download id and the
 * activity it came from. Because it implements Serializable, getDownInfoCallback can put the whole
 * object into an Intent extra for GameDetailActivity. Every field starts as null or 0 until a
 * setter runs, and the version code is kept as a string just as the server sends it.
 */
package com.meltalix.Info;

import java.io.Serializable;

/**
 * 基本的应用信息
 * 
 */
public class AppInfo implements Serializable {

	/**
	 * Fixed so that the writing and reading ends of an Intent agree on the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 应用ID
	 */
	private String appId;

	/**
	 * 应用名称
	 */
	private String appName;

	/**
	 * 应用图标的下载地址
	 */
	private String appiconUrl;

	/**
	 * 应用类型
	 */
	private String appType;

	/**
	 * 应用的详情页链接
	 */
	private String detailUrl;
	/**
	 * 应用下载链接
	 */
	private String downUrl;

	/**
	 * 应用的APK名字
	 */
	private String apkName;

	/**
	 * 应用的packagename
	 */
	private String packageName;

	/**
	 * 应用的VersionCode
	 */
	private String versionCode;

	/**
	 * 应用的VersionName
	 */
	private String versionName;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppiconUrl() {
		return appiconUrl;
	}

	public void setAppiconUrl(String appiconUrl) {
		this.appiconUrl = appiconUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 下载状态
	 */
	private int downstatus;

	/**
	 * Sevdo.getDownInfo sets this to the local install status of the matching package, or to
	 * IgameContent.downing (6) when no local entry matches.
	 */
	public int getDownstatus() {
		return downstatus;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setDownstatus(int downstatus) {
		this.downstatus = downstatus;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}


	private long downid;//系统生成的downloadId
	private int comActivity;//记录来自哪个activity

	public int getComActivity() {
		return comActivity;
	}

	public void setComActivity(int comActivity) {
		this.comActivity = comActivity;
	}

	public long getDownid() {
		return downid;
	}

	public void setDownid(long downid) {
		this.downid = downid;
	}

}
