/*
 * Collects a contact string and feedback text, checks that both are non-empty, Base64-encodes the
 * feedback as UTF-8 bytes and posts it as an XML request from a background task. Validation errors
 * go to the notice label. While posting, the task shows a progress popup, then either toasts
 * success and closes the screen or toasts the message mapped from the server's response code.
 * doAfterInit wires the content field's editor action to the same submit path as the button.
 */
package com.syvolia.ui;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.model.xmlentity.BaseXmlEntity;
import com.syvolia.model.xmlentity.GetFeedBackXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.wiget.ProgressPopUpWindow;

import java.io.UnsupportedEncodingException;

import org.kobjects.base64.Base64;

public class SuggestActivity extends BaseActivity {

	/**
	 * Holds the inline validation messages; within this class only onOk writes it, and server
	 * errors go to toasts instead.
	 */
	private TextView txtNotice;
	/** 联系方式 */
	private EditText edtUser;
	/** 反馈内容 */
	private EditText edtContent;

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_suggest);
		this.txtNotice = (TextView) this.findViewById(R.id.as_txt_notice);

		// 联系方式
		this.edtUser = (EditText) this.findViewById(R.id.as_edt_user);
		// 反馈内容
		this.edtContent = (EditText) this.findViewById(R.id.as_edt_content);
	}

	/**
	 * <p>
	 * 点击时方法
	 * 
	 * @param v
	 *            控件视图
	 */
	public void onOk(View v) {
		// Both inputs are trimmed first, so whitespace-only entries reach the checks below as
		// empty strings.
		String user = this.edtUser.getText().toString().trim();
		String content = this.edtContent.getText().toString().trim();
		// 若联系方式为空
		if (CryptUtils.isEmpty(user)) {
			this.txtNotice.setText("联系方式不能为空");
			// 若反馈信息为空
		} else if (CryptUtils.isEmpty(content)) {
			this.txtNotice.setText("反馈信息不能为空");
		
		} else {
			// Only the feedback is Base64-encoded; the contact is sent as typed. If UTF-8 encoding
			// throws, content keeps its trimmed plain value and is still submitted.
			try {
				content = Base64.encode(content.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Parameters are positional: doInBackground reads index 0 as the contact and index 1
			// as the encoded content.
			new GetFeedBackTask().execute(user,content);
		}

	}

	/**
	 * <p>
	 * 获取反馈异步任务
	 * 
	 */
	class GetFeedBackTask extends AsyncTask<String, Integer, BaseXmlEntity> {

		/** 进度视图 */
		private ProgressPopUpWindow mPop;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created here because onPreExecute runs on the UI thread before doInBackground;
			// onPostExecute closes it and clears the reference.
			this.mPop = new ProgressPopUpWindow(SuggestActivity.this);
			this.mPop.showProgPopUp(SuggestActivity.this
					.getString(R.string.suggest_commit_doing));

		}

		@Override
		protected BaseXmlEntity doInBackground(String... params) {
			// 提交反馈信息并解析结果
			String httpAddr = Constants.OOAC_URL_HOST + "/"
					+ Constants.OOAC_URL_SUGGEST;
			GetFeedBackXmlEntity gXml = new GetFeedBackXmlEntity(
					Constants.VERSION,
					Constants.PACK_TYPE_MEMBER_SUGGEST,
					Constants.MOBILE_TYPE,
					params [0],
					params [1] );
			String xml = gXml.getReqXml();
			HttpUtils httpUtils = new HttpUtils();
			// 发送xml请求
			String responseXml = httpUtils.postData(httpAddr, xml, "text/xml",
					false);
			// 获取服务器返回数据
			gXml.setRespEntity(responseXml);

			// The same entity carries both the request and the parsed response, so onPostExecute
			// reads the response code from it.
			return gXml;
		}

		@Override
		protected void onPostExecute(BaseXmlEntity result) {
			if (this.mPop != null) {
				this.mPop.closePopupWindow();
				this.mPop = null;
			}
			// A code of 0 means success; any other value is turned into a message by
			// ResponseCodeUtils.getText4Res.
			int responseCode = result.getResponseCode();
			// 若提交成功
			if (responseCode == 0) {

				Toast.makeText(
						SuggestActivity.this.getApplicationContext(),
						R.string.suggest_commit_suggest, Toast.LENGTH_SHORT)
						.show();
				SuggestActivity.this.finish();

			} else {
				// 显示服务端错误提示信息
				Toast.makeText(
						SuggestActivity.this.getApplicationContext(),
						ResponseCodeUtils.getText4Res(responseCode),
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}

	@Override
	protected void doAfterInit() {
		super.doAfterInit();
		this.edtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Any editor action on the content field submits, whatever the action id or key
                // event; returning true marks the action as consumed.
                onOk(v);
                return true;
            }
        });
	}

}
