/*
 * Builds the advertisement request and parses its reply. toReq fills an inner Request with
 * enterprise ids and user data and prefixes the JSON with adreq=; toResp turns the reply into a
 * Response, or null when empty.
 */
package com.syvolia.model.jsonentity;

import com.syvolia.util.CryptUtils;
import com.syvolia.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

//广告数据
public class RequestAD {

	public class Response {
		/**
		 * Holds the ad list as a JSON string, so it needs a second parse step before use.
		 */
		private String adlist;// json of AD list
		private String url;// ad resources
		private int interval;// 每次请求List时的时间间隔

		public String getAdlist() {
			return adlist;
		}

		public void setAdlist(String adlist) {
			this.adlist = adlist;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

	}

	class Request {
		private String userid;// 用户唯一标识User
		private String platform;// 平台号App
		private String width;// 分辨率宽Width
		private String height;// 分辨率高Height
		private String location;// 用户当前位置Location
		private String lasttime;// 当前时间（单位:毫秒）ms
		private List<EtpsItem> etps;// 请求的企业信息,json数组

		public void setEtpsID(String[] etpsIDs) {

			// Always starts a new list, so a null array yields an empty etps array rather than a
			// missing one, and repeated calls replace earlier ids.
			etps = new ArrayList<EtpsItem>();

			if (null != etpsIDs) {

				for (String etpsID : etpsIDs) {

					etps.add(new EtpsItem(etpsID));
				}
			}
		}

		public void setUserData(UserData data) {
			userid = data.getUserid();
			platform = data.getPlatform();
			width = data.getWidth();
			height = data.getHeight();
			location = data.getLocation();
			lasttime = data.getLasttime();
		}

	}

	public static Response toResp(String json) {
		return CryptUtils.isEmpty(json) ? null : JSONUtils.fromJSON(json,
				Response.class);
	}

	public static String toReq(UserData data, String[] etpsIDs) {
		RequestAD rad = new RequestAD();
		// Request is an inner class, so it needs the outer RequestAD instance made just above.
		Request req = rad.new Request();
		req.setEtpsID(etpsIDs);
		req.setUserData(data);
		return "adreq=" + JSONUtils.toJSON(req);
	}
}
