/*
 * Builds a hotspot upload request by computing a package MAC from the header fields, key disperse
 * factor and hotspot, and storing an UploadHotportXmlReq in req. Replies go to setRespEntity with
 * UploadHotportXmlResp as the target class.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;

public class UploadHotportXmlEntity extends BaseXmlEntity {

	public UploadHotportXmlEntity(String version, int packageType,
            int mobileType,String keyDisperseFactor, String hotspot) {
		String packageMac=CryptUtils.getPackageMac(true, version,packageType,mobileType,keyDisperseFactor,hotspot);
		req=new UploadHotportXmlReq( version,packageType,mobileType,packageMac,keyDisperseFactor,hotspot);
	}
	@Override
    public BaseRespEntity setRespEntity(String xml) {
	    return setRespEntity(xml,UploadHotportXmlResp.class);
    }
	
}
