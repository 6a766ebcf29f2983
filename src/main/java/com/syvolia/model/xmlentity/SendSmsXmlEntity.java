/*
 * Requests that an SMS code be sent. The constructor signs the inputs and builds a SendSmsXmlReq,
 * setRespEntity parses a SendSmsXmlResp, and getSMSCode reads the code returned in it.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;

/**
 * 短信发送</br>
 * 输出：成功-{@link SendSmsXmlResp} -> {@link #resp}, 失败-statuscode != 0
 */
public class SendSmsXmlEntity extends BaseXmlEntity {

	public SendSmsXmlEntity(String version, int packageType, int mobileType,
			String etpsId, String etpsKey, String sMSPrefix, String sMSSuffix,
			String mobileTel, String isMember) {
		// Signed order is version, packageType, then etpsId, etpsKey, sMSPrefix, sMSSuffix,
		// mobileTel and isMember, and reordering them changes the input to CryptUtils.
		String packageMac = CryptUtils.getPackageMac(true, version, packageType,
				etpsId, etpsKey, sMSPrefix, sMSSuffix, mobileTel, isMember);
		req = new SendSmsXmlReq(version, packageType, mobileType, packageMac,
				etpsId, etpsKey, sMSPrefix, sMSSuffix, mobileTel, isMember);
	}

	public BaseRespEntity setRespEntity(String xml) {
		return super.setRespEntity(xml, SendSmsXmlResp.class);
	}

	/**
	 * 获取sms code 子类转型后调用此方法
	 * 
	 * @return
	 */
	public String getSMSCode() {
		// Returns null until a SendSmsXmlResp has been parsed, and also after a failed parse.
		if (resp instanceof SendSmsXmlResp) {
			return ((SendSmsXmlResp) resp).getSMSCode();
		}
		return null;
	}
}
