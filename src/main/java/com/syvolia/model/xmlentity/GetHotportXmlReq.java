/*
 * Request body for the hotspot lookup, adding KeyDisperseFactor and Hotspot to the common header.
 * It has no accessors, because XStream writes the object's fields directly under the TokenProtocol
 * element.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 获取热点端口地址</br> 请求实体类
 */
@XStreamAlias("TokenProtocol")
class GetHotportXmlReq extends BaseReqEntity {

	private static final long serialVersionUID = 196088845493712069L;

	private String KeyDisperseFactor;
	private String Hotspot;

	public GetHotportXmlReq(String version, int packageType, int mobileType,
			String packageMac, String keyDisperseFactor, String hotspot) {
		super(version, packageType, mobileType, packageMac);
		KeyDisperseFactor = keyDisperseFactor;
		Hotspot = hotspot;
	}
}
