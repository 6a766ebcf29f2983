/*
 * Serializable latitude and longitude pair, fixed in the constructor and read through getters.
 * HotportData and PhoneData create one in their setLocation methods.
 */
package com.syvolia.model.jsonentity;

import java.io.Serializable;

/**
 * 经纬度
 * 
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 4213307641752269180L;

	private double latitude; // 纬度
	private double longitude; // 经度

	public Location(double lat, double lon) {
		super();
		this.latitude = lat;
		this.longitude = lon;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
