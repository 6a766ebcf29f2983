/*
 * Builds a token recovery request. The constructor computes a package MAC from the header fields,
 * enterprise id, key disperse factor, user id and SMS code, then stores a TokenRecoverXmlReq in
 * req. The getters return the recovered token list and the two serial-number group strings from
 * resp, or null when resp is not a TokenRecoverXmlResp.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.util.CryptUtils;

import java.util.List;

public class TokenRecoverXmlEntity extends BaseXmlEntity{

    public TokenRecoverXmlEntity(String version, int packageType,
            int mobileType,String etpsId, String keyDisperseFactor, String userID, String sMSCode
            ) {
		String packageMac=CryptUtils.getPackageMac(true, version, packageType, mobileType, etpsId, keyDisperseFactor, userID, sMSCode);
		req=new TokenRecoverXmlReq(version, packageType,
		                mobileType,packageMac, etpsId, keyDisperseFactor, userID, sMSCode);
	}
	@Override
    public BaseRespEntity setRespEntity(String xml) {
	    return setRespEntity(xml, TokenRecoverXmlResp.class);
    }
	//=================匹配Resp=====================
	public List<TokenEntity> getTokens(){
		if(resp instanceof TokenRecoverXmlResp){
			return ((TokenRecoverXmlResp)resp).getTokens();
		}
		return null;
    }
	public  String getTokenSNGroup(){
		if(resp instanceof TokenRecoverXmlResp){
			return ((TokenRecoverXmlResp)resp).getTokenSNGroup();
		}
		return null;
    }
	
	public String getRecoverTokenSNGroup(){
		if(resp instanceof TokenRecoverXmlResp){
			return ((TokenRecoverXmlResp)resp).getRecoverTokenSNGroup();
		}
		return null;
    }
}
