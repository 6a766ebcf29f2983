/*
 * Collects a six-digit PIN through a hidden EditText whose characters are mirrored one per box
 * into six TextViews, and runs the flow chosen by mode: create (enter and confirm), check (compare
 * with the stored PIN) or change (verify the old PIN, then enter and confirm a new one). Every
 * decision is made in the text watcher once the entry reaches six characters; success writes
 * through DatabaseUtils where needed, fires btnOk's click handler and dismisses. The forget link
 * hides this dialog and opens an SMSDialog whose confirmed code is checked on a background task.
 */
package com.syvolia.wiget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.model.xmlentity.BaseXmlEntity;
import com.syvolia.model.xmlentity.CheckSmsXmlEntity;
import com.syvolia.token.R;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.PhoneUtils;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.wiget.ProgressPopUpWindow;

/**
 * 数字显示为6个
 *
 */
public class PINDialog extends BaseDialog {
	
	public static final int MODE_CREATE = 0; //设置键盘锁
	public static final int MODE_CHANGE = 1; //更改键盘锁
	public static final int MODE_CHECK = 2; //检查键盘锁
	private TextView txtPin1;
	private TextView txtPin2;
	private TextView txtPin3;
	private TextView txtPin4;
	private TextView txtPin5;
	private TextView txtPin6;
	private TextView txtForget;
	private TextView txtNotice;
	private EditText edtPin;
	/**
	 * Holds the first entry of a new PIN or the stored PIN just read; 0 means no first entry is
	 * held yet, and the change flow resets it to 0 once the old PIN is verified.
	 */
	private int pin;
	private int mode;
	/**
	 * Set in change mode once the old PIN matched, so later six-digit entries are taken as the new
	 * PIN and its confirmation.
	 */
	private boolean isChecked;
	private SMSDialog smsDialog;
	private String userID;

	public PINDialog(Context context, String userID, int mode) {
		super(context);
		this.userID = userID;
		this.mode = mode;
	}

