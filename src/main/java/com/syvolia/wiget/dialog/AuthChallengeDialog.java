/*
 * A dialog where the user types a challenge code or taps a QR icon to scan one, which opens the
 * scanner through the hosting activity. The caller gets the typed code back with getChallengeCode
 * and the bundle it passed in with getBundle. Showing the dialog also opens the soft keyboard on
 * the input field.
 */
package com.syvolia.wiget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvolia.token.R;
import com.syvolia.ui.QRScannerActivity;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.PhoneUtils;

public class AuthChallengeDialog extends BaseDialog{

    /**
     * Held only so the caller can read it back later; the dialog itself never reads from it.
     */
    private Bundle bundle;
    private ImageView imgQR;
    private EditText editChallenge;
    private BaseActivity activity;

    public AuthChallengeDialog(Context context, BaseActivity activity, Bundle bundle) {
        super(context);
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    protected void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_challenge_layout, null);
        setContentView(rootView);
        editChallenge = (EditText) findViewById(R.id.dcl_edt_code);
        imgQR = (ImageView) findViewById(R.id.dcl_img_qr);
        // init runs inside BaseDialog's constructor, before this class assigns activity, so the
        // listener must read the field when clicked rather than capture it now.
        imgQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the scanner with request code 1 through the activity passed in; nothing
                // in this dialog receives the scan result.
                activity.openActivity4Result(QRScannerActivity.class, 1);
            }
        });
    }

    /**
     * @Desc:set challenge code, ignored when empty
     * @param code:challenge code
     */
    public void setChallengeCode(String code){
        // An empty code leaves whatever text the field already holds.
        if(!CryptUtils.isEmpty(code))
            editChallenge.setText(code);
    }

    public String getChallengeCode(){
        return editChallenge.getText().toString().trim();
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void show() {
        super.show();
        // The keyboard is opened after super.show so the field is already on screen.
        PhoneUtils.openSoftKeyboard(getContext(), editChallenge);
    }
}
