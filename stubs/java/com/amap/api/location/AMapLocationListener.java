// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (in SDK 1.x it extends
// Android's LocationListener, whose methods the app overrides too).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
