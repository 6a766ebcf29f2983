/*
 * Offers two choices, recover or add new. Each tapped view forwards to a ChoiceListener, and
 * show() keeps only the cancel button.
 */
package com.syvolia.wiget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.syvolia.token.R;

public class ChoiceDialog extends BaseDialog {
	private View viewRecover, viewAddnew;
	private ChoiceListener listener;

	public ChoiceDialog(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_choice_layout, null);
		setContentView(rootView);
		viewRecover = rootView.findViewById(R.id.dcl_view_recover);
		viewAddnew = rootView.findViewById(R.id.dcl_view_new);
		// The listener is read at click time, so it can be set any time before show. Without one,
		// show installs a listener whose two actions just dismiss.
		viewRecover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onRecover();
			}
		});
		viewAddnew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onAddNew();
			}
		});
	}
	
	/**
	 * Returns this so it can be chained after construction.
	 */
	public ChoiceDialog setOnChoiceListener(ChoiceListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void show() {
		showOneBtn(BUTTON_CANCEL);
		if(listener == null) {
			listener = new ChoiceListener() {
                @Override
				public void onRecover() {
					dismiss();
				}
                @Override
				public void onAddNew() {
					dismiss();
				}
			};
		}
		super.show();
	}

	public interface ChoiceListener {
		void onRecover();
		void onAddNew(); 
	}
}
