/*
 * Shows nearby Wi-Fi networks in an expandable list with a header panel for the current
 * connection, and drives connecting, disconnecting and portal authentication from taps on them. A
 * broadcast receiver registered on the activity turns system Wi-Fi, network and supplicant events
 * into header updates and into action records stored through DatabaseUtils. A RefreshWiFiListTask
 * supplies the grouped scan results that the adapter shows. The fields item, preItem,
 * pswNameValue, conn_state and shareHotpors carry the chosen network's state between the tap, the
 * broadcast callbacks and the AsyncTasks that upload stored actions, cancelled and shared hotspots
 * and fetch the shared-hotspot list. An AMap location request, retried by a timeout posted to the
 * static handler, supplies the coordinates attached to records and uploads.
 */
package com.syvolia.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.syvolia.app.Constants;
import com.syvolia.app.SyvoLiaApplication;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.jsonentity.CancelHotspot;
import com.syvolia.model.jsonentity.GetHotspotList;
import com.syvolia.model.jsonentity.HotportConnData;
import com.syvolia.model.jsonentity.HotportData;
import com.syvolia.model.jsonentity.HotportSimpleData;
import com.syvolia.model.jsonentity.ResponseData;
import com.syvolia.model.xmlentity.BaseXmlEntity;
import com.syvolia.model.xmlentity.GetHotportXmlEntity;
import com.syvolia.model.xmlentity.UploadHotportXmlEntity;
import com.syvolia.task.RefreshWiFiListTask;
import com.syvolia.token.R;
import com.syvolia.ui.MapActivity;
import com.syvolia.ui.ShakePrivilegeActivity;
import com.syvolia.ui.base.BaseFragment;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.General;
import com.syvolia.util.HttpURLConnectedPostThread;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.JSONUtils;
import com.syvolia.util.LogUtils;
import com.syvolia.util.PhoneUtils;
import com.syvolia.util.ScanResultUtils;
import com.syvolia.util.TokenUtils;
import com.syvolia.util.WifiUtil;
import com.syvolia.wiget.ADImageView;
import com.syvolia.wiget.DropdownListView;
import com.syvolia.wiget.WifiBaseExpandableListAdapter;
import com.syvolia.wiget.dialog.AccessPeopleWifiDialog;
import com.syvolia.wiget.dialog.AuthPassCodeDialog;
import com.syvolia.wiget.dialog.BaseDialog;
import com.syvolia.wiget.dialog.ChoiceConnectDeviceDialog;
import com.syvolia.wiget.dialog.ComfirmDialog;
import com.syvolia.wiget.dialog.PasswordDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: FragmentWifi
 * 
 * @Description: WIFI列表
 */
public class FragmentWifi extends BaseFragment implements AMapLocationListener {

	private final String TAG = FragmentWifi.class.getSimpleName();

	private ImageView btn_control;
	private Button btn_switch_map;
	private ImageView img_switch;
	private LinearLayout lL_switch;
	private TextView tv_notice;

	private LinearLayout lL_wifi_connected;
	private LinearLayout lL_wifi_disconnected;
	private LinearLayout lL_control;
	private TextView tv_current_ssid;

	private TextView tv_state_desc;
	private TextView tv_control;
	private TextView tv_current_desc;
	private ImageView img_divline;
	private Button btn_hide_ads;
	private FrameLayout fL_ads;
	private ADImageView imgAD;

	private Context context;
	private DropdownListView listView;
	private WifiBaseExpandableListAdapter adapter;

	private IntentFilter mWifiStateFilter;
	private BroadcastReceiver mWifiStateReceiver;

	private PasswordDialog pd;
	private AccessPeopleWifiDialog acdialog;

	private List<String> group;
	/**
	 * Scan results grouped by the refresh task, one inner list per group; the background tasks
	 * GetHotportTask and uploadHotsport read it too.
	 */
	private List<List<ScanResultUtils>> child;

	private View rootView;
	private View current_view;
	private WifiUtil wifiUtil;
	private RefreshWiFiListTask taskRefreshWiFiList;

	/**
	 * Pushed into the password dialog through setState; it stays -1 until the first tap.
	 */
	private int conn_state = -1;// 1 = 需输入密码, 2 = 正在连接, 3 = 连接失败
	private AnimationDrawable adrawable;

	/**
	 * item is the network last tapped and stays set after the connection, so the connect, error
	 * and disable handlers act on it; preItem is copied from item on each connect and cleared
	 * after its disconnect is recorded, so a disconnect is logged against the network that was
	 * connected, not one tapped since.
	 */
	private ScanResultUtils item, preItem;
	/**
	 * Set only when the user types a password, pairing it with that SSID; a match with item's SSID
	 * marks the connection as user-entered, which leads to the share dialog or upload, and
	 * HotportTask clears it after uploading.
	 */
	private BasicNameValuePair pswNameValue;
	private String userId;
	/**
	 * Compared in onWiFiConnect with the SSID the system joined, to close the access dialog when
	 * another network was joined.
	 */
	private String currConnectSSID;

