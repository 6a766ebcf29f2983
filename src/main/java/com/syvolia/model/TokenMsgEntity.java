/*
 * Carries one message or dynamic code for a token, identified by serial number, as XML through
 * XStream aliases and as a Java-serializable object. The message id is an int, while body and time
 * stay strings that nothing here parses.
 */
package com.syvolia.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Token消息（用于两个令牌之间传递消息或动态口令）
 * 
 */
public class TokenMsgEntity implements Serializable {

	private static final long serialVersionUID = -3119453835119645832L;

	@XStreamAlias("TokenSN")
	private String tokenSN;// 口令序列号

	@XStreamAlias("TokenMsgID")
	private int tokenMsgId;// 口令请求消息

	@XStreamAlias("TokenMsgBody")
	private String tokenMsgBody;// 口令消息体

	/**
	 * Time is kept as text; its format is set by whoever fills it.
	 */
	@XStreamAlias("TokenMsgTime")
	private String tokenMsgTime;// 口令消息时间

	/**
	 * Empty constructor for deserializers and setter-based filling; fields start null and the id
	 * 0.
	 */
	public TokenMsgEntity() {

	}

	public TokenMsgEntity(String tokenSN, int tokenMsgId, String tokenMsgBody,
			String tokenMsgTime) {
		super();
		this.tokenSN = tokenSN;
		this.tokenMsgId = tokenMsgId;
		this.tokenMsgBody = tokenMsgBody;
		this.tokenMsgTime = tokenMsgTime;
	}

	public String getTokenSN() {
		return tokenSN;
	}

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}

	public int getTokenMsgId() {
		return tokenMsgId;
	}

	public void setTokenMsgId(int tokenMsgId) {
		this.tokenMsgId = tokenMsgId;
	}

	public String getTokenMsgBody() {
		return tokenMsgBody;
	}

	public void setTokenMsgBody(String tokenMsgBody) {
		this.tokenMsgBody = tokenMsgBody;
	}

	public String getTokenMsgTime() {
		return tokenMsgTime;
	}

	public void setTokenMsgTime(String tokenMsgTime) {
		this.tokenMsgTime = tokenMsgTime;
	}
}
