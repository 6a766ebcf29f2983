/*
 * XStream-mapped TokenProtocol request for token messages. It carries a count and a list of
 * serial-number and message-id entries on top of the BaseReqEntity header fields.
 */
package com.syvolia.model.xmlentity;

import com.syvolia.model.BaseReqEntity;
import com.syvolia.model.TokenMsgEntity;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("TokenProtocol")
class TokenMsgXmlReq extends BaseReqEntity{

	private static final long serialVersionUID = -1302665204920615239L;
	
	/*需要获取令牌消息的个数*/
	private int TokenNum;
	
	/*令牌序列号和对应的MsgId*/
	@XStreamImplicit(itemFieldName = "Token")
	private List<TokenMsgEntity> tokenMsg;
	
	public int getTokenNum() {
		return TokenNum;
	}
	public void setTokenNum(int tokenNum) {
		TokenNum = tokenNum;
	}
	public List<TokenMsgEntity> getTokenMsg() {
		return tokenMsg;
	}
	public void setTokenMsg(List<TokenMsgEntity> tokenMsg) {
		this.tokenMsg = tokenMsg;
	}
    /**
     * TokenNum is supplied separately from the list; TokenMsgXmlEntity sets it from the list size.
     */
    public TokenMsgXmlReq(String version, int packageType, int mobileType,
            String packageMac, int tokenNum,
            List<TokenMsgEntity> tokenMsg) {
	    super(version, packageType, mobileType, packageMac);
	    TokenNum = tokenNum;
	    this.tokenMsg = tokenMsg;
    }
	
}
