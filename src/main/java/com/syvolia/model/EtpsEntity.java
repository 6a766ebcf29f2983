/*
 * Serializable merchant record mapped from XML by XStream, where each field binds to an
 * Etps-prefixed element through its alias. The empty constructor and setters let it be built step
 * by step.
 */
package com.syvolia.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 企业（商户）信息
 * 
 */
public class EtpsEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 2716430189573862517L;

	@XStreamAlias("EtpsId")
	private String id; // 企业标识

	@XStreamAlias("EtpsName")
	private String name; // 企业名称

	@XStreamAlias("EtpsUse")
	private String use; // 企业用途说明

	@XStreamAlias("EtpsLogoUrl")
	private String logoUrl; // 企业图标的地址

	public EtpsEntity() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
