/*
 * Shake game that adds to one of three per-user privilege counters when the accelerometer reports
 * a hard shake. onResume reads the user, loads the counters, picks the target counter and the win
 * rate, and registers the sensor. onSensorChanged throttles strong readings and posts message 6,
 * which runs onShaking; onShaking plays feedback and two seconds later posts message 1, which runs
 * doShaking. doShaking rolls for a win through success or failed, then either shows an ad or shows
 * a result panel that message 0 fades out. isShaking is set when a round starts and cleared when
 * it ends, so overlapping shakes do not start a second round.
 */
package com.syvolia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolia.app.Constants;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.DialogUtils;
import com.syvolia.util.General;
import com.syvolia.wiget.ADImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ShakePrivilegeActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {

	/**
	 * Each counter label has a matching Add label that replaces it while a win is on screen.
	 */
	private TextView txtPrivilegeWifi, txtPrivilegeWifiAdd, txtPrivilegeAD, txtPrivilegeADAdd,
			txtPrivilegeQuite, txtPrivilegeQuiteAdd, txtAddType;
	private View viewAdd, viewAD;
	private ImageView imgShake, imgLoading;

	private SensorManager sensorManager;
	private Vibrator vibrator;
	private SoundPool soundPool;
	/**
	 * Index 0 is the shake sound, 1 the win sound and 2 the loss or full sound.
	 */
	private int[] soundIDs;
	/**
	 * Index 0 is shown on the wifi label, 1 on the ad label and 2 on the quiet label in days; mode
	 * indexes this array.
	 */
	private int[] privileges;

	/**
	 * Updated each time onShaking runs; onSensorChanged ignores shakes within 3000 ms of it.
	 */
	private long lastShakeTime;

	/**
	 * mode is the counter the next win adds to, rate is the highest roll that still wins, and from
	 * is the shake_type extra that chooses how both are set.
	 */
	private int mode, rate, from;
	/**
	 * Counts consecutive wins on the same mode; success turns a win into a loss once this reaches
	 * 2.
	 */
	private int conCount;

	private boolean isShaking;
	private boolean isADShow;

	private Context context;

	private ADImageView imgAD;

	@Override
	protected void doBeforeInit() {
		super.doBeforeInit();
		context = this;
		soundIDs = new int[3];
		// getExtras() must not be null; a missing key yields 0, which matches no case in
		// loadPrivlege.
		from = getIntent().getExtras().getInt("shake_type");
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundIDs[0] = soundPool.load(this, R.raw.shake_sound_male, 1);
		soundIDs[1] = soundPool.load(this, R.raw.shake_match, 1);
		soundIDs[2] = soundPool.load(this, R.raw.shake_nomatch, 1);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_shake_privilege);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		txtPrivilegeWifi = (TextView) findViewById(R.id.asp_txt_wifi);
		txtPrivilegeWifiAdd = (TextView) findViewById(R.id.asp_txt_wifi_add);
		txtPrivilegeAD = (TextView) findViewById(R.id.asp_txt_hideAD);
		txtPrivilegeADAdd = (TextView) findViewById(R.id.asp_txt_hideAD_add);
		txtPrivilegeQuite = (TextView) findViewById(R.id.asp_txt_quiet);
		txtPrivilegeQuiteAdd = (TextView) findViewById(R.id.asp_txt_quiet_add);
		txtAddType = (TextView) findViewById(R.id.asp_txt_add_type);
		viewAdd = findViewById(R.id.asp_view_add);
		viewAD = findViewById(R.id.asp_view_ad);
		imgAD = (ADImageView) findViewById(R.id.asp_image_ad);
		imgShake = (ImageView) findViewById(R.id.asp_img_shake);
		imgLoading = (ImageView) findViewById(R.id.asp_img_loading);
	}

	@Override
	protected void doAfterInit() {
		super.doAfterInit();
		imgAD.setRepeat(false);
		txtPrivilegeWifi.setOnClickListener(this);
		txtPrivilegeAD.setOnClickListener(this);
		txtPrivilegeQuite.setOnClickListener(this);
	}

	/**
	 * Without a user the counters are all zero. Any from value other than 1, 2 or 3 leaves mode
	 * and rate as they were, which is 0 at first, so a roll wins only on 0.
	 */
	private void loadPrivlege() {
		if (CryptUtils.isEmpty(userID))
			privileges = new int[3];
		else
			privileges = DatabaseUtils.readPrivilege(context, userID);

		txtPrivilegeWifi.setText(privileges[0] + "次");
		txtPrivilegeAD.setText(privileges[1] + "次");
		txtPrivilegeQuite.setText(privileges[2] + "天");

		switch (from) {
		case 1:
			mode = getMinIndex(privileges);
			// Fewer points mean better odds, clamped to 5..8: counts {3, 10, 7} pick mode 0, and
			// 20 - 3 = 17 clamps to 8; a lowest count of 16 gives 4, which clamps to 5.
			rate = 20 - privileges[mode];
			if (rate > 8)
				rate = 8;
			else if (rate < 5)
				rate = 5;
			break;
		case 2:
			mode = 0;
			rate = 8;
			break;
		case 3:
			mode = 1;
			rate = 8;
			break;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// These defaults mean an unmatched id still shows the wifi text.
		String infoTxt = getString(R.string.privilege_wifi_info);
		int titleID = R.string.privilege_wifi;
		switch (id) {
		case R.id.asp_txt_wifi:
			infoTxt = getString(R.string.privilege_wifi_info);
			titleID = R.string.privilege_wifi;
			break;
		case R.id.asp_txt_hideAD:
			infoTxt = getString(R.string.privilege_ad_info);
			titleID = R.string.privilege_ad;
			break;
		case R.id.asp_txt_quiet:
			infoTxt = getString(R.string.privilege_quite_info);
			titleID = R.string.privilege_quite;
			break;

		default:
			break;
		}

		// Dismissing the old dialog first keeps only one open.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogUtils.showMsgDialog(this, titleID, infoTxt, null, true);

	}

	private Dialog mDialog;

	private int getMinIndex(int[] privilege) {
		int min = privilege[0];
		int index = 0;
		// The strict comparison keeps the lowest index on ties, so {5, 5, 9} gives 0.
		for (int i = 1; i < privilege.length; i++) {
			if (privilege[i] < min) {
				min = privilege[i];
				index = i;
			}
		}
		return index;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// userID must be set before loadPrivlege, which uses it to choose between stored counters
		// and zeros.
		if (app.getLogin())
			userID = General.readSharedPreferencesString(this, "sharedPhoneNumber");
		else
			userID = null;

		loadPrivlege();

		if (sensorManager != null)
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onResume.
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		double x = event.values[0];
		double y = event.values[1];
		// Subtracting 9.81 from z roughly removes gravity when the device lies flat.
		double z = event.values[2] - 9.81;

		double magS = Math.sqrt(x * x + y * y + z * z);
		// Example: values (12, 10, 25.81) give z = 16 and a magnitude of sqrt(144 + 100 + 256) ≈
		// 22.4, which counts as a shake.
		if (magS >= 20) {
			// 摇晃
			if (System.currentTimeMillis() - lastShakeTime > 3000) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				handler.sendEmptyMessage(6);
			}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private synchronized void onShaking() {
		lastShakeTime = System.currentTimeMillis();
		if (!isShaking) {// 保证只有一次抖动效果
			if (CryptUtils.isEmpty(userID)) {
				// Without a user this opens login and leaves isShaking false, so the next shake
				// can try again.
				openActivity(QuickLoginActivity.class);
			} else {
				isShaking = true;
				vibrator.vibrate(200);

				if (isADShow) {
					stopAD();
				}

					imgLoading.setVisibility(View.VISIBLE);
					((AnimationDrawable) imgLoading.getBackground()).start();
					soundPool.play(soundIDs[0], 1, 1, 0, 0, 1);

					// The TimerTask runs on a Timer thread, so it posts message 1 and lets the
					// handler run doShaking instead of touching views.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}, 2000);
			}

		}
	}

	private void doShaking() {

		((AnimationDrawable) imgLoading.getBackground()).stop();
		imgLoading.setVisibility(View.INVISIBLE);

		// A full counter ends the round here with the loss sound, and no roll is made.
		if (privileges[mode] >= Constants.gMaxPrivilegeCount) {
			General.showToast(this.context, "您的特权已满！");
			soundPool.play(soundIDs[2], 1, 1, 0, 0, 1);
			isShaking = false;
			return;
		}

		View view;
		// The roll is 0..10, with 0 and 10 half as likely as the others: rate 8 wins 85% of the
		// time and rate 5 wins 55%.
		double check = Math.round(Math.random() * 10);
		if (check > rate) {
			view = failed();
		} else {
			view = success();
		}

		AnimationSet set = new AnimationSet(true);
		// The view slides up from 0.8 of its own height below its place while fading from half to
		// full opacity over 500 ms.
		TranslateAnimation tAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF,
				0.0f);
		AlphaAnimation aAnimation = new AlphaAnimation(0.5f, 1.0f);
		set.addAnimation(tAnimation);
		set.addAnimation(aAnimation);
		set.setDuration(500);

		// isADShow may have just been set by failed, so a loss can switch this round to the ad.
		if (isADShow) {
			// 广告已显示
			viewAD.setVisibility(View.VISIBLE);
			imgAD.startAD();
			imgAD.startAnimation(set);
			isShaking = false;
		} else {// 广告未显示
			viewAdd.setVisibility(View.VISIBLE);
			viewAdd.startAnimation(set);

			if (view != null) {
				view.setVisibility(View.VISIBLE);
				view.startAnimation(set);
			}

			// After showTime ms, message 0 fades the result panel out and ends the round.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, showTime);

			// Recorded on every round that reaches this branch, win or loss, so success can tell
			// when the same mode repeats.
			preMode = mode;

			// Rebinds the label listeners, then reloads counters, mode and rate from storage so
			// the next round uses the new counts.
			doAfterInit();
			loadPrivlege();
		}
	}

	private int preMode = -1;
	private long showTime = 1500;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 ends a round, 6 starts one from a shake and 1 resolves it.
			if (msg.what == 0) {
				AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 0.0f);
				aAnimation.setDuration(500);
				aAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						// Restores the counter labels and hides the Add labels as the fade-out
						// begins.
						txtPrivilegeAD.setVisibility(View.VISIBLE);
						txtPrivilegeWifi.setVisibility(View.VISIBLE);
						txtPrivilegeQuite.setVisibility(View.VISIBLE);
						txtPrivilegeADAdd.setVisibility(View.INVISIBLE);
						txtPrivilegeWifiAdd.setVisibility(View.INVISIBLE);
						txtPrivilegeQuiteAdd.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						imgShake.setVisibility(View.VISIBLE);
						viewAdd.setVisibility(View.INVISIBLE);
						// Cleared only after the fade-out ends, so shakes during the result
						// display are ignored.
						isShaking = false;
					}
				});
				viewAdd.startAnimation(aAnimation);
			} else if (msg.what == 6) {
				onShaking();
			} else if (msg.what == 1) {
				doShaking();
			}

		}
	};

	public void test(View view) {
		// Runs the same path as a detected shake but skips the magnitude and 3000 ms checks in
		// onSensorChanged.
		onShaking();
	}

	private View success() {
		TextView txtView = null;

		// preMode starts at -1, so the first win sets conCount to 0; a second win on the same mode
		// makes it 1 and a third makes it 2, which becomes a loss.
		if (preMode == mode) {
			conCount++;
		} else {
			conCount = 0;
		}

		if (conCount >= 2) {
			return failed();
		} else {

			soundPool.play(soundIDs[1], 1, 1, 0, 0, 1);
			// The new count is written to storage right away, before the result animation.
			privileges[mode]++;

			// 修改数据库中特权数
			DatabaseUtils.writePrivilege(context, userID, privileges);

			imgShake.setVisibility(View.INVISIBLE);

			switch (mode) {
			case 0:
				txtView = txtPrivilegeWifiAdd;
				txtPrivilegeWifi.setVisibility(View.INVISIBLE);
				txtAddType.setText("恭喜你摇到了\"接入特权\"");
				break;
			case 1:
				txtView = txtPrivilegeADAdd;
				txtPrivilegeAD.setVisibility(View.INVISIBLE);
				txtAddType.setText("恭喜你摇到了\"隐藏广告特权\"");
				break;
			case 2:
				txtView = txtPrivilegeQuiteAdd;
				txtPrivilegeQuite.setVisibility(View.INVISIBLE);
				txtAddType.setText("恭喜你摇到了\"免打扰特权\"");
				break;
			}

			return txtView;
		}
	}

	private View failed() {
		conCount = 0;
		soundPool.play(soundIDs[2], 1, 1, 0, 0, 1);
		txtAddType.setText("没有摇到哦，再试试吧!");
		// Rolls of 6 to 10 come up about 45% of the time and set the ad to show; any other roll
		// hides the shake image instead.
		double ad = Math.round(Math.random() * 10);
		if (ad > 5) {
			isADShow = true;
		} else {
			imgShake.setVisibility(View.INVISIBLE);
		}

		// Returning null makes doShaking skip showing an Add label.
		return null;
	}

	private void stopAD() {
		imgAD.stopAD();
		AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 0.0f);
		aAnimation.setDuration(500);
		aAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				viewAD.setVisibility(View.GONE);
				// The flag stays true until the fade-out ends, so Back during the fade calls
				// stopAD again.
				isADShow = false;
			}
		});
		viewAD.startAnimation(aAnimation);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the ad shows, Back closes the ad and is consumed, so the activity stays open.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isADShow) {
			stopAD();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
