/*
 * Shared reply shape; the constructor sets only ret, leaving msg null.
 */
package com.syvolia.model.jsonentity;

//公用json
public class ResponseData {
	public String msg;
	public int ret;//0表示成功 1表示失败

	public ResponseData(int res) {
		this.ret = res;
	}
}
