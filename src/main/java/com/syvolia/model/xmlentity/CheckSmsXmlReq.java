/*
 * Request body for the SMS check, written under a TokenProtocol root element. The header fields
 * come from BaseReqEntity. The four fields here carry the enterprise id and key, the phone number
 * and the SMS code, and XStream by default uses these capitalised field names as element names.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * 短信检查</br> 请求实体类
 */
@XStreamAlias("TokenProtocol")
class CheckSmsXmlReq extends BaseReqEntity {

	/**
	 * XStreamOmitField keeps the serial version id out of the XML.
	 */
	@XStreamOmitField
	private static final long serialVersionUID = 5426640801698483082L;

	private String EtpsId;
	private String EtpsKey;
	private String MobileTel;
	private String SMSCode;

	/**
	 * The request does not sign itself, so packageMac must already be computed over these same
	 * values, as CheckSmsXmlEntity does. Changing a field later through a setter leaves PackageMac
	 * unchanged.
	 */
	public CheckSmsXmlReq(String version, int packageType, int mobileType,
			String packageMac, String etpsId, String etpsKey, String mobileTel,
			String sMSCode) {
		super(version, packageType, mobileType, packageMac);
		this.EtpsId = etpsId;
		this.EtpsKey = etpsKey;
		this.MobileTel = mobileTel;
		this.SMSCode = sMSCode;
	}

	public String getEtpsId() {
		return EtpsId;
	}

	public void setEtpsId(String etpsId) {
		EtpsId = etpsId;
	}

	public String getEtpsKey() {
		return EtpsKey;
	}

	public void setEtpsKey(String etpsKey) {
		EtpsKey = etpsKey;
	}

	public String getMobileTel() {
		return MobileTel;
	}

	public void setMobileTel(String mobileTel) {
		MobileTel = mobileTel;
	}

	public String getSMSCode() {
		return SMSCode;
	}

	public void setSMSCode(String sMSCode) {
		SMSCode = sMSCode;
	}

}
