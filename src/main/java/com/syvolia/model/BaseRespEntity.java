package com.syvolia.model;

import java.io.Serializable;

/**
 * 响应信息基础类
 * 
 */
public class BaseRespEntity implements Serializable {

	private static final long serialVersionUID = 5269096315572322571L;

	protected String Version;// Version 否 报文版本号 varchar(16) 发送该数据包的程序的版本
	protected int PackageType;// PackageType 是 报文类型 int 1-pc 2-Android 3-iOS 4-Symbian
	protected int MobileType;// MobileType 否 手机型号 int
	// 11-G3 12-飞普月光宝盒 21- Android手机 22- Apple iPhone 23- IPad 24- Symbian手机
	protected int ResponseCode = -100;// ResponseCode 失败响应代码 int，默认值为负数
	protected String PackageMac;// PackageMac 是 MD5加密串 varchar(256)
	// 验签串，对本数据包中各字段（除PactageMac外）按顺序首尾衔接形成原始字符串，再做MD5运算得到结果作为验签串
	
	public BaseRespEntity(){
		
	}
	
	/**
	 * The arguments are stored as given, and PackageMac is not checked against the other fields
	 * here.
	 */
	public BaseRespEntity(String version, int packageType, int mobileType,
			int responseCode, String packageMac) {
		super();
		Version = version;
		PackageType = packageType;
		MobileType = mobileType;
		ResponseCode = responseCode;
		PackageMac = packageMac;
	}

	public String getVersion() {
		return Version;
	}



	public int getPackageType() {
		return PackageType;
	}



	public int getMobileType() {
		return MobileType;
	}



	public int getResponseCode() {
		return ResponseCode;
	}
	
	/**
	 * 设置响应代码
	 */
	public void setResponseCode(int code) {
		this.ResponseCode = code;
	}


	public String getPackageMac() {
		return PackageMac;
	}

	/**
	 * This always returns false, so in this class no response passes the signature check unless a
	 * subclass overrides it.
	 */
	public boolean isPackageMacTrue(){
		return false;
		
	}
	
	

}
