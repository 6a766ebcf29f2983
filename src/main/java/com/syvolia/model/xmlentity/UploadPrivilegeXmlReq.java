/*
 * XStream-mapped TokenProtocol request carrying a user id and a privilege string beside the
 * BaseReqEntity header fields. With no accessors, both are set only through the constructor.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("TokenProtocol")
class UploadPrivilegeXmlReq extends BaseReqEntity{

	private static final long serialVersionUID = -7207486439959952095L;

	/**
	 * UserID : 例 ：1234567
	 */
	private String UserID;

	//特权
	private String Privilege;

	public UploadPrivilegeXmlReq(String version, int packageType,
            int mobileType, String packageMac, String userID, String privilege) {
		 super(version, packageType, mobileType, packageMac);
	            UserID = userID;
	            Privilege = privilege;
	}

}
