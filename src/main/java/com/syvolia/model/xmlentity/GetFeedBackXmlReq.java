/*
 * Feedback request that XStream writes under the root element TokenProtocol. The header values go
 * to BaseReqEntity, and the contact and feedback text become the Contact and FeedBack elements,
 * named after their fields.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * 意见反馈</br> 请求实体类
 */
@XStreamAlias("TokenProtocol")
class GetFeedBackXmlReq extends BaseReqEntity {

	@XStreamOmitField
	private static final long serialVersionUID = 3620952127356083614L;

	private String Contact; // 联系方式
	private String FeedBack; // 反馈内容（Base64）

	public GetFeedBackXmlReq(String version, int packageType, int mobileType,
			String packageMac, String contact, String feedback) {
		super(version, packageType, mobileType, packageMac);
		this.Contact = contact;
		this.FeedBack = feedback;
	}
}
