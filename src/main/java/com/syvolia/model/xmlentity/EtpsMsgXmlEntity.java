/*
 * Builds the message-update request from a list of enterprise message records. The constructor
 * joins each record's id and msgId, signs that text together with the version, the types and the
 * count, and stores the request. setRespEntity parses the reply as EtpsMsgXmlResp, and the two
 * getters expose its count and message list.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.EtpsMsgEntity;
import com.syvolia.util.CryptUtils;

import java.util.List;

/**
 * 更新消息</br> 输出：成功-{@link EtpsMsgXmlResp} -> {@link #resp}, 失败-statuscode !=
 * 0
 */
public class EtpsMsgXmlEntity extends BaseXmlEntity {

	/**
	 * etpsMsg must not be null, because it is iterated and sized before any check. An empty list
	 * signs an empty joined string with a count of 0.
	 */
	public EtpsMsgXmlEntity(String version, int packageType, int mobileType,
			List<EtpsMsgEntity> etpsMsg) {

		StringBuilder msgBuilder = new StringBuilder();
		// Example: records (1, 10) and (2, 20) yield 1 SHARP 10 SHARP 2 SHARP 20 once the trailing
		// separator is trimmed.
		for (EtpsMsgEntity item : etpsMsg) {
			msgBuilder.append(item.getId() + Constants.SHARP)
					.append(item.getMsgId() + Constants.SHARP);
		}
		// 去掉最后一个井号分隔符
		if (msgBuilder.length() > 0) {
			msgBuilder.delete(msgBuilder.length() - 1, msgBuilder.length());
		}

		String packageMac = CryptUtils.getPackageMac(false, version, packageType,
				mobileType, etpsMsg.size(), msgBuilder.toString());
		// The request keeps this same list object, while the MAC is fixed here. Edits to the list
		// made before getReqXml would no longer match the MAC.
		req = new EtpsMsgXmlReq(version, packageType, mobileType, packageMac,
				etpsMsg.size(), etpsMsg);
	}

	public BaseRespEntity setRespEntity(String xml) {
		return super.setRespEntity(xml, EtpsMsgXmlResp.class);
	}

	/**
	 * 获取单位消息数量 子类转型后调用此方法
	 * 
	 * @return
	 */
	public int getEtpsMsgNum() {
		// Returns 0 when no EtpsMsgXmlResp is held, which looks the same as a reply with no
		// messages.
		if (resp instanceof EtpsMsgXmlResp) {
			return ((EtpsMsgXmlResp) resp).getEtpsMsgNum();
		}
		return 0;
	}

	/**
	 * 获取消息列表
	 * 
	 * @return
	 */
	public List<EtpsMsgEntity> getEtpsMsg() {
		if (resp instanceof EtpsMsgXmlResp) {
			return ((EtpsMsgXmlResp) resp).getEtpsMsg();
		}
		return null;
	}

}