	/**
	 * Static so other classes can post to it through getHandler(); it is replaced each time the
	 * view is created and also carries the location timeout runnable.
	 */
	private static Handler handler;
	private final int SHOW_SHARED_DIALOG = 6000;
	/**
	 * Null until the first GetHotportTask succeeds; that null check decides whether a list refresh
	 * or a pull-to-refresh starts the fetch.
	 */
	private List<HotportSimpleData> shareHotpors;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Made once per fragment rather than per view, so setListeners replaces its listener
		// whenever the view is rebuilt; release() in onDestroy ends it.
		taskRefreshWiFiList = new RefreshWiFiListTask(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept across view recreation and reused instead of being inflated
		// again.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_wifi, container, false);
		}

		// 缓存的rootView需要判断是否已经被加过parent
		// 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		btn_switch_map = (Button) rootView.findViewById(R.id.btn_switch_map);
		lL_switch = (LinearLayout) rootView.findViewById(R.id.lL_switch);
		img_switch = (ImageView) rootView.findViewById(R.id.img_switch);
		tv_notice = (TextView) rootView.findViewById(R.id.tv_notice);

		// The current-network panel is inflated separately and added as a list header, so it
		// scrolls with the list instead of staying fixed above it. Like the root view it is made
		// once, and added to the cached list only before the list has its adapter.
		if (current_view == null) {
			current_view = LayoutInflater.from(context).inflate(
					R.layout.item_wifi_current_view, null);
		}
		lL_wifi_connected = (LinearLayout) current_view
				.findViewById(R.id.lL_wifi_connected);
		lL_wifi_disconnected = (LinearLayout) current_view
				.findViewById(R.id.lL_wifi_disconnected);

		lL_control = (LinearLayout) current_view.findViewById(R.id.lL_control);
		btn_control = (ImageView) current_view.findViewById(R.id.btn_control);
		img_divline = (ImageView) current_view.findViewById(R.id.img_divline);
		tv_current_ssid = (TextView) current_view
				.findViewById(R.id.tv_current_ssid);
		tv_current_desc = (TextView) current_view
				.findViewById(R.id.tv_current_desc);
		fL_ads = (FrameLayout) current_view.findViewById(R.id.fL_ads);
		tv_state_desc = (TextView) current_view.findViewById(R.id.tv_state_desc);
		tv_control = (TextView) current_view.findViewById(R.id.tv_control);
		btn_hide_ads = (Button) current_view.findViewById(R.id.btn_hide_ads);
		imgAD = (ADImageView) current_view.findViewById(R.id.asp_image_ad);
		// The ad loops from here until onDestroyView calls stopAD, so each view creation pairs one
		// start with one stop.
		imgAD.setRepeat(true);
		imgAD.startAD();

		listView = (DropdownListView) rootView.findViewById(R.id.listview);
		listView.setGroupIndicator(null);
		if (listView.getExpandableListAdapter() == null) {
			listView.addHeaderView(current_view);
		}
		// A fresh adapter has no data until the refresh listener calls setData; both groups are
		// opened here and group clicks are consumed in setListeners, so they stay open.
		adapter = new WifiBaseExpandableListAdapter(context);
		listView.setAdapter(adapter);
		listView.expandGroup(0);
		listView.expandGroup(1);

