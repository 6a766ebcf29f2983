package com.syvolia.model.jsonentity;

import com.syvolia.util.JSONUtils;
import com.syvolia.util.LogUtils;

import java.util.List;

/**
 * Reports advertisement shows or clicks and reads the result. toReq copies user data and the ad id
 * list into an inner request and prefixes its JSON with daqreq=; toResp logs the raw reply, then
 * parses it.
 */
public class ShowClickAD {
	/**
	 * 解析广告展示/点击上报的响应
	 */
	public static Resp toResp(String json){
		LogUtils.v(json);
		return JSONUtils.fromJSON(json, Resp.class);
	}
	
	public class Resp{
		private String success;
		private String message;
		/**
		 * @return the isSuccess
		 */
		public boolean isSuccess() {
			// The success string is compared exactly with "true"; "TRUE", any other text or null
			// all give false.
			return "true".equals(success);
		}
		/**
		 * @return the message
		 */
		public String getMessage() {
			return message;
		}
		@Override
		public String toString() {
			return "Resp [success=" + success + ", message=" + message + "]";
		}
		
		
		
	}
	class Requset {
		private String userid;//用户唯一标识User
		private String platform;//平台号App
		private String width;//分辨率宽Width
		private String height; //分辨率高Height
		private String location; //用户当前位置Location
		private String lasttime; //当前时间（单位:毫秒）ms
		private List<ADIDItem> adid; //广告ID列表,json数组
		
		public List<ADIDItem> getAdid() {
			return adid;
		}
		public void setUserData(UserData data) {
            userid = data.getUserid();
            platform = data.getPlatform();
            width = data.getWidth();
            height = data.getHeight();
            location = data.getLocation();
            lasttime = data.getLasttime();
		 }
		public void setAdid(List<ADIDItem> adid) {
			this.adid = adid;
		} 
	}

	public static String toReq(UserData data,List<ADIDItem> adItemList){
		ShowClickAD showClickAD = new ShowClickAD();
		// Requset is an inner class, so it is created through a fresh outer instance.
		Requset r = showClickAD.new Requset();
		r.setAdid(adItemList);
		r.setUserData(data);
		return "daqreq="+JSONUtils.toJSON(r);
	}
}
