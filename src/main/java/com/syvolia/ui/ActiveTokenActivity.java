/*
 * Activates a new token for the enterprise passed in the "etps" intent extra, under a name the
 * user types. onOk checks the name, picks the server address and starts an ActiveToken worker
 * thread. The worker builds and MAC-signs an XML request, posts it, verifies the reply's MAC and
 * seed length, and leaves the parsed values in activity fields. It then posts a message whose what
 * is the server response code or a local error code. handler reads those fields, and on success
 * stores the token and the clock offset; otherwise it shows a toast.
 */
package com.syvolia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.model.EtpsEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ImageLoaderUtil;
import com.syvolia.util.LogUtils;
import com.syvolia.util.TokenUtils;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.syvolia.wiget.ProgressPopUpWindow;

public class ActiveTokenActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText edtTokenName;
	private TextView txtEtpsUse;
	private TextView txtInpufWarnning;
	private ImageView imgEtpsIcon;
	
	private ProgressPopUpWindow mPop;
	
	// variables
    private int activeMode;
    /**
     * Filled in by the worker from a verified reply and read by handler when building the token;
     * serial and serviceCode are also sent back on resume requests.
     */
    private String serial = null;
	private String serviceCode = null;
	private String activeTime = null;
	private String tokenName = null;
	
	private int type;
	private int algorithm;
	private int interval;         
	private int offset;
	private int tokenCodeLen;
	private int seedLen;
	private int scVisible;

	/**
	 * deSeed passes the decrypted seed as hex from the worker to handler; enSeed is its
	 * re-encrypted form, which is what gets stored.
	 */
	private String enSeed = null;
	private String deSeed = null;
	private XmlEntity activeResponse = null;
	private EtpsEntity etps = null;

	/**
	 * Set by onOk and cleared by the first message handled, so a message arriving with no pending
	 * request is ignored.
	 */
	private boolean isConnect = false;
	private String host = null;
	private String httpAddr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		addListener();
		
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
	protected void initView() {
		setContentView(R.layout.activity_active_token);
		
		txtEtpsUse = (TextView) findViewById(R.id.aat_txt_etps_use);
		txtInpufWarnning = (TextView) findViewById(R.id.aat_txt_warnning);
		imgEtpsIcon=(ImageView) findViewById(R.id.aat_img_etps_icon);
		edtTokenName=(EditText) findViewById(R.id.aat_edt_token_name);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// etps must be present, because doAfterInit and the worker read it without a null
			// check.
			etps = (EtpsEntity) bundle.getSerializable("etps");
		}

	}
	
	private void addListener() {
		imgEtpsIcon.setOnClickListener(this);
		edtTokenName.setOnClickListener(this);
	}

	@Override
	protected void doAfterInit() {
		super.doAfterInit();
		
		txtEtpsUse.setText(etps.getUse());
		ImageLoaderUtil.loadImageAsync(imgEtpsIcon, etps.getLogoUrl(), getResources().getDrawable(R.drawable.icon), options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aat_img_etps_icon:
			// Tapping the logo goes back to choosing an enterprise and closes this screen.
			startActivity(new Intent(this,EtpsListActivity.class));
			finish();
			break;
		case R.id.aat_edt_token_name:
			txtInpufWarnning.setText("");
			break;
		default:
			break;
		}
	}
	
	
	public void onOk(View v){
		host = DatabaseUtils.readUrlFromDB(this);
		// A null or empty saved URL falls back to Constants.OOAC_URL_HOST. In both cases the
		// active path is appended after a slash.
		if (host == null || host.equals("")) {
			httpAddr = Constants.OOAC_URL_HOST + "/" + Constants.OOAC_URL_ACTIVE;
		} else {
			httpAddr = host + "/" + Constants.OOAC_URL_ACTIVE;
		}

		System.out.println("url: " + httpAddr);
		
		tokenName = edtTokenName.getText().toString().trim();
		// Trimming and then collapsing inner runs of spaces turns "  my   token " into "my token"
		// before the empty check and the per-user duplicate check.
		tokenName = tokenName.replaceAll(" +", " ");
		if (tokenName.equals("")) {
			txtInpufWarnning.setText(R.string.token_name_notice);
		} else if (DatabaseUtils.isNameExistInDB(this, tokenName,userID)) {
			txtInpufWarnning.setText(R.string.token_name_repeat);
		}else{
			isConnect = true;
			activeMode = Constants.PACK_TPYE_AUTO;
			// The popup stays up until handler receives the worker's message.
			mPop = new ProgressPopUpWindow(this);
			mPop.showProgPopUp(getString(R.string.app_activing));
			new ActiveToken(activeMode).start();
		}
	}
	
	class ActiveToken extends Thread {
		private int packType;

		public ActiveToken(int packType) {
			this.packType = packType;
		}

		@Override
		public void run() {
			XmlEntity request = new XmlEntity();
			request.setVersion(Constants.VERSION);
			request.setPackType(Integer.toString(packType));
			request.setMobileType(Integer.toString(Constants.MOBILE_TYPE));
			request.setEtpsId(etps.getId());
			request.setKeyFactor(CryptUtils.getHexString(CryptUtils.getKeyFactor(getContentResolver())));
			
			// Only resume requests carry the serial and the encrypted service code.
			if (packType == Constants.PACK_TYPE_RESUME) {
				request.setTokenSN(serial);
				request.setServiceCode(TokenUtils.getEnServiceCode(ActiveTokenActivity.this, serviceCode));
			}
			
			// The MAC is set on the request before the XML is built, so it is part of the posted
			// body.
			request.setPackMac(CryptUtils.getHexString(XmlUtils.getActiveRequestPackageMac4iCloudKey(request, Constants.SHARP)));

			String postData = XmlUtils.createActiveRequestXml4iCloudKey(request);
			LogUtils.v("active request xml: " + postData);
			if (postData.equals("")) {
				Message msg = new Message();
				// 15 marks a local data failure (XML not built, reply not parsed, MAC or seed
				// mismatch); 14 marks an empty server reply.
				msg.what = 15;
				handler.sendMessage(msg);
			} else {
				String response = new HttpUtils().postData(httpAddr, postData, "text/xml", false);
				LogUtils.v("active response xml: " + response);
				Message msg = new Message();
				if (response.equals("")) {// servcer no response
					msg.what = 14;
				} else {
					activeResponse = XmlUtils.parseActiveResponseXml(response);
					if (activeResponse == null) {
						msg.what = 15;
					} else {
						// A nonzero server code is passed through unchanged for handler to turn
						// into a message; only 0 goes on to verification.
						msg.what = activeResponse.getResponseCode();
						if (activeResponse.getResponseCode() == 0) {
							String packMac = CryptUtils.getHexString(XmlUtils
									.getActiveResponsePackageMac4iCloudKey(activeResponse,
											Constants.SHARP));

							// The reply is accepted only if the MAC recomputed over its fields
							// equals the one it carries, compared as hex strings.
							if (packMac.equals(activeResponse.getPackMac())) {
								type = Integer.parseInt(activeResponse.getTokenType());
								serial = activeResponse.getTokenSN();
								algorithm = Integer.parseInt(activeResponse.getTokenAlgorithm());
								interval = Integer.parseInt(activeResponse.getInterval());
								tokenCodeLen = Integer.parseInt(activeResponse.getTokenCodeLen());
								seedLen = Integer.parseInt(activeResponse.getTokenSeedLen());
								serviceCode = activeResponse.getServiceCode();
								activeTime = activeResponse.getServerTime();
								byte[] bSeed = TokenUtils.getDeSeed(ActiveTokenActivity.this, activeResponse.getTokenSeed());

								boolean isSeedOK = false;
								// The decrypted seed must have exactly the length the server
								// declared; a null seed or any other length turns the success into
								// 15.
								if (bSeed != null && bSeed.length == seedLen) {
									isSeedOK = true;
								}
								if (isSeedOK) {
									deSeed = CryptUtils.getHexString(bSeed);
								} else {
									msg.what = 15;
									System.out.println("err deSeed length: " + (bSeed == null ? 0 : bSeed.length));
									System.out.println("response seed: " + activeResponse.getTokenSeed());
								}
							} else {
								System.out.println("calc mac:" + packMac);
								System.out.println("active response mac:" + activeResponse.getPackMac());
								msg.what = 15;
							}
						}
					}
				}
				handler.sendMessage(msg);
			}
		}
	}
	
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The popup is closed for every message, including ones ignored below.
			if (mPop != null) {
				mPop.closePopupWindow();
				mPop = null;
			}

			if (isConnect) {
				isConnect = false;
				if (msg.what == 0) {
					// The plain seed is encrypted again before it goes into the token row.
					enSeed = TokenUtils.getEnSeed(ActiveTokenActivity.this, CryptUtils.getHexBytes(deSeed));
					TokenEntity token = new TokenEntity();

					token.setName(tokenName.trim());
					token.setTokenType(type);
					token.setActiveType(activeMode);
					token.setTokenSN(serial);
					token.setTokenSeed(enSeed);
					token.setTokenAlgorithm(algorithm);
					token.setTimeInterval(interval);
					token.setTokenCodeLen(tokenCodeLen);
					token.setTokenSeedLen(seedLen);
					token.setTokenServiceCode(serviceCode);
					token.setTokenActiveCode(Constants.NA);
					token.setServerTime(activeTime);
					token.setScVisible(scVisible);

					token.setEtpsId(etps.getId());
					token.setEtpsName(etps.getName());
					token.setEtpsLogoUrl(etps.getLogoUrl());
					
					// Clock offset in seconds is device time minus server time: a device at 1700
					// and a server at 1690 give 10. activeTime must parse as a whole number of
					// seconds.
					offset = (int) ((System.currentTimeMillis() / 1000) - Long.parseLong(activeTime));
					DatabaseUtils.writeOffset2DB(ActiveTokenActivity.this, offset);
					DatabaseUtils.insertTokenItem2DB(ActiveTokenActivity.this, token, userID);
					// Marks the stored token list as changed. CLEAR_TOP removes any activities
					// above an existing TokenActivity.
					Constants.gDBTokenChanged = true;

					Intent intent = new Intent(ActiveTokenActivity.this, TokenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

				} else if (msg.what == 14) {
					showToast(getString(R.string.server_connect_failed));
				} else if (msg.what == Constants.RESCODE_ASSIGN_ERR) {
					showToast(getString(R.string.token_assign_error));
				} else if (msg.what == 13) {
					showToast(getString(R.string.server_internal_error));
				} else if (msg.what == Constants.RESCODE_SERVICECODE_ERR) {
					showToast(getString(R.string.resume_servicecode_error));
				} else if (msg.what == Constants.RESCODE_RESUME_INFO_ERR) {
					showToast(getString(R.string.resume_info_error));
				} else if (msg.what == Constants.RESCODE_RESUME_TYPE_ERR) {
					showToast(getString(R.string.resume_type_error));
				} else if (msg.what == Constants.RESCODE_ETPS_ERR) {
					showToast(getString(R.string.resume_etps_error));
				} else {
					showToast(getString(R.string.active_xml_data_error));
				}
			}
			super.handleMessage(msg);
		}
	};

	private void showToast(String txt) {	
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}
}
