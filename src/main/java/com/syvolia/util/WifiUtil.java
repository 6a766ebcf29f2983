/*
 * Wraps Android's WifiManager to switch Wi-Fi, scan, read the current connection, and create, look
 * up, remove or disconnect saved network configurations, sorting each configuration into the
 * WIFICIPHER_* codes for open, WEP, WPA or unknown. getAuthType is the shared classifier, and
 * isExsits uses it to match saved configurations by quote-stripped SSID plus auth code;
 * removeNetWork, disconnectNetwork, getSavedNetworkID and createWifiConfiguration all build on
 * that lookup. Some calls need a prior call: lookUpScan reads the list that getWifiList stores,
 * and acquireWifiLock needs createWifiLock first because the lock field starts out null. Static
 * helpers map RSSI to a signal level and test SSID prefixes.
 */
package com.syvolia.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class WifiUtil {
    private final String TAG = "wifiUtil";
    public static final int WIFICIPHER_UNKOWN = 0;
    public static final int WIFICIPHER_FREE = 1;
    public static final int WIFICIPHER_WEP = 2;
    public static final int WIFICIPHER_WPA = 3;
    private WifiManager mWifiManager;
    // 扫描出的网络连接列表
    private List<ScanResult> mWifiList;
    // Wifi锁
    private WifiManager.WifiLock mWifiLock;

    /**
     * Linear mapping window for calculateSignalLevel: at or below -100 dBm is level 0, at or above
     * -55 dBm is the top level.
     */
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;
    public WifiUtil(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
        	
            mWifiManager.setWifiEnabled(true); 
        }
   
    }
    
    /**
     * 获取Wifi开关状态
     */
    public boolean getWifiEnabled() {
    	return mWifiManager.isWifiEnabled();
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }

    }

    public int checkState() {
        return mWifiManager.getWifiState();
    }

    public void acquireWifiLock() {
        // Requires createWifiLock to have run first, otherwise mWifiLock is null and this throws.
        mWifiLock.acquire();
    }

    public void releaseWifiLock() {
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    public void createWifiLock() {
        mWifiLock = mWifiManager.createWifiLock("test");
    }

    public List<WifiConfiguration> getConfiguration() {
        return mWifiManager.getConfiguredNetworks();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        mWifiList = mWifiManager.getScanResults();
        return mWifiList;
    }

    public StringBuffer lookUpScan() {
        StringBuffer sb = new StringBuffer();
        // mWifiList is only set by getWifiList, so that must be called before this.
        for (int i = 0; i < mWifiList.size(); i++) {
            // Entries are numbered from 1, as in "Index_1:".
            sb.append("Index_" + new Integer(i + 1).toString() + ":");
            sb.append(mWifiList.get(i).toString()).append("\n");
        }
        return sb;
    }

    public String getMacAddress() {
        return mWifiManager.getConnectionInfo().getMacAddress();
    }

    public String getConnectedBSSID() {
        return mWifiManager.getConnectionInfo().getBSSID();
    }

    public int getIpAddress() {
        return mWifiManager.getConnectionInfo().getIpAddress();
    }

    public int getConnectedNetWorkId() {
        return mWifiManager.getConnectionInfo().getNetworkId();
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public String getConnectedSSid() {
        String ssid = mWifiManager.getConnectionInfo().getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            // Quote characters become spaces and are then trimmed, so "\"Home\"" becomes Home; a
            // quote inside the name would also turn into a space.
            return ssid.replace('\"', ' ').trim();
        }
        return null;

    }
    public int getConnectedAuthType() {
    	  int authType = WIFICIPHER_UNKOWN;
          List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
          if(existingConfigs!=null){
          int netId = getConnectedNetWorkId();
          // A network id of -1 means no current connection, so the result stays unknown.
          if(netId == -1) return authType;
          for (WifiConfiguration existingConfig : existingConfigs) {
              if (existingConfig.networkId == netId) {
            	    authType=getAuthType(existingConfig);
                    break;
                }
            }
          }
    	return authType; 
    }
    
    public void addNetWork(WifiConfiguration configuration) {
        int wcgID = mWifiManager.addNetwork(configuration);
        // Drops the current network before enabling the new one, and enableNetwork with true also
        // disables the others; the outcome is only logged.
        disConnectionWifi(getConnectedNetWorkId());
        boolean enabled = mWifiManager.enableNetwork(wcgID, true);
        Log.d(TAG, "addNetWork -> enable = " + enabled);
    }

    public void disConnectionWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    public WifiConfiguration createWifiConfiguration(ScanResultUtils sr,
            String Password) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Configuration SSIDs are written in double quotes, while isExsits compares against the
        // unquoted name.
        config.SSID = "\"" + sr.result.SSID + "\"";
        
        // A saved entry with the same SSID and auth code is removed first so no duplicate remains;
        // this happens before the auth code is checked, so it also runs when the method returns
        // null.
        WifiConfiguration tempConfig = this.isExsits(sr.result.SSID,sr.auth);
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);
        }
        
        if (sr.auth==WIFICIPHER_FREE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (sr.auth ==WIFICIPHER_WEP) {
            // Sets NONE key management together with SHARED auth, the exact combination
            // getAuthType reads back as WEP, so a created WEP entry is found again by isExsits.
            config.wepKeys[0] = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.BSSID = sr.result.BSSID;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);

            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (sr.auth ==WIFICIPHER_WPA) {
            // Sets WPA_PSK, which getAuthType classifies as WPA before checking anything else.
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.BSSID = sr.result.BSSID;

            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }else{
        	// An auth code other than free, WEP or WPA yields no configuration, so callers must
        	// check for null.
        	config = null;
        }
        return config;
    }
    
    private int getAuthType(WifiConfiguration config){
    	int authType=WIFICIPHER_UNKOWN;
    	 if(config!=null){
    		 if(config.SSID.equals("\"xmly-F1b\"")){
             	Log.i(TAG, "aaa");
             }
    		 // Checked in order: WPA_PSK means WPA; NONE with SHARED means WEP; NONE with an empty
    		 // auth-algorithm set means open. Anything else, such as NONE with OPEN or enterprise
    		 // key management, stays unknown.
    		 if(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)){
    			 authType = WIFICIPHER_WPA;
    		 }else if(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)
            		&&config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)){
    				 authType = WIFICIPHER_WEP;
    		 }else if(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)
                	 &&config.allowedAuthAlgorithms.isEmpty()){
    			 authType = WIFICIPHER_FREE;
    		 }
    	 }
    	 return authType;
    }
    
    public WifiConfiguration isExsits(String SSID,int authtype) {
    	   List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
    	   
    	    try {
                // Returns the first match; a null list from getConfiguredNetworks throws inside
                // the try and also ends in null.
                for (WifiConfiguration existingConfig : existingConfigs) {
                	 if(existingConfig!=null && !TextUtils.isEmpty(existingConfig.SSID)){
                         if(existingConfig.SSID.replace('\"',' ').trim().equals(SSID) 
                        	&&getAuthType(existingConfig)==authtype){
                             return existingConfig;
                         }
                		 }
                     }
                } catch (Exception e) {
                    e.printStackTrace();
 
                }
            return null;
        }


    /**
     * 获取已经保存好的热点
     * 
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getSavedWiFiMap() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        List<WifiConfiguration> configuredNetworks = mWifiManager
                .getConfiguredNetworks();
        try {
            String key;
            // A null network list throws inside the try, so the map comes back empty or partly
            // filled rather than an exception being raised.
            for (WifiConfiguration config : configuredNetworks) {
            	int authtype = getAuthType(config);
            	switch(authtype){
            		case WIFICIPHER_FREE:
            			key="[FREE]";
            			break;
            		case WIFICIPHER_WEP:
            			key = "[WEP]";
            			break;
            		case WIFICIPHER_WPA:
            			key = "[WPA]";
            			break;	
            		default:
            			key = "[UNKOWN]";
            			break;
            	}
 
                // The key is the auth tag followed by the bare SSID, e.g. "[WPA]Home"; two saved
                // entries giving the same key leave only the later network id.
                map.put(key+config.SSID.replace('\"', ' ').trim(),
                        config.networkId);
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        return map;
    }
    /**
     * 移除wifi
     */
    public boolean removeNetWork(String SSID,int authtype) {
    	WifiConfiguration tempConfig = this.isExsits(SSID,authtype);
        if (tempConfig != null) {
            // Returns false both when no matching entry exists and when the system refuses the
            // removal.
            return mWifiManager.removeNetwork(tempConfig.networkId);
        }
        return false;
    }
    /**
     * 断开wifi
     */
    public  void disconnectNetwork(String SSID,int authtype) {
    	WifiConfiguration tempConfig = this.isExsits(SSID,authtype);
        if (tempConfig != null) {
        	 mWifiManager.disableNetwork(tempConfig.networkId);
             mWifiManager.disconnect();
        }
    }
    /**
     * 获取已保存网络NETWORKID 
     */
    public  int getSavedNetworkID(String SSID,int authtype) {
        WifiConfiguration tempConfig = this.isExsits(SSID,authtype);
        if (tempConfig != null) {
           return tempConfig.networkId;
        }
        // -1 signals that no saved entry matched the SSID and auth code.
        return -1;
    }
    
    //计算信号质量
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevels - 1);
            // Scales linearly and truncates; e.g. rssi -70 with 5 levels gives 30 * 4 / 45 = 2.67,
            // so level 2.
            return (int)((rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }
    
   //判断是不是mamami网络
    public static boolean isMamamiWifi(String ssid) {
    	// Only SSIDs starting with one of these four prefixes count; null or empty gives false.
    	return !TextUtils.isEmpty(ssid)&&(ssid.startsWith("mamami0_")||ssid.startsWith("mamami1_")||ssid.startsWith("mamami3_")||ssid.startsWith("mamami_"));
    }


}
