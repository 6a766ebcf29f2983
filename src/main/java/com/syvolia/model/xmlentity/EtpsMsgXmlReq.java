/*
 * Request body for the message update: the common header plus a count and the list of message
 * records. Each record is written as a repeated Etps element directly under TokenProtocol, with no
 * wrapping list element.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.syvolia.model.EtpsMsgEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * 更新消息</br> 请求实体类
 */
@XStreamAlias("TokenProtocol")
class EtpsMsgXmlReq extends BaseReqEntity {

	private static final long serialVersionUID = 5912304063830835084L;

	/**
	 * EtpsNum is the list size that EtpsMsgXmlEntity passes in. The setters here do not keep it in
	 * step with the list, and they do not refresh PackageMac.
	 */
	private int EtpsNum;
	@XStreamImplicit(itemFieldName = "Etps")
	private List<EtpsMsgEntity> etpsMsg;

	public EtpsMsgXmlReq(String version, int packageType, int mobileType,
			String packageMac, int etpsNum, List<EtpsMsgEntity> etpsMsg) {
		super(version, packageType, mobileType, packageMac);
		EtpsNum = etpsNum;
		this.etpsMsg = etpsMsg;
	}

	public int getEtpsNum() {
		return EtpsNum;
	}

	public void setEtpsNum(int etpsNum) {
		EtpsNum = etpsNum;
	}

	public List<EtpsMsgEntity> getEtpsMsg() {
		return etpsMsg;
	}

	public void setEtpsMsg(List<EtpsMsgEntity> etpsMsg) {
		this.etpsMsg = etpsMsg;
	}
}
