/*
 * XStream-mapped TokenProtocol response carrying the returned token messages and their count.
 * isPackageMacTrue rebuilds the text to check from each message's serial number, id, body and
 * time. It then recomputes the MAC with the header fields, TokenMsgNum and ResponseCode and
 * compares it with PackageMac.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.TokenMsgEntity;
import com.syvolia.util.CryptUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;

@XStreamAlias("TokenProtocol")
class TokenMsgXmlResp extends BaseRespEntity{

	@XStreamOmitField
	private static final long serialVersionUID = 5884573478929455688L;
	/*令牌消息返回的个数*/
	private int TokenMsgNum;
	
	/*令牌消息：TokenSN、TokenMsgId、TokenMsgBody、TokenMsgTime*/
	@XStreamImplicit(itemFieldName = "TokenMsg")
	private List<TokenMsgEntity> TokenMsg;
	public int getTokenMsgNum() {
		return TokenMsgNum;
	}

	public void setTokenMsgNum(int tokenMsgNum) {
		TokenMsgNum = tokenMsgNum;
	}

	public List<TokenMsgEntity> getTokenMsg() {
		return TokenMsg;
	}

	public void setTokenMsg(List<TokenMsgEntity> tokenMsg) {
		TokenMsg = tokenMsg;
	}

	@Override
	public boolean isPackageMacTrue() {
		StringBuilder sb=new StringBuilder();
		// With no messages the joined text stays empty, so the MAC is computed over an empty
		// string together with TokenMsgNum and ResponseCode.
		if(TokenMsg!=null&&TokenMsg.size()>0){
			for (TokenMsgEntity item : TokenMsg) {
	    		sb.append(item.getTokenSN()+Constants.SHARP).
	    			append(item.getTokenMsgId()+Constants.SHARP).
	    			append(item.getTokenMsgBody()+Constants.SHARP).
	    			append(item.getTokenMsgTime()+Constants.SHARP);
            }
			if(sb.length()>0)sb.delete(sb.length()-1, sb.length());
		}
		String packageMac=CryptUtils.getPackageMac(true, Version, PackageType, MobileType,TokenMsgNum,sb.toString(),ResponseCode);
		return packageMac.equals(PackageMac);
    }
}
