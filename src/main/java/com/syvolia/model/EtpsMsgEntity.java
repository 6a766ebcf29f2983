/*
 * Serializable merchant message mapped from XML by XStream through Etps-prefixed aliases, for
 * example EtpsMsgID to msgId. Alongside the title, body and time it carries the merchant id and
 * logo URL. It can be built empty and filled through setters, or built whole with the six-argument
 * constructor.
 */
package com.syvolia.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 企业消息
 * 
 */
public class EtpsMsgEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized messages readable after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = -1534867702281450923L;

	@XStreamAlias("EtpsId")
	private String id; // 企业标识

	@XStreamAlias("EtpsLogoUrl")
	private String logoUrl; // 企业图标的地址

	/**
	 * Unlike the other fields, the EtpsMsgID element is converted to an int here.
	 */
	@XStreamAlias("EtpsMsgID")
	private int msgId; // 消息编号

	@XStreamAlias("EtpsMsgTitle")
	private String msgTitle; // 消息标题

	@XStreamAlias("EtpsMsgBody")
	private String msgBody; // 消息体

	/**
	 * msgTime stays a string, so its format is whatever the XML carries; no parsing happens here.
	 */
	@XStreamAlias("EtpsMsgTime")
	private String msgTime; // 消息时间

	public EtpsMsgEntity() {

	}

	public EtpsMsgEntity(String id, String logoUrl, int msgId, String msgTitle,
			String msgBody, String msgTime) {
		super();
		this.id = id;
		this.logoUrl = logoUrl;
		this.msgId = msgId;
		this.msgTitle = msgTitle;
		this.msgBody = msgBody;
		this.msgTime = msgTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
