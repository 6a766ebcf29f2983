/*
 * Sends user feedback. The constructor signs version, packageType, mobileType, contact and
 * feedback in that order and stores them as the request. setRespEntity parses the reply as
 * GetFeedBackXmlResp, which carries only the status read through the inherited response code and
 * signature check.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;

/**
 * 意见反馈</br> 输出：成功-{@link GetFeedBackXmlResp} -> {@link #resp}, 失败-statuscode
 * != 0
 */
public class GetFeedBackXmlEntity extends BaseXmlEntity {

	public GetFeedBackXmlEntity(String version, int packageType, int mobileType,
			String contact, String feedback) {
		String packageMac = CryptUtils.getPackageMac(true, version, packageType,
				mobileType, contact, feedback);
		req = new GetFeedBackXmlReq(version, packageType, mobileType, packageMac,
				contact, feedback);
	}

	public BaseRespEntity setRespEntity(String xml) {
		return super.setRespEntity(xml, GetFeedBackXmlResp.class);
	}
}
