// Stand-in for the AMap SDK's com.amap.api.maps.model.CameraPosition: keeps the target; the stand-in map has no
// zoom, tilt or bearing.
package com.amap.api.maps.model;

public final class CameraPosition {

	public final LatLng target;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
	}
}
