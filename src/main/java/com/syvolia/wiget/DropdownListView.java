/*
 * Touch handling moves the header's top padding from fully hidden (-headHeight) to fully shown
 * (0). changeHeaderView resets the header to the current state. A drag is tracked only while the
 * first item is visible, and pulling does nothing until a listener is set. Every event is still
 * passed to ExpandableListView, so ordinary scrolling keeps working.
 */
package com.syvolia.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvolia.token.R;

/**
 * ExpandableListView with pull-down-to-refresh: the header (dropdown_listview_head) is pulled out
 * at the top of the list; released far enough, it calls the OnRefreshListener and stays until
 * onRefreshComplete().
 */
public class DropdownListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * DONE hides the header, the two pull states follow the finger, and REFRESHING pins it open.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private int headHeight;
	private int state = DONE;
	/**
	 * True once the current gesture started at, or reached, the top of the list. startY is then
	 * the Y position the pull is measured from.
	 */
	private boolean isRecorded;
	private int startY;
	private OnRefreshListener refreshListener;

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.dropdown_listview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured unconstrained because the header has no parent yet. Its natural height is what
		// the negative padding hides.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable header with no data, so it does not count as a list item.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING && refreshListener != null) {
				// Finger travel is halved. With headHeight 60, a 100 px drag gives 50 and
				// PULL_TO_REFRESH; a 120 px drag gives 60 and RELEASE_TO_REFRESH.
				int distance = (y - startY) / RATIO;
				if (distance > 0) {
					state = distance >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					tipsTextView.setText(state == RELEASE_TO_REFRESH ? R.string.release_to_refresh
							: R.string.pull_to_refresh);
					arrowImageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					// Padding runs from -headHeight at distance 0 to 0 at headHeight, and goes
					// positive beyond that, stretching the header.
					headView.setPadding(0, distance - headHeight, 0, 0);
				} else if (state != DONE) {
					state = DONE;
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// RELEASE_TO_REFRESH is set only while a listener is present. Only that state starts a
			// refresh; a shorter pull just collapses.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				// The header stays in REFRESHING, and pulls are ignored, until onRefreshComplete
				// is called.
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			// Cleared on every up or cancel so the next gesture must reach the top again.
			isRecorded = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.refreshing);
		} else {
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh);
		}
	}
}
