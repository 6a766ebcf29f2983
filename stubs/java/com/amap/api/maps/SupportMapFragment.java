// Stand-in for the AMap SDK's com.amap.api.maps.SupportMapFragment: a plain support fragment whose view is a
// MapView stand-in; getMap() gives its AMap once the view exists.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		return mapView;
	}

	public AMap getMap() {
		return mapView == null ? null : mapView.getMap();
	}
}