		// Must follow the view lookups above, because setListeners attaches to those views.
		init();

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 百度连通性检测结果
				if (msg.what == 19) {
					int baidu = msg.arg1;
					Log.i(TAG, "connectd baidu =(0 --- OK，-1--- FAIL) " + baidu);
					if (baidu == 0) {
						Constants.DO_CONNECTING_IWIFI = false;
						// Any exception here is caught and ignored, leaving the header unchanged.
						try {
							if (acdialog.isShowing()) {
								Message.obtain(
										AccessPeopleWifiDialog.getHandler(), -1,
										-1,
										3).sendToTarget();
							} else {
								tv_state_desc.setText("当前正在使用");
								tv_control.setText("断开");
								btn_control
										.setBackgroundResource(R.drawable.img_disconnect);
							}
						} catch (Exception e) {
						}
					} else {
						try {
							Log.d(Constants.TAG_IWIFI,
									"msg = Constants.ACCESS_PEOPLE_WIFI");
							Message.obtain(
									AccessPeopleWifiDialog.getHandler(), -1,
									-1,
									18).sendToTarget();
						} catch (Exception e) {
						}
					}
				} else if (msg.what == 3) {
					Log.i(TAG, "handle msg  Constants.WIFI_INTERNET_OK");
					tv_state_desc.setText("当前正在使用");
					tv_control.setText("断开");
					btn_control.setBackgroundResource(R.drawable.img_disconnect);
				} else if (msg.what == SHOW_SHARED_DIALOG){
					showSharedDialog();
				}
			}

		};

		// Each view creation starts a location request with a 12 s timeout; the fix lands in
		// aMapLocation for records and uploads.
		startLocation();

		return rootView;
	}

	/**
	 * Returns the handler of the most recently created view, or null before the first
	 * onCreateView.
	 */
	public static Handler getHandler() {
		return handler;
	}

	private void init() {
		wifiUtil = new WifiUtil(context);
		setListeners();
		// Shown and dismissed at once, so it exists and stays hidden; the receiver and handler
		// call isShowing and setState on it, so it must exist before the receiver is registered.
		acdialog = new AccessPeopleWifiDialog(context);
		acdialog.show();
		acdialog.dismiss();
		// Only one receiver is registered at a time: the earlier view's is removed before a new
		// one replaces it.
		if (mWifiStateReceiver != null) {
			getActivity().unregisterReceiver(mWifiStateReceiver);
		}
		mWifiStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					// 网络情况改变了
					NetworkInfo network = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// Only these four states are handled; other NetworkInfo states change nothing.
					if (network.getState().equals(NetworkInfo.State.CONNECTED)) {
						onWiFiConnect();
					} else if (network.getState().equals(
							NetworkInfo.State.DISCONNECTED)) {
						onWiFiDisconnect();
					} else if (network.getState().equals(
							NetworkInfo.State.CONNECTING)) {
						onWiFiConnecting();
					} else if (network.getState().equals(
							NetworkInfo.State.DISCONNECTING)) {
						onWiFiDisconnecting();
					}
				} else if (intent
						.getAction()
						.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
					// supplicant连接状态改变
					handleSupplicantStateChanged(
							(SupplicantState) intent
									.getParcelableExtra(WifiManager.EXTRA_NEW_STATE),
							intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR),
							intent.getIntExtra(
									WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
				} else if (intent.getAction().equals(
						WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
					case WifiManager.WIFI_STATE_DISABLING:
						// Turning Wi-Fi off is recorded as a disconnect (type 2) for the last
						// tapped network before the list is hidden.
						addOperateAction(item, 2);
						onWiFiDisabling();
						break;

					case WifiManager.WIFI_STATE_DISABLED:
						onWiFiDisabled();
						break;

					case WifiManager.WIFI_STATE_ENABLING:
						onWiFiEnabling();
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						onWiFiEnabled();
						break;
					default:
						break;
					}
				} else if (intent.getAction().equals(
						WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				}
			}
		};
		mWifiStateFilter = new IntentFilter();
		mWifiStateFilter
				.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiStateFilter
				.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mWifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// The receiver is registered on the activity here; the one of an earlier view is
		// unregistered above and the last one in onDestroy, so state events keep arriving while
		// the view is destroyed and the fragment still lives.
		getActivity().registerReceiver(mWifiStateReceiver, mWifiStateFilter);

		
	}

	/**
	 * Runs once per view creation and wires the header, the off-state switch, list clicks,
	 * pull-to-refresh and the refresh task's result callback.
	 */
	private void setListeners() {
		btn_switch_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(MapActivity.class);
			}
		});
		// Only turns Wi-Fi on; the ENABLING and ENABLED broadcasts then animate the image and hide
		// the switch panel.
		img_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wifiUtil.openWifi();
			}
		});

		lL_control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doControl();
			}
		});

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so groups cannot be collapsed.
				return true;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The tapped child becomes item. Networks with item.mamami need a login and a
				// stored token: with both, a bottom dialog offers connecting this device or
				// another, and without them the quick-login screen opens. Other networks go
				// straight to connWifi and the password dialog.
				item = adapter.getChild(groupPosition, childPosition);
				if (item != null) {
					currConnectSSID = item.result.SSID;
					if (item.mamami) {
						if (((SyvoLiaApplication) getActivity()
								.getApplication()).getLogin()
								&& DatabaseUtils.isTokenExistInDB(context)) {
							final ChoiceConnectDeviceDialog choiceDialog = new ChoiceConnectDeviceDialog(
									context);
							Window choiceWindow = choiceDialog.getWindow();
							choiceWindow.setGravity(Gravity.BOTTOM);
							choiceWindow
									.setWindowAnimations(R.style.dialogBottomStyle);
							choiceDialog.show();
							choiceDialog.setOtherListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ArrayList<TokenEntity> tokens = DatabaseUtils
											.readTokenItemFromiWiFiDB(context);
									Bundle bundle = new Bundle();
									// Uses the first stored token from readTokenItemFromiWiFiDB.
									bundle.putSerializable("token", tokens.get(0));
									final AuthPassCodeDialog authDialog = new AuthPassCodeDialog(
											context, bundle);
									authDialog.setTitleText(
											item.result.SSID + "  账号/密码")
											.setOkText(R.string.aut_adjust)
											.setCancelText(R.string.app_close).show();
									authDialog.setState(1);
									choiceDialog.dismiss();
								}
							});
							choiceDialog.setMineListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A free network gets an open configuration with an empty
									// password and shows the access dialog instead of the password
									// dialog.
									if (!item.free) { // 非免费
										connWifi();
										showConnDialog();
									} else {
										acdialog.show();
										acdialog.setSSID(item.result.SSID, item.auth);
										acdialog.setState(1);
										wifiUtil.addNetWork(wifiUtil.createWifiConfiguration(item, ""));
									}
									choiceDialog.dismiss();
								}
							});
						} else {
							Intent intent = new Intent();
							intent.setClass(context, QuickLoginActivity.class);
							startActivity(intent);
						}
					} else {
						connWifi();
						showConnDialog();
					}
				} // end if
				// Returning false leaves the list's default child-click handling in place.
				return false;
			}

			// Checks in order: a saved configuration is reused, a free network gets an open one,
			// and a shared hotspot takes its password from shareHotpors. Any other network sets
			// state 1 so the dialog asks for a password; the first three set state 2, connecting.
			private void connWifi() {
				WifiConfiguration wc = wifiUtil.isExsits(item.result.SSID,
						item.auth);
				if (wc != null) {
					conn_state = 2;
					wifiUtil.addNetWork(wc);
				} else {
					if (item.free) {
						conn_state = 2;
						wifiUtil.addNetWork(wifiUtil.createWifiConfiguration(
								item, ""));
					} else if (item.shared) {
						HotportSimpleData sd = new HotportSimpleData(
								0, item.result.SSID,
								item.result.BSSID);
						// The entry is found by indexOf with a probe built from the tapped SSID
						// and BSSID.
						int index = shareHotpors.indexOf(sd);
						String psw = shareHotpors.get(index).getPassword();
						conn_state = 2;
						wifiUtil.addNetWork(wifiUtil.createWifiConfiguration(
								item, psw));
					} else {
						conn_state = 1;
					}
				}
			}

			// One PasswordDialog is reused for every tap; only its title, state and listeners are
			// refreshed.
			private void showConnDialog() {
				if (pd == null) {
					pd = new PasswordDialog(context, item.result.SSID);
				}
				pd.setTitle(item.result.SSID);
				pd.setState(conn_state);
				pd.setOnConnectClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String psw = pd.getPassword();
						// An empty or null password only shows a toast. Otherwise the SSID and
						// password are kept in pswNameValue so they can be shared after the
						// connection succeeds.
						if (psw == null || psw.length() <= 0) {
							General.showToast(context, "请输入密码！");
						} else {
							conn_state = 2;
							pd.setState(conn_state);
							pswNameValue = new BasicNameValuePair(
									item.result.SSID, psw);
							wifiUtil.addNetWork(wifiUtil
									.createWifiConfiguration(item, psw));
						}
					}
				});
				pd.setOnCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pd.dismiss();
						if (conn_state == 2) { // 正在连接，主动断开
							wifiUtil.disConnectionWifi(wifiUtil
									.getConnectedNetWorkId());
						}
					}
				});
				pd.show();
			}
		});

		// A pull rescans at once. It refetches the shared list only after one has been fetched,
		// because the first fetch starts from the refresh callback below.
		listView.setOnRefreshListener(new DropdownListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				taskRefreshWiFiList.refreshNow();
				if (shareHotpors != null) {
					new GetHotportTask().execute();
				}
			}
		});
		taskRefreshWiFiList
				.setRefreshWiFiListListener(new RefreshWiFiListTask.IRefreshWiFiListListener() {

					@Override
					public void onRefreshWiFiList(
							List<List<ScanResultUtils>> list) {
						// If no shared list exists yet, GetHotportTask starts with this new child.
						// When that task succeeds it calls setSharedList and refreshNow, and the
						// next callback finds shareHotpors non-null and starts no further fetch.
						// If the fetch fails, every refresh starts another.
						child = list;
						if (shareHotpors == null) {
							new GetHotportTask().execute();
						}

						adapter.setData(child);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				});
	}

	private void onWiFiEnabling() {
		Log.i(TAG, "onWiFiEnabling()");
		tv_notice.setText("正在打开 WiFi ...");
		img_switch.setBackgroundResource(R.anim.start_wifi_gif);
		img_switch.setEnabled(false);

		// The animation comes from the background just set and keeps running until onWiFiEnabled
		// stops it.
		adrawable = (AnimationDrawable) img_switch.getBackground();
		adrawable.start();
	}

	private void onWiFiEnabled() {
		listView.setVisibility(View.VISIBLE);
		lL_switch.setVisibility(View.GONE);
		if (adrawable != null && adrawable.isRunning()) {
			adrawable.stop();
		}
		img_switch.setBackgroundResource(R.drawable.bg_nowifi);
		img_switch.setEnabled(false);
		// Rescans 1000 ms after Wi-Fi comes on.
		taskRefreshWiFiList.refreshDelay(1 * 1000);
	}

	private void onWiFiDisabling() {
		listView.setVisibility(View.GONE);
		lL_switch.setVisibility(View.VISIBLE);
		img_switch.setBackgroundResource(R.drawable.bg_nowifi);
		img_switch.setEnabled(false);
		tv_notice.setText("正在关闭 WiFi ...");
		fL_ads.setVisibility(View.GONE);
		tv_current_desc.setVisibility(View.GONE);
		if (acdialog.isShowing()) {
			acdialog.dismiss();
		}
	}

	private void onWiFiDisabled() {
		listView.setVisibility(View.GONE);
		lL_switch.setVisibility(View.VISIBLE);
		img_switch.setBackgroundResource(R.drawable.bg_nowifi);
		// The switch image is clickable only in the fully disabled state; enabling, enabled and
		// disabling all turn it off.
		img_switch.setEnabled(true);
		tv_notice.setText("点击打开WiFi");

		if (acdialog.isShowing()) {
			acdialog.dismiss();
		}
	}

	/**
	 * Does nothing beyond closing the password dialog when the connected SSID is empty. For an
	 * SSID that isWifiMamami accepts, it shows the authentication prompt and ads and starts a
	 * probe unless one is already flagged. For any other SSID it records a connect (type 1) for
	 * item and shows the in-use header.
	 */
	private void onWiFiConnect() {
		Log.i(TAG, "onWiFiConnect()");
		if (pd != null) {
			pd.dismiss();
		}

		String ssid = wifiUtil.getConnectedSSid();
		if (!TextUtils.isEmpty(ssid)) {
			lL_wifi_connected.setVisibility(View.VISIBLE);
			lL_wifi_disconnected.setVisibility(View.GONE);

			listView.setSelection(0);

			tv_current_ssid.setText(ssid);
			if (!TextUtils.isEmpty(currConnectSSID)) {
				if (!currConnectSSID.equals(ssid)) {
					if (acdialog.isShowing()) {
						acdialog.dismiss();
					}
				}
			}

			// Saved so the next supplicant DISCONNECTED is recorded against this network.
			preItem = item;
			if (WifiUtil.isMamamiWifi(ssid)) {
				Log.i(TAG, "DO_CONNECTING_IWIFI === "
						+ Constants.DO_CONNECTING_IWIFI);

				tv_state_desc.setText("不能上网，需要认证");
				tv_control.setText("认证");
				btn_control.setBackgroundResource(R.drawable.img_connect);
				img_divline.setVisibility(View.VISIBLE);
				tv_current_desc.setVisibility(View.VISIBLE);
				tv_current_desc
						.setText("本热点由以下商户提供运营支持，已通过安全认证，请放心使用！");
				fL_ads.setVisibility(View.VISIBLE);

				// Constants.DO_CONNECTING_IWIFI is shared static state: set here and in doControl,
				// and cleared only by a successful probe in the handler. After a failed probe,
				// reconnecting starts no new probe until the user taps the authenticate control.
				if (!Constants.DO_CONNECTING_IWIFI) {
					Constants.DO_CONNECTING_IWIFI = true;
					acdialog.setState(5);
					new HttpURLConnectedPostThread(Constants.BAIDU,
							"Set-Cookie", "baidu", 19,
							handler).start();
					// Resets the retry count so the new request gets its full three attempts.
					locationCount = 1;
					startLocation();
				}
			} else {
				addOperateAction(item, 1);
				tv_state_desc.setText("当前正在使用");
				tv_control.setText("断开");
				btn_control.setBackgroundResource(R.drawable.img_disconnect);
				img_divline.setVisibility(View.GONE);
				tv_current_desc.setVisibility(View.GONE);
				fL_ads.setVisibility(View.GONE);
			}
		}
	}

	private void onWiFiDisconnect() {
		Log.i(TAG, "onWiFiDisconnect");
		lL_wifi_connected.setVisibility(View.GONE);
		lL_wifi_disconnected.setVisibility(View.VISIBLE);

		// Rescans 500 ms after the disconnect.
		taskRefreshWiFiList.refreshDelay(500);
	}

	private void onWiFiDisconnecting() {
		Log.i(TAG, "onWiFiDisconnecting");
		lL_wifi_connected.setVisibility(View.GONE);
		lL_wifi_disconnected.setVisibility(View.VISIBLE);
	}

	private void onWiFiConnecting() {
		Log.i(TAG, "onWiFiConnecting");
		lL_wifi_connected.setVisibility(View.GONE);
		lL_wifi_disconnected.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts on the header button text that onWiFiConnect and the handler set. "断开" records a
	 * disconnect and drops the current network. "认证" needs a login and a stored token, then
	 * restarts location, opens the access dialog for the connected network and starts a probe. Any
	 * other text does nothing.
	 */
	private void doControl() {
		if (tv_control.getText().toString().equals("断开")) {
			addOperateAction(item, 2);
			wifiUtil.disConnectionWifi(wifiUtil.getConnectedNetWorkId());
		} else if (tv_control.getText().toString().equals("认证")) {
			if (((SyvoLiaApplication) getActivity().getApplication())
					.getLogin()
					&& DatabaseUtils.isTokenExistInDB(context)) {
				locationCount = 1;
				startLocation();

				acdialog.show();
				acdialog.setSSID(wifiUtil.getConnectedSSid(),
						wifiUtil.getConnectedAuthType());
				acdialog.setState(5);

				Constants.DO_CONNECTING_IWIFI = true;
				new HttpURLConnectedPostThread(Constants.BAIDU, "Set-Cookie",
						"baidu", 19, handler).start();
			} else {
				Intent intent = new Intent();
				intent.setClass(context, QuickLoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 记录动作，操作数据库，
	 */
	private void addOperateAction(ScanResultUtils scanResult, int operateType) {
		// Builds one action record from SSID, BSSID, phone MAC, location, type (1 connect, 2
		// disconnect in this class) and time in whole seconds, then stores it. A null scanResult
		// is only logged. A connect also uploads any stored actions and cancelled hotspots. If the
		// user typed the password for item, it first shows the share dialog or, for a mamami
		// network, uploads directly.
		LogUtils.v("connect action done:" + operateType);
		if (scanResult == null) {
			Log.e(TAG, "item is null:" + operateType);
		} else {
			HotportConnData data = new HotportConnData();
			data.setSsid(scanResult.result.SSID);
			data.setAp_mac(scanResult.result.BSSID);
			data.setPhone_mac(PhoneUtils.getPhoneMac(context));
			// aMapLocation stays null until the first fix arrives, and that value is passed on as
			// is.
			double[] location = PhoneUtils.getLocation(context, aMapLocation);
			data.setLocation(location[0], location[1]);
			data.setOperate_type(operateType);
			data.setOperate_time(System.currentTimeMillis() / 1000);
			DatabaseUtils.insertAction2DB(context, data);

			if (operateType == 1) {
				if (item != null && pswNameValue != null) {
					if (pswNameValue.getName().equals(item.result.SSID)) {
						if (!item.mamami) {
							Message.obtain(handler, SHOW_SHARED_DIALOG).sendToTarget();
						} else {
							// The empty text becomes results[0] in HotportTask, so no toast
							// appears.
							new HotportTask().execute("");
						}
					}
				}
				new ActionTask().execute();
				new CancelHotportTask().execute();
			}
		}
	}
	
	private void showSharedDialog() {
		// On confirm, the thanks text goes to HotportTask as its toast. The cancel button starts
		// no upload, and pswNameValue stays set.
		final StringBuilder result = new StringBuilder("感谢分享！");
		final ComfirmDialog dialog = new ComfirmDialog(context);
		BaseDialog.OnConfirmClickListener mConfirm = new BaseDialog.OnConfirmClickListener() {

			@Override
			public void onConfirm() {
				new HotportTask().execute(result.toString());
				dialog.dismiss();
			}
		};
		dialog.setTitleText("连接成功")
				.setContentText("请选择WiFi类型，分享公共免费WiFi获得特权！")
				.setOkText("公共免费WiFi").setCancelText("家庭(私有)")
				.setConfirmListener(mConfirm)
				.show();
	}

	/**
	 * Shows the given count in the message; confirming opens ShakePrivilegeActivity with
	 * shake_type 3.
	 */
	private void showHidaADsDialog(int adsPrivilege) {
		final ComfirmDialog dialog = new ComfirmDialog(context);
		dialog.setTitleText("提示")
				.setContentText("您的隐藏广告特权为 " + adsPrivilege + " 个，不够用了，去摇特权吧!")
				.setOkText("确定").setCancelText("取消")
				.setConfirmListener(new BaseDialog.OnConfirmClickListener() {
					@Override
					public void onConfirm() {
						Bundle bundle = new Bundle();
						bundle.putInt("shake_type", 3);
						Intent intent = new Intent();
						intent.setClass(context, ShakePrivilegeActivity.class);
						intent.putExtras(bundle);
						context.startActivity(intent);

						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Same dialog as above with fixed text; confirming opens ShakePrivilegeActivity with
	 * shake_type 2.
	 */
	private void showConnectWifiDialog() {
		final ComfirmDialog dialog = new ComfirmDialog(context);
		dialog.setTitleText("提示")
				.setContentText("您的接入特权为 0 个，不能接入，去摇特权吧!").setOkText("确定")
				.setCancelText("取消")
				.setConfirmListener(new BaseDialog.OnConfirmClickListener() {
					@Override
					public void onConfirm() {
						Bundle bundle = new Bundle();
						bundle.putInt("shake_type", 2);
						Intent intent = new Intent();
						intent.setClass(context, ShakePrivilegeActivity.class);
						intent.putExtras(bundle);
						context.startActivity(intent);

						dialog.dismiss();
					}
				}).show();
	}

	private void handleSupplicantStateChanged(SupplicantState supplicantState,
			boolean hasError, int error) {
		// When the broadcast carries a supplicant error, the tapped network's saved configuration
		// is removed, and if it came from shareHotpors it is stored as cancelled for
		// CancelHotportTask to upload. Then state 3, failed, is shown and the current network is
		// dropped.
		if (hasError) {
			if (item != null) {
				if (!TextUtils.isEmpty(item.result.SSID)) {
					HotportSimpleData sd = new HotportSimpleData(0,
							item.result.SSID, item.result.BSSID);
					if (shareHotpors != null && shareHotpors.contains(sd)) {
						DatabaseUtils.insertCancel2DB(context, sd);
					}
					wifiUtil.removeNetWork(item.result.SSID, item.auth);
				}
			}
			conn_state = 3;
			if (pd != null) {
				pd.setState(conn_state);
			}
			wifiUtil.disConnectionWifi(wifiUtil
					.getConnectedNetWorkId());
		} else {
			setSupplicantStateText(supplicantState);
		}
	}

	/**
	 * COMPLETED on a tapped network that is mamami and not free opens the access dialog.
	 * DISCONNECTED records a disconnect for preItem and clears it, so a repeated DISCONNECTED only
	 * logs a null item.
	 */
	private void setSupplicantStateText(SupplicantState supplicantState) {
		if (SupplicantState.COMPLETED.equals(supplicantState)) {
			Log.e(TAG, "已连接    COMPLETED");

			if (item != null) {
				if (item.mamami) {
					if (!item.free) {
						acdialog.show();
						acdialog.setSSID(item.result.SSID, item.auth);
						acdialog.setState(5);
					}
				}
			}
		} else if (SupplicantState.DISCONNECTED.equals(supplicantState)) {
			Log.e(TAG, "已断开   item=" + item);
			addOperateAction(preItem, 2);
			preItem = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// When isParantResume() is false, userId is reloaded for uploads and periodic refresh
		// starts; onPause stops it.
		if (!isParantResume()) {
			userId = General.readSharedPreferencesString(context,
					"sharedPhoneNumber");
			taskRefreshWiFiList.startRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		taskRefreshWiFiList.stopRefresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		imgAD.stopAD();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes what onCreate and onCreateView started; the timeout is removed from the handler
		// of the latest view, which is where startLocation posted it.
		getActivity().unregisterReceiver(mWifiStateReceiver);
		taskRefreshWiFiList.release();
		stopLocation();
		handler.removeCallbacks(timeoutR);
	}

	/**
	 * Counts location attempts toward the three-try limit in stopByTimeout; a fresh request resets
	 * it to 1.
	 */
	private int locationCount = 1;
	private AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager = null;
	private Runnable timeoutR = new Runnable() {

		@Override
		public void run() {
			stopByTimeout();
		}
	};

	/**
	 * Each call gets the proxy, requests updates from the "lbs" provider every 2000 ms or 10 m,
	 * and posts timeoutR to fire 12 s later.
	 */
	private void startLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(context);
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, this);
		handler.postDelayed(timeoutR, 12 * 1000);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding stops location; showing again does not restart it.
		if (hidden) {
			stopLocation();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Removes updates and destroys the proxy; the null field is what stopByTimeout checks to
	 * decide whether to retry.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * The framework Location callbacks do nothing; only the AMapLocation overload below is used.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The first non-null fix is kept and ends the request, so a later timeout finds the
		// manager null and does nothing.
		if (location != null) {
			this.aMapLocation = location;
			stopLocation();
		}
	}

	/**
	 * Starting from count 1 with no fix: the first timeout raises the count to 2 and restarts, the
	 * second raises it to 3 and restarts, and the third stops, so there are three requests over
	 * about 36 s. Once an earlier fix is stored, the count no longer stops retries; they end only
	 * when a new fix clears the manager.
	 */
	public void stopByTimeout() {
		if (aMapLocation == null && locationCount >= 3) {
			stopLocation();
		} else if (aMapLocManager != null) {
			locationCount++;
			startLocation();
		}
	}

	/**
	 * 记录用户动作
	 * 
	 */
	class ActionTask extends AsyncTask<String, Void, ResponseData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends every stored action record as one JSON array to OOAC_URL_HOST/JSON_OPERATE. An
		 * empty table gives ResponseData(-1), so nothing is deleted.
		 */
		@Override
		protected ResponseData doInBackground(String... params) {
			List<HotportConnData> datas = DatabaseUtils.readActionList(context);
			HotportConnData hotport = new HotportConnData();
			LogUtils.v("read datas:" + datas.size());
			if (datas.size() <= 0) {
				return new ResponseData(-1);
			} else {
				String httpAddr = Constants.OOAC_URL_HOST + "/"
						+ Constants.JSON_OPERATE;
				final String json = JSONUtils.toJSON(datas);
				HttpUtils http = new HttpUtils();
				LogUtils.v(json);
				final String response = http.postData(httpAddr, json,
						"application/json", false);
				LogUtils.v(response);

				return hotport.getResData(response);
			}
		}

		@Override
		protected void onPostExecute(ResponseData result) {
			// Only ret 0 deletes the stored actions; any other result keeps them for the next
			// connect.
			if ((result != null) && (result.ret == 0)) {
				DatabaseUtils.deleteActionListFromDB(context);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 上传已失效的共享热点
	 */
	class CancelHotportTask extends AsyncTask<String, Void, ResponseData> {

		@Override
		protected ResponseData doInBackground(String... params) {
			LogUtils.v("CancelHotportTask*****************************");
			List<HotportSimpleData> cancels = DatabaseUtils
					.readCancelList(context);
			if (cancels == null || cancels.size() <= 0) {
				return null;
			} else {
				CancelHotspot cancelHotspot = new CancelHotspot();
				cancelHotspot.setAps(cancels);
				String httpAddr = Constants.OOAC_URL_HOST + "/"
						+ Constants.JSON_CANCEL;
				final String json = JSONUtils.toJSON(cancelHotspot);
				HttpUtils http = new HttpUtils();
				LogUtils.v(json);
				final String response = http.postData(httpAddr, json,
						"application/json", false);
				LogUtils.v(response);

				return TextUtils.isEmpty(response) ? new ResponseData(
						-1) : cancelHotspot
						.getResp(response);
			}
		}

		@Override
		protected void onPostExecute(ResponseData result) {
			if ((result != null) && (result.ret == 0)) {
				DatabaseUtils.deleteCancelListFromDB(context);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取共享热点
	 * 
	 */
	class GetHotportTask extends AsyncTask<String, Void, BaseXmlEntity> {

		/**
		 * Kept as a field so onPostExecute parses the reply with the same object.
		 */
		private GetHotspotList data;

		@Override
		protected BaseXmlEntity doInBackground(String... params) {
			data = new GetHotspotList();
			List<HotportSimpleData> aps = new ArrayList<HotportSimpleData>();
			if (child != null && child.size() > 0) {
				for (int i = 0; i < child.size(); i++) {
					List<ScanResultUtils> list = child.get(i);
					for (int j = 0; j < list.size(); j++) {
						ScanResultUtils bItem = list.get(j);
						int hotspotType = bItem.mamami ? 0 : 1;
						aps.add(new HotportSimpleData(hotspotType,
								bItem.result.SSID, bItem.result.BSSID));
					}
				}

				if (aps.size() <= 0) {
					return null;
				}
			}

			String json = data.getJson(aps);
			LogUtils.v(json);

			String enJson = TokenUtils.getEnPassword(context, json);
			String keyFac = CryptUtils
					.getKeyFactorStr(context.getContentResolver());
			GetHotportXmlEntity xmlEntity = new GetHotportXmlEntity(
					Constants.VERSION, Constants.PACK_TYPE_GET_HOTPORT,
					Constants.MOBILE_TYPE, keyFac, enJson);

			String httpAddr = Constants.OOAC_URL_HOST
					+ "/"
					+ Constants.OOAC_MEMBER_GETHORTPORT;
			HttpUtils http = new HttpUtils();
			final String response = http.postData(httpAddr,
					xmlEntity.getReqXml(), "text/xml", false);
			xmlEntity.setRespEntity(response);
			return xmlEntity;
		}

		@Override
		protected void onPostExecute(BaseXmlEntity result) {
			if (result != null) {
				// Only response code 0 is decrypted and parsed. The list then goes to the refresh
				// task, which refreshes at once with it.
				if (result.getResponseCode() == 0) {
					String deJson = TokenUtils.getDePassword(context,
							((GetHotportXmlEntity) result).getHotsport());
					LogUtils.v("****************************************");
					GetHotspotList hotsList = data.getObj(deJson);
					if (hotsList != null) {
						shareHotpors = hotsList.getAps();
						taskRefreshWiFiList.setSharedList(shareHotpors);
						taskRefreshWiFiList.refreshNow();
					}
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 上传共享热点
	 * 
	 */
	class HotportTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			if (item != null) {
				if (pswNameValue != null && pswNameValue.getName().equals(item.result.SSID)) {
					UploadHotportXmlEntity xmlEntity = uploadHotsport();
					String resCode = "";
					pswNameValue = null;
					if (xmlEntity != null) {
						resCode = xmlEntity.getResponseCode() + "";
					}
					return new String[] { params[0], resCode };
				} else {
					String security = item.result.capabilities
							.toLowerCase(Locale.getDefault());
					// 开放热点（无 WPA/WEP 加密）
					if (!security.contains("wpa")
							&& !security.contains("wep")) {

						UploadHotportXmlEntity xmlEntity = uploadHotsport();
						pswNameValue = null;
						return new String[] {
								"",
								xmlEntity == null ? "" : xmlEntity
										.getResponseCode() + "" };
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] results) {
			if (results != null) {
				if (results.length > 0) {
					if (!TextUtils.isEmpty(results[0])) {
						Toast.makeText(getActivity().getApplicationContext(),
								results[0], Toast.LENGTH_SHORT).show();
					}
					if (results.length > 1) {
						if (!TextUtils.isEmpty(results[1])) {
							// Code 0 clears every stored upload JSON, since uploadHotsport resends
							// all of them.
							if (Integer.parseInt(results[1]) == 0) {
								DatabaseUtils.deletePortsJsonListFromDB(context);
							}
						}
					}
				}
			}
			super.onPostExecute(results);
		}

		/**
		 * Builds the upload from item: userId or "anonym", location, capabilities, the typed
		 * password only if it belongs to this SSID, signal, and up to two nearby networks from
		 * child other than item. The JSON is appended to the database and the whole stored list is
		 * read back, encrypted and posted, so uploads without code 0 accumulate and are resent.
		 */
		private UploadHotportXmlEntity uploadHotsport() {
			HotportData data = new HotportData();
			data.setSsid(item.result.SSID);
			data.setAp_mac(item.result.BSSID);
			data.setHotspot_type(item.mamami ? 0 : 1);
			data.setUserid(TextUtils.isEmpty(userId) ? "anonym" : userId);
			double[] loaction = PhoneUtils.getLocation(context, aMapLocation);
			data.setLocation(loaction[0], loaction[1]);
			data.setSecurity(item.result.capabilities);
			if (pswNameValue != null && pswNameValue.getName().equals(item.result.SSID)) {
				data.setPassword(pswNameValue.getValue());
			} else {
				data.setPassword("");
			}
			data.setSignal(item.signal);
			if (child != null && child.size() > 0) {
				List<HotportData> nears = new ArrayList<HotportData>();
				for (int i = 0; i < child.size(); i++) {
					List<ScanResultUtils> list = child.get(i);
					for (int j = 0; j < list.size(); j++) {
						ScanResultUtils bItem = list.get(j);
						if (!(TextUtils.equals(item.result.SSID, bItem.result.SSID)
								&& TextUtils.equals(item.result.BSSID, bItem.result.BSSID))) {
							nears.add(new HotportData(bItem.result.SSID,
									bItem.result.BSSID));
							// The break ends only the inner loop, so each later group can add one
							// more entry; only the first two are used below.
							if (nears.size() >= 2) {
								break;
							}
						}
					}
				}
				int size = nears.size();
				// One neighbour goes in as a single object and two or more as a two-element array;
				// with none, near_aps stays unset.
				if (size == 1) {
					data.setNear_aps(nears.get(0));
				} else if (size > 1) {
					HotportData[] hotNears = new HotportData[] { nears.get(0),
							nears.get(1) };
					data.setNear_aps(hotNears);
				}
			}

			String json = JSONUtils.toJSON(data);
			DatabaseUtils.insertPortsJson2DB(context, json);

			json = DatabaseUtils.readPortsJsonList(context);
			String enJson = TokenUtils.getEnPassword(context, json);
			String keyFac = CryptUtils
					.getKeyFactorStr(context.getContentResolver());
			UploadHotportXmlEntity xmlEntity = new UploadHotportXmlEntity(
					Constants.VERSION, Constants.PACK_TYPE_UPLOAD_HOTPORT,
					Constants.MOBILE_TYPE, keyFac, enJson);
			String xml = xmlEntity.getReqXml();

			String httpAddr = Constants.OOAC_URL_HOST
					+ "/"
					+ Constants.OOAC_MEMBER_UPLOADHOTPORT;
			HttpUtils http = new HttpUtils();
			String response = http.postData(httpAddr, xml, "text/xml", false);
			xmlEntity.setRespEntity(response);
			return xmlEntity;
		}
	}

}
