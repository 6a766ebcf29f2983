// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor: the icon of a marker, here the
// drawable resource id it was made from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** The drawable resource id given to BitmapDescriptorFactory.fromResource. */
	public int getResId() {
		return resId;
	}
}
