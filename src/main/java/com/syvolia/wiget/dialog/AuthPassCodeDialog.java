/*
 * Shows a time-based one-time passcode for a token, one character per digit view, with a countdown
 * to the next code. The constructor reads the token, mode and optional challenge from the bundle,
 * loads a stored clock offset, computes the first code and starts a 200 ms Timer. Its ticks reach
 * the main thread through handler, which recomputes the code once the countdown passes zero. The
 * confirm listener starts AdjustTime, a thread that sends a signed time request. It checks the
 * response MAC and posts the result back with arg1 set to 3, and on success the handler stores a
 * new offset. show and dismiss restart and stop the timer.
 */
package com.syvolia.wiget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.model.TokenEntity;
import com.syvolia.token.R;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.TokenUtils;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.syvolia.wiget.ADImageView;

import java.util.Timer;
import java.util.TimerTask;

public class AuthPassCodeDialog extends BaseDialog {

	private Context context;
	private TextView txtTimeUpdate, txtSerial;
	private TextView txtChallengeCode;
	private TextView txtCode1, txtCode2, txtCode3, txtCode4, txtCode5, txtCode6;
	private TextView tv_name;
	private View viewChallenge;
	private Button btnCopy;
	private ADImageView imgAD;
	private boolean isShowAD;

	/**
	 * Offset in whole seconds, the form written to the database.
	 */
	private int db_offset;
	/**
	 * Milliseconds between ticks, which is also the amount each tick subtracts from remainTime.
	 */
	private int timerInterval = 200;
	private boolean isTimerRunning;
	private Timer timer;
	/**
	 * Milliseconds subtracted from the device clock before any code or countdown is computed.
	 */
	private long offset;

	private TokenEntity token;
	/**
	 * Milliseconds left in the current code's interval. The timer thread writes it and so does the
	 * handler.
	 */
	private int remainTime;
	private int authMode;
	private String challenge;
	private String tokenCode;

	private String httpAddr;
	/**
	 * Written by the AdjustTime thread before it posts its message; read in handleMessage on the
	 * main thread.
	 */
	private String serverTime;

	public AuthPassCodeDialog(Context context, Bundle bundle) {
		super(context);
		this.context = context;
		token = (TokenEntity) bundle.getSerializable("token");
		authMode = bundle.getInt("authMode", Constants.AUTH_DYNAMIC);
		challenge = bundle.getString("challenge");
		// The views used here already exist, because BaseDialog's constructor ran init before this
		// body.
		if (CryptUtils.isEmpty(challenge)) {
			viewChallenge.setVisibility(View.GONE);
		} else {
			viewChallenge.setVisibility(View.VISIBLE);
			txtChallengeCode.setText(challenge);
		}

		// The database holds seconds; multiplying by 1000L gives milliseconds and keeps the
		// product in long range.
		offset = DatabaseUtils.readOffsetFromDB(context) * 1000L;
		httpAddr = Constants.OOAC_URL_HOST + "/" + Constants.OOAC_URL_SRVTIME;
		updateTokenCode();
		remainTime = getRemainTime(offset);
		updateSecondInfo(remainTime);
		// show calls startTimer again, and the isTimerRunning guard stops a second Timer from
		// starting.
		startTimer(); // show dynamic code
		txtSerial.setText(token.getTokenSN());
	}

	/**
	 * @param millis remaining time in milliseconds
	 * @Inferface:updateSecondInfo
	 * @Desc:update the time to update token code
	 */
	private void updateSecondInfo(long millis) {
		// Adds one so the display rounds up. 29,800 ms shows "30", and 4,500 ms gives "5", which
		// is padded to "05".
		String auto_chang_second = Long.toString(millis / 1000L + 1);
		if (auto_chang_second.length() < 2)
			auto_chang_second = "0" + auto_chang_second;
		String autoCodeUpdate = String.format(context.getString(R.string.aut_code_update), auto_chang_second);
		txtTimeUpdate.setText(autoCodeUpdate);
	}

	public String getTokenCode() {
		return tokenCode;
	}

