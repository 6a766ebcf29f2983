/*
 * XStream-mapped TokenProtocol response to a token backup. It holds two serial-number group
 * strings and checks the package MAC over the header fields, both groups and ResponseCode.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

@XStreamAlias("TokenProtocol")
class TokenBackupXmlResp extends BaseRespEntity{

	@XStreamOmitField
	private static final long serialVersionUID = -7854231105199780848L;

	/**
	  * 令牌标识
	 */

	private String TokenSNGroup;

	/**
	 * 原始令牌的SN
	 */

	private String RecoverTokenSNGroup;

	/**
     * @return the tokenSNGroup
     */
    public String getTokenSNGroup() {
	    return TokenSNGroup;
    }
    /**
     * @return the recoverTokenSNGroup
     */
    public String getRecoverTokenSNGroup() {
	    return RecoverTokenSNGroup;
    }
	@Override
	public boolean isPackageMacTrue() {
		// Unlike SendSmsXmlResp, ResponseCode is passed as it is, with no 0000 mapping when it is
		// zero.
		String pm = CryptUtils.getPackageMac(false, Version, PackageType,
                MobileType, TokenSNGroup, RecoverTokenSNGroup, ResponseCode);
		return pm.equals(PackageMac);
	}
}
