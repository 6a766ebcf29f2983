/*
 * Calls two SOAP 1.1 operations on a remote service, one to request an SMS code for a mobile
 * number and one to check a code the user entered. Both build a SoapObject with positional
 * parameters In0 to In4 or In0 to In3, where the first two are the account id and key from
 * Constants, and send it with a blocking HttpTransportSE call. The first property of the response
 * body goes to parse, which pulls the two values out of an "a=x&b=y" string. Any exception,
 * including one thrown while parsing, is caught and printed, and the method then returns null, as
 * it also does when the envelope has no response.
 */
package com.syvolia.util;

import com.syvolia.app.Constants;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtils {

	public static List<String> getSmsCode(String mobileNo) {
		String methodName = "getSmsCode";
		SoapObject soapObj = new SoapObject("http://ws.flaginfo.ooac.com", methodName);
		// Parameters are matched by their position names, so their order and names must match the
		// service signature.
		soapObj.addProperty("In0", Constants.gEtpsId_iWiFi);
		soapObj.addProperty("In1", Constants.gEtpsKey_iWiFi);
		soapObj.addProperty("In2", "您的验证码为：");
		soapObj.addProperty("In3", "，请提交验证码完成激活。");
		soapObj.addProperty("In4", mobileNo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = soapObj;
		HttpTransportSE ht = new HttpTransportSE("http://www.token-service.example/axis2/services/PeopleServer");
		try {
			ht.call("http://ws.flaginfo.ooac.com/" + methodName, envelope);
			if (envelope.getResponse() != null) {
				// Runs inside the try, so a malformed response that makes parse throw also ends in
				// null.
				return parse(((SoapObject) envelope.bodyIn).getProperty(0).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<String> checkSmsCode(String mobileNo, String smsCode) {
		String methodName = "checkSmsCode";
		SoapObject soapObj = new SoapObject("http://ws.flaginfo.ooac.com", methodName);
		soapObj.addProperty("In0", Constants.gEtpsId_iWiFi);
		soapObj.addProperty("In1", Constants.gEtpsKey_iWiFi);
		soapObj.addProperty("In2", mobileNo);
		soapObj.addProperty("In3", smsCode);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = soapObj;
		HttpTransportSE ht = new HttpTransportSE("http://www.token-service.example/axis2/services/PeopleServer");
		try {
			ht.call("http://ws.flaginfo.ooac.com/" + methodName, envelope);
			if (envelope.getResponse() != null) {
				return parse(((SoapObject) envelope.bodyIn).getProperty(0).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 解析 a=x&b=y 形式的返回结果，取出两个值
	private static List<String> parse(String detail) {
		// Example: "result=0&msg=ok" gives ["0", "ok"]; pairs after the second are ignored, a
		// value containing '=' is cut at it, and a missing '&' or '=' throws
		// ArrayIndexOutOfBoundsException.
		String[] pairs = detail.split("&");
		String[] first = pairs[0].split("=");
		String[] second = pairs[1].split("=");
		List<String> result = new ArrayList<String>();
		result.add(first[1]);
		result.add(second[1]);
		return result;
	}
}
