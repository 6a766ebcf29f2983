/*
 * Minimal hotspot record whose identity is ssid plus ap_mac, compared without case; hotspot_type
 * and password take no part in equality, hashing or ordering, so two records that differ only in
 * password count as the same hotspot in sets, maps and sorting.
 */
package com.syvolia.model.jsonentity;

/**
 * 热点接口传递过程中，最简洁的信息。
 * 保存已经连接的热点信息时，也使用此类
 * 
 */
public class HotportSimpleData implements Comparable<HotportSimpleData> {

	private int hotspot_type;// 热点类型： 0.wep加密 1.wpa-psk加密 2.开放热点
	private String ssid;// 热点ssid
	private String ap_mac;// 热点mac地址
	private String password; // 密码(只用于返回给手机端即可，取消热点信息，本接口规定“不能上送”关键字段)

	public HotportSimpleData() {
		super();
	}

	public HotportSimpleData(int hotspot_type, String ssid, String ap_mac) {
		super();
		this.hotspot_type = hotspot_type;
		this.ssid = ssid;
		this.ap_mac = ap_mac;
	}

	public int getHotspot_type() {
		return hotspot_type;
	}

	public void setHotspot_type(int hotspot_type) {
		this.hotspot_type = hotspot_type;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getAp_mac() {
		return ap_mac;
	}

	public void setAp_mac(String ap_mac) {
		this.ap_mac = ap_mac;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public boolean equals(Object o) {
		// 只比较ssid与mac地址
		if (o instanceof HotportSimpleData) {
			HotportSimpleData tgt = (HotportSimpleData) o;
			return tgt.ap_mac.equalsIgnoreCase(this.ap_mac)
					&& tgt.ssid.equalsIgnoreCase(this.ssid);
		}
		// For null or any other type this falls back to Object's identity check, which returns
		// false.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Folds case per character as equalsIgnoreCase does, so equal hotspots hash alike.
		int h = 0;
		// Example: ssid "Ab" and mac "C" give chars a, b, c as 97, 98, 99, so h = 97, then
		// 31*97+98 = 3105, then 31*3105+99 = 96354.
		for (char c : (ssid + ap_mac).toCharArray()) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
		}
		return h;
	}

	@Override
	public int compareTo(HotportSimpleData another) {
		// By ssid, then mac address, both ignoring case, consistent with equals.
		int c = this.ssid.compareToIgnoreCase(another.ssid);
		return c != 0 ? c : this.ap_mac.compareToIgnoreCase(another.ap_mac);
	}

}
