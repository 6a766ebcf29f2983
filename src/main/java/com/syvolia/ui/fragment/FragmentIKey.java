/*
 * Shows a six-digit one-time code built from a stored, encrypted seed and refreshes it at each
 * minute boundary of the wall clock. doAfter decrypts the seed, sets remain to the milliseconds
 * left in the current minute, shows the time-based code and starts a 200 ms Timer. Each tick
 * lowers remain and posts to the handler, which makes a new code once remain runs out and redraws
 * the countdown. The challenge mode passes an entered challenge to the same pwd call, and the auth
 * button clears it again; onPause cancels the timer and doAfter rebuilds it.
 */
package com.syvolia.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.token.R;
import com.syvolia.ui.IKeyActiveActivity;
import com.syvolia.ui.MainActivity;
import com.syvolia.ui.base.BaseFragment;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.General;
import com.syvolia.util.TokenUtils;
import com.syvolia.wiget.dialog.AuthChallengeDialog;
import com.syvolia.wiget.dialog.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.renvedex.impl.IkeyAndroidImpl;

public class FragmentIKey extends BaseFragment implements View.OnClickListener {
	private TextView textTitle, textTime, txtTimeUpdate;
	private TextView txtCode1, txtCode2, txtCode3, txtCode4, txtCode5, txtCode6;
	private Button btnSetting;
	private Button btnAuth, btnChallenge;

	private ProgressBar progress;
	/**
	 * Length of one code period in ms; it is also the ProgressBar maximum, and updateRemain aligns
	 * periods to multiples of it since the epoch.
	 */
	private long interval = 60 * 1000;// 1分钟更新
	private Timer timer;
	/**
	 * Milliseconds until the next refresh, written on the Timer thread and in updateRemain and
	 * read on the handler's thread, hence volatile.
	 */
	private volatile long remain;
	private View parentView;
	private String seed, challenge;

