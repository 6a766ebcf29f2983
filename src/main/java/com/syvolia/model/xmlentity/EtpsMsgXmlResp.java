/*
 * Reply to the message update: a message count plus the messages read from repeated EtpsMsg
 * elements. isPackageMacTrue joins six fields of every message with SHARP and signs them with the
 * header fields, the count and the response code. It then compares the result with the PackageMac
 * sent in the reply.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.EtpsMsgEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;

/**
 * 更新消息</br> 响应实体类
 */
@XStreamAlias("TokenProtocol")
class EtpsMsgXmlResp extends BaseRespEntity {

	@XStreamOmitField
	private static final long serialVersionUID = -6296380949207650397L;

	private int EtpsMsgNum;
	@XStreamImplicit(itemFieldName = "EtpsMsg")
	private List<EtpsMsgEntity> EtpsMsg;

	public int getEtpsMsgNum() {
		return EtpsMsgNum;
	}

	public void setEtpsMsgNum(int etpsMsgNum) {
		EtpsMsgNum = etpsMsgNum;
	}

	public List<EtpsMsgEntity> getEtpsMsg() {
		return EtpsMsg;
	}

	public void setEtpsMsg(List<EtpsMsgEntity> etpsMsg) {
		EtpsMsg = etpsMsg;
	}

	@Override
	public boolean isPackageMacTrue() {
		StringBuilder sb = new StringBuilder();
		// A null or empty list leaves the joined text empty, so the signature then covers an empty
		// string.
		if (EtpsMsg != null && EtpsMsg.size() > 0) {
			for (EtpsMsgEntity item : EtpsMsg) {
				// Per message the order is id, logoUrl, msgId, msgTitle, msgBody and msgTime.
				// String concatenation turns a null field into the text null.
				sb.append(item.getId() + Constants.SHARP)
						.append(item.getLogoUrl() + Constants.SHARP)
						.append(item.getMsgId() + Constants.SHARP)
						.append(item.getMsgTitle() + Constants.SHARP)
						.append(item.getMsgBody() + Constants.SHARP)
						.append(item.getMsgTime() + Constants.SHARP);
			}

			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
			}
		}

		// The first argument here is true, whereas the other reply classes pass false. Arguments
		// follow the order Version, PackageType, MobileType, EtpsMsgNum, joined text and then
		// ResponseCode.
		String packageMac = CryptUtils.getPackageMac(true, Version, PackageType,
				MobileType, EtpsMsgNum, sb.toString(), ResponseCode);

		return packageMac.equals(PackageMac);

	}
}
