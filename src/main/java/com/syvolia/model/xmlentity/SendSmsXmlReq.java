/*
 * Request body for sending an SMS code, written under a TokenProtocol element. It holds the common
 * header plus the enterprise id and key, a text prefix and suffix, the phone number and the
 * IsMember flag. The accessors read or replace single fields and never recompute PackageMac, so a
 * value changed after construction no longer matches the signature made by SendSmsXmlEntity.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 短信发送</br> 请求实体类
 */
@XStreamAlias("TokenProtocol")
class SendSmsXmlReq extends BaseReqEntity {

	private static final long serialVersionUID = -3475583443754405300L;

	private String EtpsId;
	private String EtpsKey;
	private String SMSPrefix;
	private String SMSSuffix;
	private String MobileTel;
	/**
	 * IsMember is a String, not a boolean, so it is sent and signed as whatever text the caller
	 * passes.
	 */
	private String IsMember;

	public SendSmsXmlReq(String version, int packageType, int mobileType,
			String packageMac, String etpsId, String etpsKey, String sMSPrefix,
			String sMSSuffix, String mobileTel, String isMember) {
		super(version, packageType, mobileType, packageMac);
		this.EtpsId = etpsId;
		this.EtpsKey = etpsKey;
		this.SMSPrefix = sMSPrefix;
		this.SMSSuffix = sMSSuffix;
		this.MobileTel = mobileTel;
		this.IsMember = isMember;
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

	public String getSMSPrefix() {
		return SMSPrefix;
	}

	public void setSMSPrefix(String sMSPrefix) {
		SMSPrefix = sMSPrefix;
	}

	public String getSMSSuffix() {
		return SMSSuffix;
	}

	public void setSMSSuffix(String sMSSuffix) {
		SMSSuffix = sMSSuffix;
	}

	public String getMobileTel() {
		return MobileTel;
	}

	public void setMobileTel(String mobileTel) {
		MobileTel = mobileTel;
	}

	/**
	 * Returns the String field under the is-prefixed name isIsMember.
	 */
	public String isIsMember() {
		return IsMember;
	}

	public void setIsMember(String isMember) {
		IsMember = isMember;
	}

}
