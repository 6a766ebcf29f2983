/*
 * Base for each request and reply pair: subclass constructors sign their inputs and set req,
 * getReqXml turns req into the outgoing XML through XmlUtils, and setRespEntity parses the reply
 * and checks its signature. The resp field holds the state that getResponseCode, isPackageMacTrue
 * and the subclass getters read, so they reflect only the most recent parse.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.inf.XmlEntity;
import com.syvolia.util.LogUtils;
import com.syvolia.util.XmlUtils;

/**
 * 各个xml实体类的基类
 * 所有接口实现的基类
 */
public class BaseXmlEntity implements XmlEntity {

	protected BaseRespEntity resp; // xml -> entity
	protected BaseReqEntity req; // entity -> xml

	/**
	 * Starting resp as an empty entity lets getResponseCode and isPackageMacTrue run before any
	 * reply without a null dereference.
	 */
	public BaseXmlEntity() {
		resp = new BaseRespEntity();
	}

	@Override
	public String getReqXml() {
		String xml = XmlUtils.toXml(req);
		LogUtils.v("request=" + xml);
		return xml;
	}

	@Override
	public BaseRespEntity setRespEntity(String xml,
			Class<? extends BaseRespEntity> clz) {
		LogUtils.v("response=" + xml);
		try {
			resp = XmlUtils.toObj(xml, clz);
			// Only a zero code is checked against the signature, and a nonzero code from the
			// server is kept as sent. The value -200 marks a reply that parsed but whose signature
			// did not match.
			if (resp.getResponseCode() == 0 && !resp.isPackageMacTrue()) {
				// 解释xml没异常，但是签名错误
				resp.setResponseCode(-200);
			}

		} catch (Exception e) {
			// Any exception in the try replaces the partial result with a fresh default entity,
			// including one thrown by a subclass's isPackageMacTrue.
			resp = new BaseRespEntity();
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * This variant does no parsing and returns the current resp. The subclasses override it to
	 * pass their own response class.
	 */
	public BaseRespEntity setRespEntity(String xml) {
		return resp;
	}

	@Override
	public int getResponseCode() {
		return resp.getResponseCode();
	}

	@Override
	public boolean isPackageMacTrue() {
		return resp.isPackageMacTrue();
	}
}
