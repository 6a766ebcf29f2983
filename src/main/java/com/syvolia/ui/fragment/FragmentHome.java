/*
 * Home tab. It inflates its layout, starts the repeating ad banner and wires four tiles to one
 * click handler, and the banner is stopped in onDestroyView to pair with the start in
 * onCreateView. The message tile opens EtpsMsgActivity. The game tiles open the game center with
 * the current WiFi SSID and either an empty app id or one of the two fixed ids.
 */
package com.syvolia.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltalix.Interface.IGame;
import com.syvolia.token.R;
import com.syvolia.ui.EtpsMsgActivity;
import com.syvolia.ui.base.BaseFragment;
import com.syvolia.util.WifiUtil;
import com.syvolia.wiget.ADImageView;

/**
 * 首页：广告条、企业消息、游戏中心与推荐游戏。
 */
public class FragmentHome extends BaseFragment implements View.OnClickListener {

	/** 首页推荐游戏的应用编号（游戏平台分配） */
	private static final String GAME1_APPID = "game1";
	/**
	 * Changing the featured games means changing GAME1_APPID and GAME2_APPID, which go to the game
	 * center unchanged.
	 */
	private static final String GAME2_APPID = "game2";

	private ADImageView imgAD;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		imgAD = (ADImageView) findViewById(rootView, R.id.image_ad);
		imgAD.setRepeat(true);
		// Each new view starts its own banner, which onDestroyView stops again.
		imgAD.startAD();
		findViewById(rootView, R.id.home_index_message).setOnClickListener(this);
		findViewById(rootView, R.id.home_index_games).setOnClickListener(this);
		findViewById(rootView, R.id.home_index_game1).setOnClickListener(this);
		findViewById(rootView, R.id.home_index_game2).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		imgAD.stopAD();
	}

	/** 打开游戏中心，appId为空时打开中心首页 */
	private void openGame(String appId) {
		// A null SSID is passed on as an empty string, so OpenGameCenter never receives null for
		// it.
		String ssid = new WifiUtil(getActivity()).getConnectedSSid();
		IGame.getInstance(getActivity()).OpenGameCenter(getActivity(),
				ssid == null ? "" : ssid, appId);
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by view id, so a tile wired in onCreateView needs a matching case here or
		// its click does nothing.
		switch (v.getId()) {
		case R.id.home_index_message:
			openActivity(EtpsMsgActivity.class);
			break;
		case R.id.home_index_games:
			openGame("");
			break;
		case R.id.home_index_game1:
			openGame(GAME1_APPID);
			break;
		case R.id.home_index_game2:
			openGame(GAME2_APPID);
			break;
		default:
			break;
		}
	}
}
