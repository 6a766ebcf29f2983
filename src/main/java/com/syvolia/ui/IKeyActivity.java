/*
 * Shows a six-digit code that IkeyAndroidImpl derives from the stored seed, the current time in
 * epoch seconds and the challenge field. doAfter decrypts the seed from the "ikeySeed" preference
 * and starts a Timer that lowers remain by 200 ms per tick and posts to handler. When remain
 * reaches zero, the handler regenerates the code and resets remain to the next whole-minute
 * boundary. onPause cancels the timer and onResume starts it again.
 */
package com.syvolia.ui;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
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

public class IKeyActivity extends BaseActivity implements View.OnClickListener {

	private TextView textTitle;
	private TextView textTime;
	private Button btnSetting;
	private Button btnAuth;
	private Button btnChallenge;
	private ProgressBar progress;
	private TextView txtTimeUpdate;
	private TextView txtCode1;
	private TextView txtCode2;
	private TextView txtCode3;
	private TextView txtCode4;
	private TextView txtCode5;
	private TextView txtCode6;

	// 用于生成动态口令的因子
	private String seed;
	private String challenge = null; // 挑战码
	private String code; // 动态口令
	/**
	 * volatile because the timer thread writes it and the handler reads it without taking the
	 * lock.
	 */
	private volatile long remain; // 刷新剩余毫秒数
	/**
	 * 60000 ms; refreshes land on whole minutes of the system clock, not one minute after the
	 * screen opens.
	 */
	private long interval = 1000 * 60; // 刷新间隔

	private Timer timer;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private IkeyAndroidImpl ikey;

	@Override
	public void onResume() {
		super.onResume();

		doAfter();
	}

