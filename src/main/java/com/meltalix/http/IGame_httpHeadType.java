/*
 * Maps each kind of server request to the numeric code its message head carries; the helpers pass
 * a constant to getHeadInfo.
 */
package com.meltalix.http;

/**
 * 请求的各种消息类型
 * */
public class IGame_httpHeadType 
{
	 public static enum HEAD_TYPE
	    {

	    	/**
	    	 * Codes are not unique: INIT, SENDINDENTIFY, LOGIN, ORDERID and REPORTPAY all use 101,
	    	 * so a code cannot be mapped back to one constant.
	    	 */
	    	INIT(101),		 									//初始化
	        USERREGIST(100),      		 						//用户注册
	        TELREGIST(300),      		 						//手机注册
	        SENDINDENTIFY(101),  		 						//发送验证码
	        FINDPASS(400),       		 						//找回密码
	        LOGIN(101),          		 						//用户登录
	        AUTOLOGIN(102),      		 						//用户自动登录
	        ORDERID(101),        		 						//订单号获取
	        REPORTPAY(101),      		 						//支付结算通知
	        GETUSERINFO(600),    		 						//获取用户信息
	        MODIFYUSERINFO(800), 		 						//提交用户信息
	        MODIFYUSERPASS(900), 		 						//修改用户密码
	        PAYMENT(500),        		 						//发起支付
	        LOGOUT(105),         		 						//登出
	        GAMECOLLECT(1001),          						//个人中心正在玩的游戏
	        DOWNLOADREPORT(1002);        						//下载信息上报

	        /**
	         * Set only by the constructor.
	         */
	        int code;

	        private HEAD_TYPE(int code) 
	        {
	            this.code = code;
	        }

	        public int getCode() 
	        {
	            return code;
	        }
	    }
}
