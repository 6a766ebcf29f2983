/*
 * Device description turned into JSON. toJson serializes the whole object through JSONUtils, and
 * getResData parses a reply text into ResponseData. Apart from a getter for mobile, the class
 * exposes only setters, and setLocation wraps the coordinates in a new Location.
 */
package com.syvolia.model.jsonentity;

import com.syvolia.util.JSONUtils;

import java.io.Serializable;

/**
 * 手机设备信息
 * 
 */
public class PhoneData implements Serializable {

	private static final long serialVersionUID = 8551032936702813657L;

	private String phone_mac; // 手机WiFi MAC地址
	private String mobile; // 手机号码
	private String model; // 型号
	private String manufacturer; // 生产厂家
	private String version; // 系统版本
	private String screen_size; // 屏幕尺寸
	private String screen_resolution; // 屏幕分辨率
	private String cpu; // CPU信息
	private Location location; // 经纬度

	public String toJson() {
		return JSONUtils.toJSON(this);
	}

	/**
	 * getResData neither reads nor changes this object's fields; it only parses the given text
	 * into a new ResponseData.
	 */
	public ResponseData getResData(String json) {
		return JSONUtils.fromJSON(json, ResponseData.class);
	}

	public void setPhone_mac(String phone_mac) {
		this.phone_mac = phone_mac;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setScreen_size(String screen_size) {
		this.screen_size = screen_size;
	}

	public void setScreen_resolution(String screen_resolution) {
		this.screen_resolution = screen_resolution;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	/**
	 * Each call replaces the location with a new Location, latitude first and longitude second.
	 */
	public void setLocation(double lat, double lon) {
		this.location = new Location(lat, lon);
	}
}
