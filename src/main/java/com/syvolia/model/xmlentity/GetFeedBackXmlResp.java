/*
 * Status-only reply to the feedback request. Its signature covers Version, PackageType, MobileType
 * and ResponseCode and is compared with the PackageMac that was received.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 意见反馈</br> 响应实体类
 */
@XStreamAlias("TokenProtocol")
class GetFeedBackXmlResp extends BaseRespEntity {

	private static final long serialVersionUID = -7540638024739304057L;

	@Override
	public boolean isPackageMacTrue() {
		String pm = CryptUtils.getPackageMac(false, Version, PackageType, MobileType,
				ResponseCode);
		return pm.equals(PackageMac);
	}

}
