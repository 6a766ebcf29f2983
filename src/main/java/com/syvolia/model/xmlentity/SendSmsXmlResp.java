/*
 * XStream-mapped TokenProtocol response that holds an SMS code; it recomputes the package MAC from
 * its fields and compares the result with the PackageMac it received.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("TokenProtocol")
class SendSmsXmlResp extends BaseRespEntity{

	private static final long serialVersionUID = 1888481797629561771L;

	/**
	 * 短信验证码
	 * <SMSCode>43124142</SMSCode>
	 */
	private String SMSCode;

	public String getSMSCode() {
		return SMSCode;
	}

	@Override
	public boolean isPackageMacTrue() {
		String rescode=String.valueOf(ResponseCode);
		// A zero code is passed to the MAC as the four-character text 0000, not as the 0 that
		// String.valueOf gives.
		if(ResponseCode==0) rescode="0000";
		String pm=CryptUtils.getPackageMac(false, Version, PackageType,SMSCode, 
				rescode);
		return pm.equals(PackageMac);
	}
}
