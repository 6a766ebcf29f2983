package com.syvolia.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class AccessPointList extends ArrayList<AccessPointInfo> {

    public boolean contains(AccessPointList ben, AccessPointInfo other) {
        boolean re = false;

        for (AccessPointInfo info : ben) {
            String t1 = info.getNetID();
            String t2 = info.getSSID();
            String to1 = other.getNetID();
            String to2 = other.getSSID();

            if (!TextUtils.isEmpty(t1) && !TextUtils.isEmpty(to1)
                    && !TextUtils.isEmpty(t2) && !TextUtils.isEmpty(to2)
                    && t1.equals(to1) && t2.equals(to2)) {
                re = true;
                break;
            }
        }
        return re;
    }

}
