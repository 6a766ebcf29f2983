package com.syvolia.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.syvolia.token.R;

/**
 * Bottom dialog that asks whether the people-WiFi is connected from another device (shows the
 * account/password code) or from this phone.
 */
public class ChoiceConnectDeviceDialog extends Dialog {

	private View lL_other;// 其他设备连接
	private View lL_mine;// 本机连接

	public ChoiceConnectDeviceDialog(Context context) {
		super(context, R.style.Translate_NoTitle);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choce_connect_device);
		lL_other = findViewById(R.id.lL_other);
		lL_mine = findViewById(R.id.lL_mine);
	}

	public void setOtherListener(View.OnClickListener listener) {
		lL_other.setOnClickListener(listener);
	}

	public void setMineListener(View.OnClickListener listener) {
		lL_mine.setOnClickListener(listener);
	}
}
