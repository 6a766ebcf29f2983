/*
 * XStream-mapped TokenProtocol response to token recovery, holding the recovered tokens, their
 * count and two serial-number group strings. isPackageMacTrue joins fifteen fields of every token
 * into one SHARP-separated string. It then recomputes the MAC over the header fields, both groups,
 * TokenNum, that string and ResponseCode, and compares it with PackageMac.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("TokenProtocol")
class TokenRecoverXmlResp extends BaseRespEntity{

	private static final long serialVersionUID = -217753802421347895L;

	/**
     * 令牌总数
     * */
    private int TokenNum;
    
	/**
	 * Each recovered token is read from its own Token element directly under the root.
	 */
	@XStreamImplicit(itemFieldName = "Token")
    private List<TokenEntity> Tokens;

    /**
     * 令牌标识
     */

    private String TokenSNGroup;
    
    /**
     * 原始令牌的SN
     */

    private String RecoverTokenSNGroup;

    /**
     * @return the tokenNum
     */
    public int getTokenNum() {
	    return TokenNum;
    }

	public List<TokenEntity> getTokens() {
		return Tokens;
	}

	public String getTokenSNGroup() {
		return TokenSNGroup;
	}
	
	
	public String getRecoverTokenSNGroup() {
		return RecoverTokenSNGroup;
	}
	@Override
	public boolean isPackageMacTrue() {
		 StringBuilder sb=new StringBuilder();
			
			// A null or empty token list enters the MAC as an empty string.
			if(Tokens!=null&&Tokens.size()>0){
				for (TokenEntity item : Tokens) {
		    		// Field order from EtpsId through ServerTime is part of the text that enters
		    		// the MAC. Every token adds fifteen values, each followed by a separator.
		    		sb.append(item.getEtpsId()+Constants.SHARP).
		    			append(item.getEtpsName()+Constants.SHARP).
		    			append(item.getEtpsLogoUrl()+Constants.SHARP).
		    			append(item.getName()+Constants.SHARP).
		    			append(item.getActiveType()+Constants.SHARP).
		    			append(item.getTokenType()+Constants.SHARP).
		    			append(item.getTokenSN()+Constants.SHARP).
		    			append(item.getTokenAlgorithm()+Constants.SHARP).
		    			append(item.getTimeInterval()+Constants.SHARP).
		    			append(item.getTokenCodeLen()+Constants.SHARP).
		    			append(item.getTokenSeedLen()+Constants.SHARP).
		    			append(item.getTokenSeed()+Constants.SHARP).
		    			append(item.getTokenServiceCode()+Constants.SHARP).
		    			append(item.getTokenActiveCode()+Constants.SHARP).
		    			append(item.getServerTime()+Constants.SHARP);
	            }
				// Only the separator after the last token's ServerTime is removed; the separators
				// between tokens stay.
				if(sb.length()>0)sb.delete(sb.length()-1, sb.length());
			}
	        String pm=CryptUtils.getPackageMac(false, Version, PackageType,
	                MobileType, TokenSNGroup, RecoverTokenSNGroup, TokenNum, sb.toString(), ResponseCode);
			return pm.equals(PackageMac);
		}
}
