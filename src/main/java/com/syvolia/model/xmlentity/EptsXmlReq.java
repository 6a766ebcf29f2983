/*
 * Request for the enterprise list, carrying only the common header fields from BaseReqEntity. The
 * accessors here read and write the inherited Version, PackageType, MobileType and PackageMac
 * fields. A setter call after construction does not recompute PackageMac, so the signature passed
 * in would no longer cover the changed value.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 获取企业信息</br> 请求实体类
 */
@XStreamAlias("TokenProtocol")
class EptsXmlReq extends BaseReqEntity {

	private static final long serialVersionUID = -8928603035549682406L;

	public EptsXmlReq(String version, int packageType, int mobileType,
			String packageMac) {
		super(version, packageType, mobileType, packageMac);
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public int getPackageType() {
		return PackageType;
	}

	public void setPackageType(int packageType) {
		PackageType = packageType;
	}

	public int getMobileType() {
		return MobileType;
	}

	public void setMobileType(int mobileType) {
		MobileType = mobileType;
	}

	public String getPackageMac() {
		return PackageMac;
	}

	public void setPackageMac(String packageMac) {
		PackageMac = packageMac;
	}

}
