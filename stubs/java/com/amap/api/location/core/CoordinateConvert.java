// Stand-in for the AMap location SDK's com.amap.api.location.core.CoordinateConvert. The SDK shifts GPS
// coordinates into AMap's map datum; the stand-in's map has no datum of its own, so the point is kept as it is.
package com.amap.api.location.core;

public class CoordinateConvert {

	public static GeoPoint fromGpsToAMap(double latitude, double longitude) {
		return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
	}
}
