/*
 * Offers a single tap target that opens a choice between adding a new token and recovering
 * existing ones. Adding opens EtpsListActivity and closes this screen. Recovering asks for an SMS
 * code, and a background task posts a recover request with that code, the user ID and the string
 * from CryptUtils.getKeyFactorStr. Returned tokens are written to the local database and a shared
 * flag is raised. On success the token screen opens with a summary toast; on failure the SMS
 * dialog is shown again with the server's message. The dialogSMS field is shared between the
 * confirm listener and the task so the dialog can be reused after an error.
 */
package com.syvolia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.xmlentity.BaseXmlEntity;
import com.syvolia.model.xmlentity.TokenRecoverXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.wiget.ProgressPopUpWindow;
import com.syvolia.wiget.dialog.BaseDialog;
import com.syvolia.wiget.dialog.ChoiceDialog;
import com.syvolia.wiget.dialog.SMSDialog;

import java.util.List;

/**
 * <p>
 * 添加令牌GUI选择界面
 * 
 */
public class TokenAddGuiActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Kept across the request so onPostExecute can dismiss it on success or re-show it with an
     * error; it is set to null once dismissed.
     */
    private SMSDialog dialogSMS;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_token_add_gui);
        this.findViewById(R.id.atag_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.atag_view:
                // Declared final so the anonymous listener can dismiss it.
                final ChoiceDialog dialog = new ChoiceDialog(this);
                dialog.setTitleID(R.string.title_add_type);
                dialog.setOnChoiceListener(new ChoiceDialog.ChoiceListener() {

                    @Override
                    public void onRecover() {
                        dialog.dismiss();
                        showSmsDialog();
                    }

                    @Override
                    public void onAddNew() {
                        // The next screen is opened before finishing, and finishing removes this
                        // chooser so going back does not return to it.
                        openActivity(EtpsListActivity.class);
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }
    }

    private void showSmsDialog() {
        dialogSMS = new SMSDialog(TokenAddGuiActivity.this, userID);
        dialogSMS.setConfirmListener(new BaseDialog.OnConfirmClickListener() {

            @Override
            public void onConfirm() {
                String code = dialogSMS.getSmsCode();
                // An empty code sends nothing and leaves the dialog open.
                if (!CryptUtils.isEmpty(code)) {
                    String url = Constants.OOAC_URL_HOST + "/"
                            + Constants.OOAC_URL_RECOVER;
                    new BackupTask().execute(url, code);
                    // The dialog is hidden rather than dismissed, so a failed request can show it
                    // again with the error text.
                    dialogSMS.hide();
                }
            }
        }).show();
    }

    class BackupTask extends AsyncTask<String, Integer, BaseXmlEntity> {

        private ProgressPopUpWindow mPop;
        /**
         * These serial-number groups come from getTokenSNGroup and getRecoverTokenSNGroup on the
         * background thread and are read back in onPostExecute; they stay null when the response
         * code is non-zero.
         */
        private String tokenFailed;
        private String tokenRecover;

        @Override
        protected void onPreExecute() {
            mPop = new ProgressPopUpWindow(TokenAddGuiActivity.this);
            mPop.showProgPopUp(getString(R.string.token_recover_doing));
            super.onPreExecute();
        }

        @Override
        protected BaseXmlEntity doInBackground(String... params) {
            // 向服务器请求恢复令牌
            String url = params[0];
            String smsCode = params[1];
            BaseXmlEntity xmlEntity = new TokenRecoverXmlEntity(
                    Constants.VERSION,
                    Constants.PACK_TYPE_RECOVER,
                    Constants.MOBILE_TYPE,
                    Constants.gEtpsId_syvoLia,
                    CryptUtils.getKeyFactorStr(TokenAddGuiActivity.this
                            .getContentResolver()), userID, smsCode);
            String xml = xmlEntity.getReqXml();
            HttpUtils httpUtils = new HttpUtils();
            // Calls the postData overload that takes an extra argument, here 60000 (30 * 1000 *
            // 2).
            String responseXml = httpUtils.postData(url, xml, "text/xml", false,
                    30 * 1000 * 2);
            BaseRespEntity resp = xmlEntity
                    .setRespEntity(responseXml);
            // Tokens are stored only when the code is 0 and the list is non-empty; the two groups
            // are read on any success, even when no tokens came back.
            if (resp.getResponseCode() == 0) {
                List<TokenEntity> tokens = ((TokenRecoverXmlEntity) xmlEntity)
                        .getTokens();
                if (tokens != null && tokens.size() > 0) {
                    // 恢复成功,将数据回写本地
                    DatabaseUtils.insertTokenList2DB(context, userID, tokens);
                    // Set only after a database write, as a shared signal that the stored tokens
                    // changed.
                    Constants.gDBTokenChanged = true;
                }
                tokenFailed = ((TokenRecoverXmlEntity) xmlEntity)
                        .getTokenSNGroup();
                tokenRecover = ((TokenRecoverXmlEntity) xmlEntity)
                        .getRecoverTokenSNGroup();
            }
            return xmlEntity;
        }

        @Override
        protected void onPostExecute(BaseXmlEntity result) {
            if (mPop != null) {
                mPop.closePopupWindow();
                mPop = null;
            }
            int responseCode = result.getResponseCode();
            String txt = "";
            if (responseCode == 0) {
                if (dialogSMS != null) {
                    dialogSMS.dismiss();
                    dialogSMS = null;
                }
                // 显示恢复结果
                if (!CryptUtils.isEmpty(tokenFailed)) {
                    txt = String.format(getString(R.string.token_recover_error),
                            tokenFailed);
                } else {
                    txt = getString(R.string.token_recover_success);
                }
                // For example, with tokenRecover "A" and tokenFailed "B", txt becomes the
                // token_recovers text for A, two spaces, then the token_recover_error text for B;
                // with both empty it is just token_recover_success.
                if (!CryptUtils.isEmpty(tokenRecover)) {
                    txt = String.format(getString(R.string.token_recovers),tokenRecover)+"  "+txt;
                }
                openActivity(TokenActivity.class);
                // 关闭页面
                finish();
            } else {
                // 显示提示信息
                txt = ResponseCodeUtils.getText4Res(responseCode);
                // While the dialog still exists, the error is shown inside it and the method
                // returns early, so no toast appears and super.onPostExecute is skipped; only when
                // dialogSMS is null does the error fall through to the toast.
                if (dialogSMS != null) {
                    dialogSMS.show();
                    dialogSMS.setNoticeText(txt);
                    return;
                }
            }
            Toast.makeText(TokenAddGuiActivity.this.getApplicationContext(),
                    txt, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }
}
