/*
 * Result of a hot-search request: getHot gets the keyword list, and onError a failed request.
 */
package com.meltalix.Interface;

import java.util.ArrayList;

/**
 * 热搜回调
 * 
 *
 */
public interface GetHotSelectInterface {
	void getHot(ArrayList<String> result);
	void onError();
}
