/*
 * Requests the enterprise list. The signing constructor builds an EptsXmlReq from the header
 * fields, setRespEntity parses the reply as EptsXmlResp, and the getters read the count and list
 * from it.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.EtpsEntity;
import com.syvolia.util.CryptUtils;

import java.util.List;

/**
 * 获取企业信息</br> 输出：成功-{@link EptsXmlResp} -> {@link #resp}, 失败-statuscode != 0
 */
public class EtpsXmlEntity extends BaseXmlEntity {

	/**
	 * Builds no request: req stays null, and resp is the empty entity from the base constructor
	 * until setRespEntity runs.
	 */
	public EtpsXmlEntity() {
	}

	public EtpsXmlEntity(String version, int packageType, int mobileType) {
		String packageMac = CryptUtils.getPackageMac(true, version, packageType,
				mobileType);
		req = new EptsXmlReq(version, packageType, mobileType, packageMac);
	}

	public BaseRespEntity setRespEntity(String xml) {
		return super.setRespEntity(xml, EptsXmlResp.class);
	}

	/**
	 * 获取企业个数 子类转型后调用此方法
	 * 
	 * @return
	 */
	public int getEtpsNum() {
		// Returns 0 when no EptsXmlResp is held, which a caller cannot tell apart from a reply
		// that lists no enterprises.
		if (resp instanceof EptsXmlResp) {
			return ((EptsXmlResp) resp).getEtpsNum();
		}
		return 0;
	}

	/**
	 * 获取企业列表
	 * 
	 * @return
	 */
	public List<EtpsEntity> getEtps() {
		// Returns null both when no reply was parsed and when the reply had no Etps elements.
		if (resp instanceof EptsXmlResp) {
			return ((EptsXmlResp) resp).getEtps();
		}
		return null;
	}
}
