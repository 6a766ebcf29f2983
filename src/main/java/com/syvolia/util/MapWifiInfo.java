/*
 * Holds one Wi-Fi spot shown on a map: its position, SSID, address, connect text, and a distance
 * kept both as meters and as text.
 */
package com.syvolia.util;

import com.amap.api.maps.model.LatLng;

public class MapWifiInfo {
    private LatLng position;
    private String ssid;
    private String address;
    private String connect;
    private String distance;
    private int nDistance;

    public void setPosition(LatLng pos) {
        position = pos;
    }

    public LatLng getPostion() {
        return position;
    }

    public void setSSID(String name) {
        ssid = name;
    }

    public String getSSID() {
        return ssid;
    }

    public void setAddress(String addr) {
        address = addr;
    }

    public String getAddress() {
        return address;
    }

    public void setConnect(String counts) {
        connect = counts;
    }

    public String getConnect() {
        return connect;
    }

    /**
     * This is the only distance setter and it writes both forms together, so 350 stores nDistance
     * 350 and distance "350".
     */
    public void setDistance(int meter) {
        nDistance = meter;
        distance = nDistance+"";
    }

    public String getDistance() {
        return distance;
    }

    public int getnDistance() {
        return nDistance;
    }
}
