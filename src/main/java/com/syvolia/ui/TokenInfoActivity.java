/*
 * Shows one token's details (name, service code, activation time, view-limit state and logo) and
 * its message list, and offers rename, view-limit toggle, re-activation and emailing of the
 * service code. The token arrives serialized in the intent and is kept in a field that each action
 * edits in memory and writes to the local database, raising Constants.gDBTokenChanged when a
 * token's stored data changes. Network work runs in AsyncTask subclasses: ActiveToken and SendMail
 * post signed XML and show the dialog that launched them again on failure, while GetTokenMsgTask
 * fetches messages, merges them into the database and reloads the list the adapter reads.
 * addListener uses views assigned in initView, and the adapter reads tokenMsgs, which doAfterInit
 * loads from the database.
 */
package com.syvolia.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.TokenMsgEntity;
import com.syvolia.model.xmlentity.TokenMsgXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.DialogUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ImageLoaderUtil;
import com.syvolia.util.LogUtils;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.util.TokenUtils;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.syvolia.wiget.ProgressPopUpWindow;
import com.syvolia.wiget.dialog.BaseDialog;
import com.syvolia.wiget.dialog.BaseDialog.OnConfirmClickListener;
import com.syvolia.wiget.dialog.ComfirmDialog;
import com.syvolia.wiget.dialog.EditDialog;
import com.syvolia.wiget.dialog.PINDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TokenInfoActivity extends BaseActivity implements 
	SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Token shown here; rename, limit changes and re-activation update it in place, so the labels
	 * and later requests use the new values.
	 */
	private TokenEntity token;
	private ImageView imgEtpsIcon;
	private TextView txtTokenName, txtTokenServiceCode, txtTokenActiveTime,
			txtPIN;
	private ListView listView;
	private SwipeRefreshLayout swipeLayout;
	private View viewRename, viewReactive, viewSendCode, viewTokenPWD;
	private ImageView imgPIN;
	/**
	 * Backing list of the adapter. A successful fetch replaces the reference rather than editing
	 * it, which works because the adapter reads this field on every call.
	 */
	private List<TokenMsgEntity> tokenMsgs;
	/**
	 * Server base read from the database; when it is null or empty, ActiveToken and SendMail fall
	 * back to Constants.OOAC_URL_HOST.
	 */
	private String host;
	/**
	 * Re-activation confirm dialog, kept so ActiveToken can show it again on failure, or dismiss
	 * and clear it on success.
	 */
	private BaseDialog mDialog;
	/**
	 * Email dialog, kept so SendMail can show it again with the typed address on failure, or
	 * dismiss and clear it on success.
	 */
	private EditDialog mEditDialog;
	/**
	 * Collapsed height of a message text, recorded on the first item click and then shared by
	 * every row; 0 means not yet recorded.
	 */
	private int height;
	private TokenMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addListener();
		// The network fetch is skipped only when messages were already loaded successfully in this
		// process and the cached list is non-empty; otherwise the messages are fetched.
		if ((Constants.gTokenMsgLoad) && (tokenMsgs != null) && (tokenMsgs.size() > 0)) {
		} else {
			loadTokenMsgs();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_token_info);

		txtTokenName = (TextView) findViewById(R.id.ati_txt_token_name);
		txtTokenServiceCode = (TextView) findViewById(R.id.ati_txt_token_servicecode);
		txtTokenActiveTime = (TextView) findViewById(R.id.ati_txt_token_activetime);
		txtPIN = (TextView) findViewById(R.id.ati_txt_pin);
		imgPIN = (ImageView) findViewById(R.id.ati_img_pin);
		imgEtpsIcon = (ImageView) findViewById(R.id.ati_img_etps_icon);
		viewRename = findViewById(R.id.ati_view_rename);
		viewReactive = findViewById(R.id.ati_view_reactive);
		viewSendCode = findViewById(R.id.ati_view_send_service);
		viewTokenPWD = findViewById(R.id.ati_view_token_pwd);
		listView = (ListView) findViewById(R.id.ati_list_tokenmsg);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.ati_swip_tokenmsg);

	}

	@Override
	protected void doAfterInit() {
		super.doAfterInit();

		// Requires a Serializable extra named token; every later method dereferences this field
		// without a null check.
		token = (TokenEntity) getIntent().getExtras().getSerializable("token");
		host = DatabaseUtils.readUrlFromDB(this);
		String serviceCode = getString(R.string.token_servicecode);
		// The stored service code is decrypted before it is appended to the label text.
		serviceCode += TokenUtils.getDeServiceCode(this, token.getTokenServiceCode());
		
		initTime();
		txtTokenName.setText(token.getName());
		txtTokenServiceCode.setText(serviceCode);
		// A positive limit means viewing is restricted; setTokenLimit applies the same mapping of
		// text and icon.
		txtPIN.setText(token.getLimit() > 0 ? R.string.token_pwd_close
				: R.string.token_pwd_open);
		imgPIN.setBackgroundResource(token.getLimit() > 0 ? R.drawable.icon_unlock
				: R.drawable.icon_lock);
		ImageLoaderUtil.loadImageAsync(imgEtpsIcon, token.getEtpsLogoUrl(),
				getResources().getDrawable(R.drawable.icon), options);
		// Cached messages for this serial, shown until a successful fetch replaces them.
		tokenMsgs = DatabaseUtils.readTokenMsgFromDB(this, token.getTokenSN());

	}
	
	private void initTime(){
		String activeTime = getString(R.string.token_active_time);
		try{
			Date date = new Date();
			// Server time is in seconds and Date wants milliseconds, so 1500000000 becomes
			// 1500000000000; a non-numeric value, including an empty one, is appended as is by the
			// catch branch.
			date.setTime(Long.parseLong(token.getServerTime()) * 1000);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			activeTime += formatter.format(date);
		}catch(NumberFormatException exption){
			activeTime += token.getServerTime();
		}
		txtTokenActiveTime.setText(activeTime);
	}

	@SuppressWarnings("deprecation")
	private void addListener() {
		adapter = new TokenMsgAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.white, R.color.blue_sky,
				R.color.white, R.color.blue_sky);

		viewRename.setOnClickListener(this);
		viewReactive.setOnClickListener(this);
		viewSendCode.setOnClickListener(this);
		viewTokenPWD.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView item = (TextView) view.findViewById(R.id.itm_txt_content);
		ImageView img = (ImageView) view.findViewById(R.id.itm_img_point);
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		
		// The first click records the collapsed height that later clicks compare against.
		if (height <= 0) {
			height = item.getHeight();
		}

		// A row at the recorded height is expanded to its full text; any other height is taken as
		// expanded and shrunk back. With 60 recorded, a 60 px row opens, and clicking it again
		// restores 60.
		if (height == item.getHeight()) {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			img.setBackgroundResource(R.drawable.icon_up);
		} else {
			img.setBackgroundResource(R.drawable.icon_down);
			lp.height = height;
		}
		item.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ati_view_rename:
			onRename();
			break;
		case R.id.ati_view_reactive:
			onReactive();
			break;
		case R.id.ati_view_send_service:
			onSendEmail();
			break;
		case R.id.ati_view_token_pwd:
			onPIN();
			break;
		default:
			break;
		}
	}

	private void onPIN() {
		// Limited token: confirming removes the limit; an unlimited token goes to the branch that
		// can add one.
		if (token.getLimit() > 0) {
			final ComfirmDialog dialog = new ComfirmDialog(this);
			dialog.setTitleID(R.string.token_pwd_open).setTitleText("删除查看限制")
				.setContentText("该钥匙使用记录“已限制查看”，确定删除限制码？")
				.setOkText(R.string.app_delete)
				.setConfirmListener(
					new OnConfirmClickListener() {

						@Override
						public void onConfirm() {
							setTokenLimit(false);	
							dialog.dismiss();
						}
					}).show();

		} else {
			final ComfirmDialog dialog = new ComfirmDialog(this);
			dialog.setTitleID(R.string.token_pwd_open)
					.setContentText("限制后需输入查看密码才能查看！").setOkText("限制")
					.setCancelText("不限制")
					.setConfirmListener(
						new OnConfirmClickListener() {

							@Override
							public void onConfirm() {
								// A stored PIN above zero means the user already has a viewing
								// password, so the limit is set at once; otherwise a PIN must be
								// created first, and the limit is set only when that dialog is
								// confirmed.
								int pin = DatabaseUtils.readPINFromDB(TokenInfoActivity.this, userID);
								dialog.dismiss();
								if(pin > 0){
									setTokenLimit(true);
								}else{
									new PINDialog(TokenInfoActivity.this, userID, PINDialog.MODE_CREATE)
										.setTitleID(R.string.token_pwd_create_title)
										.showOneBtn(BaseDialog.BUTTON_CANCEL)
										.setConfirmListener(new OnConfirmClickListener() {
											@Override
											public void onConfirm() {
												setTokenLimit(true);	
											}
										}).show();
								}
							}
					}).show();
		}
	}
	
	private void setTokenLimit(boolean isLimit){
		// Writes the database first, then mirrors the choice into the token as 1 or 0 and into the
		// same text and icon mapping doAfterInit uses.
		DatabaseUtils.updataTokenLimitFromDB(this, token.getTokenSN(), isLimit);
		token.setLimit(isLimit ? 1 : 0);
		imgPIN.setBackgroundResource(isLimit ? R.drawable.icon_unlock
				: R.drawable.icon_lock);
		txtPIN.setText(isLimit ? R.string.token_pwd_close : R.string.token_pwd_open);
		Constants.gDBTokenChanged = true;
	}
	
	private void onSendEmail(){
		mEditDialog = new EditDialog(this);
		mEditDialog.setEdtHint(R.string.email_input)
			.setTitleID(R.string.servicecode_send)
			.setOkText(R.string.app_send)
			.setConfirmListener(new OnConfirmClickListener() {
				
				@Override
				public void onConfirm() {
					String email = mEditDialog.getEdtText();
					// A null text gets the empty-address notice; a non-null one must match the
					// pattern, which needs word characters, an @, and at least one dot followed by
					// word characters after it.
					if(email == null){
						Toast.makeText(getApplicationContext(),
								R.string.email_null, Toast.LENGTH_SHORT).show();
					}else if(!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")){
						Toast.makeText(getApplicationContext(),
								R.string.email_notice, Toast.LENGTH_SHORT).show();
					}else{
						// The address is saved for this user before sending, so the next dialog is
						// prefilled with it even if the send fails.
						DatabaseUtils.writeEmail2DB(TokenInfoActivity.this, email, userID);
						// Hidden rather than dismissed, so SendMail can show the same dialog again
						// with its text when the send fails.
						mEditDialog.hide();
						new SendMail(Constants.PACK_TYPE_MMM_EMAIL).execute(email);
					}
				}
			}).show();
		// Prefilled after show with the last saved address for this user.
		mEditDialog.setEdtText(DatabaseUtils.readEmailFromDB(this, userID));
	}


	private void onReactive() {
		mDialog = DialogUtils.showConfirmDialog(this, R.string.token_reactive,
				getString(R.string.token_reactive_notice),
				new OnConfirmClickListener() {

					@Override
					public void onConfirm() {
						// The integer argument is not read by ActiveToken; the dialog is hidden so
						// onPostExecute can show it again on failure.
						new ActiveToken(Constants.PACK_TYPE_REAUTO)
								.execute(0);
						mDialog.hide();
					}

				}, null);
	}

	private void onRename() {
		final EditDialog dialog = new EditDialog(this);
		// The input is capped at 20 characters, the same bound checked after spaces are collapsed.
		dialog.setEdtHint(R.string.token_name_hint).setEdtLength(20)
				.setTitleID(R.string.token_rename)
				.setConfirmListener(new OnConfirmClickListener() {

					@Override
					public void onConfirm() {
						String newName = dialog.getEdtText();
						if (newName == null) {
							Toast.makeText(getApplicationContext(),
									R.string.token_name_notice,
									Toast.LENGTH_SHORT).show();
						} else {
							// Runs of spaces become one space, so a name typed as "a   b" is
							// stored as "a b"; single leading or trailing spaces are kept.
							newName = newName.replaceAll(" +", " ");
							// An over-long name closes the dialog; an unchanged name closes it
							// silently without a write.
							if(newName.length() > 20){
								dialog.dismiss();
								Toast.makeText(TokenInfoActivity.this, "名称长度不能超过20", Toast.LENGTH_SHORT).show();
							}else if (newName.equals(token
									.getName())) {
								dialog.dismiss();
							}else if(DatabaseUtils.isNameExistInDB(TokenInfoActivity.this,
								newName, userID)){
								Toast.makeText(getApplicationContext(),
									R.string.token_name_repeat,
									Toast.LENGTH_SHORT).show();
							}else{
								// The database is written before the token and the label change,
								// and the change flag is raised as for the other token edits.
								DatabaseUtils.modName2DB(TokenInfoActivity.this,
									token.getTokenSN(), newName);
								Constants.gDBTokenChanged = true;
								token.setName(newName);
								txtTokenName.setText(newName);
								Toast.makeText(getApplicationContext(),
									R.string.aut_rename_success,
									Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						}
					}
				}).show();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh starts the same fetch as onCreate; GetTokenMsgTask stops the spinner
		// when it finishes.
		loadTokenMsgs();
	}
	
	public void onBack(View v){
		finish();
	}

	private void loadTokenMsgs() {
		// Unlike ActiveToken and SendMail, this address is built from Constants.OOAC_URL_HOST
		// only, never from the host read in doAfterInit.
		String httpAddr = Constants.OOAC_URL_HOST + "/"
			+ Constants.OOAC_MEMBER_GETTOKENMSG;
		new GetTokenMsgTask().execute(httpAddr);
	}
	
	class ActiveToken extends AsyncTask<Integer, Void, String> {
		/**
		 * Pack type sent in the request; respCode holds the server code, or -100 when none was
		 * received, for the toast in onPostExecute.
		 */
		private int packType;
		private int respCode;
		private ProgressPopUpWindow mPop;

		public ActiveToken(int packType) {
			this.packType = packType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPop = new ProgressPopUpWindow(TokenInfoActivity.this);
			mPop.showProgPopUp("正在重新激活");
		}

		@Override
		protected String doInBackground(Integer... params) {

			String httpAddr;
			// The host from the database wins when it is non-empty; otherwise the default host is
			// used.
			if (host != null && !host.equals("")) {
				httpAddr = host + "/" + Constants.OOAC_URL_ACTIVE;
			} else {
				httpAddr = Constants.OOAC_URL_HOST + "/"
						+ Constants.OOAC_URL_ACTIVE;
			}

			XmlEntity request = new XmlEntity();
			request.setVersion(Constants.VERSION);
			request.setPackType(Integer.toString(packType));
			request.setTokenSN(token.getTokenSN());
			request.setServiceCode(token.getTokenServiceCode());
			request.setMobileType(Integer.toString(Constants.MOBILE_TYPE));
			request.setEtpsId(token.getEtpsId());
			request.setKeyFactor(CryptUtils
					.getHexString(CryptUtils.getKeyFactor(getContentResolver())));
			// The MAC is computed over the request after all other fields are set, so any field
			// added later must be set before this line to be covered.
			request.setPackMac(CryptUtils.getHexString(XmlUtils.getActiveRequestPackageMac4iCloudKey(request,
					Constants.SHARP)));
			String postData = XmlUtils.createActiveRequestXml4iCloudKey(request);
			System.out.println("active request xml length: " + postData.length());
			// Reset before the early returns so that a failure without a parsed response reports
			// the -100 text.
			respCode = -100;
			if (postData.equals("")) {
				return null;
			} else {
				System.out.println("start URL connect");
				HttpUtils httpUtils = new HttpUtils();
				String responseXml = httpUtils.postData(httpAddr, postData, "text/xml",
								false);
				System.out.println("active response xml length: " + responseXml.length());

				if (responseXml.equals("")) {
					return null;
				} else {
					XmlEntity activeResponse = XmlUtils
							.parseActiveResponseXml(responseXml);
					if (activeResponse == null) {
						return null;
					} else {
						respCode = activeResponse.getResponseCode();
						if (respCode == 0) {
							String packMac = CryptUtils.getHexString(XmlUtils.getActiveResponsePackageMac4iCloudKey(activeResponse, Constants.SHARP));
							// The response MAC is recomputed locally and compared as hex text; a
							// mismatch drops the whole response before anything is changed.
							if (!packMac.equals(activeResponse.getPackMac())) {
								return null;
							}

							int type = Integer.parseInt(activeResponse
									.getTokenType());
							// From here on the in-memory token already carries the new serial and
							// server time. If the seed check below fails, nothing is written to the
							// database and the old serial and server time are put back.
							String oldSN = token.getTokenSN(), oldTime = token.getServerTime();
							token.setTokenSN(activeResponse.getTokenSN());
							int algorithm = Integer.parseInt(activeResponse
									.getTokenAlgorithm());
							int interval = Integer.parseInt(activeResponse
									.getInterval());
							int tokenCodeLen = Integer.parseInt(activeResponse
									.getTokenCodeLen());
							int seedLen = Integer.parseInt(activeResponse
									.getTokenSeedLen());
							token.setServerTime(activeResponse.getServerTime());
							// The seed is decrypted and must have exactly the length the server
							// announced; otherwise the in-memory changes are undone and nothing is
							// stored.
							byte[] bSeed = TokenUtils.getDeSeed(TokenInfoActivity.this,
										activeResponse.getTokenSeed());
							boolean isSeedOK = false;
							if (bSeed != null
									&& bSeed.length == seedLen) {
								isSeedOK = true;
							}
							if (isSeedOK) {
								// The decrypted seed goes through hex and back into bytes, then is
								// encrypted again for storage in the new token record.
								String deSeed = CryptUtils.getHexString(bSeed);
								String enSeed = TokenUtils.getEnSeed(TokenInfoActivity.this,
												CryptUtils.getHexBytes(deSeed));
								TokenEntity nToken = new TokenEntity();
								nToken.setName(token.getName());
								nToken.setActiveType(Constants.ACTIVE_REAUTO);
								nToken.setTokenType(type);
								nToken.setTokenSN(token.getTokenSN());
								nToken.setTokenSeed(enSeed);
								nToken.setTokenAlgorithm(algorithm);
								nToken.setTimeInterval(interval);
								nToken.setTokenCodeLen(tokenCodeLen);
								nToken.setTokenSeedLen(seedLen);
								nToken.setTokenServiceCode(token
										.getTokenServiceCode());
								nToken.setTokenActiveCode(Constants.NA);
								nToken.setServerTime(token.getServerTime());
								// Clock offset in seconds is the device time minus the server
								// time, as every reader (AuthPassCodeDialog) takes it. For example,
								// device 1500000005000 ms and server 1500000000 s give 5,
								// meaning the device is 5 s ahead. The result is narrowed to int
								// before it is stored.
								int offset = (int) (System.currentTimeMillis() / 1000 - Long
										.parseLong(nToken.getServerTime()));
								DatabaseUtils.writeOffset2DB(TokenInfoActivity.this, offset);
								// The service-code visibility flag is read from the database under
								// the new serial.
								token.setScVisible(DatabaseUtils.readVisibleFromDB(TokenInfoActivity.this,
										nToken.getTokenSN()));
								// The record is updated under the token's current name for this
								// user, with the new serial, seed, algorithm and timing values.
								DatabaseUtils.updateTokenItem2DB(TokenInfoActivity.this, nToken.getName(),
										nToken, userID);
								Constants.gDBTokenChanged = true;
								// An empty string marks success; null marks every failure path.
								return "";
							} else {
								token.setTokenSN(oldSN);
								token.setServerTime(oldTime);
								System.out.println("response seed length: "
										+ activeResponse.getTokenSeed().length());
								return null;
							}
						} else {
							return null;
						}
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mPop.closePopupWindow();
			// On failure the hidden confirm dialog is shown again along with the text for
			// respCode.
			if (result == null) {
				if (mDialog != null) {
					mDialog.show();
				}
				Toast.makeText(getApplicationContext(),
						ResponseCodeUtils.getText4Res(respCode),
						Toast.LENGTH_SHORT).show();
			} else {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				// The server time changed during re-activation, so initTime refreshes the
				// activation label.
				if (respCode == 0) {
					initTime();
					Toast.makeText(getApplicationContext(),
							R.string.reactive_auto_success, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}
	
	class SendMail extends AsyncTask<String, Integer, String> {
		/**
		 * Server response code, or -100 when no response was parsed.
		 */
		private int respCode;
		private int packType;
		private ProgressPopUpWindow mPop;

		public SendMail(int packType) {
			this.packType = packType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPop = new ProgressPopUpWindow(TokenInfoActivity.this);
			mPop.showProgPopUp(getString(R.string.email_sending));
		}

		@Override
		protected String doInBackground(String... params) {
			String httpAddr;
			if (host != null && !host.equals("")) {
				httpAddr = host + "/"
						+ Constants.OOAC_URL_EMAIL;
			} else {
				httpAddr = Constants.OOAC_URL_HOST + "/"
					+ Constants.OOAC_URL_EMAIL;
			}
			
			// Same formatting as initTime but without the label prefix; a non-numeric server time
			// is sent as is.
			String activeTime = "";
			try{
				Date date = new Date();
				date.setTime(Long.parseLong(token.getServerTime()) * 1000);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
				activeTime += formatter.format(date);
			}catch(NumberFormatException exption){
				activeTime += token.getServerTime();
			}

			XmlEntity request = new XmlEntity();
			request.setVersion(Constants.VERSION);
			request.setPackType(Integer.toString(packType));
			request.setMobileType(Integer.toString(Constants.MOBILE_TYPE));
			request.setTokenSN(token.getTokenSN());
			request.setTokenName(token.getName());
			request.setEtpsName(token.getEtpsName());
			request.setServiceCode(token.getTokenServiceCode());
			// Sent with an empty activation code and activation type "1", whatever the token's own
			// values are.
			request.setActiveCode("");
			request.setActiveType("1");
			request.setActiveTime(activeTime);
			request.setEmail(params[0]);
			request.setKeyFactor(CryptUtils
					.getHexString(CryptUtils.getKeyFactor(getContentResolver())));
			// The MAC covers every field set above, the email included, so it must stay the last
			// field set before the XML is built.
			request.setPackMac(CryptUtils.getHexString(XmlUtils
					.getSendMailRequestPackageMac(request,
							Constants.SHARP)));
			String postData = XmlUtils.createSendMailRequestXml(request);
			System.out.println("sendMail request xml length: " + postData.length());
			LogUtils.v("sendMail request xml length: " + postData.length());
			respCode = -100;
			// An empty request or response, or an unparsable response, leaves respCode at -100 for
			// the toast.
			if (postData.equals("")) {
				return null;
			} else {
				System.out.println("start URL connect");
				String responseXml = new HttpUtils().postData(httpAddr, postData, "text/xml",
						false);
				System.out.println("sendMail response xml: " + responseXml);
				LogUtils.v(responseXml);

				if (responseXml.equals("")) {
					return null;
				} else {
					XmlEntity sendMailResponse = XmlUtils
							.parseSendMailResponseXml(responseXml);
					if (sendMailResponse == null) {
						return null;
					} else {
						// Only response code 0 counts as success; any other code is shown
						// as the failure.
						respCode = sendMailResponse.getResponseCode();
						return respCode == 0 ? "" : null;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mPop.closePopupWindow();
			// On failure the hidden email dialog comes back with the typed address; on success it
			// is dismissed and released.
			if (result == null) {
				if (mEditDialog != null) {
					mEditDialog.show();
				}
				Toast.makeText(getApplicationContext(),
						ResponseCodeUtils.getText4Res(respCode),
						Toast.LENGTH_SHORT).show();
			} else {
				if (mEditDialog != null) {
					mEditDialog.dismiss();
					mEditDialog = null;
				}
				Toast.makeText(getApplicationContext(), R.string.email_send_success,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	class GetTokenMsgTask extends
			AsyncTask<String, Integer, TokenMsgXmlEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TokenMsgXmlEntity doInBackground(String... params) {
			// The request lists the stored message records of this serial, which the server uses
			// to answer.
			List<TokenMsgEntity> items = DatabaseUtils
					.readTokenMsgReqFromDB(TokenInfoActivity.this, token.getTokenSN());
			TokenMsgXmlEntity tokenMsgXml = new TokenMsgXmlEntity(
						Constants.VERSION,
						Constants.PACK_TYPE_TOKEN_MSG,
						Constants.MOBILE_TYPE, items);
			String xml = tokenMsgXml.getReqXml();
			HttpUtils httpUtils = new HttpUtils();
			String responseXml = httpUtils.postData(params[0], xml, "text/xml",
						false);
			// The entity parses the response itself; its response code and message list are read
			// in onPostExecute.
			tokenMsgXml.setRespEntity(responseXml);

			return tokenMsgXml;
		}

		@Override
		protected void onPostExecute(TokenMsgXmlEntity result) {
			// Stops the pull-to-refresh spinner whatever the outcome.
			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}
			List<TokenMsgEntity> mTokenMsgs = result.getTokenMsg();
			// A missing message list is replaced by an empty one so the calls below never get
			// null.
			if (mTokenMsgs == null) {
				mTokenMsgs = new ArrayList<TokenMsgEntity>();
			}
			int responseCode = result.getResponseCode();
			int msgNum = result.getTokenMsgNum();
			// -100 is shown as a network failure, 0 as success, and any other code through
			// ResponseCodeUtils.
			if (responseCode == -100) {
				Toast.makeText(getApplicationContext(),
						R.string.token_msg_list_net_failed, Toast.LENGTH_SHORT)
						.show();
			} else if (responseCode == 0) {
				// Marks the messages as loaded, which lets onCreate skip the fetch later when the
				// cache is non-empty.
				Constants.gTokenMsgLoad = true;
				if (msgNum > 0) {
					// New messages are merged into the database and the list is read back from it,
					// so the screen shows stored rows rather than the raw response.
					DatabaseUtils.updateTokenMsgFromDB(TokenInfoActivity.this,
							mTokenMsgs);
					tokenMsgs = DatabaseUtils.readTokenMsgFromDB(TokenInfoActivity.this,
							token.getTokenSN());
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						ResponseCodeUtils.getText4Res(responseCode),
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}

	class TokenMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads tokenMsgs on every call, so replacing that field and calling
			// notifyDataSetChanged is enough to refresh the list.
			return tokenMsgs.size();
		}

		@Override
		public Object getItem(int position) {
			return tokenMsgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Standard holder pattern: child views are looked up once per inflated row and kept in
			// its tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(TokenInfoActivity.this).inflate(
						R.layout.item_token_msg, null);
				vh = new ViewHolder();
				vh.txtTime = (TextView) convertView
						.findViewById(R.id.itm_txt_time);
				vh.txtContent = (TextView) convertView
						.findViewById(R.id.itm_txt_content);
				vh.imgPoint = (ImageView) convertView
						.findViewById(R.id.itm_img_point);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			TokenMsgEntity item = tokenMsgs.get(position);
			vh.txtContent.setText(item.getTokenMsgBody());
			vh.txtTime.setText(item.getTokenMsgTime());
			// Decides whether the expand arrow shows; the line count is read in onPostExecute on
			// the main thread after this bind has returned, not during getView.
			new TextItemTask().execute(vh.txtContent, vh.imgPoint);
			return convertView;
		}

		class ViewHolder {
			public TextView txtTime, txtContent;
			public ImageView imgPoint;
		}

	}
	
	/**
	 * Passes the text and arrow views through the background step unchanged so the line count is
	 * checked later on the main thread. More than one line shows the arrow; otherwise it is made
	 * invisible, including when the text has not been laid out and reports 0 lines.
	 */
	class TextItemTask extends AsyncTask<View, Integer, TextView>{
		private ImageView img;

		@Override
		protected TextView doInBackground(View... params) {
			img = (ImageView) params[1];
			return (TextView) params[0];
		}

		@Override
		protected void onPostExecute(TextView result) {
			if(result.getLineCount() > 1){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.INVISIBLE);
			}
			super.onPostExecute(result);
		}
	}

}
