/*
 * Plain record for one ad report: an ad id, an event type and a count, all kept as strings. The
 * caller formats numbers, so a count of 3 is passed as "3".
 */
package com.syvolia.model.jsonentity;

/**
 * 广告展示/点击上报项
 * 
 */
public class ADIDItem {
	private String id; // 广告ID
	private String type; // show 或 click
	private String count; // 次数

	public ADIDItem() {
		super();
	}

	public ADIDItem(String id, String type, String count) {
		super();
		this.id = id;
		this.type = type;
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
