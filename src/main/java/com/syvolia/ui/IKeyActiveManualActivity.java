/*
 * Activates the token without a server: shows a random string from IkeyAndroidImpl and checks the
 * code the user types against that same string. On success the returned seed is stored encrypted
 * under "ikeySeed" and IKeyActivity is opened.
 */
package com.syvolia.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.General;
import com.syvolia.util.TokenUtils;

import net.renvedex.impl.IkeyAndroidImpl;

public class IKeyActiveManualActivity extends BaseActivity {

	private TextView txtRandom;
	private EditText edtCode;

	private Toast toast;
	private String random;
	private IkeyAndroidImpl ikey;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_ikey_active_manual);
		txtRandom = (TextView) findViewById(R.id.aiam_txt_random);
		edtCode = (EditText) findViewById(R.id.aiam_edt_code);
	}

	@Override
	protected void doAfterInit() {
		ikey = new IkeyAndroidImpl();
		random = ikey.RandomStr();
		// Only a string of at least 16 characters is cut to 16 and shown in four groups, e.g.
		// "0123456789abcdefXY" becomes "0123-4567-89ab-cdef"; a shorter one is not shown and
		// super.doAfterInit is skipped.
		if (random.length() >= 16) {
			random = random.substring(0, 16);
			txtRandom.setText(
					random.substring(0, 4) + "-" + random.substring(4, 8) + "-"
							+ random.substring(8, 12) + "-" + random.substring(12));
			super.doAfterInit();
		}
	}

	/** 保存数据 */
	public void onOk(View v) {
		String code = edtCode.getText().toString().trim();
		if (CryptUtils.isEmpty(code)) {
			showToast("请输入特征码");
			return;
		}
		String[] results = ikey.Check(random, code);
		// Success needs status "0" in the first element and a seed in the second; anything else
		// keeps the screen open for another try.
		if (results == null || results.length < 2 || !"0".equals(results[0])) {
			showToast("特征码错误，请重新输入");
			return;
		}

		General.writeSharedPreferences(this, "ikeySeed", TokenUtils.getEnSeed(this, CryptUtils.getHexBytes(results[1])));
		Intent intent = new Intent(this, IKeyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/** Toast提示 */
	private void showToast(String text) {
		// Reuses one Toast so a new message replaces the visible one instead of queuing behind it.
		if (toast != null) {
			toast.setText(text);
			toast.show();
		} else {
			toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/** 取消激活 */
	public void onCancel(View v) {
		finish();
	}
}
