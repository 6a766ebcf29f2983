/*
 * Immutable holder for the platform credentials. The constructor fixes all five strings and only
 * getters expose them, so a different set means building a new instance, as SyvoLiaApplication
 * does at startup.
 */
package com.meltalix.Info;

/**
 * iGame平台分配给宿主应用的信息：应用ID、签名密钥、渠道、子渠道和协议版本号
 */
public class IGamePlatformInfo {

	private String appId;
	private String appKey;
	private String chid;
	private String subChid;
	private String version;

	public IGamePlatformInfo(String appId, String appKey, String chid, String subChid, String version) {
		this.appId = appId;
		this.appKey = appKey;
		this.chid = chid;
		this.subChid = subChid;
		this.version = version;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChid() {
		return chid;
	}

	public String getSubChid() {
		return subChid;
	}

	public String getVersion() {
		return version;
	}
}
