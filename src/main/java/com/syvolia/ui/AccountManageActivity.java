/*
 * Lets the signed-in user see their bound ID, turn the view PIN on or off, change it, rebind the
 * phone number and log out. doBeforeInit sends anyone without a userID to the login screen, and
 * doAfterInit loads the PIN state and privileges for that ID. A tap never changes the toggle
 * directly: onCheckedChanged undoes it, and a dialog's confirm callback sets it again. isClick
 * lets that programmatic set pass without reopening a dialog.
 */
package com.syvolia.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.DialogUtils;
import com.syvolia.util.General;
import com.syvolia.wiget.dialog.BaseDialog;
import com.syvolia.wiget.dialog.ChangeUserPhoneNumberDialog;
import com.syvolia.wiget.dialog.PINDialog;

public class AccountManageActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private Context context;
	
	/**
	 * True when the stored PIN value for userID is above zero; deletePin writes 0 to clear it.
	 */
	private boolean isPin;
	/**
	 * One-shot guard for onCheckedChanged. When false, the next checked-state callback comes from
	 * code, so it is swallowed and the flag is set back to true.
	 */
	private boolean isClick;
	
	private TextView txtUserid;
	private TextView txtChangeUser;
	private TextView txtChangePin;
	private TextView txtExit;
	private ToggleButton togPin;
	private View viewDiving;
	/**
	 * Privilege array read for the current ID at startup and written again under the new ID when
	 * the bound number changes.
	 */
	private int []privilege;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_account_manage);
		txtUserid = (TextView) findViewById(R.id.aam_txt_userid);
		txtChangeUser = (TextView) findViewById(R.id.aam_txt_changeuser);
		txtChangePin = (TextView) findViewById(R.id.aam_txt_changepin);
		txtExit = (TextView) findViewById(R.id.aam_txt_exit);
		togPin = (ToggleButton) findViewById(R.id.aam_tog_pin);
		viewDiving = findViewById(R.id.aam_view_diving);
		
		togPin.setOnCheckedChangeListener(this);
		txtChangeUser.setOnClickListener(this);
		txtChangePin.setOnClickListener(this);
		txtExit.setOnClickListener(this);
	}
	
	@Override
	protected void doBeforeInit() {
		super.doBeforeInit();
		if (CryptUtils.isEmpty(userID)) {
			openActivity(QuickLoginActivity.class);
			finish();
		}
	}
	
	@Override
	protected void doAfterInit() {
		super.doAfterInit();
		context = this;
		isPin = DatabaseUtils.readPINFromDB(context, userID) > 0;
		// isClick is still false here, so if this call fires the listener, the callback is
		// swallowed instead of opening the create dialog.
		togPin.setChecked(isPin);
		
		txtUserid.setText(userID);
		
		// Arms the listener for real taps only after the initial state has been applied.
		isClick = true;
		showChangePIN(isPin);
		readOldUserIDPrivilege();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isClick) {
			isClick = true;
			return;
		}
		
		// revert the toggle until the dialog confirms the change
		buttonView.setChecked(!isChecked);
		
		// Checked means the user wants a PIN, and a create-mode dialog must be confirmed before
		// createPin checks the toggle again. Unchecked first asks for confirmation, then a
		// check-mode dialog for the old PIN, before deletePin clears it.
		if (isChecked) {
			PINDialog dialog = new PINDialog(context, userID, PINDialog.MODE_CREATE);
			dialog.setTitleID(R.string.token_pwd_create_title);
			dialog.showOneBtn(BaseDialog.BUTTON_CANCEL);
			dialog.setConfirmListener(new BaseDialog.OnConfirmClickListener() {

				@Override
				public void onConfirm() {
					createPin();
				}
			}).show();
		} else {
			DialogUtils.showConfirmDialog(context, R.string.token_pwd_del, "关闭查看密码将会降低账户安全，确认要关闭吗？", new BaseDialog.OnConfirmClickListener() {

				@Override
				public void onConfirm() {
					PINDialog dialog = new PINDialog(context, userID, PINDialog.MODE_CHECK);
					dialog.setNoticeTxt("为保障您的账户安全，请输入原查看密码！", true);
					dialog.setTitleID(R.string.token_pwd_hint);
					dialog.setConfirmListener(new BaseDialog.OnConfirmClickListener() {
						
						@Override
						public void onConfirm() {
							deletePin();
						}
					}).show();
				}
			}, null);
		}
	}
	
	protected void createPin() {
		isPin = true;
		// Clearing isClick before setChecked stops this programmatic change from starting the
		// create flow again.
		isClick = false;
		togPin.setChecked(isPin);
		showChangePIN(true);
	}

	private void deletePin() {
		isPin = false;
		isClick = false;
		togPin.setChecked(false);
		// Stores 0, which readPINFromDB > 0 elsewhere treats as no PIN.
		DatabaseUtils.writePIN2DB(context, 0, userID);
		showChangePIN(false);
	}
	
	private void showChangePIN(boolean show) {
		int visible = show ? View.VISIBLE : View.GONE;
		viewDiving.setVisibility(visible);
		txtChangePin.setVisibility(visible);
	}

	private void readOldUserIDPrivilege(){
		// On an empty ID nothing is read and privilege stays null.
		if(!TextUtils.isEmpty(userID)){
			privilege = DatabaseUtils.readPrivilege(context, userID);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aam_txt_changeuser:
			changeUser();
			break;
		case R.id.aam_txt_changepin:
			changePin();
			break;
		case R.id.aam_txt_exit:
			logout();
			break;

		default:
			break;
		}
	}

	private void logout() {
		// Clears the login state and deletes the stored token items before returning to the login
		// screen.
		app.setLogin(false);
		DatabaseUtils.deleteTokenItemFromiWiFiDB(this);
		openActivity(QuickLoginActivity.class);
		finish();
	}
	
	private void changePin() {
		// A stored value of 0 or less means no PIN yet; the toggle is clicked to start the create flow
		// instead.
		if (DatabaseUtils.readPINFromDB(context, userID) <= 0) {
			General.showToast(context, "请先创建查看密码");
			togPin.performClick();
		} else {
			PINDialog dialog = new PINDialog(this, userID, PINDialog.MODE_CHANGE);
			dialog.setNoticeTxt("为保障您的账户安全，请输入原查看密码！", true);
			dialog.showOneBtn(BaseDialog.BUTTON_CANCEL);
			dialog.show();
		}
	}
	
	private void changeUser() {
		new ChangeUserPhoneNumberDialog(context)
		.setOkText("绑定")
		.setTitleText("更改绑定手机")
		.show();
	}
	
	public void updateUserPhoneNumber(){
		// The new number comes from the shared preference sharedPhoneNumber. An empty value leaves
		// the shown ID and the stored privileges untouched; otherwise the privileges read at
		// startup are copied to the new ID.
		userID = General.readSharedPreferencesString(context, "sharedPhoneNumber");
		if(!TextUtils.isEmpty(userID)){
			txtUserid.setText(userID);
			DatabaseUtils.writePrivilege(context, userID,privilege);
		}
	}
}
