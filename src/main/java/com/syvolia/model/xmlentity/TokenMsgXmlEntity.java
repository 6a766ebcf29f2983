/*
 * Builds a token message request. The constructor joins each entry's serial number and message id
 * into one SHARP-separated string. It computes a package MAC from that string, the header fields
 * and the entry count, then stores a TokenMsgXmlReq in req. The getters read resp as a
 * TokenMsgXmlResp and give 0 or null when it holds another type or nothing.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.TokenMsgEntity;
import com.syvolia.util.CryptUtils;

import java.util.List;

public class TokenMsgXmlEntity extends BaseXmlEntity{

	public TokenMsgXmlEntity(String version, int packageType, int mobileType,
            List<TokenMsgEntity> tokenMsg) {
		StringBuilder msgs=new StringBuilder();
		for (TokenMsgEntity item : tokenMsg) {
	        msgs.append(item.getTokenSN()+Constants.SHARP).append(item.getTokenMsgId()+Constants.SHARP);
        }
		// Drops the final separator, but only when at least one entry was appended.
		if(msgs.length()>0)msgs.delete(msgs.length()-1, msgs.length());
		String packageMac=CryptUtils.getPackageMac(false,version,packageType,mobileType,tokenMsg.size(),msgs.toString());
		req=new TokenMsgXmlReq(version, packageType, mobileType, packageMac, tokenMsg.size(), tokenMsg);
	}
	@Override
    public BaseRespEntity setRespEntity(String xml) {
	    return setRespEntity(xml, TokenMsgXmlResp.class);
    }
	//=================匹配Resp=====================
	public int getTokenMsgNum(){
		if(resp instanceof TokenMsgXmlResp){
			return ((TokenMsgXmlResp)resp).getTokenMsgNum();
		}
		return 0;
	}
	
	public List<TokenMsgEntity> getTokenMsg(){
		if(resp instanceof TokenMsgXmlResp){
			return ((TokenMsgXmlResp)resp).getTokenMsg(); 
		}
		return null;
	}
}
