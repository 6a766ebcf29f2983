/*
 * Lets the user pick how to activate the token, opening either the server-based or the manual
 * activation screen and closing this chooser afterwards.
 */
package com.syvolia.ui;

import android.view.View;

import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;

public class IKeyActiveActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_ikey_active);
	}

	/** 自动激活 */
	public void onAuth(View v) {
		openActivity(IKeyActiveAuthActivity.class);
		finish();
	}

	/** 手动激活 */
	public void onManual(View v) {
		openActivity(IKeyActiveManualActivity.class);
		finish();
	}
}
