/*
 * Plain holder of five public view references for one row, filled and read by callers.
 */
package com.syvolia.wiget;

import android.widget.ImageView;
import android.widget.TextView;

class ViewChildHolder {
	public TextView tv_ssid;
	public ImageView img_wifi_type;
	public TextView tv_psw_tag;
	public TextView tv_signal;
	public ImageView img_signal;
}
