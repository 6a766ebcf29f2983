/*
 * Privilege upload response with no fields of its own; its MAC check recomputes over Version,
 * PackageType, MobileType and ResponseCode only.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("TokenProtocol")
class UploadPrivilegeXmlResp extends BaseRespEntity{

	private static final long serialVersionUID = -7106205962974121824L;

	@Override
	public boolean isPackageMacTrue() {
		String pm=CryptUtils.getPackageMac(false, Version, PackageType, MobileType,ResponseCode);
		return pm.equals(PackageMac);
	}
}
