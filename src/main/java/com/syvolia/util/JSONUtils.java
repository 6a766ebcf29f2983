/*
 * Thin Gson wrappers. fromJSON prints the stack trace of any parse failure and returns null;
 * toJSON uses Gson's defaults.
 */
package com.syvolia.util;

import com.google.gson.Gson;

/**
 * json 与实体类之间的转换（按字段名）
 * 
 */
public class JSONUtils {

	public static String toJSON(Object obj) {
		return new Gson().toJson(obj);
	}

	/**
	 * 解析失败时返回null
	 */
	public static <T> T fromJSON(String json, Class<T> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
