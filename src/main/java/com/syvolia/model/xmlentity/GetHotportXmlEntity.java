/*
 * Asks for a hotspot port address. The constructor signs version, packageType, mobileType,
 * keyDisperseFactor and hotspot and wraps them in GetHotportXmlReq. setRespEntity parses the reply
 * as GetHotportXmlResp, and getHotsport returns its Hotspot value.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;

/**
 * 获取热点端口地址</br> 输出：成功-{@link GetHotportXmlResp} -> {@link #resp},
 * 失败-statuscode != 0
 */
public class GetHotportXmlEntity extends BaseXmlEntity {

	public GetHotportXmlEntity(String version, int packageType, int mobileType,
			String keyDisperseFactor, String hotspot) {
		String packageMac = CryptUtils.getPackageMac(true, version, packageType,
				mobileType, keyDisperseFactor, hotspot);
		req = new GetHotportXmlReq(version, packageType, mobileType, packageMac,
				keyDisperseFactor, hotspot);
	}

	/**
	 * 获取热点端口地址 子类转型后调用此方法
	 * 
	 * @return
	 */
	public String getHotsport() {
		// Returns null while resp is still the base default or after a failed parse.
		if (resp instanceof GetHotportXmlResp) {
			return ((GetHotportXmlResp) resp).getHotspot();
		}
		return null;
	}

	public BaseRespEntity setRespEntity(String xml) {
		return super.setRespEntity(xml, GetHotportXmlResp.class);
	}
}
