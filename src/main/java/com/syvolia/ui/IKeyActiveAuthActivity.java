/*
 * Collects host, port, user name and password, checks them on the main thread, then in an
 * AsyncTask connects to the server through IkeyAndroidImpl and requests a token seed. A reply
 * whose first element is "0" carries the seed as hex in its second element. That seed is stored
 * encrypted under the "ikeySeed" preference that IKeyActivity reads, and the token screen opens.
 * Any other reply keeps the user on this screen with a message.
 */
package com.syvolia.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DialogUtils;
import com.syvolia.util.General;
import com.syvolia.util.PhoneUtils;
import com.syvolia.util.TokenUtils;
import com.syvolia.wiget.ProgressPopUpWindow;

import net.renvedex.impl.IkeyAndroidImpl;

public class IKeyActiveAuthActivity extends BaseActivity {

	private EditText edtHost;
	private EditText edtPort;
	private EditText edtUserName;
	private EditText edtPassWord;

	private IkeyAndroidImpl ikey;

	public static final String HOST = "";
	public static final String PORT = "";
	public static final String UNAME = "";
	public static final String UPASS = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_ikey_active_auth);
		edtHost = (EditText) findViewById(R.id.aiaa_edt_host);
		edtPort = (EditText) findViewById(R.id.aiaa_edt_port);

		edtPort.setInputType(InputType.TYPE_CLASS_NUMBER);

		edtPort.setFilters(
				new InputFilter[] {
						// 输入只能是数字
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								// Returning null keeps the typed text as is; returning an empty
								// string drops it, which is how a run with a non-digit is refused.
								if (!TextUtils.isEmpty(source)) {
									String srcStr = source.toString();
									int length = srcStr.length();
									// A single non-digit rejects the whole inserted run, so
									// pasting "80a" inserts nothing rather than "80".
									for (int i = 0; i < length; i++) {
										char c = srcStr.charAt(i);
										if (c < '0' || c > '9') {
											source = "";
											break;
										}
									}
								}
								return source;
							}
						},
						// 长度控制
						new InputFilter.LengthFilter(5) });

		edtUserName = (EditText) findViewById(R.id.aiaa_edt_username);
		edtPassWord = (EditText) findViewById(R.id.aiaa_edt_password);
		ikey = new IkeyAndroidImpl();

		edtHost.setText(HOST);
		edtPort.setText(PORT);
		edtUserName.setText(UNAME);
		edtPassWord.setText(UPASS);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			edtHost.requestFocus();
			// Runs on every focus gain, so focus and the keyboard return to the host field each
			// time the window comes back to the front.
			PhoneUtils.openSoftKeyboard(this, edtHost);
		}
	}

	/** 保存数据 */
	public void onOk(View v) {
		final String host = getValue4Edt(edtHost);
		final String port = getValue4Edt(edtPort);
		final String userName = getValue4Edt(edtUserName);
		final String passWord = getValue4Edt(edtPassWord);

		// getValue4Edt returns null for text that CryptUtils.isEmpty flags after trimming, so this
		// one check covers those fields as well as truly blank ones.
		if (host == null || port == null || userName == null || passWord == null) {
			DialogUtils.showMsgDialog(this, R.string.pop_notice, "请填写完整数据", null);
			return;
		}
		int nport = 0;
		try {
			nport = Integer.parseInt(port);
		} catch (Exception e) {
			DialogUtils.showMsgDialog(this, R.string.pop_notice, "请填写正确的端口号", null);
			return;
		}
		// Accepts 1 to 65535; the five-character limit alone would still allow values up to 99999.
		if (nport <= 0 || nport > 65535) {
			DialogUtils.showMsgDialog(this, R.string.pop_notice, "请填写正确的端口号", null);
			return;
		}
		// doInBackground reads these by index, so the order host, port, user name, password must
		// be kept.
		new AsyncTask<String, Void, String[]>() {
			private ProgressPopUpWindow mPop;

			@Override
			protected void onPreExecute() {
				mPop = new ProgressPopUpWindow(IKeyActiveAuthActivity.this);
				mPop.showProgPopUp("激活中...");
				super.onPreExecute();
			}

			// Passes 10000 as the third argument of connect. A failed connect returns null without
			// asking for a seed. The port string is parsed again here, which cannot fail because
			// onOk already parsed the same string.
			@Override
			protected String[] doInBackground(String... params) {
				// 连接
				boolean result = ikey.connect(params[0], Integer.parseInt(params[1]), 10000);
				// 获取种子
				return result ? ikey.Token4Automatic(params[2], params[3]) : null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				if (mPop != null) {
					mPop.closePopupWindow();
					mPop = null;
				}
				// null means the connect step failed; a reply that is present but not "0" is
				// handled below, with its status shown in the toast.
				if (result == null) {
					Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
					super.onPostExecute(result);
					return;
				}
				if ("0".equals(result[0])) {
					String seed = result[1];
					// Stores the seed through TokenUtils.getEnSeed rather than as the received
					// hex; IKeyActivity reverses this with getDeSeed and getHexString.
					String enSeed = TokenUtils.getEnSeed(IKeyActiveAuthActivity.this, CryptUtils.getHexBytes(seed));
					General.writeSharedPreferences(IKeyActiveAuthActivity.this, "ikeySeed", enSeed);

					Intent intent = new Intent(IKeyActiveAuthActivity.this, IKeyActivity.class);
					// CLEAR_TOP removes any activities above an existing IKeyActivity on the back
					// stack; either way its doAfter runs on resume and reads the newly stored
					// seed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					finish();
				} else {
					Toast.makeText(getApplicationContext(), "自动开通失败:" + result[0], Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(host, port, userName, passWord);
	}

	/** 取消激活 */
	public void onCancel(View v) {
		finish();
	}

	/** 获取输入值 */
	private String getValue4Edt(EditText edt) {
		String str = edt.getText().toString().trim();
		if (CryptUtils.isEmpty(str)) {
			str = null;
		}
		return str;
	}
}
