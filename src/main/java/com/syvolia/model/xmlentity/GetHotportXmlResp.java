/*
 * Hotspot lookup reply carrying the Hotspot address. Its signature covers Version, PackageType,
 * MobileType, Hotspot and ResponseCode in that order and must equal the PackageMac that was
 * received.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 获取热点端口地址</br> 响应实体类
 */
@XStreamAlias("TokenProtocol")
class GetHotportXmlResp extends BaseRespEntity {

	private static final long serialVersionUID = 8921443963044239119L;

	private String Hotspot;

	public String getHotspot() {
		return Hotspot;
	}

	@Override
	public boolean isPackageMacTrue() {
		String pm = CryptUtils.getPackageMac(false, Version, PackageType, MobileType,
				Hotspot, ResponseCode);
		return pm.equals(PackageMac);
	}
}
