/*
 * Request body for the privilege lookup: the common header from BaseReqEntity plus UserID, written
 * under a TokenProtocol element, with no accessors.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 自定义权限信息</br> 请求实体类
 */
@XStreamAlias("TokenProtocol")
class GetPrivilegeXmlReq extends BaseReqEntity {

	private static final long serialVersionUID = -7558912151572050181L;

	private String UserID;

	public GetPrivilegeXmlReq(String version, int packageType, int mobileType,
			String packageMac, String userID) {
		super(version, packageType, mobileType, packageMac);
		UserID = userID;
	}
}
