/*
 * Plain holder for one advertisement's name, picture address and link, with a getter and a setter
 * per field and no checks on the values.
 */
package com.syvolia.util;

/**
 * 广告信息（adv_info 表）
 * 
 */
public class AdvInfo {
	private String name; // 广告名称
	private String picUrl; // 图片地址
	private String advUrl; // 广告链接

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getAdvUrl() {
		return advUrl;
	}

	public void setAdvUrl(String advUrl) {
		this.advUrl = advUrl;
	}
}
