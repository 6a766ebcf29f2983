/*
 * Adapter over a list of child lists indexed by group position. The titles come from GROUPS, so
 * both groups always show, even when data is shorter or has null entries; getChildren returns an
 * empty list for those. Group and child rows reuse convertView through holders kept in the view
 * tag. setData only swaps the list, so the caller must notify the adapter itself.
 */
package com.syvolia.wiget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolia.token.R;
import com.syvolia.util.ScanResultUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi list in two fixed groups: 0 = networks usable without a password (people WiFi, saved,
 * shared, open), 1 = the other networks (RefreshWiFiListTask builds the lists in this order).
 */
public class WifiBaseExpandableListAdapter extends BaseExpandableListAdapter {

	private static final String[] GROUPS = { "免费WiFi", "其他WiFi" };

	private LayoutInflater inflater;
	/**
	 * Never null: setData replaces null with an empty list.
	 */
	private List<List<ScanResultUtils>> data = new ArrayList<List<ScanResultUtils>>();

	public WifiBaseExpandableListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<List<ScanResultUtils>> data) {
		this.data = data == null ? new ArrayList<List<ScanResultUtils>>() : data;
	}

	private List<ScanResultUtils> getChildren(int groupPosition) {
		// Missing or null groups read as empty instead of throwing.
		if (groupPosition < data.size() && data.get(groupPosition) != null) {
			return data.get(groupPosition);
		}
		return new ArrayList<ScanResultUtils>();
	}

	@Override
	public int getGroupCount() {
		return GROUPS.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getChildren(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return GROUPS[groupPosition];
	}

	@Override
	public ScanResultUtils getChild(int groupPosition, int childPosition) {
		// A childPosition past the end of the list throws IndexOutOfBoundsException.
		return getChildren(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroupHolder holder;
		// First use inflates the row and caches its views in a holder; recycled rows take the
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wifi_group, parent, false);
			holder = new ViewGroupHolder();
			holder.tv_wifi_group = (TextView) convertView.findViewById(R.id.tv_wifi_group);
			holder.img_wifi_type = (ImageView) convertView.findViewById(R.id.img_wifi_type);
			holder.ll_nofree = (LinearLayout) convertView.findViewById(R.id.lL_nofree);
			convertView.setTag(holder);
		} else {
			holder = (ViewGroupHolder) convertView.getTag();
		}
		holder.tv_wifi_group.setText(GROUPS[groupPosition]);
		holder.img_wifi_type.setImageResource(groupPosition == 0 ? R.drawable.type_people_wifi
				: R.drawable.type_other_wifi);
		// The "no free WiFi nearby" note shows under the free group when it is empty.
		holder.ll_nofree.setVisibility(groupPosition == 0 && getChildrenCount(0) == 0 ? View.VISIBLE
				: View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wifi, parent, false);
			holder = new ViewChildHolder();
			holder.tv_ssid = (TextView) convertView.findViewById(R.id.tv_ssid);
			holder.img_wifi_type = (ImageView) convertView.findViewById(R.id.img_wifi_type);
			holder.tv_psw_tag = (TextView) convertView.findViewById(R.id.tv_psw_tag);
			holder.tv_signal = (TextView) convertView.findViewById(R.id.tv_signal);
			holder.img_signal = (ImageView) convertView.findViewById(R.id.img_signal);
			convertView.setTag(holder);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}
		ScanResultUtils item = getChild(groupPosition, childPosition);
		holder.tv_ssid.setText(item.result.SSID);
		// Icon precedence: mamami wins over free, so a network with both flags gets the people
		// icon.
		if (item.mamami) {
			holder.img_wifi_type.setImageResource(R.drawable.type_wifi_people);
		} else if (item.free) {
			holder.img_wifi_type.setImageResource(R.drawable.type_wifi_free);
		} else {
			holder.img_wifi_type.setImageResource(R.drawable.type_wifi_psw);
		}
		String tag = "";
		// Tag precedence is saved, then shared, then "password needed" for non-free networks. A
		// free network that is neither saved nor shared gets no tag.
		if (item.saved) {
			tag = "已保存";
		} else if (item.shared) {
			tag = "已分享";
		} else if (!item.free) {
			tag = "需要密码";
		}
		holder.tv_psw_tag.setText(tag);
		holder.tv_signal.setText(item.signal + "%");
		// signal is 0..100; four bars.
		int level = Math.min(3, item.signal / 25);
		// Worked from the level above: signal 60 gives 60/25 = 2, the third icon; 100 gives 4,
		// capped at 3. Networks that are not free use the lock icon set.
		int[] icons = item.free ? new int[] { R.drawable.ic_wifi_signal_1, R.drawable.ic_wifi_signal_2,
				R.drawable.ic_wifi_signal_3, R.drawable.ic_wifi_signal_4 } : new int[] {
				R.drawable.ic_wifi_lock_signal_1, R.drawable.ic_wifi_lock_signal_2,
				R.drawable.ic_wifi_lock_signal_3, R.drawable.ic_wifi_lock_signal_4 };
		holder.img_signal.setImageResource(icons[level]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
