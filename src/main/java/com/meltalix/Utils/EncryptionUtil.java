/*
 * Builds a request signature. The name-value pairs are sorted by name and joined, the app key is
 * appended, and HTTPJsonUtil.getMessageDigest hashes the UTF-8 bytes. If UTF-8 encoding fails, the
 * result is null instead of a digest.
 */
package com.meltalix.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class EncryptionUtil {

	/**
	 * 请求签名：参数按名称排序后拼成 name1=value1&name2=value2&key=appKey，取其UTF-8字节的MD5（小写十六进制）
	 */
	public static String makeSign(List<BasicNameValuePair> signList, String appKey) {
		// Sorting a copy leaves the caller's list in its original order.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(signList);
		Collections.sort(pairs, new Comparator<BasicNameValuePair>() {
			@Override
			public int compare(BasicNameValuePair a, BasicNameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (BasicNameValuePair pair : pairs) {
			sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
		}
		// Every pair ends with '&', so the key always follows a separator. Example: pairs b=2 and
		// a=1 with key k give a=1&b=2&key=k.
		sb.append("key=").append(appKey);
		try {
			return HTTPJsonUtil.getMessageDigest(sb.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
