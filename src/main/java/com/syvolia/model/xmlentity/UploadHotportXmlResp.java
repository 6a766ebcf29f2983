/*
 * Hotspot upload response with no fields of its own; its MAC check covers only Version,
 * PackageType, MobileType and ResponseCode.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("TokenProtocol")
class UploadHotportXmlResp extends BaseRespEntity{

	private static final long serialVersionUID = 8572440525331153318L;

	@Override
	public boolean isPackageMacTrue() {
		String pm=CryptUtils.getPackageMac(false, Version, PackageType, MobileType,ResponseCode);
		return pm.equals(PackageMac);
	}
}
