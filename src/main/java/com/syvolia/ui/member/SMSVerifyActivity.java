/*
 * Second step of a phone-number login. It takes the number from the launching intent and lets the
 * user resend the SMS code once a 60-second countdown ends. It posts the typed code to the member
 * check-code endpoint. Both requests run in AsyncTasks: the background half does the blocking HTTP
 * post, and the UI half updates the button, the error text and the progress popup. On response
 * code 0 the background thread marks the app logged in, writes the number under sharedPhoneNumber
 * and tries to activate a token for it. The activity then finishes with RESULT_OK.
 */
package com.syvolia.ui.member;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.xmlentity.CheckSmsXmlEntity;
import com.syvolia.model.xmlentity.SendSmsXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.LogUtils;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.util.TokenUtils;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.syvolia.wiget.ProgressPopUpWindow;

/**
 * 快速登录第二步：输入短信验证码。验证通过即登录（sharedPhoneNumber、sharedHasLogin），
 * 并为该会员激活iWiFi令牌，存入iwifi_token_info。
 */
public class SMSVerifyActivity extends BaseActivity implements View.OnClickListener {

	private String phoneNumber;
	private EditText ed_verify_sms;
	private Button btn_send_verify_sms;
	private TextView tv_sms_error;
	private ProgressPopUpWindow progressWindow;
	private CountDownTimer timer;

	@Override
	protected void doBeforeInit() {
		super.doBeforeInit();
		// Both tasks send this as the member's number. It is null if the caller put no extra under
		// this key.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.dialog_sms_verify);
		ed_verify_sms = (EditText) findViewById(R.id.ed_verify_sms);
		btn_send_verify_sms = (Button) findViewById(R.id.btn_send_verify_sms);
		tv_sms_error = (TextView) findViewById(R.id.tv_sms_error);
		btn_send_verify_sms.setOnClickListener(this);
		findViewById(R.id.btn_verify).setOnClickListener(this);
		// Shown just before VerifyTask starts and closed in its onPostExecute, whatever the
		// result.
		progressWindow = new ProgressPopUpWindow(this);
	}

