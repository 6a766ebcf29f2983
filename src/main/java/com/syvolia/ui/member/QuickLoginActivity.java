/*
 * Sends a phone number to a member-login endpoint so that a verification SMS goes out, then opens
 * SMSVerifyActivity for that number. onOk validates the number and the network, shows a progress
 * popup and starts LoginThread. The thread builds and posts an XML request and reports the outcome
 * to the handler as a numeric message code. The handler closes the popup and shows a toast or
 * opens the verify screen. When that screen returns or Back is pressed, onFinish routes by
 * registerFrom and then finishes.
 */
package com.syvolia.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.xmlentity.SendSmsXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.EtpsListActivity;
import com.syvolia.ui.MainActivity;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.General;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.NetworkUtils;
import com.syvolia.util.PhoneUtils;
import com.syvolia.wiget.ProgressPopUpWindow;

public class QuickLoginActivity extends BaseActivity {
	private Context context = this;
	private final String TAG = "QuickLoginActivity";
	private EditText ed_phone_number;
	private String phoneNumber;
	private ProgressPopUpWindow progressWindow;
	private Handler handler = null;
	/**
	 * Stays 0 when the "register_from" extra is absent; onFinish then starts nothing and only
	 * finishes.
	 */
	private int registerFrom; // 1: return to MainActivity;   2: return to EtpsListActivity when logged in

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_login);
		
		Intent intent = getIntent();
		if(intent != null)
		{
			if(intent.getExtras() != null)
			{
			  if( intent.getExtras().containsKey("register_from") == true )
				 registerFrom = intent.getExtras().getInt("register_from");
			}
		}
		
		progressWindow = new ProgressPopUpWindow(context);
		ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);

		// Created on the UI thread in onCreate, so handleMessage runs there; LoginThread posts to
		// this field, so onOk depends on onCreate having run first.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressWindow.closePopupWindow();
				// Codes set by LoginThread: 15 means an empty request XML or an unparsable
				// response, 12 an empty response, 40 response code 0, and 41 any other response
				// code.
				if (msg.what == 15) {
					General.showToast(context, getString(R.string.active_xml_data_error));
				} else if (msg.what == 12) {
					General.showToast(context, getString(R.string.active_connect_failed));
				} else if( msg.what == 40 ) {
					Intent intent = new Intent();
					intent.setClass(context, SMSVerifyActivity.class);
					// phoneNumber is assigned in onOk before the thread starts, so it holds the
					// number that was sent.
					intent.putExtra("phoneNumber", phoneNumber);
					startActivityForResult(intent, 1);
				} else if(msg.what == 41) {
					General.showToast(context, "发送验证码失败，请稍后重试！");
				}
			}
		};

		PhoneUtils.openSoftKeyboard(this,ed_phone_number);
	}

	@Override
	protected void initView() {
		
	}
	
	public void onOk(View v) {
		phoneNumber = ed_phone_number.getText().toString();
		// If the number is rejected, nothing is sent and no popup is shown.
		if (General.isPhoneNumberValuable(context, phoneNumber)) {
			if (NetworkUtils.isNetworkConnected(context)){
				progressWindow.showProgPopUp(getString(R.string.verify_sending));
				new LoginThread(phoneNumber).start();
			} else {
				General.showToast(context, getString(R.string.net_connect_failed));
			}
		}
	}
	
	//1: smsVerify
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from the verify screen ends this screen as well, routed through
		// onFinish.
		if( requestCode == 1 )
		{
		   onFinish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back never reaches super here, so onFinish replaces the default finish behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onFinish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	private void onFinish() {
		// With registerFrom 2, EtpsListActivity opens only when the "sharedHasLogin" preference is
		// true; otherwise, as with 0, the activity just finishes.
		if (registerFrom == 1)
			startActivity(new Intent(this, MainActivity.class));
		else if (registerFrom == 2 && General.readSharedPreferencesBoolean(context, "sharedHasLogin") == true)
			startActivity(new Intent(this, EtpsListActivity.class));
		finish();
	}

	class LoginThread extends Thread {
		private String mobileNo;

		public LoginThread(String phoneNumber) {
			mobileNo = phoneNumber;
		}

		@Override
		public void run() {
			// Exactly one message is sent on every path: the early return or the final send.
			Message message = new Message();
			String addr = Constants.OOAC_URL_HOST + "/"+ Constants.OOAC_MEMBER_LOGIN;
			Log.i(TAG, "addr = " + addr);

			SendSmsXmlEntity postXmlEntity = new SendSmsXmlEntity(Constants.VERSION, Constants.PACK_TYPE_MEMBER_LOGIN,
					Constants.MOBILE_TYPE, Constants.gEtpsId_syvoLia, Constants.gEtpsKey_syvoLia,
					Constants.SMS_PREFIX, Constants.SMS_SUFFIX, mobileNo, null);

			String requestXml = postXmlEntity.getReqXml();
			Log.i(TAG, "member login request xml: " + requestXml);
			
			// An empty request skips the network call and is reported like a parse failure.
			if (requestXml.equals("")) {
				message.what = 15;
				handler.sendMessage(message);
				return;
			}

			String response = new HttpUtils().postData(addr,	requestXml,"text/xml",false);
			Log.i(TAG, "member login response xml: " + response);
			
			// An empty response is reported as a connection failure, code 12.
			if (response.equals("")) {
				message.what = 12;
				
			} else {
				// A null result from parsing the response is treated like an empty request (code
				// 15).
				BaseRespEntity resp = postXmlEntity.setRespEntity(response);
				if (resp == null) {
					message.what = 15;
					
				} else {
					int code = resp.getResponseCode();

					if (code == 0) {//验证码已发送
						message.what = 40;
					} else {
						message.what = 41;
					}
				}
			}
			handler.sendMessage(message);
		}
	}
}
