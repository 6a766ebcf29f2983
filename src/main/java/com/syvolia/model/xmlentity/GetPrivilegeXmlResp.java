/*
 * Privilege lookup reply carrying the Privilege text. Its check recomputes the MAC over Version,
 * PackageType, MobileType, Privilege and ResponseCode and compares it with the PackageMac that was
 * received.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 自定义权限信息</br> 响应实体类
 */
@XStreamAlias("TokenProtocol")
class GetPrivilegeXmlResp extends BaseRespEntity {

	private static final long serialVersionUID = -6387638072352494932L;

	private String Privilege;

	public String getPrivilege() {
		return Privilege;
	}

	@Override
	public boolean isPackageMacTrue() {
		String pm = CryptUtils.getPackageMac(false, Version, PackageType, MobileType,
				Privilege, ResponseCode);
		return pm.equals(PackageMac);
	}

}
