/*
 * Static helpers around an AMap instance: a readiness check, UI and gesture settings, marker
 * placement, camera animation, and conversions between the map's LatLng and the search service's
 * LatLonPoint. Every method that takes a map first checks it for null; checkReady shows a toast
 * and returns false, while the others log an error and do nothing. The conversion and distance
 * helpers do not touch a map and need no such check.
 */
package com.syvolia.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class AMapUtil {
	private static final String TAG = "AMapUtil";

	/**
	 * Callers should stop their map work when this returns false, since the map has not been set
	 * yet.
	 */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
            General.showToast(context, "map is loading");
			return false;
		}
		return true;
	}

	public static void setUpMap(AMap aMap, boolean bZoom, boolean bCompass,
                                boolean bMyLocation, boolean bScale, boolean bRotate, boolean bTilt) {
		if (aMap == null) {
			Log.e(TAG, "aMap = null !");
		} else {
			UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(bZoom);//set control +/-
            uiSettings.setCompassEnabled(bCompass);//set show compass
            uiSettings.setMyLocationButtonEnabled(bMyLocation);//set my location button
            // Passing true also turns on the my-location layer, but passing false never turns an
            // enabled layer off.
            if (bMyLocation) {
                aMap.setMyLocationEnabled(true);//show my position
            }
            uiSettings.setScaleControlsEnabled(bScale);
            uiSettings.setRotateGesturesEnabled(bRotate);//set rotate gestures
            uiSettings.setTiltGesturesEnabled(bTilt);//set tilt gestures
		}
	}

	/**
	 * Title-only marker; the overloads differ only in whether a title or an attached object is
	 * set.
	 */
	public static void addMarker(AMap aMap, LatLng postion,  int resId, String title) {
		if (aMap == null) {
			Log.e(TAG, "aMap = null !");
		} else {
			aMap.addMarker(new MarkerOptions().position(postion).title(title)
					.icon(BitmapDescriptorFactory.fromResource (resId)));
		}
	}

    public static void addMarker(AMap aMap, LatLng postion,  int resId) {
        if (aMap == null) {
            Log.e(TAG, "aMap = null !");
        } else {
            aMap.addMarker(new MarkerOptions().position(postion)
                    .icon(BitmapDescriptorFactory.fromResource (resId)));
        }
    }

	public static void addMarker(AMap aMap, LatLng marker, int resId, MapWifiInfo info) {
		if (aMap == null) {
			Log.e(TAG, "aMap = null !");
		} else {
			// The info object is attached to the returned Marker, so marker click handlers can
			// read it back with getObject.
			aMap.addMarker(new MarkerOptions().position(marker).
					icon(BitmapDescriptorFactory.fromResource (resId))).setObject(info);
		}
	}

	public static void moveCamera(AMap aMap, LatLng marker) {
		if (aMap == null) {
			Log.e(TAG, "aMap = null !");
		} else {
			try {
				// Animates to zoom 17 with tilt and bearing of 0, no completion callback; any
				// exception is printed and the camera stays where it was.
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(marker, 17.0f, 0, 0)), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}

	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/**
	 * Keeps the input order; an empty list gives an empty result.
	 */
	public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
		ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
		for (LatLonPoint point : shapes) {
			lineShapes.add(AMapUtil.convertToLatLng(point));
		}
		return lineShapes;
	}

	/**
	 * Straight-line distance between two points as computed by AMapUtils, with no route involved.
	 */
	public static float getDistance(LatLng l1, LatLng l2) {
		return AMapUtils.calculateLineDistance(l1, l2);
	}
}
