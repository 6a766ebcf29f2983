/*
 * Shows a title-less dialog built from popup_progress with the given message, and dismisses it; a
 * fresh dialog is built on each show and the field is cleared on close.
 */
package com.syvolia.wiget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.syvolia.token.R;

/**
 * 进度提示框
 */
public class ProgressPopUpWindow {
	private Dialog dialog;
	private Context context;

	public ProgressPopUpWindow(Context context) {
		super();
		this.context = context;
	}

	public void showProgPopUp(String text) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_progress);
		TextView tv_msg = (TextView) dialog.findViewById(R.id.popupProgText);
		tv_msg.setText(text);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void closePopupWindow() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Clearing the field makes a second close harmless, since the null check then skips
		// dismiss.
		dialog = null;
	}
}
