// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: a fix reported to an
// AMapLocationListener, made from the android.location.Location that Android's LocationManager delivered.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
