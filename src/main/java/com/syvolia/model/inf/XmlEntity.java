/*
 * Contract for entities that build request XML, parse response XML into a BaseRespEntity subclass
 * and report verification results.
 */
package com.syvolia.model.inf;

import com.syvolia.model.BaseRespEntity;

/**
 * xml请求/响应实体接口
 * 
 */
public interface XmlEntity {

	/**
	 * 获取请求包的xml文档
	 */
	String getReqXml();


	/**
	 * 获取验签处理后的响应码
	 */
	int getResponseCode();

	/**
	 * 反序列化xml字符串
	 */
	BaseRespEntity setRespEntity(String xml,
			Class<? extends BaseRespEntity> clz);
	
	boolean isPackageMacTrue();

}
