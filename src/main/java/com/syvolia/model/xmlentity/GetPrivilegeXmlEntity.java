/*
 * Fetches the custom privilege data for one user. The constructor signs version, packageType,
 * mobileType and userID and stores a GetPrivilegeXmlReq. setRespEntity parses a
 * GetPrivilegeXmlResp, and getPrivilege reads its Privilege text.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;

/**
 * 自定义权限信息</br> 输出：成功-{@link GetPrivilegeXmlResp} -> {@link #resp},
 * 失败-statuscode != 0
 */
public class GetPrivilegeXmlEntity extends BaseXmlEntity {

	/**
	 * userID is both signed and sent, so the value under the MAC and the value in the XML come
	 * from the same argument.
	 */
	public GetPrivilegeXmlEntity(String version, int packageType, int mobileType,
			String userID) {
		String packageMac = CryptUtils.getPackageMac(true, version, packageType,
				mobileType, userID);
		req = new GetPrivilegeXmlReq(version, packageType, mobileType,
				packageMac, userID);
	}

	/**
	 * 获取权限信息 子类转型后调用此方法
	 * 
	 * @return
	 */
	public String getPrivilege() {
		// Returns null unless a GetPrivilegeXmlResp was parsed.
		if (resp instanceof GetPrivilegeXmlResp) {
			return ((GetPrivilegeXmlResp) resp).getPrivilege();
		}
		return null;
	}

	public BaseRespEntity setRespEntity(String xml) {
		return super.setRespEntity(xml, GetPrivilegeXmlResp.class);
	}
}
