package com.syvolia.model;

import java.io.Serializable;

/**
 * 请求消息体基类，包含任何消息都包含的属性
 * 
 */
public class BaseReqEntity implements Serializable {

	private static final long serialVersionUID = -572714480020743411L;

	/**
	 * Field names start with a capital so they match the packet's field names, so renaming them
	 * would change the wire format.
	 */
	protected String Version;// Version 否 报文版本号 varchar(16) 发送该数据包的程序的版本
	protected int PackageType;// PackageType 是 报文类型 int 1-pc 2-Android 3-iOS 4-Symbian
	protected int MobileType;// MobileType 否 手机型号 int
	// 11-G3 12-飞普月光宝盒 21- Android手机 22- Apple iPhone 23- IPad 24- Symbian手机
	protected String PackageMac;// PackageMac 是 MD5加密串 varchar(256)
	// 验签串，对本数据包中各字段（除PactageMac外）按顺序首尾衔接形成原始字符串，再做MD5运算得到的结果作为验签串

	/**
	 * 
	 * @param version
	 *            当前版本
	 * @param packageType
	 *            包类型，可由静态常量获取
	 * @param mobileType
	 *            当前设备的信息，可由静态常量获取
	 * @param packageMac
	 *            此包中携带的信息，经过md5>>bitconverter转为8进制字符串后的结果 注意:非请求包的md5值，而是请求中的字段的
	 */
	public BaseReqEntity(String version, int packageType, int mobileType,
			String packageMac) {
		// The fields are stored as given and nothing is checked, so the caller must compute
		// PackageMac from the other fields first.
		super();
		Version = version;
		PackageType = packageType;
		MobileType = mobileType;
		PackageMac = packageMac;
	}

}
