/*
 * Shows a password prompt with a title, a show/hide toggle, connect and cancel buttons and a
 * waiting panel. The constructor builds every view, so the listener setters, setTitle, getPassword
 * and setState can be used as soon as the object exists. setState chooses which controls are
 * visible for entering, waiting and a wrong password.
 */
package com.syvolia.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolia.token.R;

public class PasswordDialog extends Dialog {

	private TextView tv_title;// 标题
	private TextView tv_psw_error;// 密码错误提示
	private EditText ed_psw;// 密码输入框
	private ImageView img_psw_unchecked;// 是否可见
	private Button btn_connect;// 连接
	private Button btn_cancel;// 取消
	private LinearLayout lL_input_psw;// 输入控件
	private LinearLayout lL_wait;// 等待控件
	private View view_vertical_line;

	/**
	 * Starts false to match the masked field and flips on each toggle click.
	 */
	private boolean bPasswordVisible = false;// 密码是否可见

	public PasswordDialog(Context context, String ssid) {
		super(context, R.style.Translate_NoTitle);
		// Back can cancel the dialog, but a touch outside it cannot.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {

		// Android requires window features to be requested before content is set, so this call
		// must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_password_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_psw_error = (TextView) findViewById(R.id.tv_psw_error);
		ed_psw = (EditText) findViewById(R.id.ed_psw);
		lL_input_psw = (LinearLayout) findViewById(R.id.lL_input_psw);
		lL_wait = (LinearLayout) findViewById(R.id.lL_wait);
		img_psw_unchecked = (ImageView) findViewById(R.id.img_psw_unchecked);
		img_psw_unchecked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// HideReturnsTransformationMethod shows the text as typed, while
				// PasswordTransformationMethod masks it; the toggle icon is swapped to match.
				if (!bPasswordVisible) {
					img_psw_unchecked
							.setBackgroundResource(R.drawable.check_psw_checked);
					ed_psw.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());

				} else {
					img_psw_unchecked
							.setBackgroundResource(R.drawable.check_psw_unchecked);
					ed_psw.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				bPasswordVisible = !bPasswordVisible;
				ed_psw.postInvalidate();
			}
		});
		btn_connect = (Button) findViewById(R.id.btn_connect);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		view_vertical_line = findViewById(R.id.view_vertical_line);
	}

	public void setOnConnectClickListener(View.OnClickListener l) {
		btn_connect.setOnClickListener(l);
	}

	public void setOnCancelClickListener(View.OnClickListener l) {
		btn_cancel.setOnClickListener(l);
	}

	public void setTitle(String title) {
		// An empty or null title leaves the current title unchanged.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText("接入  " + title);
		}
	}

	public String getPassword() {
		// The text is not trimmed; an empty field yields null.
		String password = ed_psw.getText().toString();
		if (TextUtils.isEmpty(password)) {
			password = null;
		}
		return password;
	}

	/**
	 * 1 shows the input, 2 shows the waiting panel and hides the input, connect button and
	 * divider, and 3 is 1 plus the error line; 1 and 3 clear the field, and any other value
	 * changes nothing.
	 */
	public void setState(int state) {
		if (state == 1) {// 输入密码
			lL_input_psw.setVisibility(View.VISIBLE);
			ed_psw.setText("");
			lL_wait.setVisibility(View.GONE);
			tv_psw_error.setVisibility(View.GONE);
			btn_connect.setVisibility(View.VISIBLE);
			view_vertical_line.setVisibility(View.VISIBLE);
		} else if (state == 2) {// 链接中
			lL_input_psw.setVisibility(View.GONE);
			lL_wait.setVisibility(View.VISIBLE);
			tv_psw_error.setVisibility(View.GONE);
			btn_connect.setVisibility(View.GONE);
			view_vertical_line.setVisibility(View.GONE);

		} else if (state == 3) {// 密码错误
			lL_input_psw.setVisibility(View.VISIBLE);
			ed_psw.setText("");
			lL_wait.setVisibility(View.GONE);
			tv_psw_error.setVisibility(View.VISIBLE);
			btn_connect.setVisibility(View.VISIBLE);
			view_vertical_line.setVisibility(View.VISIBLE);
		}

	}
}
