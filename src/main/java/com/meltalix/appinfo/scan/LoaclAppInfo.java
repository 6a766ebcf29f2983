/*
 * Plain holder for one scanned package: its name, its version code, and a status value that
 * AppInfoScan fills from IgameContent constants.
 */
package com.meltalix.appinfo.scan;

//本地数据列表的包装类
public class LoaclAppInfo {
      
	private String pkgName;
	private int verCode;
	private int isInstall;
	//0:可是安装，1：可打开，5：下载中 6:未下载   
	
	public int getVerCode() {
		return verCode;
	}
	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
	
	public int getIsInstall() {
		return isInstall;
	}
	public void setIsInstall(int isInstall) {
		this.isInstall = isInstall;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

}
