/*
 * Wraps one ScanResult with values derived once in the constructor: the cipher type from the
 * capabilities string, a free flag, a WifiUtil signal level over 101 steps, and a mamami flag.
 * shared and saved are left at false.
 */
package com.syvolia.util;

import android.net.wifi.ScanResult;

import java.util.Locale;

public class ScanResultUtils {
    public ScanResult result;
    public boolean shared;
    public boolean free;
    public boolean mamami;
    public int signal;
    public boolean saved;
    public int auth;

    public ScanResultUtils(ScanResult sr) {
        result = sr;
        mamami = WifiUtil.isMamamiWifi(result.SSID);
        // wpa is tested before wep, ignoring case, so "[WPA2-PSK-CCMP][ESS]" counts as WPA and
        // "[ESS]" alone as free.
        if (sr.capabilities.toLowerCase(Locale.getDefault()).contains("wpa")) {
            auth = WifiUtil.WIFICIPHER_WPA;
        } else if (sr.capabilities.toLowerCase(Locale.getDefault()).contains("wep")) {
            auth = WifiUtil.WIFICIPHER_WEP;
        } else {
            auth = WifiUtil.WIFICIPHER_FREE;
        }
        free = auth == WifiUtil.WIFICIPHER_FREE;
        signal = WifiUtil.calculateSignalLevel(sr.level, 101);
    }

    public String getAuth() {
        String authText = "[FREE]";
        if (auth == WifiUtil.WIFICIPHER_WPA) {
            authText = "[WPA]";
        } else if (auth == WifiUtil.WIFICIPHER_WEP) {
            authText = "[WEP]";
        }
        return authText;
    }
}