	/**
	 * @Interface updateTokenCode
	 * @Desc:update token code
	 */
	private void updateTokenCode() {
		long timeFactor = getTimeFactor(offset);
		String seed = token.getTokenSeed();
		byte[] deSeed;
		// The seed must be a 64-character string that TokenUtils decodes to exactly 20 bytes;
		// otherwise six zeros are shown instead of a code.
		if (seed == null || seed.equals("null") || seed.length() != 64) {
			tokenCode = "000000";
		} else {
			deSeed = TokenUtils.getDeSeed(context, seed);
			if (deSeed == null || deSeed.length != 20)
				tokenCode = "000000";
			else {
				// Dynamic mode uses only the time factor; any other mode also feeds in the
				// challenge string.
				if (authMode == Constants.AUTH_DYNAMIC) {
					tokenCode = TokenUtils.GetGreDynamic(deSeed, timeFactor, token.getTokenCodeLen(), token.getTokenAlgorithm());
				} else {
					tokenCode = TokenUtils.GetGreChallenge(deSeed, challenge, timeFactor, token.getTokenCodeLen(), token.getTokenAlgorithm());
				}
			}
		}
		// Reads characters 0 to 5, one per digit view, so only the first six characters of the
		// code are shown.
		txtCode1.setText(tokenCode.charAt(0) + "");
		txtCode2.setText(tokenCode.charAt(1) + "");
		txtCode3.setText(tokenCode.charAt(2) + "");
		txtCode4.setText(tokenCode.charAt(3) + "");
		txtCode5.setText(tokenCode.charAt(4) + "");
		txtCode6.setText(tokenCode.charAt(5) + "");
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The cancelled Timer cannot be reused, so the next show builds a fresh one in startTimer.
		stopTimer();
		imgAD.setVisibility(View.GONE);
	}

	@Override
	public void show() {
		super.show();
		startTimer();
		// showAD only sets the flag, so the ad appears from the next show onward.
		if (isShowAD) {
			imgAD.setRepeat(true);
			imgAD.setVisibility(View.VISIBLE);
		}
	}

	public void showAD() {
		this.isShowAD = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
	}

