/*
 * Holds one token's issuing enterprise, activation and generation settings and seed, mapped field
 * by field to XML elements through XStream aliases, and also Java-serializable. XML element names
 * differ from field names: name travels as TokenName and serverTime as DCServerTime, so parsing
 * code must go by the alias, not the field. The two omitted fields, scVisible and isLimit, never
 * appear in the XML and are set only through their setters; the full constructor leaves them 0.
 */
package com.syvolia.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

public class TokenEntity implements Serializable {

	/**
	 * A fixed serial id keeps earlier serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -4752436432568644941L;

	@XStreamAlias("TokenName")
	private String name;// 令牌名称

	@XStreamAlias("EtpsId")
	private String etpsId; // 企业标识

	@XStreamAlias("EtpsName")
	private String etpsName; // 企业名称

	@XStreamAlias("EtpsLogoUrl")
	private String etpsLogoUrl; // 企业标识(图标的地址)

	/**
	 * Stored as a plain int; nothing here checks it against the listed codes, so any value read
	 * from XML is kept as is.
	 */
	@XStreamAlias("ActiveType")
	private int activeType; // 激活方式，1.户外；2.激活码激活

	@XStreamAlias("TokenType")
	private int tokenType; // 令牌类型，0.动态口令；1.双向认证

	@XStreamAlias("TokenSN")
	private String tokenSN; // 令牌序列号

	@XStreamAlias("TokenAlgorithm")
	private int tokenAlgorithm; // Token算法函数，1.Totp，HmacSha1

	/**
	 * Seconds per its comment; a missing TimeInterval element leaves it 0.
	 */
	@XStreamAlias("TimeInterval")
	private int timeInterval; // 单位时间间隔。例如:300秒

	@XStreamAlias("TokenCodeLen")
	private int tokenCodeLen; // 令牌密码长度

	/**
	 * Kept apart from tokenSeed; nothing here checks that the seed string has this length.
	 */
	@XStreamAlias("TokenSeedLen")
	private int tokenSeedLen; // 令牌种子长度

	@XStreamAlias("TokenSeed")
	private String tokenSeed; // 令牌种子

	@XStreamAlias("TokenServiceCode")
	private String tokenServiceCode; // 令牌服务代码

	@XStreamAlias("TokenActiveCode")
	private String tokenActiveCode; // 令牌激活码

	@XStreamAlias("DCServerTime")
	private String serverTime; // 服务器激活时的时间。格式:yyyy-MM-dd HH:mm:ss SSS

	/**
	 * XStreamOmitField keeps this out of XML, but it is not transient, so Java serialization still
	 * saves it.
	 */
	@XStreamOmitField
	private int scVisible;// 动态验证码是否隐藏 0 不隐藏 1隐藏

	@XStreamOmitField
	private int isLimit;

	/**
	 * Lets deserializers and setter-based code build an instance; all fields start null or 0.
	 */
	public TokenEntity() {

	}

	/**
	 * Takes fifteen values in the field order above, so callers must keep the argument order;
	 * scVisible and isLimit are not among them and stay 0.
	 */
	public TokenEntity(String name, String etpsId, String etpsName,
			String etpsLogoUrl, int activeType, int tokenType,
			String tokenSN, int tokenAlgorithm, int timeInterval,
			int tokenCodeLen, int tokenSeedLen, String tokenSeed,
			String tokenServiceCode, String tokenActiveCode, String serverTime) {
		super();
		this.name = name;
		this.etpsId = etpsId;
		this.etpsName = etpsName;
		this.etpsLogoUrl = etpsLogoUrl;
		this.activeType = activeType;
		this.tokenType = tokenType;
		this.tokenSN = tokenSN;
		this.tokenAlgorithm = tokenAlgorithm;
		this.timeInterval = timeInterval;
		this.tokenCodeLen = tokenCodeLen;
		this.tokenSeedLen = tokenSeedLen;
		this.tokenSeed = tokenSeed;
		this.tokenServiceCode = tokenServiceCode;
		this.tokenActiveCode = tokenActiveCode;
		this.serverTime = serverTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEtpsId() {
		return etpsId;
	}

	public void setEtpsId(String etpsId) {
		this.etpsId = etpsId;
	}

	public String getEtpsName() {
		return etpsName;
	}

	public void setEtpsName(String etpsName) {
		this.etpsName = etpsName;
	}

	public String getEtpsLogoUrl() {
		return etpsLogoUrl;
	}

	public void setEtpsLogoUrl(String etpsLogoUrl) {
		this.etpsLogoUrl = etpsLogoUrl;
	}

	public int getActiveType() {
		return activeType;
	}

	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}

	public int getTokenType() {
		return tokenType;
	}

	public void setTokenType(int tokenType) {
		this.tokenType = tokenType;
	}

	public String getTokenSN() {
		return tokenSN;
	}

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}

	public int getTokenAlgorithm() {
		return tokenAlgorithm;
	}

	public void setTokenAlgorithm(int tokenAlgorithm) {
		this.tokenAlgorithm = tokenAlgorithm;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public int getTokenCodeLen() {
		return tokenCodeLen;
	}

	public void setTokenCodeLen(int tokenCodeLen) {
		this.tokenCodeLen = tokenCodeLen;
	}

	public int getTokenSeedLen() {
		return tokenSeedLen;
	}

	public void setTokenSeedLen(int tokenSeedLen) {
		this.tokenSeedLen = tokenSeedLen;
	}

	public String getTokenSeed() {
		return tokenSeed;
	}

	public void setTokenSeed(String tokenSeed) {
		this.tokenSeed = tokenSeed;
	}

	public String getTokenServiceCode() {
		return tokenServiceCode;
	}

	public void setTokenServiceCode(String tokenServiceCode) {
		this.tokenServiceCode = tokenServiceCode;
	}

	public String getTokenActiveCode() {
		return tokenActiveCode;
	}

	public void setTokenActiveCode(String tokenActiveCode) {
		this.tokenActiveCode = tokenActiveCode;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public int getScVisible() {
		return scVisible;
	}

	public void setScVisible(int scVisible) {
		this.scVisible = scVisible;
	}

	/**
	 * These accessor names drop the "is" prefix of the field isLimit, so bean-style lookups see a
	 * property named limit.
	 */
	public int getLimit() {
		return isLimit;
	}

	public void setLimit(int isLimit) {
		this.isLimit = isLimit;
	}
}
