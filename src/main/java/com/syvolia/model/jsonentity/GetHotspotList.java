/*
 * getJson stores the list on this object before serializing it, so the instance keeps the last
 * list sent; getObj returns a newly parsed instance and leaves this one unchanged.
 */
package com.syvolia.model.jsonentity;

import com.syvolia.util.JSONUtils;

import java.util.List;

/**
 * 获取热点列表
 * 
 */
public class GetHotspotList {
	private List<HotportSimpleData> aps;

	public List<HotportSimpleData> getAps() {
		return aps;
	}

	public void setAps(List<HotportSimpleData> aps) {
		this.aps = aps;
	}
	
	public String getJson(List<HotportSimpleData> aps){
		this.aps = aps;
		return JSONUtils.toJSON(this);		
	}
	
	public GetHotspotList getObj(String json){
		return JSONUtils.fromJSON(json, GetHotspotList.class);		
	}
}
