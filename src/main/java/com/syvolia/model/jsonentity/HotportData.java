/*
 * Describes one shared WiFi hotspot for upload. It exposes setters only, and near_aps nests
 * further HotportData entries for surrounding access points.
 */
package com.syvolia.model.jsonentity;

/**
 * 上传共享热点的信息
 * 
 */
public class HotportData {

	/**
	 * Because int fields start at zero, hotspot_type is 0 (wep) until it is set, and signal is 0
	 * as well.
	 */
	private int hotspot_type; // 热点类型： 0.wep加密 1.wpa-psk加密 2.开放热点
	private String ssid; // 热点ssid
	private String ap_mac; // 热点mac地址
	private String userid; // 上传者
	private Location location; // 经纬度
	private String security; // 加密方式
	private String password; // 密码
	private int signal; // 信号强度 0..100
	private HotportData[] near_aps; // 附近的热点

	public HotportData() {
		super();
	}

	public HotportData(String ssid, String ap_mac) {
		super();
		this.ssid = ssid;
		this.ap_mac = ap_mac;
	}

	public void setHotspot_type(int hotspot_type) {
		this.hotspot_type = hotspot_type;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setAp_mac(String ap_mac) {
		this.ap_mac = ap_mac;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Each call builds a new Location and replaces any earlier one.
	 */
	public void setLocation(double lat, double lon) {
		this.location = new Location(lat, lon);
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	/**
	 * Because this is varargs, calling setNear_aps() with no arguments stores an empty array, not
	 * null.
	 */
	public void setNear_aps(HotportData... near_aps) {
		this.near_aps = near_aps;
	}
}
