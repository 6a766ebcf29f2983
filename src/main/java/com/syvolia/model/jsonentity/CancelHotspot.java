/*
 * Builds a cancel-hotspot request: getJson stores the given list on this object, replacing any
 * earlier one, then serializes it; getResp parses the shared ResponseData reply.
 */
package com.syvolia.model.jsonentity;

import com.syvolia.util.JSONUtils;

import java.util.List;

/**
 * 取消热点
 * 
 */
public class CancelHotspot {
	private List<HotportSimpleData> aps;

	public List<HotportSimpleData> getAps() {
		return aps;
	}

	public void setAps(List<HotportSimpleData> aps) {
		this.aps = aps;
	}

	public String getJson(List<HotportSimpleData> aps) {
		this.aps = aps;
		return JSONUtils.toJSON(this);
	}

	public ResponseData getResp(String json) {
		return JSONUtils.fromJSON(json, ResponseData.class);
	}
}
