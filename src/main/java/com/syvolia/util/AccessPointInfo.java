/*
 * Holds a network id and an SSID as strings, read-only after construction, with a readable
 * toString.
 */
package com.syvolia.util;

public class AccessPointInfo {

    private String netID;
    private String ssid;

    public AccessPointInfo(String netID, String ssid) {
        this.netID = netID;
        this.ssid = ssid;
    }

    public String getNetID() {
        return this.netID;
    }

    public String getSSID() {
        return this.ssid;
    }

    @Override
    public String toString() {
        return "netid = " + netID + ", ssid = " + ssid;
    }
}
