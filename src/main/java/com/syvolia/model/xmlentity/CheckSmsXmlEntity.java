/*
 * Checks an SMS code. The constructor signs version, packageType, etpsId, etpsKey, mobileTel and
 * sMSCode, then builds the request. setRespEntity parses the reply as CheckSmsXmlResp, and
 * getMobile reads the phone number from it.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;

/**
 * 短信检查</br> 输出：成功-{@link CheckSmsXmlResp} -> {@link #resp}, 失败-statuscode !=
 * 0
 */
public class CheckSmsXmlEntity extends BaseXmlEntity {

	public CheckSmsXmlEntity(String version, int packageType, int mobileType,
			String etpsId, String etpsKey, String mobileTel, String sMSCode) {
		String packageMac = CryptUtils.getPackageMac(true, version, packageType,
				etpsId, etpsKey, mobileTel, sMSCode);

		req = new CheckSmsXmlReq(version, packageType, mobileType, packageMac,
				etpsId, etpsKey, mobileTel, sMSCode);
	}

	public BaseRespEntity setRespEntity(String xml) {
		return super.setRespEntity(xml, CheckSmsXmlResp.class);
	}

	/**
	 * 获取登录手机号 子类转型后调用此方法
	 * 
	 * @return
	 */
	public String getMobile() {
		// resp holds another type before a reply is parsed or after a failed parse, so null is
		// returned in those cases.
		if (resp instanceof CheckSmsXmlResp) {
			return ((CheckSmsXmlResp) resp).getMobileTel();
		}
		return null;
	}

}
