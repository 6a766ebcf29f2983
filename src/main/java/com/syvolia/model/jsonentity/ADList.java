/*
 * Holds the advertisement array parsed from JSON; getResp returns null for input
 * CryptUtils.isEmpty rejects, rather than calling the parser.
 */
package com.syvolia.model.jsonentity;

import com.syvolia.util.CryptUtils;
import com.syvolia.util.JSONUtils;

/**
 * 广告列表
 *
 */
public class ADList {

	private ADItem[] adlist;

	public ADItem[] getAdlist() {
		return adlist;
	}
	public void setAdlist(ADItem[] adlist) {
		this.adlist = adlist;
	}

    public static ADList getResp(String json){

    	return CryptUtils.isEmpty(json) ? null
			: JSONUtils.fromJSON(json, ADList.class);
    }
}
