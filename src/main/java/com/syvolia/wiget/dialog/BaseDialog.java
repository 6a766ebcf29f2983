/*
 * Base for full-screen dialogs with a shared title, content text and OK/cancel buttons. The
 * constructor first calls the subclass's init, which must inflate a layout into rootView and set
 * it as content. It then looks up the shared views; a layout without them throws during setup, and
 * that exception is caught, leaving the missing fields null. Chainable setters configure text and
 * listeners, show plays a slide-up fade on rootView, and onClick sends the two buttons to
 * listeners that default to dismiss.
 */
package com.syvolia.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.syvolia.token.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener{
    
    public final static int BUTTON_OK = 0;
    public final static int BUTTON_CANCEL = 1;
    private View viewDiving;
    protected View rootView;
    protected Button btnCancel, btnOk;
    protected TextView txtTitle, txtContent;
    /**
     * Protected so subclasses can set it directly in init, as the passcode dialog does.
     */
    protected OnConfirmClickListener listenerComfirm;
    protected OnCancelClickListener listenerCancel;
    
    public interface OnConfirmClickListener {
        void onConfirm();
    }
    
    public interface OnCancelClickListener {
        void onCancel();
    }
	
	public BaseDialog(Context context) {
		super(context, R.style.Dialog_Normal);
		// Runs before the subclass constructor body and its field initializers, so init cannot
		// rely on subclass fields set there.
		init(context);
		// If a button or the title is absent, the call on it throws; fields found before that
		// point keep their values.
		try{
		    initPublicVIew();
		}catch(NullPointerException e){
		    // layouts without the shared title and buttons
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the dialog window to fill the screen in both directions.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
    }
	
	private void initPublicVIew(){
	    txtTitle = (TextView) findViewById(R.id.dialog_txt_title); 
	    txtContent = (TextView) findViewById(R.id.dialog_txt_content); 
	    btnCancel= (Button) findViewById(R.id.dialog_btn_cancel); 
	    btnOk = (Button) findViewById(R.id.dialog_btn_ok);
	    viewDiving = findViewById(R.id.dialog_diving);
	    
	    btnCancel.setOnClickListener(this);
	    btnOk.setOnClickListener(this);
	    
	    txtTitle.setText(R.string.pop_notice);
	}
	
	public BaseDialog setTitleID(int titleID){
        txtTitle.setText(titleID);
        return this;
    }
	
	public BaseDialog setTitleText(String titleText){
        txtTitle.setText(titleText);
        return this;
    }
	
	public BaseDialog setContentText(int contentText){
        txtContent.setText(contentText);
        return this;
    }
	
	public BaseDialog setContentText(String contentText){
        txtContent.setText(contentText);
        return this;
    }
	
	public BaseDialog setOkText(int textID){
        btnOk.setText(textID);
        return this;
    }
	
	public BaseDialog setOkText(String text){
        btnOk.setText(text);
        return this;
    }
	
	public BaseDialog setCancelText(int textID){
        btnCancel.setText(textID);
        return this;
    }
	
	public BaseDialog setCancelText(String text){
        btnCancel.setText(text);
        return this;
    }
	
	public BaseDialog setConfirmListener(OnConfirmClickListener listener){
	    listenerComfirm = listener;
	    return this;
	}
	
	public BaseDialog setCancelListener(OnCancelClickListener listener){
        listenerCancel = listener;
        return this;
    }
	
	public BaseDialog showOneBtn(int mode){
	    // BUTTON_CANCEL keeps only the cancel button, and any other mode keeps only OK. The
	    // divider is hidden and the remaining button gets the white background.
	    viewDiving.setVisibility(View.GONE);
	    if(BUTTON_CANCEL == mode){
	        btnOk.setVisibility(View.GONE);
	        btnCancel.setBackgroundResource(R.drawable.select_btn_white);
	    }else{
	        btnCancel.setVisibility(View.GONE);
	        btnOk.setBackgroundResource(R.drawable.select_btn_white);
	    }
	    return this;
    }
	
	protected abstract void init(Context context);
	
	@Override
	public void show() {
	    super.show();
        AnimationSet animSet = new AnimationSet(true);
        // Slides the content up from half its own height below its place to its final position.
        Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                                 Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        Animation alpha = new AlphaAnimation(0.5f, 1.0f);
        animSet.addAnimation(trans);
        animSet.addAnimation(alpha);
        // Setting the duration on the set applies 500 ms to both children, and the shared
        // interpolator from the constructor argument drives both.
        animSet.setDuration(500L);
        rootView.startAnimation(animSet);
	}

    @Override
    public void onClick(View v) {
        // Defaults are filled in lazily and only when null, so a listener set earlier, even in
        // init, is kept.
        if(listenerComfirm == null){
            listenerComfirm = new OnConfirmClickListener() {
                @Override
                public void onConfirm() {
                    dismiss();
                }
                
            };
        }
        if(listenerCancel == null){
            listenerCancel = new OnCancelClickListener() {
                @Override
                public void onCancel() {
                    dismiss();
                }
            };
        }
        switch (v.getId()) {
            case R.id.dialog_btn_cancel:
                listenerCancel.onCancel();
                break;
            case R.id.dialog_btn_ok:
                // Falls through into default, which only breaks.
                listenerComfirm.onConfirm();
            default:
                break;
        }
        
    }
	
}
