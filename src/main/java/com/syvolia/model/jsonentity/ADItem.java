/*
 * Plain data holder for one advertisement: owning enterprise, title, type and display codes,
 * content, weight, placement, validity and start times, offline flag, script and resource package
 * fields, with a getter and setter for each. All time values are kept as strings, and nothing in
 * the class parses, validates or compares them; int fields read 0 when unset.
 */
package com.syvolia.model.jsonentity;

//广告内容
public class ADItem {

	private String id;//广告ID
	private String chEtpsID;//企业ID
	private String chTitle;//广告标题
	/**
	 * Both type codes start at 0 explicitly, the same value Java would give; changing either
	 * initializer changes what an unset item reports.
	 */
	private int chADType = 0;//广告类型
	private int chADShowType = 0;//广告显示类型
	private String chContent;//广告内容
	private int iWeight;//广告权重
	private String chADPlatform;//广告项目
	private String chADLocation;//广告位置
	private String dtADValid;//广告有效时间
	private String dtADStartTime;//广告开始时间
	private int cOffline;//广告是否离线显示
	private String lastTime;//上次广告展示时间
	private String chScripts;
	private String chPic;// 广告资源包(下载),下载zip包,解压缩
	private String chReserved;// 备用字段

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChEtpsID() {
		return chEtpsID;
	}
	public void setChEtpsID(String chEtpsID) {
		this.chEtpsID = chEtpsID;
	}
	public String getChTitle() {
		return chTitle;
	}
	public void setChTitle(String chTitle) {
		this.chTitle = chTitle;
	}
	public int getChADType() {
		return chADType;
	}
	public void setChADType(int chADType) {
		this.chADType = chADType;
	}
	public int getChADShowType() {
		return chADShowType;
	}
	public void setChADShowType(int chADShowType) {
		this.chADShowType = chADShowType;
	}
	public String getChContent() {
		return chContent;
	}
	public void setChContent(String chContent) {
		this.chContent = chContent;
	}
	/**
	 * getiWeight, setiWeight, getcOffline and setcOffline keep the field's lower-case first letter
	 * in the accessor name; bean-style tools that match accessors by name see these exact
	 * spellings, so renaming either side can break that match.
	 */
	public int getiWeight() {
		return iWeight;
	}
	public void setiWeight(int iWeight) {
		this.iWeight = iWeight;
	}
	public String getChADPlatform() {
		return chADPlatform;
	}
	public void setChADPlatform(String chADPlatform) {
		this.chADPlatform = chADPlatform;
	}
	public String getChADLocation() {
		return chADLocation;
	}
	public void setChADLocation(String chADLocation) {
		this.chADLocation = chADLocation;
	}
	public String getDtADValid() {
		return dtADValid;
	}
	public void setDtADValid(String dtADValid) {
		this.dtADValid = dtADValid;
	}
	public String getDtADStartTime() {
		return dtADStartTime;
	}
	public void setDtADStartTime(String dtADStartTime) {
		this.dtADStartTime = dtADStartTime;
	}
	public int getcOffline() {
		return cOffline;
	}
	public void setcOffline(int cOffline) {
		this.cOffline = cOffline;
	}
	public String getChScripts() {
		return chScripts;
	}
	public void setChScripts(String chScripts) {
		this.chScripts = chScripts;
	}
	public String getChPic() {
		return chPic;
	}
	public void setChPic(String chPic) {
		this.chPic = chPic;
	}
	public String getChReserved() {
		return chReserved;
	}
	public void setChReserved(String chReserved) {
		this.chReserved = chReserved;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
