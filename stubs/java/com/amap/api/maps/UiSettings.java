// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings: keeps the control switches it is given.
package com.amap.api.maps;

public final class UiSettings {

	private boolean zoomControls = true;
	private boolean compass;
	private boolean myLocationButton;
	private boolean scaleControls;
	private boolean rotateGestures = true;
	private boolean tiltGestures = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}
}
