/*
 * A dialog with one text field that can set a hint and a length limit, hands back the trimmed
 * text, and opens the soft keyboard when shown.
 */
package com.syvolia.wiget.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.syvolia.token.R;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.PhoneUtils;

public class EditDialog extends BaseDialog {
	private EditText edtTxt;
	
	public EditDialog(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_layout, null);
		setContentView(rootView);
		this.edtTxt = (EditText) findViewById(R.id.del_edt);
	}

	/**
	 * edtTxt is assigned in init, so these setters work only after that has run.
	 */
	public EditDialog setEdtHint(int resid) {
		edtTxt.setHint(resid);
		return this;
	}

	public EditDialog setEdtHint(String txt) {
		edtTxt.setHint(txt);
		return this;
	}

	/**
	 * Replaces all existing filters with a single LengthFilter that caps the input at length
	 * characters.
	 */
	public EditDialog setEdtLength(int length) {
		edtTxt.setFilters(new InputFilter[] { new LengthFilter(length) });
		return this;
	}

	/**
	 * Returns null instead of text when CryptUtils.isEmpty reports the trimmed input empty.
	 */
	public String getEdtText() {
		String txt = edtTxt.getText().toString().trim();
		return CryptUtils.isEmpty(txt) ? null : txt;
	}
	
	public void setEdtText(String text){
		edtTxt.setText(text);
	}
	
	@Override
	public void show() {
		super.show();
		// The keyboard opens after super.show, once the field is on screen.
		PhoneUtils.openSoftKeyboard(getContext(), edtTxt);
	}
}
