/*
 * Records one connect or disconnect event between the phone and a hotspot, with hotspot and phone
 * addresses, position and time; getResData parses the server's ResponseData reply.
 */
package com.syvolia.model.jsonentity;

import com.syvolia.util.JSONUtils;

public class HotportConnData {
	private String ssid;// 热点ssid
	private String ap_mac;// 热点mac地址
	private String phone_mac;// 手机mac地址
	private Location location;// 连接热点时的经纬度
	private int operate_type; // 0- 断开连接 1-连接
	private long operate_time;// 操作时间(1970以来的毫秒数)

	public ResponseData getResData(String json) {

		return JSONUtils.fromJSON(json, ResponseData.class);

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

	public String getPhone_mac() {
		return phone_mac;
	}

	public void setPhone_mac(String phone_mac) {
		this.phone_mac = phone_mac;
	}

	/**
	 * Position is set only as a latitude and longitude pair, replacing any earlier Location.
	 */
	public void setLocation(double lat, double lon) {
		this.location = new Location(lat, lon);
	}

	/**
	 * Creates and stores a 0.0, 0.0 Location when none was set, so later calls reuse it; each call
	 * returns a new two-element array, latitude first.
	 */
	public double[] getLocation() {

		if (null == location) {
			location = new Location(0.0, 0.0);
		}

		return new double[] { location.getLatitude(), location.getLongitude() };
	}

	public int getOperate_type() {
		return operate_type;
	}

	public void setOperate_type(int operate_type) {
		this.operate_type = operate_type;
	}

	public long getOperate_time() {
		return operate_time;
	}

	public void setOperate_time(long operate_time) {
		this.operate_time = operate_time;
	}
}
