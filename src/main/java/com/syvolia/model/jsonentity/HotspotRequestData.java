/*
 * Serializes a hotspot search around a latitude, longitude and distance, and parses the reply into
 * a return code plus an array of nearby hotspot entries, or null when the reply is empty.
 */
package com.syvolia.model.jsonentity;

import com.syvolia.util.CryptUtils;
import com.syvolia.util.JSONUtils;

public class HotspotRequestData {
	public String getReqJson(double lat, double lon, long distance) {

		// Request is an inner class, so it is created through this outer instance.
		return JSONUtils.toJSON(
				HotspotRequestData.this.new Request(new Location(lat, lon),
						distance));
	}

	public Response getRes(String json) {
		return CryptUtils.isEmpty(json) ? null : JSONUtils.fromJSON(json,
				Response.class);

	}

	public class Response {

		public int ret;
		public MapWifi[] etps;
	}

	public class MapWifi {
		public String ssid; // 热点
		public String address;
		public Location location;
		public String name;// location name
	}

	class Request {
		Location location;
		long distance;

		public Request(Location location, long distance) {
			super();
			this.location = location;
			this.distance = distance;
		}

	}
}
