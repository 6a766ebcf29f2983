/*
 * Immutable user context for ad requests. All six values are strings fixed by the constructor and
 * exposed only through getters, including width, height and time. The caller must format numbers,
 * so a screen 1080 wide is passed as "1080".
 */
package com.syvolia.model.jsonentity;

import java.io.Serializable;

/**
 * 广告接口中的用户信息
 * 
 */
public class UserData implements Serializable {

	private static final long serialVersionUID = -6013585512748120641L;

	private String userid; // 用户唯一标识
	private String platform; // 平台号
	private String width; // 分辨率宽
	private String height; // 分辨率高
	private String location; // 用户当前位置
	private String lasttime; // 当前时间

	public UserData(String userid, String platform, String width,
			String height, String location, String lasttime) {
		super();
		this.userid = userid;
		this.platform = platform;
		this.width = width;
		this.height = height;
		this.location = location;
		this.lasttime = lasttime;
	}

	public String getUserid() {
		return userid;
	}

	public String getPlatform() {
		return platform;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getLocation() {
		return location;
	}

	public String getLasttime() {
		return lasttime;
	}
}
