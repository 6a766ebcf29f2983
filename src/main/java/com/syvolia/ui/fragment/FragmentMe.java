/*
 * 'Me' tab. It shows the current user and sends each entry to a screen chosen by login state and
 * stored data. When the inherited userID is empty, the account, mobile and cloud-key entries lead
 * to QuickLoginActivity with a register_from code. Otherwise the cloud-key entry picks
 * TokenActivity or TokenAddGuiActivity by the user's token count in the database. The iKey entry
 * chooses by whether an ikeySeed preference is stored, and suggestion and settings always open
 * directly.
 */
package com.syvolia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvolia.token.R;
import com.syvolia.ui.AccountManageActivity;
import com.syvolia.ui.IKeyActiveActivity;
import com.syvolia.ui.IKeyActivity;
import com.syvolia.ui.SettingActivity;
import com.syvolia.ui.SuggestActivity;
import com.syvolia.ui.TokenActivity;
import com.syvolia.ui.TokenAddGuiActivity;
import com.syvolia.ui.base.BaseFragment;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;

/**
 * “我的”页：账户、绑定手机、云密码、iKey、意见反馈、设置。
 */
public class FragmentMe extends BaseFragment implements View.OnClickListener {

	private TextView tv_user_nickname;
	private TextView tv_user_phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_me, container, false);
		tv_user_nickname = (TextView) findViewById(rootView, R.id.tv_user_nickname);
		tv_user_phone = (TextView) findViewById(rootView, R.id.tv_user_phone);
		findViewById(rootView, R.id.view_account).setOnClickListener(this);
		findViewById(rootView, R.id.view_mobile).setOnClickListener(this);
		findViewById(rootView, R.id.view_cloudkey).setOnClickListener(this);
		findViewById(rootView, R.id.view_ikey).setOnClickListener(this);
		findViewById(rootView, R.id.view_suggest).setOnClickListener(this);
		findViewById(rootView, R.id.view_setting).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The labels refresh on every resume, not only at creation, so they show userID as it
		// stands each time the tab returns.
		showUser();
	}

	/** 显示当前用户（未登录时提示登录） */
	private void showUser() {
		// An empty userID counts as logged out; the nickname label then shows the login prompt and
		// the phone label is cleared.
		if (CryptUtils.isEmpty(userID)) {
			tv_user_nickname.setText(R.string.login_need);
			tv_user_phone.setText("");
		} else {
			tv_user_nickname.setText(userID);
			tv_user_phone.setText(userID);
		}
	}

	/** 未登录时打开快速登录，registerFrom：1 返回主界面，2 返回企业列表 */
	private void openLogin(int registerFrom) {
		Intent intent = new Intent(getActivity(), QuickLoginActivity.class);
		// The account and mobile entries pass 1, and the cloud-key entry passes 2.
		intent.putExtra("register_from", registerFrom);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The account and mobile entries share one branch: both open AccountManageActivity once
		// logged in.
		case R.id.view_account:
		case R.id.view_mobile:
			if (CryptUtils.isEmpty(userID)) {
				openLogin(1);
			} else {
				openActivity(AccountManageActivity.class);
			}
			break;
		case R.id.view_cloudkey:
			if (CryptUtils.isEmpty(userID)) {
				openLogin(2);
			} else if (DatabaseUtils.readTokenCountFromDB(getActivity(), userID) > 0) {
				openActivity(TokenActivity.class);
			} else {
				openActivity(TokenAddGuiActivity.class);
			}
			break;
		case R.id.view_ikey:
			// The iKey choice ignores login. An ikeySeed that CryptUtils.isEmpty treats as empty
			// leads to IKeyActiveActivity, and any other stored seed leads to IKeyActivity.
			if (CryptUtils.isEmpty(General.readSharedPreferencesString(getActivity(), "ikeySeed"))) {
				openActivity(IKeyActiveActivity.class);
			} else {
				openActivity(IKeyActivity.class);
			}
			break;
		case R.id.view_suggest:
			openActivity(SuggestActivity.class);
			break;
		case R.id.view_setting:
			openActivity(SettingActivity.class);
			break;
		default:
			break;
		}
	}
}
