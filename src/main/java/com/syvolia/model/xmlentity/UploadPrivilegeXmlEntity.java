/*
 * Builds a privilege upload request by computing a package MAC from the header fields, user id and
 * privilege, and storing an UploadPrivilegeXmlReq in req. Replies go to setRespEntity with
 * UploadPrivilegeXmlResp as the target class.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.util.CryptUtils;

public class UploadPrivilegeXmlEntity extends BaseXmlEntity {

	public UploadPrivilegeXmlEntity(String version, int packageType,
            int mobileType, String userID, String privilege
            ) {
		String packageMac=CryptUtils.getPackageMac(true, version,packageType,mobileType,userID,privilege);
		req=new UploadPrivilegeXmlReq(version,packageType,mobileType,packageMac,userID,privilege);
	} 
	@Override
    public BaseRespEntity setRespEntity(String xml) {
	    return setRespEntity(xml,UploadPrivilegeXmlResp.class);
    }
}
