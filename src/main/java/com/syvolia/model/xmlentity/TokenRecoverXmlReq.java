/*
 * XStream-mapped TokenProtocol request for token recovery. It holds enterprise id, key disperse
 * factor, user id and SMS code beside the BaseReqEntity header fields.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("TokenProtocol")
class TokenRecoverXmlReq extends BaseReqEntity{

	private static final long serialVersionUID = 7043868019059765995L;

	/**
     * EtpsId : 例 ：4
     */
    private String EtpsId;
    /**
     * KeyDisperseFactor : 密钥散发因子
     */
    private String KeyDisperseFactor;
    /**
     * UserID : 例 ：1234567
     */
    private String UserID;
    /**
     * SMSCode : 例 ：43124142
     */
    private String SMSCode;

    /**
     * TokenRecoverXmlEntity computes packageMac over these same values in this same order. The
     * setters below change fields without recomputing it.
     */
    public TokenRecoverXmlReq(String version, int packageType,
            int mobileType, String packageMac, String etpsId,String keyDisperseFactor,
            String userID, String sMSCode) {
	    super(version, packageType, mobileType, packageMac);
	    EtpsId = etpsId;
	    KeyDisperseFactor=keyDisperseFactor;
	    UserID = userID;
	    SMSCode = sMSCode;
    }
	public String getEtpsId() {
		return EtpsId;
	}
	public void setEtpsId(String etpsId) {
		EtpsId = etpsId;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getSMSCode() {
		return SMSCode;
	}
	public void setSMSCode(String sMSCode) {
		SMSCode = sMSCode;
	}
	public String getKeyDisperseFactor() {
		return KeyDisperseFactor;
	}

	public void setKeyDisperseFactor(String keyDisperseFactor) {
		KeyDisperseFactor = keyDisperseFactor;
	}

	
}
