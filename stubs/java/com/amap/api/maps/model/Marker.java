// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker: a marker kept by the AMap stand-in with
// its position, title, icon and attached object.
package com.amap.api.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private BitmapDescriptor icon;
	private Object object;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
