// Stand-in for the AMap SDK's com.amap.api.maps.LocationSource: the source the map asks for its
// "my location" fixes; AMap calls activate when it has a source and my-location is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
