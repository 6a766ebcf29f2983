/*
 * Collects an SMS verification code for a user. The first show after creation or a dismiss clicks
 * the send button, which requests a code on a background task; on success a 60-second countdown
 * keeps the button disabled. The time field is shared by show, dismiss and the countdown: dismiss
 * sets it to -1, which stops a running timer, and isFirst keeps a hide followed by show from
 * sending again.
 */
package com.syvolia.wiget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.xmlentity.SendSmsXmlEntity;
import com.syvolia.token.R;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.PhoneUtils;
import com.syvolia.util.ResponseCodeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SMSDialog extends BaseDialog {

	private EditText etSmsCode;
	private TextView tvNotice;
	private TextView tvNotice2;
	private Button btnGetSmsCode;
	private int time;
	private String userID;
	/**
	 * True until the first show; dismiss sets it back so the next show sends a new code.
	 */
	private boolean isFirst;

	public SMSDialog(Context context, String user_id) {
		super(context);
		this.userID = user_id;
		this.isFirst = true;
	}

	@Override
	protected void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_sms_layout, null);
		setContentView(rootView);

		etSmsCode = (EditText) findViewById(R.id.dsl_edt_sms);
		btnGetSmsCode = (Button) findViewById(R.id.dsl_btn_send);
		btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnGetSmsCode.setEnabled(false);
				new GetSmsCodeTask().execute("");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The notice views are looked up here, when the dialog is first built, rather than in init
		// with the other views.
		tvNotice = (TextView) findViewById(R.id.dsl_txt_notice);
		tvNotice2 = (TextView) findViewById(R.id.dsl_txt_notice2);
	}

	@Override
	public void dismiss() {
		// -1 makes the next timer tick cancel the countdown, and the button is reset here instead
		// of by the countdown.
		time = -1;
		btnGetSmsCode.setEnabled(true);
		btnGetSmsCode.setText(R.string.verify_send);
		isFirst = true;
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
		// time is 0 before any countdown and -1 once one ends or after dismiss, so a code is sent
		// only on a first show with no countdown running.
		if (time <= 0 && isFirst) {
			etSmsCode.setText("");
			tvNotice2.setText("");
			btnGetSmsCode.performClick();
			btnGetSmsCode.setText("正在发送验证码...");
			PhoneUtils.openSoftKeyboard(getContext(), etSmsCode);
		}
		isFirst = false;
	}

	public void setNoticeText(String txt) {
		tvNotice2.setText(txt);
		tvNotice2.setTextColor(Color.RED);
	}
	
	public void setNoticeText(int resId) {
		tvNotice2.setText(resId);
		tvNotice2.setTextColor(Color.RED);
	}

	/**
	 * Returns the trimmed code, or shows a toast and returns null when it is blank.
	 */
	public String getSmsCode() {
		String code = etSmsCode.getText().toString().trim();
		if (CryptUtils.isEmpty(code)) {
			Toast.makeText(getContext(), R.string.verify_null, Toast.LENGTH_SHORT).show();
			code = null;
		}
		return code;
	}

	class GetSmsCodeTask extends AsyncTask<String, Integer, BaseRespEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseRespEntity doInBackground(String... params) {
			String addr = Constants.OOAC_URL_HOST + "/" + Constants.OOAC_MEMBER_GET_VERIFY_SMSCODE;
			SendSmsXmlEntity entity = new SendSmsXmlEntity(Constants.VERSION, Constants.PACK_TYPE_MEMBER_GETSMSCODE_VERIFY, Constants.MOBILE_TYPE,
					Constants.gEtpsId_syvoLia, Constants.gEtpsKey_syvoLia, Constants.SMS_PREFIX, Constants.SMS_SUFFIX, userID, "true");
			String reqXml = entity.getReqXml();
			String responseData = new HttpUtils().postData(addr, reqXml, "text/xml", false);
			return entity.setRespEntity(responseData);
		}

		@Override
		protected void onPostExecute(BaseRespEntity result) {
			btnGetSmsCode.setEnabled(true);
			// Code 0 starts the countdown; -100 gets its own warning and every other code is
			// mapped by ResponseCodeUtils.
			if (result.getResponseCode() == 0) {
				tvNotice2.setTextColor(Color.BLUE);
				tvNotice2.setText(R.string.token_syn_dialog_success);
				begainTimer();
			} else {
				tvNotice2.setTextColor(Color.RED);
				btnGetSmsCode.setText("点此发送验证码");
				if (result.getResponseCode() == -100) {
					tvNotice2.setText(R.string.token_syn_dialog_warning);
				} else {
					tvNotice2.setText(ResponseCodeUtils.getText4Res(result.getResponseCode()));
				}
			}
			super.onPostExecute(result);
		}

	}

	public void begainTimer() {
		time = 60;
		btnGetSmsCode.setEnabled(false);
		btnGetSmsCode.setText(String.format(getContext().getString(R.string.verify_resend_time), time));
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Only schedules the Timer and returns; ticks run on the Timer thread and reach
				// the button through publishProgress.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Once time reaches -1 the timer cancels itself; this happens after the
						// countdown passes 0 or when dismiss() sets it.
						if (time < 0) {
							timer.cancel();
						} else {
							time--;
							publishProgress(time);
						}
					}
				}, 0, 1000);
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// From 60 the first tick fires at once and shows 59; at 59 seconds the value 0
				// re-enables the button, the next tick publishes -1, which enables it again, and
				// the one after cancels the timer.
				if (values[0] <= 0) {
					btnGetSmsCode.setEnabled(true);
					btnGetSmsCode.setText(R.string.verify_send);
				} else {
					btnGetSmsCode.setText(String.format(getContext().getString(R.string.verify_resend_time), values[0]));
				}
				super.onProgressUpdate(values);
			}

		};
		task.execute("");
	}

}
