/*
 * Reply carrying the enterprise list. XStreamImplicit maps each repeated Etps element straight
 * into the list, with no wrapper element. isPackageMacTrue rebuilds the signed text from the list
 * and compares the result with the PackageMac that was received.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.EtpsEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;

/**
 * 获取企业信息</br> 响应实体类
 */
@XStreamAlias("TokenProtocol")
class EptsXmlResp extends BaseRespEntity {

	@XStreamOmitField
	private static final long serialVersionUID = 8634650166154857668L;

	/**
	 * EtpsNum is the count as sent by the server. It is signed as received and never compared with
	 * the list size.
	 */
	private int EtpsNum;
	@XStreamImplicit(itemFieldName = "Etps")
	private List<EtpsEntity> Etps;

	public int getEtpsNum() {
		return EtpsNum;
	}

	public void setEtpsNum(int etpsNum) {
		EtpsNum = etpsNum;
	}

	public List<EtpsEntity> getEtps() {
		return Etps;
	}

	public void setEtps(List<EtpsEntity> etps) {
		Etps = etps;
	}

	@Override
	public boolean isPackageMacTrue() {
		StringBuilder sb = new StringBuilder();
		// A reply with no Etps elements leaves the list null and signs an empty field here.
		if (Etps != null) {
			for (EtpsEntity item : Etps) {
				// Each entity adds id, name, use and logoUrl, each followed by SHARP. For entities
				// A and B the text reads idA SHARP nameA SHARP useA SHARP logoA SHARP idB and so
				// on, and a null field appears as the text null.
				sb.append(item.getId() + Constants.SHARP)
						.append(item.getName() + Constants.SHARP)
						.append(item.getUse() + Constants.SHARP)
						.append(item.getLogoUrl() + Constants.SHARP);
			}
		}
		if (sb.length() > 0) {
			// Drops the last character so the text ends without a trailing separator. The length
			// check stops an empty builder from deleting at index -1.
			sb.delete(sb.length() - 1, sb.length());
		}
		// Signature field order is Version, PackageType, MobileType, EtpsNum, the joined list and
		// then ResponseCode.
		String packageMac = CryptUtils.getPackageMac(false, Version, PackageType, MobileType,
				EtpsNum, sb.toString(), ResponseCode);
		return packageMac.equals(PackageMac);
	}
}