	private IkeyAndroidImpl ikey;
	private String code;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Ticks step by 200 ms, so remain can pass zero without hitting it exactly; testing <=
			// 0 still triggers, and updateRemain then resyncs to the clock instead of adding a
			// fixed interval.
			if (remain <= 0) {
				updateCode();
				updateRemain();
			}
			updataTime();
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		initView(inflater, container);
		addListener();
		doAfter();
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isParantResume()) {
			// Rebuilds the timer that onPause cancelled and resyncs remain with the clock.
			doAfter();
		}
	}

	private void doAfter() {
		ikey = new IkeyAndroidImpl();
		String enSeed = General.readSharedPreferencesString(getActivity(), "ikeySeed");
		// Without a stored seed no code is shown and no timer starts; MainActivity switches to tab
		// 4 instead.
		if (TextUtils.isEmpty(enSeed)) {
			General.writeSharedPreferences(getActivity(), "ikeySeed", "");
			((MainActivity) getActivity()).setTabEnter(4);
		} else {
			// The decrypted seed is kept as a hex string, the form that pwd receives.
			seed = CryptUtils.getHexString(TokenUtils.getDeSeed(getActivity(), enSeed));
			updateRemain();
			onAuthPassClick();// 默认显示时间口令
			progress.setMax((int) interval);
			progress.setProgress((int) remain);

			// Prevents a second Timer when doAfter runs again while one is still scheduled.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer thread, so remain is written here and read on the main
						// thread through the handler; each tick is 200 ms. The countdown and
						// updateRemain's reset hold the same lock.
						synchronized (FragmentIKey.this) {
							remain -= 200;
						}
						handler.sendEmptyMessage(1);
					}
				}, 0, 200);
			}
		}
	}

	@Override
	public void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	private void updateCode() {
		// pwd gets whole seconds since the epoch plus the current challenge, which is empty in
		// time mode.
		long time = System.currentTimeMillis() / 1000;
		code = ikey.pwd(seed, time, challenge);
		// Any result that is not six characters leaves the previous digits on screen, though the
		// time label below is still refreshed.
		if (code != null && code.length() == 6) {
			txtCode1.setText(code.charAt(0) + "");
			txtCode2.setText(code.charAt(1) + "");
			txtCode3.setText(code.charAt(2) + "");
			txtCode4.setText(code.charAt(3) + "");
			txtCode5.setText(code.charAt(4) + "");
			txtCode6.setText(code.charAt(5) + "");
		}
		textTime.setText("时间：" + sdf.format(new Date()));
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.fragment_ikey, container, false);
		}
		textTitle = (TextView) findViewById(parentView, R.id.fi_txt_title);
		textTime = (TextView) findViewById(parentView, R.id.fi_txt_time);
		btnSetting = (Button) findViewById(parentView, R.id.fi_btn_setting);
		btnAuth = (Button) findViewById(parentView, R.id.fi_btn_authpass);
		btnChallenge = (Button) findViewById(parentView, R.id.fi_btn_challenge);

		progress = (ProgressBar) findViewById(parentView, R.id.fi_progress);
		txtTimeUpdate = (TextView) findViewById(parentView, R.id.fi_txt_time_update);
		txtCode1 = (TextView) findViewById(parentView, R.id.fi_txt_pass1);
		txtCode2 = (TextView) findViewById(parentView, R.id.fi_txt_pass2);
		txtCode3 = (TextView) findViewById(parentView, R.id.fi_txt_pass3);
		txtCode4 = (TextView) findViewById(parentView, R.id.fi_txt_pass4);
		txtCode5 = (TextView) findViewById(parentView, R.id.fi_txt_pass5);
		txtCode6 = (TextView) findViewById(parentView, R.id.fi_txt_pass6);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "digiface.ttf");
		txtCode1.setTypeface(tf);
		txtCode2.setTypeface(tf);
		txtCode3.setTypeface(tf);
		txtCode4.setTypeface(tf);
		txtCode5.setTypeface(tf);
		txtCode6.setTypeface(tf);
	}

	protected void updataTime() {
		// The bar fills as the period elapses: remain 45,000 draws 15,000 of 60,000.
		progress.setProgress((int) (interval - remain));
		// Rounds up to whole seconds and pads to two digits: remain 59,800 gives "60", remain
		// 4,200 gives "05".
		String second = Long.toString(remain / 1000 + 1);
		if (second.length() < 2) {
			second = "0" + second;
		}
		String timeUpdate = String.format(getActivity().getString(R.string.aut_code_update), second);
		txtTimeUpdate.setText(timeUpdate);
	}

	private void addListener() {
		btnAuth.setOnClickListener(this);
		btnChallenge.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fi_btn_setting:
			onSettingClick();
			break;
		case R.id.fi_btn_authpass:
			onAuthPassClick();
			break;
		case R.id.fi_btn_challenge:
			onChallengeClick();
			break;
		default:
			break;
		}
	}

	private void onSettingClick() {
		openActivity(IKeyActiveActivity.class);
	}

	private void onChallengeClick() {
		final AuthChallengeDialog challengeDialog = new AuthChallengeDialog(getActivity(), this, null);

		challengeDialog.setTitleID(R.string.challenge_response).setCancelText(R.string.app_close)
				.setOkText(R.string.app_ok).setConfirmListener(new BaseDialog.OnConfirmClickListener() {
					@Override
					public void onConfirm() {
						String mChallenge = challengeDialog.getChallengeCode();
						// On an empty challenge the dialog stays open and only a toast is shown.
						if (CryptUtils.isEmpty(mChallenge)) {
							Toast.makeText(getActivity(), "挑战码不能为空！", Toast.LENGTH_SHORT).show();
						} else {
							// 点击确认,隐藏对话框，并设置挑战码。
							challenge = mChallenge;
							btnAuth.setVisibility(View.VISIBLE);
							textTitle.setText("挑战型令牌");
							btnChallenge.setText("输入挑战码");
							// The code is rebuilt at once with the new challenge instead of at the
							// next minute; later refreshes keep using it until onAuthPassClick
							// clears it.
							updateCode();
							challengeDialog.dismiss();
						}

					}
				}).show();
	}

	private void onAuthPassClick() {
		// An empty string, not null, marks time mode for pwd.
		challenge = "";
		btnAuth.setVisibility(View.GONE);
		textTitle.setText("时间型令牌");
		btnChallenge.setText("挑战型令牌");
		updateCode();
	}

	/**
	 * Holds the same lock as the timer's countdown so a reset and a decrement do not interleave.
	 */
	private synchronized void updateRemain() {
		// Offset into the current period: at 1,200,045,000 ms, 1,200,045,000 % 60,000 = 45,000, so
		// remain becomes 15,000.
		long time = System.currentTimeMillis() % interval;
		remain = interval - time;
	}
}
