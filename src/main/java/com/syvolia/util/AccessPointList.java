/*
 * List of access points with a lookup that matches entries by both network id and SSID.
 */
package com.syvolia.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class AccessPointList extends ArrayList<AccessPointInfo> {

    /**
     * Searches the list passed in, not this one. An entry matches only when all four strings are
     * non-empty and both pairs are equal, so entries with an empty id or SSID never match and an
     * empty list gives false.
     */
    public boolean contains(AccessPointList list, AccessPointInfo other) {
        boolean found = false;

        for (AccessPointInfo info : list) {
            String netId = info.getNetID();
            String ssid = info.getSSID();
            String otherNetId = other.getNetID();
            String otherSsid = other.getSSID();

            if (!TextUtils.isEmpty(netId) && !TextUtils.isEmpty(otherNetId)
                    && !TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(otherSsid)
                    && netId.equals(otherNetId) && ssid.equals(otherSsid)) {
                found = true;
                break;
            }
        }
        return found;
    }

}
