/*
 * Hosts the bottom tab bar and swaps tab content in one container. taggleFragment hides the
 * current fragment and shows a cached one or creates it from fragments. Instances are kept in
 * fragmentViews, indexed by the FRAGMENT_* constants, and currFragment holds the index in view.
 * The wifi tab shows the list or the map slot depending on isShowAsMap, which taggleWiFiView
 * flips. A "position" extra on launch or on a new intent selects a tab, and the back key needs two
 * presses within two seconds to quit.
 */
package com.syvolia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.token.R;
import com.syvolia.ui.base.BaseFragment;
import com.syvolia.ui.fragment.FragmentHome;
import com.syvolia.ui.fragment.FragmentMe;
import com.syvolia.ui.fragment.FragmentWifi;
import com.syvolia.util.LogUtils;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * These constants index both fragments and fragmentViews, so their order must match those
	 * arrays.
	 */
	public static final int FRAGMENT_HOME = 0;
	public static final int FRAGMENT_WIFI = 1;
	public static final int FRAGMENT_MAP = 2;
	public static final int FRAGMENT_ME = 3;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;
	private FragmentManager fragmentManager;
	// 当前显示的Fragment
	private int currFragment;
	private LinearLayout lL_tabview;
	/**
	 * Read from the layout params, so it is the declared height in pixels or a negative
	 * MATCH_PARENT or WRAP_CONTENT constant, not a measured size.
	 */
	private int lL_tabviewHeight;

	private boolean isShowAsMap = false;
	private BaseFragment[] fragmentViews = { null, null, null, null };

	/**
	 * Index 2 holds MapActivity; newInstance's result is cast to BaseFragment, which MapActivity
	 * does not extend, so that tab cannot be created here.
	 */
	private final Class[] fragments = { FragmentHome.class, FragmentWifi.class, //
			MapActivity.class, FragmentMe.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: the tabs below are added afresh.
		super.onCreate(null);
		fragmentManager = getSupportFragmentManager();
		initView();
		// Set before the first switch so that taggleFragment has nothing to hide and onResume
		// later finds a valid index.
		currFragment = -1;
		taggleFragment(FRAGMENT_HOME);
		// 是否从跳转来的
		hasJump(this.getIntent());
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.v(getClass().getSimpleName() + "==onNewIntent");
		hasJump(intent);
	}

	/** 判断是否有跳转 */
	private void hasJump(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// getInt returns 0 when "position" is missing, so extras without it select the home
			// tab.
			int pos = bundle.getInt("position");
			if (pos >= FRAGMENT_HOME && pos <= FRAGMENT_ME) {
				taggleFragment(pos);
			}
		}
	}

	private void initView() {
		setContentView(R.layout.activity_main);
		findViewById(R.id.main_tab_view_home).setOnClickListener(this);
		findViewById(R.id.main_tab_view_wifi).setOnClickListener(this);
		findViewById(R.id.main_tab_view_me).setOnClickListener(this);

		findViewById(R.id.main_tab_img_home).setBackgroundResource(R.drawable.icon_main_home_foc);
		((TextView) findViewById(R.id.main_tab_txt_home)).setTextColor(Color.rgb(255, 227, 75));

		findViewById(R.id.main_tab_img_wifi).setBackgroundResource(R.drawable.icon_main_wifi);
		((TextView) findViewById(R.id.main_tab_txt_wifi)).setTextColor(Color.rgb(255, 255, 255));

		findViewById(R.id.main_tab_img_me).setBackgroundResource(R.drawable.icon_main_me);
		((TextView) findViewById(R.id.main_tab_txt_me)).setTextColor(Color.rgb(255, 255, 255));

		lL_tabview = (LinearLayout) findViewById(R.id.lL_tabview);
		lL_tabviewHeight = lL_tabview.getLayoutParams().height;
		Log.i("devlog", "tabViewHeight = " + lL_tabviewHeight);
	}
	
	public int getTabViewHeight(){
		return lL_tabviewHeight;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_view_home:
			// 修改文字图片颜色
			findViewById(R.id.main_tab_img_home).setBackgroundResource(R.drawable.icon_main_home_foc);
			((TextView) findViewById(R.id.main_tab_txt_home)).setTextColor(Color.rgb(255, 227, 75));
			findViewById(R.id.main_tab_img_wifi).setBackgroundResource(R.drawable.icon_main_wifi);
			((TextView) findViewById(R.id.main_tab_txt_wifi)).setTextColor(Color.rgb(255, 255, 255));
			findViewById(R.id.main_tab_img_me).setBackgroundResource(R.drawable.icon_main_me);
			((TextView) findViewById(R.id.main_tab_txt_me)).setTextColor(Color.rgb(255, 255, 255));
			taggleFragment(FRAGMENT_HOME);
			break;
		case R.id.main_tab_view_wifi:
			findViewById(R.id.main_tab_img_home).setBackgroundResource(R.drawable.icon_main_home);
			((TextView) findViewById(R.id.main_tab_txt_home)).setTextColor(Color.rgb(255, 255, 255));
			findViewById(R.id.main_tab_img_wifi).setBackgroundResource(R.drawable.icon_main_wifi_foc);
			((TextView) findViewById(R.id.main_tab_txt_wifi)).setTextColor(Color.rgb(255, 227, 75));
			findViewById(R.id.main_tab_img_me).setBackgroundResource(R.drawable.icon_main_me);
			((TextView) findViewById(R.id.main_tab_txt_me)).setTextColor(Color.rgb(255, 255, 255));
			// 切换Wifi显示界面
			taggleFragment(isShowAsMap ? FRAGMENT_MAP : FRAGMENT_WIFI);
			break;
		case R.id.main_tab_view_me:
			findViewById(R.id.main_tab_img_home).setBackgroundResource(R.drawable.icon_main_home);
			((TextView) findViewById(R.id.main_tab_txt_home)).setTextColor(Color.rgb(255, 255, 255));
			findViewById(R.id.main_tab_img_wifi).setBackgroundResource(R.drawable.icon_main_wifi);
			((TextView) findViewById(R.id.main_tab_txt_wifi)).setTextColor(Color.rgb(255, 255, 255));
			findViewById(R.id.main_tab_img_me).setBackgroundResource(R.drawable.icon_main_me_foc);
			((TextView) findViewById(R.id.main_tab_txt_me)).setTextColor(Color.rgb(255, 227, 75));
			taggleFragment(FRAGMENT_ME);
			break;
		}
	}

	/** 切换界面 */
	private void taggleFragment(int pos) {
		// Re-selecting the tab in view does nothing, so its fragment is neither paused nor
		// resumed.
		if (pos != currFragment) {
			BaseFragment fragment;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (currFragment != -1) {
				// 如果之前有别的控件的View，先隐藏掉。
				fragmentViews[currFragment].onPause();
				// Fragments are hidden, not removed, so each keeps its view between switches.
				// onPause and onResume are called by hand because hide and show do not drive the
				// fragment lifecycle.
				transaction.hide(fragmentViews[currFragment]);
			}
			fragment = fragmentViews[pos];
			if (fragment != null) {
				transaction.show(fragment);
				fragment.onResume();
			} else {
				try {
					// Created on first visit only. newInstance needs a public no-argument
					// constructor; on failure the stack trace is printed and the slot stays empty.
					fragment = (BaseFragment) fragments[pos].newInstance();
					fragmentViews[pos] = fragment;
					transaction.add(R.id.main_realtabcontent, fragment);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currFragment = pos;
			// commitAllowingStateLoss lets a switch run even after the activity state was saved,
			// at the cost of that switch not being restored.
			transaction.commitAllowingStateLoss();
		}
	}

	/** WiFi界面切换 */
	public void taggleWiFiView() {
		isShowAsMap = !isShowAsMap;
		taggleFragment(isShowAsMap ? FRAGMENT_MAP : FRAGMENT_WIFI);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.v(getClass().getSimpleName() + "==onResume");
		for (BaseFragment fragment : fragmentViews) {
			if (fragment != null) {
				fragment.onParantResume();
			}
		}
		// Called after every fragment's onParantResume; currFragment is at least 0 here because
		// onCreate already switched to home.
		fragmentViews[currFragment].onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// super is not called for the back key, so the default back handling that finishes the
			// activity does not run; exit decides instead.
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 退出 */
	public void exit() {
		// 两次点击间隔大于2秒
		if (System.currentTimeMillis() - exitTime > 2000) {
			// Example: presses at t and t + 1500 quit the app, while presses at t and t + 2500
			// show the toast twice, the second one restarting the two-second window.
			Toast.makeText(getApplicationContext(), getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// finish alone would leave the process running; System.exit(0) ends it as well.
			System.exit(0);
		}
	}
}
