/*
 * Plain holder of three public view references for one group row, filled and read by callers.
 */
package com.syvolia.wiget;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewGroupHolder {

	// wifi分组名称
	public TextView tv_wifi_group;
	public ImageView img_wifi_type;
	public LinearLayout ll_nofree;
}
