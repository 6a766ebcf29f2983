/*
 * Request body for token backup, written by XStream under a TokenProtocol root. It carries
 * enterprise id, user id, SMS code, a token count and the token list, beside the header fields it
 * passes to BaseReqEntity. XStream uses field names as element names by default, so the
 * capitalised field names spell the XML tags.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.syvolia.model.TokenBackupItemEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("TokenProtocol")
class TokenBackupXmlReq extends BaseReqEntity{

	private static final long serialVersionUID = 451339144611524285L;

	/**
	 * EtpsId : 例 ：4
	 */
	private String EtpsId;

	private String UserID;
	/**
	 * SMSCode : 例 ：43124142
	 */
	private String SMSCode;

	/**
	 * TokenNum : 例 ： 5
	 */
	private int TokenNum;

	/**
	 * XStreamImplicit writes each entry as its own Token element directly under the root, with no
	 * wrapping list element.
	 */
	@XStreamImplicit(itemFieldName = "Token")
	private List<TokenBackupItemEntity> tokens;

	/**
	 * TokenBackupXmlEntity passes tokenNum as the list size and a packageMac already computed over
	 * these values. The setters below change fields without recomputing that MAC.
	 */
	public TokenBackupXmlReq(String version, int packageType,
			int mobileType, String packageMac, String etpsId, String userID,
			String sMSCode, int tokenNum, List<TokenBackupItemEntity> tokens) {
		super(version, packageType, mobileType, packageMac);
		EtpsId = etpsId;
		UserID = userID;
		SMSCode = sMSCode;
		TokenNum =tokenNum;
		this.tokens = tokens;
	}

	public int getTokenNum() {
		return TokenNum;
	}

	public void setTokenNum(int tokenNum) {
		TokenNum = tokenNum;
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

	public List<TokenBackupItemEntity> getTokens() {
		return tokens;
	}

	public void setTokens(List<TokenBackupItemEntity> tokens) {
		this.tokens = tokens;
	}
}
