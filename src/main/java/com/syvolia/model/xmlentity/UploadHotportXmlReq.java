/*
 * XStream-mapped TokenProtocol request carrying a key disperse factor and a hotspot identifier
 * beside the BaseReqEntity header fields. It has no accessors, so these fields are set only by the
 * constructor.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;

//上传所在热点
@XStreamAlias("TokenProtocol")
class UploadHotportXmlReq extends BaseReqEntity{

	private static final long serialVersionUID = 1120359488574220213L;
	
	/**
     * KeyDisperseFactor : 密钥散发因子
     */
    private String KeyDisperseFactor;
	
	//热点标识
	private String Hotspot;

	public UploadHotportXmlReq(String version, int packageType,
            int mobileType, String packageMac,  String keyDisperseFactor, String hotspot) {
		super(version, packageType, mobileType, packageMac);
		KeyDisperseFactor=keyDisperseFactor;
		Hotspot=hotspot;
	}
}
