/*
 * Switches an EditText between visible and masked password input, keeping the text and moving the
 * cursor to its end after each switch.
 */
package com.meltalix.Utils;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.widget.EditText;

public class checkboxUtil{
	/**
	 * 设为明文密码
	 */
	public void textpass(EditText ed){
		ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        Editable etable = ed.getText();
		// Setting the selection to the text length puts the cursor after the last character once
		// the input type has changed.
		Selection.setSelection(etable, etable.length());
	}
	/**
	 * 设为加密密码
	 */
	public void password(EditText ed){
		 ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
         Editable etable = ed.getText();
		 Selection.setSelection(etable, etable.length());
	}
	/**
	 * 打开选择用户视图
	 */
	public void openSelectUser(){
	}
	/**
	 * 关闭选择用户视图
	 */
	public void closeSelectUser(){

	}
}
