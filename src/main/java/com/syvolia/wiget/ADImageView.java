/*
 * Shows a picture from ADUtils as the view's background and refreshes it on a Timer; startAD binds
 * ADUtils, paints the current image, routes clicks to onADClick and schedules ADTask. ADTask runs
 * on the timer thread and only posts an empty message, so the redraw happens on the handler's
 * thread. With repeat set the task fires every getShowTime milliseconds, otherwise once.
 * Visibility changes and detaching stop or restart the timer, and isADStart records that showing
 * was requested.
 */
package com.syvolia.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syvolia.util.ADUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ADImageView extends ImageView {

	private Timer imageTimer;
	private boolean isRepeat;
	private ADUtils adUtils;
	private boolean isADStart;

	public ADImageView(Context context) {
		super(context);
	}

	public ADImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public void startAD() {
		init();
		showAD();
	}

	public void stopAD() {
		isADStart = false;
		if (imageTimer != null) {
			imageTimer.cancel();
			imageTimer = null;
		}
	}

	private void init() {
		adUtils = ADUtils.getInstance(getContext());
		setAdImage();
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adUtils.onADClick();
			}
		});
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == VISIBLE) {
			// Restarts only if showing was requested earlier and the timer was dropped when the
			// window was hidden.
			if (isADStart && (imageTimer == null)) {
				startAD();
			}
		} else {
			if (isADStart && (imageTimer != null)) {
				imageTimer.cancel();
				imageTimer = null;
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Relies on adUtils set by init, so it is reached through startAD; any running timer is
	 * cancelled first so only one ADTask schedule stays active.
	 */
	public void showAD() {
		isADStart = true;
		if (imageTimer != null) {
			imageTimer.cancel();
			imageTimer = null;
		}
		imageTimer = new Timer();
		if (isRepeat) {
			imageTimer.schedule(new ADTask(), 0, adUtils.getShowTime());
		} else {
			imageTimer.schedule(new ADTask(), 0);
		}

	}

	private void setAdImage() {
		Bitmap bitmap = adUtils.getShowImage();
		if (bitmap != null) {
			this.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	public class ADTask extends TimerTask {
		@Override
		public synchronized void run() {
			if (isShown()) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setAdImage();
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		stopAD();
		super.onDetachedFromWindow();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			startAD();
		} else {
			stopAD();
		}
	}

}
