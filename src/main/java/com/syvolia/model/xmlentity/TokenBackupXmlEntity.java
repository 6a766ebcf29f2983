/*
 * Builds a token backup request. The constructor joins each token's enterprise id, name and serial
 * number into one SHARP-separated string. It computes a package MAC from that string, the header
 * fields, user data and the token count, then stores a TokenBackupXmlReq in req. The getters cast
 * resp to TokenBackupXmlResp and return null when resp holds any other type or nothing.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.TokenBackupItemEntity;
import com.syvolia.util.CryptUtils;

import java.util.List;

public class TokenBackupXmlEntity extends BaseXmlEntity{

	public TokenBackupXmlEntity( String version, int packageType,
            int mobileType, String etpsId, String userID, String sMSCode,
            List<TokenBackupItemEntity> tokenSNGroup) {
		StringBuilder tokens=new StringBuilder();
		for (TokenBackupItemEntity item : tokenSNGroup) {
		    tokens.append(item.getEtpsId()+Constants.SHARP)
		    .append(item.getTokenName()+Constants.SHARP)
		    .append(item.getTokenSN()+Constants.SHARP);
        }
		// Removes the separator left after the last token's serial number. The length check skips
		// this for an empty list, so nothing is deleted from an empty builder.
		if(tokens.length()>0)tokens.delete(tokens.length()-1, tokens.length());
		String packageMac=CryptUtils.getPackageMac(true, version, packageType,
	            mobileType, etpsId, userID, sMSCode, tokenSNGroup.size(),tokens.toString());
		req=new TokenBackupXmlReq( version, packageType,
                mobileType,packageMac, etpsId, userID, sMSCode, tokenSNGroup.size(), tokenSNGroup);
	}

	@Override
    public BaseRespEntity setRespEntity(String xml) {
	    return setRespEntity(xml, TokenBackupXmlResp.class);
    }
	//=================匹配Resp=====================
	public  String getTokenSNGroup(){
		if(resp instanceof TokenBackupXmlResp){
			return ((TokenBackupXmlResp)resp).getTokenSNGroup();
		}
		return null;
    }
	
	public String getRecoverTokenSNGroup(){
		if(resp instanceof TokenBackupXmlResp){
			return ((TokenBackupXmlResp)resp).getRecoverTokenSNGroup();
		}
		return null;
    }
}
