/*
 * Keeps the refresh layout from taking horizontal drags: once a gesture moves sideways more than
 * the touch slop plus 25 pixels (with a slop of 16, more than 41), every later event of that
 * gesture is left to the children, and all other events get SwipeRefreshLayout's usual
 * interception.
 */
package com.syvolia.wiget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.syvolia.app.Constants;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

	private int mTouchSlop;
	private float mPrevX;
	private boolean mDeclined;

	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPrevX = event.getX();
			// Each new gesture starts undeclined, so an earlier sideways drag cannot block the
			// next vertical pull.
			mDeclined = false;
			Log.d(Constants.TAG_SYVOLIA, "mDeclined: " + mDeclined);
			break;
		case MotionEvent.ACTION_MOVE:
			final float eventX = event.getX();
			float xDiff = Math.abs(eventX - mPrevX);

			Log.d(Constants.TAG_SYVOLIA, "move----" + eventX + "   " + mPrevX
					+ "   " + mTouchSlop);
			// horizontal drags are left to the children
			if (mDeclined || xDiff > (mTouchSlop + 25)) {
				mDeclined = true;
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
