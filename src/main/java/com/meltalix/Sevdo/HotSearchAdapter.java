/*
 * Shows a list of hot-search keyword strings in a ListView, one row per keyword. Rows are inflated
 * from a layout that ResourceMap finds by name. A HolderView stored in each row's tag caches the
 * TextView, so recycled rows skip both the reflection lookup and findViewById. hotSearchCallback
 * builds this adapter with the keywords that Sevdo parsed.
 */
package com.meltalix.Sevdo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltalix.ResourceMap.ResourceMap;

import java.util.ArrayList;

/**
 * 热搜页面的adapter
 * 
 */
public class HotSearchAdapter extends BaseAdapter {
	private LayoutInflater infater = null;
	Activity activity;
	ArrayList<String> list;
	ResourceMap rm ;
	
	public HotSearchAdapter(Activity xactivity, ArrayList<String>list) {
		rm = new ResourceMap(xactivity);
		this.activity = xactivity;
		infater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;

	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		HolderView holder = null;

		// A recycled view is reused only if it carries a holder; otherwise a new row is inflated
		// and tagged.
		if (convertView != null && (convertView.getTag() != null)) {
			view = convertView;
			holder = (HolderView) convertView.getTag();
		} else {
			try {
				// With a null parent, the row's root layout parameters are not resolved against
				// the ListView.
				view = infater.inflate(rm.getlayout("pl_igame_gameselect_item"),null);
				holder = new HolderView(view);
				view.setTag(holder);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		String appName = (String) getItem(position);
		holder.pl_igame_gameselect_hotSelect_tv.setText(appName);

		return view;
	}

	class HolderView {
		TextView pl_igame_gameselect_hotSelect_tv ;
		public HolderView(View view) {
			try {
				// Runs once per inflated row, because the holder is then stored as the row's tag.
				pl_igame_gameselect_hotSelect_tv = (TextView) view.findViewById(rm.getid("pl_igame_gameselect_hotSelect_tv"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