	@Override
	protected void doAfterInit() {
		super.doAfterInit();
		// QuickLoginActivity has just sent the code, so resending waits for the countdown.
		startTimer();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Stops the countdown so onTick and onFinish no longer touch the button once the
			// activity is gone.
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_verify:
			// The code is trimmed before the emptiness check, and the trimmed value is what gets
			// sent.
			String code = ed_verify_sms.getText().toString().trim();
			if (CryptUtils.isEmpty(code)) {
				General.showToast(this, getString(R.string.verify_null));
			} else {
				// Clears the error text from a previous failed attempt before the new request.
				tv_sms_error.setText("");
				progressWindow.showProgPopUp("正在验证...");
				new VerifyTask().execute(code);
			}
			break;
		case R.id.btn_send_verify_sms:
			// Disabled at once so a second tap cannot start another send while one is in flight.
			// SendSmsTask re-enables it on failure; on success startTimer keeps it disabled until
			// the countdown ends.
			btn_send_verify_sms.setEnabled(false);
			new SendSmsTask().execute();
			break;
		default:
			break;
		}
	}

	/** 重新发送倒计时60秒 */
	private void startTimer() {
		btn_send_verify_sms.setEnabled(false);
		// 60000 ms counted down in 1000 ms ticks. The label shows the whole seconds left: for
		// millisUntilFinished 59400, integer division gives 59.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_send_verify_sms.setText(String.format(getString(R.string.verify_resend_time),
						(int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				// The only place the button comes back after a successful send.
				btn_send_verify_sms.setEnabled(true);
				btn_send_verify_sms.setText(R.string.verify_send);
			}
		}.start();
	}

	/** 重新发送登录验证码（同QuickLoginActivity） */
	class SendSmsTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			String addr = Constants.OOAC_URL_HOST + "/" + Constants.OOAC_MEMBER_LOGIN;
			SendSmsXmlEntity entity = new SendSmsXmlEntity(Constants.VERSION, Constants.PACK_TYPE_MEMBER_LOGIN,
					Constants.MOBILE_TYPE, Constants.gEtpsId_syvoLia, Constants.gEtpsKey_syvoLia,
					Constants.SMS_PREFIX, Constants.SMS_SUFFIX, phoneNumber, null);
			String response = new HttpUtils().postData(addr, entity.getReqXml(), "text/xml", false);
			BaseRespEntity resp = entity.setRespEntity(response);
			// -100 marks a missing parsed response. Any nonzero code, this one included,
			// re-enables the button in onPostExecute.
			return resp == null ? -100 : resp.getResponseCode();
		}

		@Override
		protected void onPostExecute(Integer code) {
			// Success restarts the 60-second countdown, which keeps resending blocked.
			if (code == 0) {
				startTimer();
			} else {
				btn_send_verify_sms.setEnabled(true);
				General.showToast(SMSVerifyActivity.this, getString(R.string.verify_send_failed));
			}
		}
	}

	/** 验证短信码；通过后登录并激活iWiFi令牌。结果为服务器响应码 */
	class VerifyTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			String addr = Constants.OOAC_URL_HOST + "/" + Constants.OOAC_MEMBER_CHECKSMSCODE;
			CheckSmsXmlEntity entity = new CheckSmsXmlEntity(Constants.VERSION, Constants.PACK_TYPE_MEMBER_CHECKSMSCODE,
					Constants.MOBILE_TYPE, Constants.gEtpsId_syvoLia, Constants.gEtpsKey_syvoLia, phoneNumber, params[0]);
			String responseData = new HttpUtils().postData(addr, entity.getReqXml(), "text/xml", false);
			entity.setRespEntity(responseData);
			// Read from the entity after setRespEntity has parsed the reply.
			int code = entity.getResponseCode();
			// The login side effects run here, on the background thread, before onPostExecute. So
			// the activity finishes only after the token activation attempt has returned.
			if (code == 0) {
				app.setLogin(true);
				General.writeSharedPreferences(SMSVerifyActivity.this, "sharedPhoneNumber", phoneNumber);
				activeiWiFiToken();
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer code) {
			progressWindow.closePopupWindow();
			if (code == 0) {
				setResult(RESULT_OK);
				finish();
			} else {
				tv_sms_error.setText(R.string.verify_error);
				// -100 gets the generic verify error. Every other code is turned into text by
				// ResponseCodeUtils.getText4Res.
				General.showToast(SMSVerifyActivity.this, code == -100 ? getString(R.string.verify_error)
						: ResponseCodeUtils.getText4Res(code));
			}
		}
	}

	/** 激活会员的iWiFi令牌并保存；失败只记录日志（登录已成功） */
	private void activeiWiFiToken() {
		XmlEntity request = new XmlEntity();
		request.setVersion(Constants.VERSION);
		request.setPackType(Integer.toString(Constants.PACK_TPYE_AUTO));
		request.setMobileType(Integer.toString(Constants.MOBILE_TYPE));
		request.setEtpsId(Constants.gEtpsId_iWiFi);
		request.setKeyFactor(CryptUtils.getHexString(CryptUtils.getKeyFactor(getContentResolver())));
		request.setMobileTel(phoneNumber);
		request.setUpdateSeed("1");
		// The pack MAC is computed from the request as filled so far, so it is set after the
		// fields above.
		request.setPackMac(CryptUtils.getHexString(XmlUtils.getActiveRequestPackageMac4iWiFi(request, Constants.SHARP)));
		String postData = XmlUtils.createActiveRequestXml4iWiFi(request);
		// An empty XML string means the request could not be built, and nothing is posted.
		if (postData.equals("")) {
			return;
		}
		String response = new HttpUtils().postData(Constants.OOAC_URL_HOST + "/" + Constants.OOAC_URL_ACTIVE,
				postData, "text/xml", false);
		LogUtils.v("iWiFi active response xml: " + response);
		// HttpUtils returns "" on any failure, so parsing is skipped and the method ends. A null
		// parse or a nonzero code also ends it with nothing stored.
		XmlEntity resp = response.equals("") ? null : XmlUtils.parseActiveResponseXml(response);
		if (resp == null || resp.getResponseCode() != 0) {
			return;
		}
		String packMac = CryptUtils.getHexString(XmlUtils.getActiveResponsePackageMac4iWiFi(resp, Constants.SHARP));
		// The response MAC is recomputed locally and compared as hex strings. On a mismatch no
		// token is stored.
		if (!packMac.equals(resp.getPackMac())) {
			LogUtils.v("iWiFi active response mac error");
			return;
		}
		byte[] bSeed = TokenUtils.getDeSeed(this, resp.getTokenSeed());
		// The decrypted seed must have exactly the length the server announced. parseInt throws
		// NumberFormatException if that field is not a number.
		if (bSeed == null || bSeed.length != Integer.parseInt(resp.getTokenSeedLen())) {
			LogUtils.v("iWiFi active seed error");
			return;
		}
		TokenEntity token = new TokenEntity();
		token.setTokenType(Integer.parseInt(resp.getTokenType()));
		token.setTokenSN(resp.getTokenSN());
		// The seed is stored after re-encryption by getEnSeed. The length saved is that of the
		// decrypted seed.
		token.setTokenSeed(TokenUtils.getEnSeed(this, bSeed));
		token.setTokenAlgorithm(Integer.parseInt(resp.getTokenAlgorithm()));
		token.setTimeInterval(Integer.parseInt(resp.getInterval()));
		token.setTokenCodeLen(Integer.parseInt(resp.getTokenCodeLen()));
		token.setTokenSeedLen(bSeed.length);
		token.setTokenServiceCode(resp.getServiceCode());
		// One member token: the one of a previous login is replaced.
		DatabaseUtils.deleteTokenItemFromiWiFiDB(this);
		DatabaseUtils.insertTokenItem2iWiFiDB(this, token);
	}
}
