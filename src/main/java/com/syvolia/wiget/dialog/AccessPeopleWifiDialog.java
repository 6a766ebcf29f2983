/*
 * Drives one captive-portal Wi-Fi login and shows its progress in connecting, failed and success
 * panels. The SSID prefix chooses one of three request chains, and each chain ends in a message to
 * the static handler. Requests run on HttpPostThread or on the inner Thread subclasses, and every
 * result comes back through that handler. Status codes travel in arg2 (with a result in arg1),
 * HTTP replies are matched by what, and the auto-close ticks also use arg2. setSSID should come
 * before setState, and the dialog must be shown (so onCreate has built its views) before setState
 * or dismiss runs.
 */
package com.syvolia.wiget.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolia.app.Constants;
import com.syvolia.model.TokenEntity;
import com.syvolia.token.R;
import com.syvolia.ui.ShakePrivilegeActivity;
import com.syvolia.ui.fragment.FragmentWifi;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.util.HttpPostThread;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.LogUtils;
import com.syvolia.util.NetworkUtils;
import com.syvolia.util.WifiUtil;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.syvolia.wiget.ADImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessPeopleWifiDialog extends Dialog {

	/**
	 * wifiConnectType is -1 until a reply identifies the portal: 2 after a complete getip reply, 0
	 * when the probe page holds a redirect marker, 1 after a non-empty gateway reply. count holds
	 * the seconds left on the success countdown. wifiPrivilege only feeds the state-4 text.
	 */
	private int wifiConnectType = -1, count = 5, wifiPrivilege = 0;
	/**
	 * A single static handler is shared by every instance, and each onCreate replaces it. Worker
	 * threads and other screens reach it through getHandler, so they post to whichever dialog was
	 * created most recently.
	 */
	private static Handler handler;
	private Context context;
	private ImageView img_wait;
	private AnimationDrawable adrawable;
	private LinearLayout lL_connect_fail, lL_connecting, lL_connect_success;
	private Button btn_cancel;
	private TextView tv_title, tv_adjust_time, tv_success_shakeprivilege_more,
			tv_success_shakeprivilege_less;
	private WifiManager wifiManager;
	private String ssid, tokenCode, serverTime, str_ip, str_port, str_mode,
			str_session;
	/**
	 * gateway, httpAddr, authResponse and ipAddress are written by the worker threads as a record
	 * of the last request and are not read back in this class.
	 */
	private String gateway = null;
	private String httpAddr = null;
	private XmlEntity authResponse = null;
	private String ipAddress = null;
	private int db_offset, stat, authtype;
	private Timer timer;
	private TimerTask timerTask;

	private ADImageView imgAD;

	/**
	 * TIME_RUNNING and TIME_OUT are carried in arg2. The RESPONSE_ values are handed to
	 * HttpPostThread and matched against msg.what. None of them equals the small arg2 status codes
	 * 3 to 18.
	 */
	private final int TIME_RUNNING = 1100, TIME_OUT = 1101,
			RESPONSE_FROM_XINWANGCHENG_GETIP = 11,
			RESPONSE_FROM_XINWANGCHENG_GETINFO = 12,
			RESPONSE_FROM_YP_GATEWAY = 13, RESPONSE_FROM_RUIJIE_GETINFO = 14;
	private WifiUtil wifiUtil;

	private final String TAG = "AccessPeopleWifiDialog";

	public AccessPeopleWifiDialog(Context context) {
		super(context, R.style.Translate_NoTitle);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_access_people, null);
		setContentView(view);
		wifiUtil = new WifiUtil(context);
		this.setCancelable(false);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// handleMessage is called on the dialog's looper thread. Each message goes through three
		// switches in turn (arg2 status, what, then arg2 timer), so a message is handled by every
		// switch whose key it matches.
		handler = new Handler() {
			public void handleMessage(Message msg) // 当有消息发送给此Handler时,该方法被调用
			{
				super.handleMessage(msg);

				switch (msg.arg2) {
				// 予以提交认证
				case 6:

					// arg1 carries the server result code. 0 moves to success. 15, 1013 and 1014
					// only show a toast and leave the current panel and the connecting flag as
					// they are. Any other code, including 14, shows the failure panel and clears
					// the flag.
					switch (msg.arg1) // 认证结果
					{
					case 0: // 认证成功
						doConnectSuccess();

						Constants.DO_CONNECTING_IWIFI = false;
						break;
					case 15:
						General.showToast(context,
								context.getString(R.string.active_xml_data_error));
						break;
					case 1013: // PIN 错误
						General.showToast(
								context,
								context.getString(R.string.access_passcode_err));
						break;
					case 1014: // 认证失败，请重试
						General.showToast(context,
								context.getString(R.string.access_failed));
						break;
					default: // 认证失败，请重试
						setState(2);
						Constants.DO_CONNECTING_IWIFI = false;
						break;
					}

					break;
				// 认证失败，请稍后重试
				case 14:
					setState(2);
					Constants.DO_CONNECTING_IWIFI = false;
					break;

				case 5:
					switch (msg.arg1) // 认证结果
					{
					case 14:
						General.showToast(
								context,
								context.getString(R.string.active_connect_failed));
						break;
					case 15:
						General.showToast(
								context,
								context.getString(R.string.active_xml_data_error));
						break;
					case 13:
						General.showToast(
								context,
								context.getString(R.string.server_internal_error));
						break;
					case 0: // 校准成功

						// The offset is local epoch seconds minus server seconds. For example,
						// local 1000100 and server 1000000 give 100. serverTime is filled by
						// AdjustTime before it sends arg1 0.
						db_offset = (int) (System.currentTimeMillis() / 1000 - Long
								.parseLong(serverTime));

						LogUtils.d("db_offset: " + db_offset);

						DatabaseUtils.writeOffset2DB(context, db_offset);
						General.showToast(
								context,
								context.getString(R.string.adjust_time_success));

						setState(5);

						// Every route in connectWifi uses the stored phone number as the user
						// name, so nothing is attempted until one has been saved.
						String mobileNo = General
								.readSharedPreferencesString(context,
										"sharedPhoneNumber");
						if (!TextUtils.isEmpty(mobileNo)) {
							connectWifi(ssid);
						}
						break;
					}
					break;
				case 3:
					doConnectSuccess();
					Constants.DO_CONNECTING_IWIFI = false;
					break;
				case 4:
					General.showToast(context, "WiFi网络异常，无法访问互联网");
					break;
				case 18:
					setState(5);

					String mobileNo = General.readSharedPreferencesString(
							context, "sharedPhoneNumber");
					if (!TextUtils.isEmpty(mobileNo)) {
						connectWifi(ssid);
					}
					break;
				case 8:
					doConnectSuccess();
					Constants.DO_CONNECTING_IWIFI = false;
					break;
				case 9:
					General.showToast(context,
							context.getString(R.string.wifi_connect_failed));
					break;
				default:
					break;
				}

				// HttpPostThread delivers the response body in obj. The what code decides which
				// step of the request chain parses it.
				switch (msg.what) {
				case RESPONSE_FROM_XINWANGCHENG_GETIP:
					// 辛王呈获取ip
					doResponseXWCGetIP((String) msg.obj);
					break;
				case RESPONSE_FROM_RUIJIE_GETINFO:
					doResponseRJGetInfo((String) msg.obj);
					break;
				case RESPONSE_FROM_XINWANGCHENG_GETINFO:
					doResponseXWCGetInfo((String) msg.obj);
					break;
				case RESPONSE_FROM_YP_GATEWAY:
					doResponseYP((String) msg.obj);
					break;
				default:
					break;
				}

				// Only the startCount timer sends these. TIME_RUNNING rewrites the button with the
				// seconds left, and TIME_OUT closes the dialog, which also cancels the timer.
				switch (msg.arg2) {
				case TIME_RUNNING:
					btn_cancel.setText("关闭  ( " + count + " 秒后自动关闭 )");
					break;
				case TIME_OUT:
					dismiss();
					break;
				default:
					break;
				}
			}
		};

		img_wait = (ImageView) findViewById(R.id.img_wait);
		lL_connecting = (LinearLayout) findViewById(R.id.lL_connecting);
		lL_connect_fail = (LinearLayout) findViewById(R.id.lL_connect_fail);
		lL_connect_success = (LinearLayout) findViewById(R.id.lL_connect_success);
		tv_success_shakeprivilege_more = (TextView) findViewById(R.id.tv_success_shakeprivilege_more);
		tv_success_shakeprivilege_less = (TextView) findViewById(R.id.tv_success_shakeprivilege_less);

		imgAD = (ADImageView) findViewById(R.id.asp_image_ad);
		imgAD.setRepeat(true);
		imgAD.startAD();
		// The whole layout is measured without limits just to read its natural width, because the
		// real window width is not known yet inside onCreate.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		int imgADWidth = view.getMeasuredWidth();
		Log.i(TAG, "imgADWidth = " + imgADWidth);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgAD.getLayoutParams();
		// This keeps a 580:170 shape over the width minus 20. For example, a 600 px width gives
		// 170*580/580 = 170 px. Integer division truncates the result.
		lp.height = 170 * (imgADWidth - 20) / 580;
		Log.i(TAG, "lp === " + lp.width + ", lp = " + lp.height);
		imgAD.setLayoutParams(lp);

		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_adjust_time = (TextView) findViewById(R.id.tv_adjust_time);

		// The text is styled as a link. Tapping it starts AdjustTime off the UI thread, and its
		// result returns as arg2 5.
		tv_adjust_time.setText(Html.fromHtml("<a href=>请校准时间!</a> "));
		tv_adjust_time.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				General.showToast(context, "正在校准时间, 请稍候 ...");
				new AdjustTime().start();
			}
		});
	}

	public static Handler getHandler() {
		return handler;
	}

	public int getType() {
		return wifiConnectType;
	}

	/**
	 * authType is used only when cancelling, to disconnect the matching network. ssid also sets
	 * the title and the route in connectWifi.
	 */
	public void setSSID(String SSID, int authType) {
		ssid = SSID;
		authtype = authType;
	}

	/**
	 * States are 1 connecting, 5 authenticating, 2 failed, 3 success, and 4 success with few
	 * privileges left. States 2, 3 and 4 stop adrawable, which only states 1 and 5 assign, so one
	 * of those must have run first.
	 */
	public void setState(final int state) {
		if (state == 1) {
			// Setting the background again and stopping before start makes the animation restart
			// from its first frame.
			img_wait.setBackgroundResource(R.anim.loading_gif);
			adrawable = (AnimationDrawable) img_wait.getBackground();
			if (adrawable.isRunning())
				adrawable.stop();

			adrawable.start();

			lL_connecting.setVisibility(View.VISIBLE);
			lL_connect_fail.setVisibility(View.GONE);
			lL_connect_success.setVisibility(View.GONE);
			btn_cancel.setText("取消连接");

			if (!TextUtils.isEmpty(ssid))
				tv_title.setText("正在连接 " + ssid + "，请稍候...");
		} else if (state == 5) {
			img_wait.setBackgroundResource(R.anim.loading_gif);
			adrawable = (AnimationDrawable) img_wait.getBackground();
			if (adrawable.isRunning())
				adrawable.stop();

			adrawable.start();

			lL_connecting.setVisibility(View.VISIBLE);
			lL_connect_fail.setVisibility(View.GONE);
			lL_connect_success.setVisibility(View.GONE);
			btn_cancel.setText("取消认证");

			if (!TextUtils.isEmpty(ssid))
				tv_title.setText("正在认证 " + ssid + "，请稍候...");
		} else if (state == 2) {
			if (adrawable.isRunning())
				adrawable.stop();

			lL_connecting.setVisibility(View.GONE);
			lL_connect_fail.setVisibility(View.VISIBLE);
			lL_connect_success.setVisibility(View.GONE);
			btn_cancel.setText("关闭");
		} else if (state == 3) {
			if (adrawable.isRunning())
				adrawable.stop();

			lL_connecting.setVisibility(View.GONE);
			lL_connect_fail.setVisibility(View.GONE);
			lL_connect_success.setVisibility(View.VISIBLE);
			tv_success_shakeprivilege_more.setVisibility(View.VISIBLE);
			tv_success_shakeprivilege_less.setVisibility(View.GONE);
			btn_cancel.setText("关闭");
		} else if (state == 4) {
			if (adrawable.isRunning())
				adrawable.stop();

			lL_connecting.setVisibility(View.GONE);
			lL_connect_fail.setVisibility(View.GONE);
			lL_connect_success.setVisibility(View.VISIBLE);
			tv_success_shakeprivilege_more.setVisibility(View.GONE);
			// The href is empty, so the tap is handled by the listener below. It opens
			// ShakePrivilegeActivity with shake_type 2 and closes the dialog.
			Spanned t = Html
					.fromHtml("接入成功，接入特权剩余（ " + wifiPrivilege
							+ "个）不多了，<a href=>去摇特权吧!</a> ");
			tv_success_shakeprivilege_less.setText(t);
			tv_success_shakeprivilege_less.setVisibility(View.VISIBLE);
			tv_success_shakeprivilege_less
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Bundle bundleGetShakeType = new Bundle();
							bundleGetShakeType.putInt("shake_type", 2);
							Intent intent = new Intent();
							intent.setClass(context,
									ShakePrivilegeActivity.class);
							intent.putExtras(bundleGetShakeType);
							context.startActivity(intent);
							dismiss();
						}
					});
			btn_cancel.setText("关闭");
		}

		// Each setState call replaces this listener. After a success (state 3 or 4) the button may
		// open the portal page. In every other state it drops the network and clears the global
		// connecting flag. Every path then dismisses.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (state == 4
						|| state == 3) {
					// 打开页面
					openURL();
				} else {
					Log.i(TAG, "removeNetwork , ssid = " + ssid);
					wifiUtil.disconnectNetwork(ssid, authtype);
					Constants.DO_CONNECTING_IWIFI = false;
				}
				dismiss();
			}
		});

		startCount(state);
	}

	/**
	 * Only state 3 starts a countdown. The timer fires at once and then every 1000 ms.
	 */
	private void startCount(int state) {
		if (state == 3) {

			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// This runs on the timer thread. Starting at 5, the first four ticks post
					// TIME_RUNNING showing 4, 3, 2 and 1. The fifth tick reaches 0, posts TIME_OUT
					// and resets count to 5 so a later countdown starts over.
					count--;
					Log.i(TAG, "count = " + count);
					Message message = new Message();
					if (count > 0) {
						message.arg2 = TIME_RUNNING;
					} else {
						message.arg2 = TIME_OUT;
						count = 5;
					}
					handler.sendMessage(message);
				}
			};
			timer.schedule(timerTask, 0, 1000);
		}
	}

	/**
	 * Shows the success panel and tells FragmentWifi with what 3. Any exception from getting or
	 * sending that message is ignored, so the dialog still reports success.
	 */
	private void doConnectSuccess() {
		setState(3);
		try {
			Log.i(TAG, "msg = Constants.WIFI_INTERNET_OK  ==== from accesspeopledialog");
			Message.obtain(FragmentWifi.getHandler(), 3, -1,
					-1).sendToTarget();
		} catch (Exception e) {

		}
	}

	/**
	 * Opens Constants.gEtpsUrl (filled from passurl) at most once every two hours per URL. An
	 * empty value opens nothing.
	 */
	private void openURL() {
		Log.i(TAG, "openURL, gEtpsUrl: " + Constants.gEtpsUrl);
		if (!Constants.gEtpsUrl.equals("")) {
			long nowdate = (System.currentTimeMillis() / 1000);
			String lasturl = DatabaseUtils.readEtpsUrl(context,
					"open_browser_url", "");
			// A URL different from the stored one opens at once and records the URL and the time.
			if (!lasturl.equals(Constants.gEtpsUrl)) {
				// 保存时间
				DatabaseUtils.writeOpenBrowserTime(context,
						"open_browser_time", nowdate);
				DatabaseUtils.writeEtpsUrl(context, "open_browser_url",
						Constants.gEtpsUrl);
				openBrowser(Constants.gEtpsUrl);
			} else {
				long lastdate = DatabaseUtils.readOpenBrowserTime(context,
						"open_browser_time", 0);
				// For the same URL, the gap must exceed 7200 s. With a last time of 1000, now =
				// 8201 opens the page and now = 8200 does not.
				if ((nowdate - lastdate) > 2 * 60 * 60) {
					// 保存时间
					DatabaseUtils.writeOpenBrowserTime(context,
							"open_browser_time", nowdate);
					DatabaseUtils.writeEtpsUrl(context, "open_browser_url",
							Constants.gEtpsUrl);
					openBrowser(Constants.gEtpsUrl);
				}
			}
		}
	}

	@Override
	public void show() {
		// dismiss() stops the ad (FragmentWifi shows and dismisses this dialog at set-up); a later
		// show starts it again
		boolean created = imgAD != null;
		// The first show creates the dialog and runs onCreate, which already starts the ad.
		// created is read before this call so that the ad is not started a second time.
		super.show();
		if (created) {
			imgAD.startAD();
		}
	}

	/**
	 * Cancelling both the task and the timer stops any further TIME_ messages. imgAD is used
	 * without a check, so the dialog must have been shown once.
	 */
	@Override
	public void dismiss() {
		Log.i(TAG, "onDismiss()");
		super.dismiss();
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		imgAD.stopAD();
	}

	/**
	 * Sends nothing unless Wi-Fi is connected. Otherwise arg2 9 reports the failure. Prefixes are
	 * compared in lower case, and an SSID matching none of them starts no request.
	 */
	private void connectWifi(String ssid) {
		Log.i(TAG, "connect iWifi.....");
		Message message = new Message();
		if (NetworkUtils.isWifiConnected(context)) {
			if (TextUtils.isEmpty(ssid))
				ssid = wifiUtil.getConnectedSSid();

			// "mamami1_" does not begin with "mamami_", so both prefixes are listed. Either one
			// asks the fixed portal address for its ip, port and mode.
			if (ssid.toLowerCase().startsWith("mamami1_")
					|| ssid.toLowerCase().startsWith("mamami_")) {
				String url_getIp = "http://1.2.3.4/getip&mode=People";
				// The loop body runs exactly once.
				for (int i = 0; i < 1; i++) {
					new HttpPostThread(url_getIp, -1, -1,
							RESPONSE_FROM_XINWANGCHENG_GETIP, handler).start();
				}
			} else if (ssid.toLowerCase().startsWith("mamami0_")) {
				// Loads the Constants.BAIDU page. A portal that intercepts it returns a redirect
				// page, which doResponseRJGetInfo parses.
				new HttpPostThread(Constants.BAIDU, -1, -1,
						RESPONSE_FROM_RUIJIE_GETINFO, handler).start();
			} else if (ssid.toLowerCase().startsWith("mamami3_")) {
				// Builds a JSON login with the user name "pn_iwifi@" plus the phone number and a
				// fresh token code as the password. If building fails, data stays null and arg2 14
				// shows failure.
				String data = null;

				String mobileNo = General.readSharedPreferencesString(context,
						"sharedPhoneNumber");
				try {
					JSONObject jsobj = new JSONObject();
					JSONObject jData = new JSONObject();
					jsobj.put("opr", "login");
					jsobj.put("formType", "account");
					jsobj.put("data", jData);

					jData.put("portal_subtype", "account");
					jData.put("user_name", "pn_iwifi" + "@" + mobileNo);
					jData.put("password", generateTokenCode());

					data = jsobj.toString();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (!TextUtils.isEmpty(data)) {
					new PostSXF(Constants.NAC_URL, data).start();
				} else {
					message.arg2 = 14;
					handler.sendMessage(message);
				}
			}
		} else {
			message.arg2 = 9;
			handler.sendMessage(message);
		}
	}

	/**
	 * A reply needs ip, port and mode to count as this portal type. session is optional. If a
	 * field is missing, getString throws, the fields read so far are kept, and the others stay
	 * null, so the code falls back to the gateway route.
	 */
	private void doResponseXWCGetIP(String responseXinWangChengIP) {
		if (!TextUtils.isEmpty(responseXinWangChengIP)) {
			Log.i(TAG, "responseXinWangChengIP = " + responseXinWangChengIP);
			LogUtils.v("responseXinWangChengIP = " + responseXinWangChengIP);
			String ip = null, port = null, mode = null, session = null;
			try {
				JSONObject jsobj = new JSONObject(responseXinWangChengIP);
				ip = jsobj.getString("ip");
				port = jsobj.getString("port");
				mode = jsobj.getString("mode");

				if (jsobj.has("session")) {
					session = jsobj.getString("session");
				}

				Log.i(TAG, "ip = " + ip + ", port = " + port + ", mode = "
						+ mode + ", session = " + session);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Fields are copied only when all three required values are present.
			// xinWangchengGetInfo and AccessXinWangChengWifi then read them.
			if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)
					&& !TextUtils.isEmpty(mode)) {
				wifiConnectType = 2;
				str_ip = ip;
				str_port = port;
				str_mode = mode;
				str_session = session;
			} else {
				wifiConnectType = -1;
			}

			if (wifiConnectType == 2) {
				// xin wang cheng
				xinWangchengGetInfo();
			} else {
				// 拼接http访问地址
				HttpUtils httpUtils = new HttpUtils();
				// Fallback route: the gateway host comes from HttpUtils, and its reply is handled
				// by doResponseYP through RESPONSE_FROM_YP_GATEWAY.
				gateway = httpUtils.getVendorHost(wifiManager);
				// This local httpAddr hides the field of the same name, so the field is left
				// unchanged.
				String httpAddr = Constants.HTTP + gateway;
				new HttpPostThread(httpAddr, -1, -1, RESPONSE_FROM_YP_GATEWAY,
						handler).start();
			}
		} else {
			Message msg = new Message();
			msg.arg2 = 14;
			handler.sendMessage(msg);
		}
	}

	/**
	 * content is the lower-case hex of data encrypted with triple DES in CBC mode under
	 * Constants.DES_KEY.
	 */
	private String getPostData(String data) {
		String content = CryptUtils.getHexString(
				CryptUtils.tripleDESEncodeCBC(Constants.DES_KEY.getBytes(),
						data.getBytes())).toLowerCase();
		// sign is the lower-case hex MD5 of the plain data plus "&" and Constants.MD5_KEY, so the
		// server can check the decrypted content.
		String sign = CryptUtils.getHexString(
				CryptUtils.getDigest("MD5",
						(data + "&" + Constants.MD5_KEY).getBytes()))
				.toLowerCase();
		String postData = "version=1.0&content=" + content + "&sign=" + sign
				+ "&appId=" + Constants.APPID;
		Log.d(Constants.TAG_IWIFI, postData);

		return postData;
	}

	/**
	 * A page is treated as this portal only when it contains "self.location.href" or
	 * "auth/servlet/authServlet". Without either marker, and unless wifiConnectType is already 0,
	 * nothing else is sent and the dialog stays as it is.
	 */
	private void doResponseRJGetInfo(String responseRuiJieGetInfo) {
		if (!TextUtils.isEmpty(responseRuiJieGetInfo)) {

			if (responseRuiJieGetInfo.contains("self.location.href")
					|| responseRuiJieGetInfo.contains("auth/servlet/authServlet")) {
				wifiConnectType = 0;
			}

			if (wifiConnectType == 0) {// ruijie_iwifi
				Log.d(Constants.TAG_IWIFI, responseRuiJieGetInfo);

				String location;
				// For a script redirect, the URL is taken between the first and the last single
				// quote. Otherwise the whole page is parsed.
				if (responseRuiJieGetInfo.contains("self.location.href")) {
					location = responseRuiJieGetInfo.substring(
							responseRuiJieGetInfo.indexOf("'") + 1,
							responseRuiJieGetInfo.lastIndexOf("'"));
				} else {
					location = responseRuiJieGetInfo;
				}
				Log.d(Constants.TAG_IWIFI, location);

				// The query starts after the first '?'. With no '?', indexOf returns -1 and the
				// whole string is used. For example, "x?id=7&mac=aa&ip" maps id to 7, mac to aa
				// and ip to "".
				String[] strs = location.substring(location.indexOf("?") + 1)
						.split("&");
				HashMap<String, String> map = new HashMap<String, String>();
				// Only the text between the first and second '=' is kept as the value. A repeated
				// key keeps its last value.
				for (String str : strs) {
					String[] ss = str.split("=");
					map.put(ss[0], ss.length > 1 ? ss[1] : "");
				}

				for (String key : map.keySet())
					Log.d("iWiFi", key + "-->" + map.get(key));

				String data = null;
				String mobileNo = General.readSharedPreferencesString(context,
						"sharedPhoneNumber");
				try {
					JSONObject jsobj = new JSONObject();
					jsobj.put("method", "auth.userOnlineWithDecrypt");
					jsobj.put("userId", map.get("id"));
					jsobj.put("serialno", map.get("serialno"));
					jsobj.put("mac", map.get("mac"));
					jsobj.put("username", mobileNo);
					jsobj.put("ip", map.get("ip"));
					jsobj.put("authType", "2");
					jsobj.put("password", generateTokenCode());

					data = jsobj.toString();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// The JSON is encrypted and signed by getPostData and then posted by PostRJ. Its
				// result returns as arg2 6.
				if (!TextUtils.isEmpty(data)) {
					data = getPostData(data);
					new PostRJ(Constants.WMC_PN_URL, data).start();
				} else {
					Message msg = new Message();
					msg.arg2 = 14;
					handler.sendMessage(msg);
				}
			}
		} else {
			Message msg = new Message();
			msg.arg2 = 14;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Takes the first stored token and builds an AuthPassCodeDialog only to read its current code.
	 * The code is also kept in tokenCode.
	 */
	private String generateTokenCode() {
		ArrayList<TokenEntity> arrayList = DatabaseUtils
				.readTokenItemFromiWiFiDB(context);

		Bundle bundle = new Bundle();
		// At least one token must be stored, because get(0) throws on an empty list.
		bundle.putSerializable("token", arrayList.get(0));
		AuthPassCodeDialog authDialog = new AuthPassCodeDialog(context, bundle);
		tokenCode = authDialog.getTokenCode();

		Log.i(TAG, "token generated");
		return tokenCode;
	}

	/**
	 * 辛王呈wifi的get_info请求返回结果
	 */
	private void doResponseXWCGetInfo(String responseXinWangChengGetInfo) {
		// Reads bid, bn, ct, stat, session and passurl in that order. An exception stops at the
		// first missing key and keeps the values read before it. If stat was never read, state
		// stays -1.
		if (!TextUtils.isEmpty(responseXinWangChengGetInfo)) {
			Log.i(TAG, "responseXinWangChengGetInfo = "
					+ responseXinWangChengGetInfo);
			LogUtils.v("responseXinWangChengGetInfo = "
					+ responseXinWangChengGetInfo);
			String bid = null, bn = null, session = null, passurl = null;
			int ct = -1;
			int state = -1;
			try {
				JSONObject jsobj = new JSONObject(responseXinWangChengGetInfo);
				bid = jsobj.getString("bid");
				bn = jsobj.getString("bn");
				ct = jsobj.getInt("ct");
				state = jsobj.getInt("stat");

				if (jsobj.has("session")) {
					session = jsobj.getString("session");
				}

				passurl = jsobj.getString("passurl");
				// A non-empty passurl becomes the page that openURL may open after success.
				if (!TextUtils.isEmpty(passurl))
					Constants.gEtpsUrl = passurl;

				Log.i(TAG, "bid = " + bid + ", bn = " + bn + ", ct = " + ct
						+ ", stat = " + state + ", session = " + session
						+ ", passurl " + passurl);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// stat 1 means already logged in, which is reported as arg2 8 (success). Any other
			// value, including -1 after a parse failure, starts a login with a new token code.
			stat = state;
			if (stat == 1) {
				// 已经登录
				Message msg = new Message();
				msg.arg2 = 8;
				handler.sendMessage(msg);
			} else {
				// 未认证，发送接入认证指令
				tokenCode = generateTokenCode();

				String mobileNo = General.readSharedPreferencesString(context,
						"sharedPhoneNumber");
				new AccessXinWangChengWifi(mobileNo, tokenCode, str_ip,
						str_port, str_session).start();
			}
		} else {
			Message msg = new Message();
			msg.arg2 = 14;
			handler.sendMessage(msg);
		}
	}

	public void openBrowser(String data) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(data);
		intent.setData(content_url);
		// The stock browser component is asked for first. If it is not installed, a plain VIEW
		// intent lets the system choose an app.
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, content_url));
		}
	}

	/**
	 * 辛王呈获取详细信息
	 */
	private void xinWangchengGetInfo() {
		// Uses str_ip, str_port, str_mode and str_session saved by doResponseXWCGetIP. The reply
		// returns as RESPONSE_FROM_XINWANGCHENG_GETINFO, and that step runs again after a
		// successful login check.
		String macAddress = HttpUtils.getDeviceMacAddress(wifiManager);
		Log.i(TAG, "mac address = " + macAddress);
		HttpUtils httpUtils = new HttpUtils();
		String ipAddress = httpUtils.getIp(wifiManager);
		String url_getInfo = "http://" + str_ip + ":" + str_port
				+ "/pronline/Msg?FunName@ncAppGetInfo&ip=" + ipAddress + "&mac="
				+ macAddress + "&mode=" + str_mode;

		if (!TextUtils.isEmpty(str_session)) {
			url_getInfo = url_getInfo + "&session=" + str_session;
		}
		// The local ipAddress above hides the field. Only the device address read here is sent.
		url_getInfo += "&geturl=1";
		Log.i(TAG, "url_getInfo = " + url_getInfo);
		new HttpPostThread(url_getInfo, -1, -1,
				RESPONSE_FROM_XINWANGCHENG_GETINFO, handler).start();
	}

	/**
	 * 向辛王呈发送接入认证
	 */
	class AccessXinWangChengWifi extends Thread {
		/**
		 * Holds copies of the credentials and the portal address, so the thread does not read
		 * dialog fields that may change while it runs.
		 */
		private String mobileNo, tokenCode, ip, port, session;

		public AccessXinWangChengWifi(String mobileNo, String tokenCode,
				String ip, String port, String session) {
			this.mobileNo = mobileNo;
			this.tokenCode = tokenCode;
			this.ip = ip;
			this.port = port;
			this.session = session;
		}

		/**
		 * The credentials go in the query string of a POST with an empty body. An empty reply sets
		 * arg1 14, and a reply that does not parse sets 15.
		 */
		@Override
		public void run() {
			String userName = mobileNo;
			String passWord = tokenCode;
			String url_check = "http://" + ip + ":" + port
					+ "/pronline/Msg?FunName@ncAppCheck";
			url_check = url_check + "&username=" + userName + "&password="
					+ passWord;

			if (!TextUtils.isEmpty(session)) {
				url_check = url_check + "&session=" + session;
			}

			Log.i(TAG, "url_check sent to " + ip + ":" + port);
			LogUtils.v("url_check sent to " + ip + ":" + port);
			HttpUtils httpUtils = new HttpUtils();
			Message message = new Message();

			String responseCheck = httpUtils.postData(url_check, "",
					"application/x-www-form-urlencoded", true);
			Log.i(TAG, "responseCheck = " + responseCheck);
			LogUtils.v("responseCheck = " + responseCheck);

			if (responseCheck.equals("")) {
				message.arg1 = 14;
			} else {
				XmlEntity responseEnt = XmlUtils
						.parseAccessResponseXml(responseCheck);

				if (responseEnt == null) {
					message.arg1 = 15;
				} else {
					message.arg1 = responseEnt
							.getResponseCode();

					Log.i(TAG,
							"responseEnt = " + responseEnt.getResponseCode());

					// Code 0 only logs the computed and received MACs. It then asks for the info
					// again and returns without arg2 6, so success is confirmed when that reply
					// reports stat 1.
					if (responseEnt.getResponseCode() == 0) {
						String packMac = CryptUtils
								.getHexString(XmlUtils
										.getAccessResponsePackageMac(
												responseEnt, Constants.SHARP));
						Log.i(TAG, "calc mac:" + packMac);
						Log.i(TAG, "auth response mac:"
								+ responseEnt.getPackMac());
						xinWangchengGetInfo();
						return;
					} else {
						// Any non-zero server code is replaced by 14, so the handler shows the
						// failure panel instead of a specific toast.
						message.arg1 = 14;
					}
				}

			}

			message.arg2 = 6;
			handler.sendMessage(message);
		}
	}

	/**
	 * 银平
	 */
	private void doResponseYP(final String responseYP) {
		// the internet probe is network I/O: it runs off the main thread, the code is made here
		final String code = TextUtils.isEmpty(responseYP) ? null : generateTokenCode();
		// Runs on a new thread, so every result returns through handler messages.
		new Thread() {
		@Override
		public void run() {
		Message msg = new Message();
		// A non-empty gateway reply means a portal that uses this login. If the internet probe
		// already succeeds, arg2 8 reports success. Otherwise AccessWifi logs in with the code
		// made above.
		if (!TextUtils.isEmpty(responseYP)) {
			Log.i(TAG, "response YP = " + responseYP);
			wifiConnectType = 1;
			if (NetworkUtils.isURLConnected(Constants.BAIDU, "Set-Cookie",
					"baidu")) {
				msg.arg2 = 8;
				handler.sendMessage(msg);
			} else {
				tokenCode = code;

				String mobileNo = General.readSharedPreferencesString(context,
						"sharedPhoneNumber");
				new AccessWifi(mobileNo, tokenCode, wifiManager).start();
			}
		} else {
			// With no gateway reply, the probe alone decides the result: arg2 3 for success or
			// arg2 4 for a toast that the network cannot reach the internet.
			if (NetworkUtils.isURLConnected(Constants.BAIDU, "Set-Cookie",
					"baidu")) {
				msg.arg2 = 3;
				handler.sendMessage(msg);
			} else {
				msg.arg2 = 4;
				handler.sendMessage(msg);
			}

		}
		}
		}.start();
	}

	/**
	 * 向服务器发送接入认证
	 */
	class AccessWifi extends Thread {
		/**
		 * Receives the phone number, the token code and the WifiManager from doResponseYP.
		 */
		private String mobileNo, tokenCode;
		private WifiManager wifiManager;

		public AccessWifi(String mobileNo, String tokenCode,
				WifiManager wifiManager) {
			this.mobileNo = mobileNo;
			this.tokenCode = tokenCode;
			this.wifiManager = wifiManager;
		}

		/**
		 * Posts the phone number, the token code and the device IP as a form to the gateway's
		 * access path. The trimmed reply becomes arg1: 14 if empty, 15 if it does not parse,
		 * otherwise the server code.
		 */
		@Override
		public void run() {
			System.out.println("start URL connect");
			HttpUtils httpUtils = new HttpUtils();
			gateway = httpUtils.getVendorHost(wifiManager);
			httpAddr = Constants.HTTP + gateway + "/"
					+ Constants.iWiFi_URL_ACCESS;
			Log.i(TAG, httpAddr);
			ipAddress = httpUtils.getIp(wifiManager);

			String postData = "mobile=" + mobileNo + "&dtpass=" + tokenCode
					+ "&ipaddress=" + ipAddress;
			Log.i(TAG, "accessWifi request: mobile="
					+ mobileNo + "&ipaddress=" + ipAddress);

			String responseXml = httpUtils.postData(httpAddr, postData,
					"application/x-www-form-urlencoded", false);
			responseXml = responseXml.trim();

			Log.i(TAG, "accessWifi response xml: "
					+ responseXml);
			Message message = new Message();
			if (responseXml.equals("")) {
				message.arg1 = 14;
			} else {
				authResponse = XmlUtils.parseAccessResponseXml(responseXml);

				if (authResponse == null) {
					message.arg1 = 15;
				} else {
					message.arg1 = authResponse.getResponseCode();

					// The MAC is computed and logged only. arg1 already holds the server code, so
					// 1013 and 1014 reach the handler's matching toasts.
					if (authResponse.getResponseCode() == 0) {
						String packMac = CryptUtils
								.getHexString(XmlUtils
										.getAccessResponsePackageMac(
												authResponse, Constants.SHARP));
						Log.i(TAG, "calc mac:" + packMac);
						Log.i(TAG,
								"auth response mac:"
										+ authResponse.getPackMac());
					}
				}

			}

			message.arg2 = 6;
			handler.sendMessage(message);
		}
	}

	/**
	 * Fetches the server time for the offset that the handler saves. The result is always sent as
	 * arg2 5, with arg1 14, 15, 0 or the server's own code.
	 */
	class AdjustTime extends Thread {

		@Override
		public void run() {
			XmlEntity request = new XmlEntity();

			request.setVersion(Constants.VERSION);
			request.setPackType(Integer.toString(Constants.PACK_TYPE_TIME));
			request.setMobileType(Integer.toString(Constants.MOBILE_TYPE));

			// The request MAC is computed over the fields set above with Constants.SHARP, so it
			// must be set after them.
			request.setPackMac(CryptUtils.getHexString(XmlUtils
					.getAdjustRequestPackageMac(request, Constants.SHARP)));

			String postData = "";

			Message message = new Message();
			message.arg2 = 5;

			postData = XmlUtils.createAdjustRequestXml(request);

			Log.i(TAG, "adjust request xml: " + postData);

			// An empty serialized request is reported as 15 without any network call.
			if (postData.equals("")) {
				message.arg1 = 15;
				handler.sendMessage(message);
			} else {
				System.out.println("start URL connect");
				HttpUtils httpUtils = new HttpUtils();

				httpAddr = Constants.OOAC_URL_HOST + "/"
						+ Constants.OOAC_URL_SRVTIME;

				Log.i(TAG, "httpAddr " + httpAddr);

				String responseXml = httpUtils.postData(httpAddr, postData,
						"text/xml", false);
				Log.i(TAG, "adjust response xml: "
						+ responseXml);

				if (responseXml.equals("")) {
					message.arg1 = 14;
				} else {
					XmlEntity adjustResponse = XmlUtils
							.parseAdjustResponseXml(responseXml);

					if (adjustResponse == null) {
						message.arg1 = 15;
					} else {
						message.arg1 = adjustResponse.getResponseCode();

						if (adjustResponse.getResponseCode() == 0) {
							/** 计算本地校验Hash值 判断是否被篡改 */
							String packMac = CryptUtils
									.getHexString(XmlUtils
											.getAdjustResponsePackageMac(
													adjustResponse,
													Constants.SHARP));
							// serverTime is accepted only when the MAC recomputed from the
							// response matches the one it carries. A mismatch turns a code-0 reply
							// into 15.
							if (packMac.equals(adjustResponse.getPackMac())) {
								serverTime = adjustResponse.getServerTime();
							} else {
								System.out.println("calc mac:" + packMac);
								System.out.println("adjust response mac:"
										+ adjustResponse.getPackMac());

								message.arg1 = 15;
							}
						}
					}
				}

				handler.sendMessage(message);
			}
		}

	}

	/**
	 * 世先锋认证
	 */
	class PostSXF extends Thread {
		/**
		 * Posts a JSON login and reports the outcome as arg2 6.
		 */
		private String url, data;

		public PostSXF(String url, String data) {
			this.url = url;
			this.data = data;
		}

		@Override
		public void run() {
			Message msg = new Message();
			HttpUtils httpUtils = new HttpUtils();
			String result = httpUtils.postData(url, data, "application/json",
					false);
			Log.d(Constants.TAG_IWIFI, result);
			if (result.equals("")) {
				msg.arg1 = 14;
			} else {
				int code = -1;
				try {
					JSONObject jobj = new JSONObject(result);
					// The reply's "msg" string must parse as an integer. A missing field or bad
					// number leaves code at -1.
					code = Integer.parseInt(jobj.getString("msg"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Codes 0 and 5 both count as logged in. Any other code, including -1, becomes 14
				// and the failure panel.
				if (code == 0 || code == 5) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = 14;
				}
			}

			msg.arg2 = 6;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 瑞捷认证
	 */
	class PostRJ extends Thread {
		/**
		 * Posts the encrypted, signed form body from getPostData and reports the outcome as arg2
		 * 6.
		 */
		private String url, data;

		public PostRJ(String url, String data) {
			this.url = url;
			this.data = data;
		}

		@Override
		public void run() {
			Message msg = new Message();
			HttpUtils httpUtils = new HttpUtils();
			String result = httpUtils.postData(url, data,
					"application/x-www-form-urlencoded", false);
			Log.d(Constants.TAG_IWIFI, result);
			if (result.equals("")) {
				msg.arg1 = 14;
			} else {
				int code = -1;
				try {
					JSONObject jobj = new JSONObject(result);
					// The result code sits at content.code. If it is missing or not a number, code
					// stays -1.
					code = Integer.parseInt(jobj.getJSONObject("content")
							.getString("code"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only 100 counts as success. Any other code becomes 14, after a toast showing the
				// code returned.
				if (code == 100) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = 14;
					General.showToast(context, "code: " + code);
				}
			}

			msg.arg2 = 6;
			handler.sendMessage(msg);
		}
	}
}