	/**
	 * 读取种子并启动刷新定时器，没有种子时关闭界面
	 */
	private void doAfter() {
		ikey = new IkeyAndroidImpl();
		// 获取种子
		String enSeed = General.readSharedPreferencesString(this, "ikeySeed");
		// Without a stored seed there is nothing to derive codes from, so the screen closes.
		if (TextUtils.isEmpty(enSeed)) {
			General.writeSharedPreferences(this, "ikeySeed", "");
			finish();
		} else {
			seed = CryptUtils.getHexString(TokenUtils.getDeSeed(this, enSeed));
			// 计算当前距离下次刷新的时间（毫秒）
			updateRemain();
			// 切换到时间型令牌
			onAuthPassClick();
			// 设置进度条的最大值
			progress.setMax((int) interval);
			// Only an initial value; the first timer tick comes with no delay, and updataTime then
			// sets the bar to elapsed time.
			progress.setProgress((int) remain);
			// 启动定时器，每200毫秒刷新一次
			if (timer == null) {
				// The null check keeps a second timer from starting when initView and onResume
				// both call doAfter on first launch.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer thread; UI updates are handed to the main-thread
						// handler. The countdown and updateRemain's reset hold the same lock.
						synchronized (IKeyActivity.this) {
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

	/**
	 * 生成动态口令
	 */
	private void updateCode() {
		// 获取当前时间因子
		long t = System.currentTimeMillis() / 1000;
		code = ikey.pwd(this.seed, t, challenge);
		// A code that is null or not six characters is not shown, so the six digit views keep
		// their previous values while the time label still updates.
		if (code != null && code.length() == 6) {
			txtCode1.setText(String.valueOf(code.charAt(0)));
			txtCode2.setText(String.valueOf(code.charAt(1)));
			txtCode3.setText(String.valueOf(code.charAt(2)));
			txtCode4.setText(String.valueOf(code.charAt(3)));
			txtCode5.setText(String.valueOf(code.charAt(4)));
			txtCode6.setText(String.valueOf(code.charAt(5)));
		}
		textTime.setText("时间：" + sdf.format(new Date()));
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_ikey);
		textTitle = (TextView) findViewById(R.id.fi_txt_title);
		textTime = (TextView) findViewById(R.id.fi_txt_time);
		btnSetting = (Button) findViewById(R.id.fi_btn_setting);
		btnAuth = (Button) findViewById(R.id.fi_btn_authpass);
		btnChallenge = (Button) findViewById(R.id.fi_btn_challenge);
		progress = (ProgressBar) findViewById(R.id.fi_progress);
		txtTimeUpdate = (TextView) findViewById(R.id.fi_txt_time_update);
		txtCode1 = (TextView) findViewById(R.id.fi_txt_pass1);
		txtCode2 = (TextView) findViewById(R.id.fi_txt_pass2);
		txtCode3 = (TextView) findViewById(R.id.fi_txt_pass3);
		txtCode4 = (TextView) findViewById(R.id.fi_txt_pass4);
		txtCode5 = (TextView) findViewById(R.id.fi_txt_pass5);
		txtCode6 = (TextView) findViewById(R.id.fi_txt_pass6);

		Typeface tf = Typeface.createFromAsset(this.getAssets(), "digiface.ttf"); // 根据路径得到Typeface
		txtCode1.setTypeface(tf);
		txtCode2.setTypeface(tf);
		txtCode3.setTypeface(tf);
		txtCode4.setTypeface(tf);
		txtCode5.setTypeface(tf);
		txtCode6.setTypeface(tf);

		addListener();
		doAfter();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks subtract a fixed 200 ms, so remain can fall slightly below zero and <= catches
			// that. updateRemain then recomputes from the clock, so drift does not build up.
			if (remain <= 0) {
				// 刷新动态口令和时间因子
				updateCode();
				// 从头开始等待下一次刷新
				updateRemain();
			}
			// 设置剩余进度条
			updataTime();
		}

	};

	protected void updataTime() {
		// The bar shows elapsed time: with remain 45000 it is set to 15000 of 60000.
		progress.setProgress((int) (interval - remain));
		// Seconds are rounded up and padded to two digits: remain 4800 gives 4 + 1 = 5, shown as
		// "05".
		String second = Long.toString((remain / 1000) + 1);
		if (second.length() < 2) {
			second = "0" + second;
		}
		String timeUpdate = String.format(getString(R.string.aut_code_update), second);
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
		final AuthChallengeDialog challengeDialog = new AuthChallengeDialog(this, this, null);
		challengeDialog.setTitleID(R.string.challenge_response).setCancelText(R.string.app_close)
				.setOkText(R.string.app_ok).setConfirmListener(new BaseDialog.OnConfirmClickListener() {
					@Override
					public void onConfirm() {
						// An empty challenge shows a toast and leaves the dialog open for another
						// entry.
						String mChallenge = challengeDialog.getChallengeCode();
						if (CryptUtils.isEmpty(mChallenge)) {
							Toast.makeText(IKeyActivity.this, "挑战码不能为空！", Toast.LENGTH_SHORT).show();
							return;
						}
						// Kept in the field, so later timer refreshes keep producing challenge
						// codes until time mode is chosen again.
						challenge = mChallenge;
						// 显示授权口令主界面
						btnAuth.setVisibility(View.VISIBLE);
						textTitle.setText("挑战型令牌");
						btnChallenge.setText("输入挑战码");
						updateCode();
						challengeDialog.dismiss();
					}
				}).show();
	}

	private void onAuthPassClick() {
		// Clearing the challenge switches pwd back to time-only codes; doAfter also calls this, so
		// each resume returns to time mode.
		challenge = "";
		// 显示输入挑战码主界面
		btnAuth.setVisibility(View.GONE);
		textTitle.setText("时间型令牌");
		btnChallenge.setText("挑战型令牌");
		updateCode();
	}

	private synchronized void updateRemain() {
		long currTime = System.currentTimeMillis();
		// 计算当前时间距离下次刷新的时间
		long mod = currTime % interval;
		// Example: at a clock reading of 125000 ms, mod is 5000 and remain is 55000, so the next
		// refresh falls at 180000.
		remain = interval - mod;
	}
}
