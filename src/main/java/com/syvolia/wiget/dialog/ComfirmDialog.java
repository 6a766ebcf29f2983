/*
 * A confirm dialog built from the base layout that can optionally sit at the bottom of the screen.
 */
package com.syvolia.wiget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syvolia.token.R;

@SuppressLint("InflateParams")
public class ComfirmDialog extends BaseDialog {

	public ComfirmDialog(Context context) {
		super(context);
	}

    public ComfirmDialog(Context context, boolean isBottom) {
		super(context);
        // Reads rootView as set by init, which must already have run when super(context) returns.
        if (isBottom) {
            ((LinearLayout) rootView).setGravity(Gravity.BOTTOM);
        }
    }

	@Override
	protected void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_base_layout, null);
		setContentView(rootView);
	}
	
}
