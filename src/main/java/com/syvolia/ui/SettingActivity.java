/*
 * Settings screen with three entries: update check, help and about. initView attaches this
 * activity as the click listener of all three views, and onClick routes by view id. The update
 * entry uses the Umeng update agent with its automatic popup turned off, so the listener here
 * decides what to show for each status. The nested CheckApp task is a separate update check over
 * HTTP: it shows a progress popup, posts a MAC-signed XML request to the URL passed as its first
 * parameter, verifies the response MAC, and offers the download link when the server's version is
 * newer. getVersion supplies the installed version name to both the request and that comparison.
 */
package com.syvolia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DialogUtils;
import com.syvolia.util.General;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.syvolia.wiget.ProgressPopUpWindow;
import com.syvolia.wiget.dialog.BaseDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in doBeforeInit; CheckApp uses it for its popup, toasts and dialogs.
	 */
	private Context context;

	private View viewUpdate, viewHelp, viewAbout;

	@Override
	protected void doBeforeInit() {
		super.doBeforeInit();
		context = this;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		viewUpdate = findViewById(R.id.as_txt_update);
		viewHelp = findViewById(R.id.as_txt_help);
		viewAbout = findViewById(R.id.as_txt_about);

		viewUpdate.setOnClickListener(this);
		viewHelp.setOnClickListener(this);
		viewAbout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.as_txt_update:
			onUpdate();
			break;
		case R.id.as_txt_help:
			onHelp();
			break;
		case R.id.as_txt_about:
			onAbout();
			break;
		default:
			break;
		}
	}

	private void onUpdate() {
		// With the automatic popup off, the Yes case must open the update dialog itself; statuses
		// other than Yes, No and Timeout show nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
					break;
				case UpdateStatus.No: // has no update
					Toast.makeText(SettingActivity.this, "当前为最新版本", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout: // time out
					Toast.makeText(SettingActivity.this, "请求超时，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		// Starts the check that reports back to the listener registered just above, so the
		// listener must be set first.
		UmengUpdateAgent.forceUpdate(this);
	}

	private void onHelp() {
		openActivity(HelpActivity.class);
	}

	private void onAbout() {
		openActivity(AboutActivity.class);
	}

	class CheckApp extends AsyncTask<String, Void, String[]> {

		private ProgressPopUpWindow mPop;
		/**
		 * Sent in the request as a decimal string, for example 2 becomes "2".
		 */
		private int packType;
		/**
		 * Kept as a field so the confirm callback, which runs after onPostExecute returns, can
		 * still read the download link.
		 */
		private String url;

		public CheckApp(int packType) {
			this.packType = packType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPop = new ProgressPopUpWindow(context);
			mPop.showProgPopUp(getString(R.string.act_update_check_notice));
		}

		@Override
		protected String[] doInBackground(String... params) {
			// A null result tells onPostExecute to show the generic message for code -100.
			String[] res = null;

			// 创建xmlEntity
			XmlEntity xmlEntity = new XmlEntity();
			xmlEntity.setVersion(Constants.VERSION);
			xmlEntity.setPackType(Integer.toString(packType));
			xmlEntity.setMobileType(Integer.toString(Constants.MOBILE_TYPE));
			xmlEntity.setMobileVersion(getVersion());
			xmlEntity.setMobileOSVersion(Build.VERSION.RELEASE);
			// The MAC is computed over the filled entity and stored as hex, so every field must be
			// set before this call.
			byte[] mac = XmlUtils.getUpdateRequestPackageMac(xmlEntity, Constants.SHARP);
			xmlEntity.setPackMac(CryptUtils.getHexString(mac));

			// 创建xml
			String xml = XmlUtils.createUpdateRequestXml(xmlEntity);
			System.out.println("update request xml: " + xml);
			Log.d(Constants.TAG_SYVOLIA, "update request xml: " + xml);
			if (xml.equals("")) {
				return res;
			}

			// 连接网址
			System.out.println("start URL connect");
			HttpUtils httpUtils = new HttpUtils();
			String result = httpUtils.postData(params[0], xml, "text/xml", false);
			System.out.println("update response xml: " + result);
			Log.d(Constants.TAG_SYVOLIA, "update response xml: " + result);

			if (CryptUtils.isEmpty(result)) {
				return res;
			}

			XmlEntity resEntity = XmlUtils.parseUpdateResponseXml(result);
			if (resEntity == null) {
				return res;
			}

			// Slot 0 holds the response code, slot 1 the server version and slot 2 the download
			// URL.
			res = new String[3];
			res[0] = resEntity.getResponseCode() + "";

			// A nonzero code returns null rather than the array, so onPostExecute shows the -100
			// message, not a code-specific one.
			if (resEntity.getResponseCode() != 0) {
				return null;
			}

			byte[] calcMac = XmlUtils.getUpdateResponsePackageMac(resEntity, Constants.SHARP);
			// Recomputes the MAC over the parsed fields and rejects the response when its hex
			// differs from the MAC the server sent.
			if (!CryptUtils.getHexString(calcMac).equals(resEntity.getPackMac())) {
				return null;
			}

			res[1] = resEntity.getMobileVersion();
			res[2] = resEntity.getMobileDownloadUrl();

			return res;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (mPop != null) {
				mPop.closePopupWindow();
			}
			if (result == null) {
				General.showToast(context, ResponseCodeUtils.getText4Res(-100));
			} else {
				int rc = Integer.parseInt(result[0]);
				String version = result[1];
				url = result[2];
				if (rc == 0) {
					// Plain string comparison: "1.2.0" against an installed "1.1.5" gives a
					// positive result and offers the update.
					if (version.compareTo(getVersion()) > 0) {
						DialogUtils.showConfirmDialog(context, R.string.pop_notice, getString(R.string.act_update_yes),
								new BaseDialog.OnConfirmClickListener() {
									@Override
									public void onConfirm() {
										// Replaces the first occurrence of the host name in the
										// URL with a fixed address, then opens the link in a
										// viewer activity.
										url = url.replaceFirst("www.update-host.example", "203.0.113.61");
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										startActivity(intent);
									}
								}, null);
					} else {
						DialogUtils.showMsgDialog(context, R.string.pop_notice, getString(R.string.act_update_no), null);
					}
				} else {
					General.showToast(context, ResponseCodeUtils.getText4Res(rc));
				}
			}
		}

	}

	private String getVersion() {
		// Returned when the package lookup throws.
		String version = "1.0.0";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
