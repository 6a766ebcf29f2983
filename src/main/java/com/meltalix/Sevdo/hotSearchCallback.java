/*
 * Puts hot-search results into the given ListView. A keyword list becomes a new HotSearchAdapter,
 * while an error hides the list.
 */
package com.meltalix.Sevdo;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.meltalix.Interface.GetHotSelectInterface;

import java.util.ArrayList;

/**
 * 热搜回调的实现
 * 
 */
public class hotSearchCallback implements GetHotSelectInterface {
	ListView lv_pl_igame_gameselect_hotSelect;
	Activity activity;

	public hotSearchCallback(Activity xActivity,
			ListView lv_pl_igame_gameselect_hotSelect) {
		this.lv_pl_igame_gameselect_hotSelect = lv_pl_igame_gameselect_hotSelect;
		this.activity = xActivity;
	}

	@Override
	public void getHot(ArrayList<String> result) {
		HotSearchAdapter hotSearchAdapter = new HotSearchAdapter(activity,result);
		// Each call builds a fresh adapter, which replaces any earlier one.
		lv_pl_igame_gameselect_hotSelect.setAdapter(hotSearchAdapter);

	}

	@Override
	public void onError() {
		// GONE also frees the space the list took in the layout.
		lv_pl_igame_gameselect_hotSelect.setVisibility(View.GONE);
	}

}
