/*
 * Lets the user replace the phone number bound to the account in three network steps: request an
 * SMS code for the new number, check that code with the server, and then submit the old and new
 * numbers. Each step runs on its own worker thread, and every result comes back as a Message code
 * to the Handler built in onCreate. That handler updates the views, and on a good verify result it
 * starts the next step. The phoneNumber and count fields are shared across these threads. onCreate
 * must run before any button is used, because the handler and the progress popup are created
 * there.
 */
package com.syvolia.wiget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.xmlentity.SendSmsXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.AccountManageActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.NetworkUtils;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.syvolia.wiget.ProgressPopUpWindow;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class ChangeUserPhoneNumberDialog extends BaseDialog {
	private final String TAG = "ChangeUserPhoneNumberDialog";

	private EditText ed_phone_number, ed_verify_code;
	private Button btn_send_verify_code;
	private TextView tv_sms_notice, tv_error_tip;
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before the code can be requested again. The timer thread lowers it, and it is
	 * set back to 60 when the countdown ends or when a send fails with code 71 or 21.
	 */
	private int count = 60;
	
	/**
	 * Message codes for countdown ticks, kept apart from every other what value this handler
	 * checks.
	 */
	private final int TIME_RUNNING = 1000, TIME_OUT = 1001;
	
	/**
	 * Number used by the current flow. sendVerifyCode stores it trimmed and commit stores it as
	 * typed; commitNewPhoneNumber submits it and a successful change saves it.
	 */
	private String phoneNumber;
	private ProgressPopUpWindow progressWindow;
	private Context con;
	private Handler handler;

	public ChangeUserPhoneNumberDialog(Context context) {
		super(context);
		con = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built here so it exists before any request starts, since each send opens it and the
		// handler closes it.
		progressWindow = new ProgressPopUpWindow(con);
		
		// A no-argument Handler binds to the looper of the thread that creates it. Worker threads
		// and the TimerTask post to it, so their results reach the views on this thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message closes the popup first, countdown ticks included, so any reply
				// from a worker ends the waiting state.
				progressWindow.closePopupWindow();

				// 20 is posted by GetSMS when the server answers with response code 0.
				if(msg.what == 20) {
					tv_sms_notice.setText("激活码已发至您的手机!");
					tv_sms_notice.setVisibility(View.VISIBLE);
				} else if (msg.what == 15) {
					General.showToast(con, con.getString(R.string.active_xml_data_error));
				} else if (msg.what == 12) {
					General.showToast(con, con.getString(R.string.active_connect_failed));
				} else if (msg.what == 232) {
					General.showToast(con, "该号码发送次数太多");
				} else if(msg.what == 71) {
					if (timerTask != null) {
						timerTask.cancel();
					}
					count = 60;
					btn_send_verify_code.setEnabled(true);
					btn_send_verify_code.setText("获取验证码");
					btn_send_verify_code.setTextColor(con.getResources().getColor(R.color.white_blue));
					tv_sms_notice.setText("会员账号已经存在！");
					tv_sms_notice.setVisibility(View.VISIBLE);
				} else if (msg.what == 21) {
					if (timerTask != null) {
						timerTask.cancel();
					}
					count = 60;
					btn_send_verify_code.setEnabled(true);
					btn_send_verify_code.setText("获取验证码");
					btn_send_verify_code.setTextColor(con.getResources().getColor(R.color.white_blue));
					General.showToast(con, con.getString(R.string.verify_send_failed));
				} else if (msg.what == 26) {
					commitNewPhoneNumber();
				} else if (msg.what == 27) {
					tv_error_tip.setVisibility(View.VISIBLE);
				} else if(msg.what == 30) {
					General.showToast(con, "修改手机号成功！");
					General.writeSharedPreferences(con, "sharedPhoneNumber", phoneNumber);
					((AccountManageActivity) con).updateUserPhoneNumber();
					dismiss();
				} else if (msg.what == 31){
					General.showToast(con, "修改手机号失败，请稍后重试！");
				} else if(msg.what == TIME_RUNNING) {
					btn_send_verify_code.setEnabled(false);
					btn_send_verify_code.setText(count + "秒后重新发送");
					btn_send_verify_code.setTextColor(con.getResources().getColor(R.color.gray));
				} else if(msg.what == TIME_OUT) {
					btn_send_verify_code.setEnabled(true);
					btn_send_verify_code.setText("获取验证码");
					btn_send_verify_code.setTextColor(con.getResources().getColor(R.color.white_blue));
				}
			}
		};
	}

	@Override
	protected void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_change_user_phonenumber, null);
		setContentView(rootView);

		ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
		ed_phone_number.requestFocus();
		txtTitle = (TextView) findViewById(R.id.dialog_txt_title);
		
		ed_verify_code = (EditText) findViewById(R.id.ed_verify_code);
		btn_send_verify_code = (Button) findViewById(R.id.btn_send_verify_code);
		btn_send_verify_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendVerifyCode();
			}
		});
		tv_sms_notice = (TextView) findViewById(R.id.tv_sms_notice);
		tv_error_tip = (TextView) findViewById(R.id.tv_error_tip);
		
		listenerComfirm = new OnConfirmClickListener() {

			@Override
			public void onConfirm() {
				commit();
			}
		};
	}
	
	/**
	 * Clears any earlier notice and validates the number before doing anything. It then starts
	 * GetSMS with isMember "false" and the countdown together, so the button locks before the
	 * server replies.
	 */
	private void sendVerifyCode() {
		tv_sms_notice.setVisibility(View.GONE);
		phoneNumber = ed_phone_number.getText().toString().trim();
		
		if(General.isPhoneNumberValuable(con, phoneNumber)) {
			if(NetworkUtils.isNetworkConnected(con)) {
				progressWindow.showProgPopUp(con.getString(R.string.verify_sending));
				new GetSMS(phoneNumber, "false").start();
				startCount();
			} else {
				General.showToast(con, con.getString(R.string.net_connect_failed));
			}
		}
	}
	
	/**
	 * Cancelling the previous Timer keeps repeated taps from running two countdowns at once.
	 */
	private void startCount() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// With a delay of 0 and a period of 1000 ms, the first run is immediate: 60
				// becomes 59. Runs with count 59 to 1 post TIME_RUNNING, and the run that reaches
				// 0 posts TIME_OUT.
				count--;
				Log.i(TAG, "count = " + count);
				Message message = new Message();
				if(count > 0) {
					message.what = TIME_RUNNING;
				} else {
					message.what = TIME_OUT;
					// Stops further runs of this task. The Timer itself is cancelled by the next
					// startCount or by dismiss.
					timerTask.cancel();
					count = 60;
				}
				handler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Runs from the confirm button. It checks both the number and the code locally, then only
	 * verifies the code; submitting the number happens later through message 26.
	 */
	private void commit() {
		phoneNumber = ed_phone_number.getText().toString();
		String verifyCode = ed_verify_code.getText().toString();
		if(General.isPhoneNumberValuable(con, phoneNumber)
				&& General.isVerifyCodeValuable(con, verifyCode)) {
			if(NetworkUtils.isNetworkConnected(con)) {
				progressWindow.showProgPopUp("正在验证短信码，请稍候 ...");
				new VerifyThread(phoneNumber, verifyCode).start();
			} else {
				General.showToast(con, con.getString(R.string.net_connect_failed));
			}
		}
	}
	
	private void commitNewPhoneNumber() {
		if(NetworkUtils.isNetworkConnected(con)) {
			progressWindow.showProgPopUp("正在绑定新手机号，请稍候 ...");
			// The old number is the one last saved under sharedPhoneNumber, and the new one is the
			// phoneNumber field set by commit.
			String oldPhoneNumber = General.readSharedPreferencesString(con, "sharedPhoneNumber");
			new CommitNewPhoneNumberThread(oldPhoneNumber, phoneNumber).start();
		} else {
			General.showToast(con, con.getString(R.string.net_connect_failed));
		}
	}
	
	/**
	 * Asks the server whether the SMS code matches the number. Response code 0 posts 26, any other
	 * code posts 27, and build, network or parse problems post 15 or 12.
	 */
	class VerifyThread extends Thread {
		private String phoneNumber;
		private String verifyCode;

		public VerifyThread(String phoneNumber, String verifyCode) {
			this.phoneNumber = phoneNumber;
			this.verifyCode = verifyCode;
		}

		@Override
		public void run() {
			Message message = new Message();
			String httpAddr = Constants.OOAC_URL_HOST + "/"
					+ Constants.OOAC_MEMBER_CHECKSMSCODE;
			Log.i(TAG, "addr = " + httpAddr);
			XmlEntity xmlEntity = new XmlEntity();
			xmlEntity.setVersion(Constants.VERSION);
			xmlEntity.setPackType(Integer
					.toString(Constants.PACK_TYPE_MEMBER_CHECKSMSCODE));
			xmlEntity.setEtpsId(Constants.gEtpsId_syvoLia);
			xmlEntity.setEtpsKey(Constants.gEtpsKey_syvoLia);
			xmlEntity.setMobileTel(phoneNumber);
			xmlEntity.setSMSCode(verifyCode);

			// The MAC is computed from the fields already set and stored before the XML is built,
			// so the request carries it.
			byte[] packMac = XmlUtils.getCheckSMSCodeRequestPackageMac(
					xmlEntity, Constants.SHARP);
			xmlEntity.setPackMac(CryptUtils.getHexString(packMac));

			String request = XmlUtils.createCheckSMSCodeRequestXml(xmlEntity);
			Log.i(TAG, "check sms code request xml: " + request);

			// An empty request means building failed, so 15 is posted without any network call.
			if (request.equals("")) {
				message.what = 15;
				handler.sendMessage(message);
				return;
			}

			HttpUtils httpUtils = new HttpUtils();
			String xml = httpUtils.postData(httpAddr, request, "text/xml", false);
			Log.i(TAG, "check sms code response xml: " + xml);
			if (xml.equals("")) {
				message.what = 12;
			} else {
				XmlEntity resp = XmlUtils.parseCheckSMSCodeResponseXml(xml);
				if (null == resp) {
					message.what = 15;
				} else if (resp.getResponseCode() == 0) {
					message.what = 26;
				} else {
					message.what = 27;
				}
			}
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Submits the old and new numbers to the server. It maps response code 0 to 30, 71 to 71 and
	 * any other code to 31.
	 */
	class CommitNewPhoneNumberThread extends Thread {
		private String oldPhoneNumber;
		private String phoneNumber;

		public CommitNewPhoneNumberThread(String oldPhoneNumber, String phoneNumber) {
			this.oldPhoneNumber = oldPhoneNumber;
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void run() {
			Message message = new Message();
			String httpAddr = Constants.OOAC_URL_HOST + "/"
					+ Constants.OOAC_MEMBER_RESET_USERID;
			Log.i(TAG, "addr = " + httpAddr);
			XmlEntity xmlEntity = new XmlEntity();
			xmlEntity.setVersion(Constants.VERSION);
			xmlEntity.setPackType(Integer
					.toString(Constants.PACK_TYPE_MEMBER_RESET_USERID));
			xmlEntity.setMobileType(Integer
					.toString(Constants.MOBILE_TYPE_MEMBER));
			xmlEntity.setOldUserId(oldPhoneNumber);
			xmlEntity.setUserID(phoneNumber);

			byte[] packMac = XmlUtils.getModifyPhoneNumberRequestPackageMac(xmlEntity, Constants.SHARP);
			xmlEntity.setPackMac(CryptUtils.getHexString(packMac));

			String request = XmlUtils.createModifyPhoneNumberRequestXml(xmlEntity);
			Log.i(TAG, "modify phone number request xml: " + request);
			if (request.equals("")) {
				message.what = 15;
				handler.sendMessage(message);
				return;
			}

			HttpUtils httpUtils = new HttpUtils();
			String xml = httpUtils.postData(httpAddr, request, "text/xml", false);
			Log.i(TAG, "modify phone number response xml: " + xml);
			if (xml.equals("")) {
				message.what = 12;
			} else {
				XmlEntity resp = XmlUtils.parseModifyPhoneNumberResponseXml(xml);
				if (null == resp) {
					message.what = 15;
				} else if (resp.getResponseCode() == 0) {
					message.what = 30;
					// Runs on the worker thread before 30 is posted, so the local token-user
					// record already holds the new number when the UI updates.
					DatabaseUtils.updateTokenUser2DB(con, oldPhoneNumber,phoneNumber);
				} else if (71 == resp.getResponseCode()) {
					message.what = 71;
				} else {
					message.what = 31;
				}
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * Asks the server to send a verify code to mobileNo. SendSmsXmlEntity builds the request and
	 * also parses the reply. Codes 0, 71 and 232 map to messages of their own, and any other code
	 * maps to 21.
	 */
	class GetSMS extends Thread {
		private String mobileNo;
		private String isMember;

		public GetSMS(String mobileNo, String isMember){
			this.mobileNo = mobileNo;
			this.isMember = isMember;
		}
		@Override
		public void run() {
			Message message = new Message();
			String httpAddr = Constants.OOAC_URL_HOST + "/"
					+ Constants.OOAC_MEMBER_GET_VERIFY_SMSCODE;
			Log.i(TAG, "addr = " + httpAddr);
			SendSmsXmlEntity xmlEntity = new SendSmsXmlEntity(Constants.VERSION,
					Constants.PACK_TYPE_MEMBER_GETSMSCODE_VERIFY, Constants.MOBILE_TYPE,
					Constants.gEtpsId_syvoLia, Constants.gEtpsKey_syvoLia,
					Constants.SMS_PREFIX, Constants.SMS_SUFFIX, mobileNo, isMember);
			String request = xmlEntity.getReqXml();
			Log.i(TAG, "GetSMSCode request xml: " + request);

			if (request.equals("")) {
				message.what = 15;
				handler.sendMessage(message);
				return;
			}

			HttpUtils httpUtils = new HttpUtils();
			String xml = httpUtils.postData(httpAddr, request, "text/xml", false);
			Log.i(TAG, "GetSMSCode response xml: " + xml);
			if (xml.equals("")) {
				message.what = 12;
			} else {
				// A null result means the reply could not be parsed and is reported as 15.
				BaseRespEntity resp = xmlEntity.setRespEntity(xml);
				if (null == resp) {
					message.what = 15;
				} else if (resp.getResponseCode() == 0) {
					message.what = 20;
				} else if (71 == resp.getResponseCode()) {
					message.what = 71;
				} else if (232 == resp.getResponseCode()) {
					message.what = 232;
				} else {
					message.what = 21;
				}
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * Stops the countdown so no ticks are posted to the handler after the dialog closes.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
