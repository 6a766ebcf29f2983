// Stand-in for the AMap SDK's com.amap.api.maps.AMap (the map controller): it draws nothing; it keeps the
// markers, the camera position and the listeners it is given, and, like the SDK, activates the location
// source once a source is set and my-location is enabled.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition;
	private OnMarkerClickListener markerClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener myLocationListener =
			new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			};

	AMap() {
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		if (sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
		locationSource = source;
		updateLocationSource();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateLocationSource();
	}

	private void updateLocationSource() {
		if (myLocationEnabled && locationSource != null && !sourceActive) {
			sourceActive = true;
			locationSource.activate(myLocationListener);
		} else if (!myLocationEnabled && sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Here the camera jumps at once and the callback is never called, unlike the SDK, which calls
	 * its onFinish or onCancel.
	 */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** The last fix the location source passed to the map, or null. */
	public Location getMyLocation() {
		return myLocation;
	}

	/** What a tap on the marker does: hands it to the marker click listener; returns its answer. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
