/*
 * Holds a flat set of values for a mobile token client: device and enterprise details, activation
 * data, token parameters such as type, algorithm, interval and seed, account and SMS fields, a
 * location and a numeric response code. Every field is private and has exactly one getter and one
 * setter, which store or return the value unchanged, with no checks, conversion or defaults.
 */
package com.syvolia.util;

/**
 * There is no explicit constructor, so a new instance has every String field null, responseCode at
 * 0 and lat and lon at 0.0 until a setter runs; the object is mutable and has no synchronization.
 */
public class XmlEntity {

	// 移动端版本号
	private String version;

	// 设备类型
	private String packType;

	// 移动设备型号
	private String mobileType;

	// 企业ID
	private String etpsId;

	// 企业名称
	private String etpsName;

	// 手机号码
	private String mobileTel;

	// 更新种子
	private String updateSeed;

	// 秘钥种子因子
	private String keyFactor;

	// 服务编号
	private String serviceCode;

	// 动态口令名称
	private String tokenName;

	// 激活码
	private String activeCode;

	// 激活类型
	private String activeType;

	// 激活时间
	private String activeTime;

	// 电子邮箱
	private String email;

	// 口令卡设备MAC地址
	private String packMac;

	// 口令唯一序列号
	private String tokenSN;

	// 动态口令类型
	private String tokenType;

	// 动态口令算法
	private String tokenAlgorithm;

	// 周期
	private String interval;

	// 动态口令码长度
	private String tokenCodeLen;

	// 动态口令种子长度
	private String tokenSeedLen;

	// 动态口令种子
	private String tokenSeed;

	// 服务器时间
	private String serverTime;

	// 移动设备的版本号
	private String mobileVersion;

	// 移动设备操作系统版本
	private String mobileOSVersion;

	// 移动端下载的路径
	private String mobileDownloadUrl;

	// 广告图片的地址
	private String pictureUrls;

	// 返回代码
	private int responseCode;

	// 旧用户名
	private String oldUserID;
	// 密码
	private String password;
	// 旧密码
	private String oldPassword;
	// 用户ID
	private String userID;
	// 短信验证码
	private String smsCode;
	// 企业识别号
	private String etpsKey;
	// 短信前缀
	private String smsPrefix;
	// 短信后缀
	private String smsSuffix;
	// 纬度
	private double lat;
	// 经度
	private double lon;
	// 唯一标识
	private String uniqueID;
	// 人数
	private String peopleNumber;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPackType() {
		return packType;
	}

	public void setPackType(String packType) {
		this.packType = packType;
	}

	public String getMobileType() {
		return mobileType;
	}

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	public String getEtpsId() {
		return etpsId;
	}

	public void setEtpsId(String etpsId) {
		this.etpsId = etpsId;
	}

	public String getEtpsName() {
		return etpsName;
	}

	public void setEtpsName(String etpsName) {
		this.etpsName = etpsName;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public void setMobileTel(String mobileTel) {
		this.mobileTel = mobileTel;
	}

	public String getUpdateSeed() {
		return updateSeed;
	}

	public void setUpdateSeed(String updateSeed) {
		this.updateSeed = updateSeed;
	}

	public String getKeyFactor() {
		return keyFactor;
	}

	public void setKeyFactor(String keyFactor) {
		this.keyFactor = keyFactor;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getTokenName() {
		return tokenName;
	}

	public void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

	public String getActiveType() {
		return activeType;
	}

	public void setActiveType(String activeType) {
		this.activeType = activeType;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPackMac() {
		return packMac;
	}

	public void setPackMac(String packMac) {
		this.packMac = packMac;
	}

	public String getTokenSN() {
		return tokenSN;
	}

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public String getTokenAlgorithm() {
		return tokenAlgorithm;
	}

	public void setTokenAlgorithm(String tokenAlgorithm) {
		this.tokenAlgorithm = tokenAlgorithm;
	}

	/**
	 * The interval is kept as text; nothing here parses it or checks that it is numeric, so a
	 * caller needing a number must convert it and handle bad input itself.
	 */
	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	/**
	 * Code and seed lengths are Strings too and are never compared with tokenSeed, so a
	 * 20-character seed alongside a tokenSeedLen of "32" is stored without complaint.
	 */
	public String getTokenCodeLen() {
		return tokenCodeLen;
	}

	public void setTokenCodeLen(String tokenCodeLen) {
		this.tokenCodeLen = tokenCodeLen;
	}

	public String getTokenSeedLen() {
		return tokenSeedLen;
	}

	public void setTokenSeedLen(String tokenSeedLen) {
		this.tokenSeedLen = tokenSeedLen;
	}

	public String getTokenSeed() {
		return tokenSeed;
	}

	public void setTokenSeed(String tokenSeed) {
		this.tokenSeed = tokenSeed;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getMobileVersion() {
		return mobileVersion;
	}

	public void setMobileVersion(String mobileVersion) {
		this.mobileVersion = mobileVersion;
	}

	public String getMobileOSVersion() {
		return mobileOSVersion;
	}

	public void setMobileOSVersion(String mobileOSVersion) {
		this.mobileOSVersion = mobileOSVersion;
	}

	public String getMobileDownloadUrl() {
		return mobileDownloadUrl;
	}

	public void setMobileDownloadUrl(String mobileDownloadUrl) {
		this.mobileDownloadUrl = mobileDownloadUrl;
	}

	/**
	 * The name is plural but the value is one String; no splitting happens here, so separating
	 * individual addresses is left to the caller.
	 */
	public String getPictureUrls() {
		return pictureUrls;
	}

	public void setPictureUrls(String pictureUrls) {
		this.pictureUrls = pictureUrls;
	}

	/**
	 * The only int property: an instance never given a code reports 0, which cannot be told apart
	 * from a real code of 0.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setOldPassword(String psw) {
		this.oldPassword = psw;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setPassword(String psw) {
		this.password = psw;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The setter is spelled setOldUserId while the getter is getOldUserID, so tools that pair
	 * accessors by exact name see two different properties; keep both spellings when renaming.
	 */
	public void setOldUserId(String oldUserID) {
		this.oldUserID = oldUserID;
	}

	public String getOldUserID() {
		return oldUserID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * Accessors spell SMS in capitals while the field is smsCode, and the prefix and suffix pairs
	 * below follow the same spelling.
	 */
	public void setSMSCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getSMSCode() {
		return smsCode;
	}

	public void setEtpsKey(String etpsKey) {
		this.etpsKey = etpsKey;
	}

	public String getEtpsKey() {
		return etpsKey;
	}

	public void setSMSPrefix(String smsPrefix) {
		this.smsPrefix = smsPrefix;
	}

	public String getSMSPrefix() {
		return smsPrefix;
	}

	public void setSMSSuffix(String smsSuffix) {
		this.smsSuffix = smsSuffix;
	}

	public String getSMSSuffix() {
		return smsSuffix;
	}

	/**
	 * Latitude and longitude default to 0.0, so an unset location reads as the point 0.0, 0.0
	 * rather than as absent.
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLat() {
		return lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLon() {
		return lon;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	/**
	 * The count is a String, so any arithmetic on it needs a parse by the caller.
	 */
	public void setPeopleNumber(String peopleNumber) {
		this.peopleNumber = peopleNumber;
	}

	public String getPeopleNumber() {
		return peopleNumber;
	}

}