	@Override
	protected void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_pin_layout, null);
		setContentView(rootView);

		txtPin1 = (TextView) findViewById(R.id.dpl_txt_pass1);
		txtPin2 = (TextView) findViewById(R.id.dpl_txt_pass2);
		txtPin3 = (TextView) findViewById(R.id.dpl_txt_pass3);
		txtPin4 = (TextView) findViewById(R.id.dpl_txt_pass4);
		txtPin5 = (TextView) findViewById(R.id.dpl_txt_pass5);
		txtPin6 = (TextView) findViewById(R.id.dpl_txt_pass6);
		txtForget = (TextView) findViewById(R.id.dpl_txt_forget);
		txtNotice = (TextView) findViewById(R.id.dpl_txt_notice);
		edtPin = (EditText) findViewById(R.id.dpl_edt);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "digiface.ttf");
		txtPin1.setTypeface(tf);
		txtPin2.setTypeface(tf);
		txtPin3.setTypeface(tf);
		txtPin4.setTypeface(tf);
		txtPin5.setTypeface(tf);
		txtPin6.setTypeface(tf);
		edtPin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each box shows the character at its index or blanks, so clearing the field with
				// setText("") re-enters this method with length 0 and empties all six boxes
				// without reaching any branch below.
				txtPin6.setText(s.length() > 5 ? s.charAt(5) + "" : "");
				txtPin5.setText(s.length() > 4 ? s.charAt(4) + "" : "");
				txtPin4.setText(s.length() > 3 ? s.charAt(3) + "" : "");
				txtPin3.setText(s.length() > 2 ? s.charAt(2) + "" : "");
				txtPin2.setText(s.length() > 1 ? s.charAt(1) + "" : "");
				txtPin1.setText(s.length() > 0 ? s.charAt(0) + "" : "");
				
				// Nothing is checked before the sixth character; entering 123456 twice in create
				// mode holds 123456 in pin on the first pass and writes it on the second.
				if (s.length() == 6 && mode == MODE_CREATE) {
					if (pin == 0) {
						edtPin.setText("");
						pin = Integer.parseInt(s.toString());
						setNoticeTxt("请再输入一次", true);
					} else {
						if (pin == Integer.parseInt(s.toString())) {
							DatabaseUtils.writePIN2DB(getContext(), pin, userID);
							btnOk.performClick();
							PINDialog.this.dismiss();
							Toast.makeText(getContext(), R.string.token_pwd_create_success, Toast.LENGTH_SHORT).show();
						} else {
							// On a mismatch pin keeps the first entry, so the next six digits are
							// compared with it again rather than starting over.
							edtPin.setText("");
							setNoticeTxt(R.string.token_pwd_confirm_error, false);
						}
					}
				} else if (s.length() == 6 && mode == MODE_CHECK) {
					// The stored PIN is reread on every attempt; a wrong entry clears the field
					// and leaves the dialog open for another try.
					pin = DatabaseUtils.readPINFromDB(getContext(), userID);
					if (pin == Integer.parseInt(s.toString())) {
						btnOk.performClick();
						PINDialog.this.dismiss();
					} else {
						edtPin.setText("");
						setNoticeTxt(R.string.token_pwd_failed, false);
					}
				} else if (s.length() == 6 && mode == MODE_CHANGE) {
					if (!isChecked) {
						pin = DatabaseUtils.readPINFromDB(getContext(), userID);
						if (pin == Integer.parseInt(s.toString())) {
							isChecked = true;
							pin = 0;
							setNoticeTxt(R.string.token_pwd_new_hint, true);
						} else {
							setNoticeTxt(R.string.token_pwd_failed, false);
						}
						// The field is cleared whether or not the old PIN matched; a miss leaves
						// isChecked false so the next entry is checked against the stored PIN
						// again.
						edtPin.setText("");
					} else {
						// After the old PIN matched, pin is 0, so the first new entry is held here
						// and the second must equal it before it is written.
						if (pin <= 0) {
							pin = Integer.parseInt(s.toString());
							edtPin.setText("");
							setNoticeTxt(R.string.token_pwd_confirm_hint, true);
						} else {
							if (pin != Integer.parseInt(s.toString())) {
								edtPin.setText("");
								setNoticeTxt(R.string.token_pwd_confirm_error, false);
							} else {
								DatabaseUtils.writePIN2DB(getContext(), pin, userID);
								btnOk.performClick();
								PINDialog.this.dismiss();
							}
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// hide() rather than dismiss() keeps this dialog and its SMS dialog so it can be shown
		// again after the SMS check.
		txtForget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				showSmsDialog();
			}
		});
	}
	
	/**
	 * One SMSDialog is reused; listeners are attached only when it is built, and dismiss() nulls
	 * the field so the next call builds a fresh one.
	 */
	private void showSmsDialog() {
		if (smsDialog != null) {
			smsDialog.show();
		} else {
			smsDialog = new SMSDialog(getContext(), userID);
			smsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					PINDialog.this.dismiss();
				}
			});
			smsDialog.setConfirmListener(new OnConfirmClickListener() {
				
				@Override
				public void onConfirm() {
					// getSmsCode returns null for a blank entry, so no request is sent and the SMS
					// dialog stays visible.
					String code = smsDialog.getSmsCode();
					if (!CryptUtils.isEmpty(code)) {
						new CheckSMSTask().execute(code);
						smsDialog.hide();
					}
				}
			}).show();
		}
	}
	
	public void setNoticeTxt(String txt, boolean isNormal) {
		if (isNormal) {
			txtNotice.setTextColor(Color.parseColor("#3b3b3b"));
		} else {
			txtNotice.setTextColor(Color.RED);
		}
		txtNotice.setText(txt);
	}
	
	public void setNoticeTxt(int resId, boolean isNormal) {
		if (isNormal) {
			txtNotice.setTextColor(Color.parseColor("#3b3b3b"));
		} else {
			txtNotice.setTextColor(Color.RED);
		}
		txtNotice.setText(resId);
	}
	
	public String getEdtText() {
		String txt = edtPin.getText().toString().trim();
		if (CryptUtils.isEmpty(txt)) {
			txt = null;
		}
		return txt;
	}
	
	@Override
	public void show() {
		super.show();
		if (mode == MODE_CREATE) {
			txtForget.setVisibility(View.GONE);
		} else {
			txtForget.setVisibility(View.VISIBLE);
		}
		PhoneUtils.openSoftKeyboard(getContext(), edtPin);
	}
	
	@Override
	public void dismiss() {
		if (smsDialog != null) {
			smsDialog.dismiss();
			smsDialog = null;
		}
		super.dismiss();
	}
	
	/**
	 * Posts the user ID and SMS code to the check endpoint off the UI thread, then applies the
	 * result on the UI thread while a progress popup covers the wait.
	 */
	class CheckSMSTask extends AsyncTask<String, Integer, BaseXmlEntity> {
		private ProgressPopUpWindow mPop;
		
		@Override
		protected void onPreExecute() {
			mPop = new ProgressPopUpWindow(getContext());
			mPop.showProgPopUp("正在验证...");
			super.onPreExecute();
		}
		
		@Override
		protected BaseXmlEntity doInBackground(String... params) {
			String addr = Constants.OOAC_URL_HOST + "/"
					+ Constants.OOAC_MEMBER_CHECKSMSCODE;
			CheckSmsXmlEntity entity = new CheckSmsXmlEntity(Constants.VERSION, Constants.PACK_TYPE_MEMBER_CHECKSMSCODE, Constants.MOBILE_TYPE,
					Constants.gEtpsId_syvoLia, Constants.gEtpsKey_syvoLia, userID, params[0]);
			String reqXml = entity.getReqXml();
			String responseData = new HttpUtils().postData(addr, reqXml, "text/xml", false);
			entity.setRespEntity(responseData);
			return entity;
		}
		
		@Override
		protected void onPostExecute(BaseXmlEntity result) {
			if (mPop != null) {
				mPop.closePopupWindow();
				mPop = null;
			}
			// Code 0 sets the stored PIN to 0 and continues; any other code is turned into a
			// message by ResponseCodeUtils.
			if (result.getResponseCode() == 0) {
				DatabaseUtils.writePIN2DB(getContext(), 0, userID);
				if (smsDialog != null) {
					smsDialog.hide();
				}
				if (mode == MODE_CHANGE) {
					// In change mode a successful SMS check turns the flow into create mode, so
					// the user sets a new PIN with a confirm step instead of entering the old one.
					// pin may still hold the stored PIN from a failed old-PIN check; clearing it
					// makes the next entry the new PIN.
					mode = MODE_CREATE;
					pin = 0;
					edtPin.setText("");
					setNoticeTxt(R.string.token_pwd_new_hint, true);
					show();
				} else {
					btnOk.performClick();
					dismiss();
				}
			} else {
				// If the SMS dialog was dismissed while the request ran, the error goes to a toast
				// and this dialog closes; otherwise it is shown in the SMS dialog again.
				if (smsDialog == null) {
					Toast.makeText(getContext(), ResponseCodeUtils.getText4Res(result.getResponseCode()), Toast.LENGTH_SHORT).show();
					dismiss();
				} else {
					smsDialog.setNoticeText(ResponseCodeUtils.getText4Res(result.getResponseCode()));
					smsDialog.show();
				}
			}
			super.onPostExecute(result);
		}
		
	}

}
