// Stand-in for the AMap SDK's com.amap.api.maps.MapView: a plain view holding an AMap stand-in, which keeps
// the markers and camera it is given; it renders no map tiles.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map = new AMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Like the SDK, the map stops its my-location layer, which deactivates the location source. */
	public void onDestroy() {
		map.setMyLocationEnabled(false);
	}
}
