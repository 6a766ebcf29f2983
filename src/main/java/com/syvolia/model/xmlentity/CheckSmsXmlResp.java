/*
 * Reply to the SMS check, parsed from a TokenProtocol element, carrying the confirmed phone number
 * and verifying its own signature.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * 短信检查</br> 响应实体类
 */
@XStreamAlias("TokenProtocol")
class CheckSmsXmlResp extends BaseRespEntity {

	@XStreamOmitField
	private static final long serialVersionUID = 1929004441499831048L;

	private String MobileTel;

	public String getMobileTel() {
		return MobileTel;
	}

	@Override
	public boolean isPackageMacTrue() {
		// A zero code is signed as the text "0000" and any other code as its decimal text, so 0
		// gives "0000" and 12 gives "12".
		String resCode = String.valueOf(ResponseCode);
		if (ResponseCode == 0) {
			resCode = "0000";
		}
		String pm = CryptUtils.getPackageMac(false, Version, PackageType, MobileTel,
				resCode);
		return pm.equals(PackageMac);
	}
}
