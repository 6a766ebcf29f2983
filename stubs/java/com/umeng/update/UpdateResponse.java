// Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse: the newest version the update
// service reported.
package com.umeng.update;

public class UpdateResponse {

	public String version;
	public String updateLog;
	public String path;
}
