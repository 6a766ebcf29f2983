/*
 * One entry of a token backup file, written and read by XStream as a TokenProtocol element holding
 * the enterprise id, token name and serial number.
 */
package com.syvolia.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

// 令牌备份文件的元素
@XStreamAlias("TokenProtocol")
public class TokenBackupItemEntity {

	/**
	 * The tag is TokenEtpsId here but EtpsId in TokenEntity, so the same id uses different element
	 * names in the two XML forms.
	 */
	@XStreamAlias("TokenEtpsId")
	private String etpsId;

	@XStreamAlias("TokenName")
	private String tokenName;

	@XStreamAlias("TokenSN")
	private String tokenSN;

	public TokenBackupItemEntity(String etpsId_, String tokenName_,
			String tokenSN_) {
		super();
		etpsId = etpsId_;
		tokenName = tokenName_;
		tokenSN = tokenSN_;
	}

	public String getEtpsId() {
		return etpsId;
	}

	public void setEtpsId(String etpsId) {
		this.etpsId = etpsId;
	}

	public String getTokenName() {
		return tokenName;
	}

	public void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	public String getTokenSN() {
		return tokenSN;
	}

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}

}