	public void startTimer() {
		if (!isTimerRunning) {
			// Each 200 ms tick counts down remainTime and posts it as msg.what. The handler
			// applies it on the main thread, because the Timer runs on its own thread; the
			// countdown holds the handler's lock, which handleMessage holds while it resets it.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					synchronized (handler) {
						remainTime -= timerInterval;
						message.what = remainTime;
					}
					handler.sendMessage(message);
				}
			};

			timer = new Timer();
			// The zero delay makes the first tick immediate. Fixed-rate scheduling keeps ticks on
			// the 200 ms grid even when one runs late.
			timer.scheduleAtFixedRate(task, 0, timerInterval);
			isTimerRunning = true;
		}
	}

	public void stopTimer() {
		if (isTimerRunning) {
			isTimerRunning = false;
			timer.cancel();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void init(final Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_auth_passcode_layout, null);
		setContentView(rootView);
		imgAD = (ADImageView) findViewById(R.id.dap_image_ad);
		tv_name = (TextView) findViewById(R.id.tv_name);
		txtSerial = (TextView) findViewById(R.id.dap_txt_serial);
		txtTimeUpdate = (TextView) findViewById(R.id.dap_txt_time_update);
		txtCode1 = (TextView) findViewById(R.id.dap_txt_pass1);
		txtCode2 = (TextView) findViewById(R.id.dap_txt_pass2);
		txtCode3 = (TextView) findViewById(R.id.dap_txt_pass3);
		txtCode4 = (TextView) findViewById(R.id.dap_txt_pass4);
		txtCode5 = (TextView) findViewById(R.id.dap_txt_pass5);
		txtCode6 = (TextView) findViewById(R.id.dap_txt_pass6);
		txtChallengeCode = (TextView) findViewById(R.id.dap_txt_challenge);
		viewChallenge = findViewById(R.id.dap_view_challenge);
		btnCopy = (Button) findViewById(R.id.dap_btn_copy);

		txtChallengeCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the challenge text switches it to multi-line text input.
				txtChallengeCode.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
		});
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the older android.text ClipboardManager, which the SuppressWarnings on init
				// covers, and copies whatever code is current.
				ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(getTokenCode());
				Toast.makeText(getContext(), R.string.aut_copy_success, Toast.LENGTH_SHORT).show();
			}
		});
		// Setting this here replaces BaseDialog's default dismiss, because onClick only fills in
		// listeners that are null. The OK button therefore adjusts the time and leaves the dialog
		// open.
		listenerComfirm = new OnConfirmClickListener() {
			@Override
			public void onConfirm() {
				new AdjustTime().start();
			}
		};

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "digiface.ttf");
        txtCode1.setTypeface(tf);
        txtCode2.setTypeface(tf);
        txtCode3.setTypeface(tf);
        txtCode4.setTypeface(tf);
        txtCode5.setTypeface(tf);
        txtCode6.setTypeface(tf);

	}

	final Handler handler = new Handler() {

		// Synchronized on the handler, the same lock the TimerTask takes, so a reset here cannot
		// interleave with a tick's decrement.
		public synchronized void handleMessage(Message msg) {
			// Timer ticks carry remainTime. With 150 ms left, the next tick posts -50, so the code
			// is recomputed and a full interval is read again. Adjust results carry codes 0 to 15,
			// never negative, so they skip this branch.
			if (msg.what < 0) {
				updateTokenCode();
				remainTime = getRemainTime(offset);
			}
			updateSecondInfo(remainTime);

			// Timer messages leave arg1 at 0, so only AdjustTime results enter here.
			if (msg.arg1 == 3) {
				if (msg.what == 0) {
					// With the device at 1,000,100 s and the server at 1,000,000 s, db_offset is
					// 100. Offset becomes 100,000 ms, so codes are computed from the clock minus
					// 100 s.
					db_offset = (int)(System.currentTimeMillis() / 1000L - Long.parseLong(serverTime));
					DatabaseUtils.writeOffset2DB(context, db_offset);
					offset = db_offset * 1000L;
					updateTokenCode();
					remainTime = getRemainTime(offset);
					Toast.makeText(context, R.string.adjust_time_success, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 14) {
					Toast.makeText(context, R.string.server_connect_failed, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 13) {
					Toast.makeText(context, R.string.server_internal_error, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 15) {
					Toast.makeText(context, R.string.active_xml_data_error, Toast.LENGTH_SHORT).show();
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The network exchange runs on its own thread, and every outcome goes back to the main thread
	 * through handler.
	 */
	class AdjustTime extends Thread {

		@Override
		public void run() {

			XmlEntity adjustRequest = new XmlEntity();
			String responseXml;
			byte[] packMac;

			adjustRequest.setVersion(Constants.VERSION);
			adjustRequest.setPackType(Integer.toString(Constants.PACK_TYPE_TIME));
			adjustRequest.setMobileType(Integer.toString(Constants.MOBILE_TYPE));

			// The request MAC is computed over the fields set above, so those fields must be
			// filled in before this call.
			packMac = XmlUtils.getAdjustRequestPackageMac(adjustRequest, Constants.SHARP);
			adjustRequest.setPackMac(CryptUtils.getHexString(packMac));

			String xml = XmlUtils.createAdjustRequestXml(adjustRequest);
			Log.d(Constants.TAG_SYVOLIA, "adjust request xml: " + xml);
			if (xml.equals("")) {
				Message message = new Message();
				message.what = 15; // xml parse error
				handler.sendMessage(message);
			} else {
				System.out.println("start URL connect");
				HttpUtils httpUtils = new HttpUtils();
				responseXml = httpUtils.postData(httpAddr, xml, "text/xml", false);
				Message message = new Message();
				if (responseXml.equals(""))
					message.what = 14; // connect failed
				else {
					XmlEntity adjustResponse = XmlUtils.parseAdjustResponseXml(responseXml);
					if (adjustResponse == null)
						message.what = 15; // xml parse error
					else {
						// The server's response code is passed through as what. Only code 0 has
						// its MAC checked, and a mismatch turns it into 15.
						message.what = adjustResponse.getResponseCode();
						if (adjustResponse.getResponseCode() == 0) {
							String calcMac = CryptUtils.getHexString(XmlUtils.getAdjustResponsePackageMac(adjustResponse,
									Constants.SHARP));
							if (calcMac.equals(adjustResponse.getPackMac()))
								serverTime = adjustResponse.getServerTime();
							else {
								System.out.println("calc mac:" + calcMac);
								System.out.println("adjust response mac:" + adjustResponse.getPackMac());
								message.what = 15;
							}
						}
					}

				}
				// Marks the message as a time-adjust result for handleMessage.
				message.arg1 = 3; // adjust time
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Corrected time divided by the token interval. At 95,000 ms corrected with a 30 s interval,
	 * that is 95 s / 30 = 3.
	 */
	public long getTimeFactor(long offset) {
		long Tseconds;
		Tseconds = (System.currentTimeMillis() - offset) / 1000;
		return Tseconds / token.getTimeInterval();
	}

	/**
	 * Milliseconds until the current interval ends. At 95,000 ms with 30 s, 95,000 % 30,000 =
	 * 5,000, so 25,000 is returned, within 1 to 30,000.
	 */
	public int getRemainTime(long offset) {
		long lastTime = (System.currentTimeMillis() - offset) % (token.getTimeInterval() * 1000);
		return (int) (token.getTimeInterval() * 1000 - lastTime);
	}

	public void setState(int state){
		// State 1 replaces the label text, shows the phone number stored in shared preferences in
		// place of the serial, and hides the copy button. Other states change nothing.
		if (state == 1) {
			tv_name.setText("\u8d26\u53f7: ");
			txtSerial.setText(General.readSharedPreferencesString(context, "sharedPhoneNumber"));
			btnCopy.setVisibility(View.GONE);
		}
	}

}
