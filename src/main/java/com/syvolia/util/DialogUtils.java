/*
 * Builds, configures and shows ComfirmDialog instances, then returns them already visible. Each
 * helper wraps the caller's listeners so the caller's callback runs first and the dialog is
 * dismissed afterwards. A null listener simply dismisses.
 */
package com.syvolia.util;

import android.content.Context;

import com.syvolia.wiget.dialog.BaseDialog;
import com.syvolia.wiget.dialog.ComfirmDialog;

/**
 * 获取弹窗工具类
 * 
 */
public class DialogUtils {
	/**
	 * Shows the one-button message dialog in its default, non-bottom position.
	 */
	public static BaseDialog showMsgDialog(Context context, int titleID,
			String contentText,
			final BaseDialog.OnCancelClickListener listenerCancel) {
		return showMsgDialog(context, titleID, contentText, listenerCancel,
				false);
	}

	/**
	 * Only the OK button is shown, and both OK and the cancel path run listenerCancel, so the
	 * caller gets the same single callback however the dialog closes.
	 */
	public static BaseDialog showMsgDialog(Context context, int titleID,
			String contentText,
			final BaseDialog.OnCancelClickListener listenerCancel,
			boolean isBottom) {
		final ComfirmDialog dialog = new ComfirmDialog(context, isBottom);
		final BaseDialog.OnCancelClickListener mCancel = new BaseDialog.OnCancelClickListener() {
			@Override
			public void onCancel() {
				// The callback runs before dismiss, while the dialog is still showing.
				if (listenerCancel != null) {
					listenerCancel.onCancel();
				}
				dialog.dismiss();
			}
		};

		dialog.setTitleID(titleID).setContentText(contentText)
				.showOneBtn(BaseDialog.BUTTON_OK).setCancelListener(mCancel)
				.setConfirmListener(new BaseDialog.OnConfirmClickListener() {
					@Override
					public void onConfirm() {
						mCancel.onCancel(); // OK is the one button shown: it closes as Cancel would
					}
				}).show();

		return dialog;
	}

	/**
	 * Unlike showMsgDialog it does not call showOneBtn. Confirm and cancel each reach their own
	 * caller listener, and either one dismisses the dialog afterwards.
	 */
	public static BaseDialog showConfirmDialog(Context context, int titleID,
			String contentText,
			final BaseDialog.OnConfirmClickListener listenerConfirm,
			final BaseDialog.OnCancelClickListener listenerCancel) {
		final ComfirmDialog dialog = new ComfirmDialog(context);
		BaseDialog.OnCancelClickListener mCancel = new BaseDialog.OnCancelClickListener() {
			@Override
			public void onCancel() {
				if (listenerCancel != null) {
					listenerCancel.onCancel();
				}
				dialog.dismiss();
			}
		};

		BaseDialog.OnConfirmClickListener mConfirm = new BaseDialog.OnConfirmClickListener() {
			@Override
			public void onConfirm() {
				if (listenerConfirm != null) {
					listenerConfirm.onConfirm();
				}
				dialog.dismiss();
			}
		};

		dialog.setTitleID(titleID).setContentText(contentText)
				.setConfirmListener(mConfirm).setCancelListener(mCancel)
				.show();

		return dialog;
	}
}
