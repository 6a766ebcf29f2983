/*
 * Shows a map centred on the device's position, fetches nearby free hotspots from a server and
 * presents them as map markers and a distance-sorted list, or offers to send a deployment request
 * when none are near. onResume (and activate, when the map calls it) requests location updates and
 * posts this fragment as a 12-second timeout on handler. The first fix updates curPoint and starts
 * GetHotspotTask, whose onPostExecute fills wifiList and wifiListAll, sets type and calls
 * refreshUI. The fields type, curPoint, aMapLocation and the two lists are the state shared by
 * these steps. The SupportMapFragment is kept as a child fragment under fragmentTag: it is
 * attached in onCreateView and detached in onDestroyView so it survives view recreation.
 */
package com.syvolia.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.syvolia.app.Constants;
import com.syvolia.model.jsonentity.HotspotRequestData;
import com.syvolia.token.R;
import com.syvolia.ui.MainActivity;
import com.syvolia.ui.base.BaseFragment;
import com.syvolia.util.AMapUtil;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.General;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.LogUtils;
import com.syvolia.util.MapWifiInfo;
import com.syvolia.util.NetworkUtils;
import com.syvolia.util.WifiUtil;
import com.syvolia.util.XmlEntity;
import com.syvolia.util.XmlUtils;
import com.syvolia.wiget.ProgressPopUpWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment is its own marker-click listener, location listener and map LocationSource, and
 * also the Runnable posted to handler as the location timeout, so run() below is that timeout and
 * not a thread body.
 */
public class FragmentMap extends BaseFragment implements
		AMap.OnMarkerClickListener, AMapLocationListener, LocationSource, Runnable {

	private final static String TAG = "FragmentMap";

	private Context context;
	private View rootView;
	private Handler handler;
	private ListView listView;
	private Button btn_fold;
	private FrameLayout fL_content;
	private TextView tv_title;
	private LinearLayout lL_no_wifi, lL_location_fail;

	/**
	 * Updated by onHiddenChanged; onResume starts location updates only while this is false.
	 */
	private boolean isHidden;
	private ProgressPopUpWindow progressWindow;
	private WifiManager wifiManager;
	/**
	 * Stays null until the first fix; run() treats null as a timed-out location, and
	 * GetHotspotTask reads its coordinates.
	 */
	private AMapLocation aMapLocation;
	private MyAdapter adapter;
	private double curlat = 31.231706; // 默认位置
	private double curlng = 121.472644;
	/**
	 * Starts at the default coordinates above and is replaced on each fix; buildMapWifi measures
	 * every hotspot's distance from it.
	 */
	private LatLng curPoint;
	/**
	 * Set to 1 or 3 by GetHotspotTask.onPostExecute and to 2 by the timeout in run(); refreshUI
	 * switches on it.
	 */
	private int type; // 1正常显示，2定位失败了，3附近无免费热点
	/**
	 * Kept so its icon can be reset to the normal one when another marker is pressed.
	 */
	private Marker previousMarker; // 上一个被点击的Marker，如果有
	/**
	 * wifiList holds only the hotspots within 1000 m and backs the list; wifiListAll holds every
	 * returned hotspot, and all of them are drawn as markers.
	 */
	private List<MapWifiInfo> wifiList, wifiListAll;
	
	private SupportMapFragment mapFragment;
	/**
	 * The same tag is used to find the map child fragment in onCreateView, onResume and
	 * onDestroyView.
	 */
	private final String fragmentTag = SupportMapFragment.class.getName();

	/**
	 * 地图对象
	 */
	private AMap aMap;
	/**
	 * 定位的管理类
	 */
	private LocationManagerProxy aMapLocManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		context = getActivity();
		curPoint = new LatLng(curlat, curlng);
		// Starting at 2 means that a refreshUI before any result shows the location-failed state.
		type = 2;
		progressWindow = new ProgressPopUpWindow(context);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// The inflated view is cached and reused when the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.map_fragment, container, false);
		}

		// A reused rootView may still be attached to its earlier container, and adding a view that
		// already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		try {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// The lookup and the transaction both use the child manager, so a map fragment added
			// and detached earlier is found again by this tag and attached.
			mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
			if (mapFragment == null) {
				mapFragment = new SupportMapFragment();
				ft.replace(R.id.fL_map, mapFragment, fragmentTag);
			} else {
				ft.attach(mapFragment);
				Log.e(TAG, "map attach ..");
			}
			// commitAllowingStateLoss lets the transaction go through even after the state has
			// been saved, instead of throwing.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		fL_content = (FrameLayout) rootView.findViewById(R.id.fL_content);
		listView = (ListView) rootView.findViewById(R.id.listView);
		lL_no_wifi = (LinearLayout) rootView.findViewById(R.id.lL_no_wifi);
		lL_location_fail = (LinearLayout) rootView
				.findViewById(R.id.lL_location_fail);
		btn_fold = (Button) rootView.findViewById(R.id.btn_fold);
		// Toggles the hotspot panel; the arrow_up icon goes with the hidden panel and arrow_down
		// with the shown one, matching onResume and refreshUI.
		btn_fold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fL_content.getVisibility() == View.VISIBLE) {
					btn_fold.setBackgroundResource(R.drawable.arrow_up);
					fL_content.setVisibility(View.GONE);
				} else {
					btn_fold.setBackgroundResource(R.drawable.arrow_down);
					fL_content.setVisibility(View.VISIBLE);
				}
			}
		});

		/*
		 * 列表项点击事件
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position indexes wifiList, because the adapter's getItem reads from it.
				MapWifiInfo info = adapter.getItem(position);
				AMapUtil.moveCamera(aMap, info.getPostion());
				popupMarkerInfo(info);
			}
		});
		
		/*
		 * 设置listView不随着手势滑动
		 */
		fL_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch event except ACTION_MOVE, which is passed on
				// unconsumed.
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					return false;
				} else {
					return true;
				}
			}
		});
		
		// The handler is created on the main thread, so handleMessage runs there; RequestSetThread
		// reports to it, and the location timeout is posted to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message ends the progress popup that was opened before RequestSetThread
				// started, whatever the outcome.
				progressWindow.closePopupWindow();
				// The codes come from RequestSetThread: 15 when the request XML is empty or the
				// response cannot be parsed, 12 when the response is empty, 42 for response code 0
				// and 43 for any other code.
				if (msg.what == 15) {
					General.showToast(context,getString(R.string.active_xml_data_error));
				} else if (msg.what == 12) {
					General.showToast(context,getString(R.string.active_connect_failed));
				} else if (msg.what == 42) {
					General.showToast(context, "已有100+人请求部署，我们会尽快实施，并通过消息通知你!");
				} else if (msg.what == 43) {
					General.showToast(context, "求部署请求发送失败，请稍后重试!");
				}
			}
		};

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isParantResume()) {
			Log.i(TAG, "onResume");
			tv_title.setText("正在定位中 ...");
			btn_fold.setBackgroundResource(R.drawable.arrow_up);
			/*
			 * 设置地图
			 */
			if (aMap == null) {
				// The map is fetched lazily from the child fragment; if the fragment is not found,
				// aMap stays null and the whole map setup below is skipped.
				SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment != null) {
					aMap = fragment.getMap();
				}
			}
			if (aMap != null) {
				// Removes the markers left from an earlier result before a new location attempt.
				aMap.clear();
				if (!isHidden) {
					aMapLocManager = LocationManagerProxy.getInstance(context);
					// Asks for "lbs" updates at most every 2000 ms or 10 m, with this fragment as
					// the listener.
					aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
					// Arms the timeout: run() fires after 12000 ms and reports failure if no fix
					// has arrived by then.
					handler.postDelayed(this, 12000);
				}
				AMapUtil.setUpMap(aMap, true, true, true, true, false, false);
				aMap.setOnMarkerClickListener(this);
				aMap.setLocationSource(this);
				AMapUtil.moveCamera(aMap, curPoint);
				// The panel stays hidden and the fold button disabled until refreshUI shows a
				// result.
				fL_content.setVisibility(View.GONE);
				btn_fold.setEnabled(false);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the map object makes onResume fetch it again from the child fragment once the
		// fragment is reattached.
		if (aMap != null) {
			aMap = null;
		}
		try {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
			if (fragment != null) {
				// Detaching rather than removing keeps the map fragment in the child manager, so
				// onCreateView can find it by tag and attach it again.
				ft.detach(fragment);
				Log.i(TAG, "map detach ..");
			}
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	/**
	 * 停止高德定位
	 */
	private void stopLocation() {
		// Calling this when no manager exists only resets the field, so it can run repeatedly from
		// onPause, the timeout, deactivate and the task result.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * 点击事件，如果是当前位置，不作处理
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// refreshUI gives the marker for the user's own position this title; clicks on it do
		// nothing here.
		if (marker.getTitle() != null
				&& "currentPostion"
						.equals(marker.getTitle())) {
			return false;
		}
		// Clicking the same marker twice leaves it with the pressed icon.
		if (previousMarker != null && previousMarker != marker) {
			previousMarker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.marker_iwifi));
		}
		marker.setIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.marker_iwifi_pressed));
		// The cast assumes that the marker's object is the MapWifiInfo passed to addMarker in
		// drawWifiIconOnMap.
		MapWifiInfo info = (MapWifiInfo) marker.getObject();

		previousMarker = marker;
		AMapUtil.moveCamera(aMap, info.getPostion());
		popupMarkerInfo(info);

		// Every branch returns false, so the click is not reported as consumed.
		return false;
	}

	/**
	 * Fresh lists are created before each fetch, so after the first fix getLocationListSize no
	 * longer returns -1.
	 */
	private void initWifiList() {
		wifiList = new ArrayList<MapWifiInfo>();
		wifiListAll = new ArrayList<MapWifiInfo>();
		new GetHotspotTask().execute();
	}

	/**
	 * For a hotspot 80.6 m away, the distance string becomes "80", it is marked connectable (≤100)
	 * and goes into both lists; at 1500 m it goes only into wifiListAll and is marked out of
	 * range. A hotspot without a location is placed at (0, 0).
	 */
	private void buildMapWifi(HotspotRequestData.MapWifi[] hotspot) {
		wifiList.clear();
		wifiListAll.clear();
		for (int i = 0; i < hotspot.length; i++) {
			HotspotRequestData.MapWifi info = hotspot[i];
			MapWifiInfo wifi = new MapWifiInfo();
			if (!TextUtils.isEmpty(info.ssid)) {
				wifi.setSSID(info.ssid);
			}
			if (!TextUtils.isEmpty(info.address)) {
				wifi.setAddress(info.address);
			}
			double latitude = 0;
			double longitude = 0;
			if (null != info.location) {
				latitude = info.location.getLatitude();
				longitude = info.location.getLongitude();
			}
			LatLng wifiPoint = new LatLng(latitude, longitude);
			wifi.setPosition(wifiPoint);
			double dist = AMapUtil.getDistance(curPoint, wifiPoint);
			// The distance is stored as a truncated whole-metre string, which WifiListComparator
			// parses back to an int.
			wifi.setDistance(((Integer) ((int) dist)).toString());

			if (dist <= 100) {
				wifi.setConnect("可连接");
			} else {
				wifi.setConnect("超出连接范围");
			}
			if (dist <= 1000) {
				wifiList.add(wifi);
			}
			wifiListAll.add(wifi);
		}
	}

	private void orderWifiList() {
		// Sorts in place, nearest first, using the whole-metre distances.
		Collections.sort(wifiList, new WifiListComparator());
	}

	private int getLocationListSize() {
		// Returns -1 before initWifiList has created the list.
		return wifiList == null ? -1 : wifiList.size();
	}

	/*
	 * 刷新UI界面显示
	 */
	private void refreshUI() {
		// Every refresh clears the map and shows the panel; type then decides what is drawn. Case
		// 2 draws no markers, so the map stays empty.
		if (aMap != null) {
			aMap.clear();
		}
		fL_content.setVisibility(View.VISIBLE);
		btn_fold.setBackgroundResource(R.drawable.arrow_down);
		btn_fold.setEnabled(true);

		switch (type) {

		case 1:
			int size = getLocationListSize();
			// For example, 73 nearby hotspots show the 50+ title and 12 show the count; size 0
			// does not occur here because type 1 requires a non-empty wifiList.
			if (size > 50) {
				tv_title.setText("1公里内免费热点  50+个");
			} else if (size > 0) {
				tv_title.setText("1公里内免费热点  " + size + "个");
			}
			listView.setVisibility(View.VISIBLE);
			lL_location_fail.setVisibility(View.GONE);
			lL_no_wifi.setVisibility(View.GONE);
			// A new adapter is made on each refresh, and it reads wifiList directly rather than a
			// copy.
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			drawWifiIconOnMap();
			// The title must match the string checked in onMarkerClick so that this marker ignores
			// clicks.
			AMapUtil.addMarker(aMap, curPoint, R.drawable.location_marker,
					"currentPostion");
			AMapUtil.moveCamera(aMap, curPoint);
			break;

		case 2:
			tv_title.setText("定位失败");
			listView.setVisibility(View.GONE);
			lL_location_fail.setVisibility(View.VISIBLE);
			lL_no_wifi.setVisibility(View.GONE);
			break;

		case 3:
			tv_title.setText("附近无“众人免费热点”");
			listView.setVisibility(View.GONE);
			lL_location_fail.setVisibility(View.GONE);
			lL_no_wifi.setVisibility(View.VISIBLE);
			// Tapping the no-hotspot panel starts RequestSetThread only when a network is
			// connected; the thread's result closes the progress popup through handler.
			lL_no_wifi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetworkConnected(context)) {
						progressWindow.showProgPopUp("正在发送求部署到服务器，请稍候 ...");
						new RequestSetThread().start();
					} else {
						General.showToast(context,getString(R.string.net_connect_failed));
					}
				}
			});
			// Even with nothing within 1 km, hotspots further away are still drawn from
			// wifiListAll.
			drawWifiIconOnMap();
			AMapUtil.addMarker(aMap, curPoint, R.drawable.location_marker,
					"currentPostion");
			AMapUtil.moveCamera(aMap, curPoint);
			break;
		}
	}

	/**
	 * Each hotspot in wifiListAll becomes a marker carrying its MapWifiInfo, which onMarkerClick
	 * reads back.
	 */
	private void drawWifiIconOnMap() {
		if (wifiListAll != null) {
			int size = wifiListAll.size();
			for (int i = 0; i < size; i++) {
				AMapUtil.addMarker(aMap, wifiListAll.get(i).getPostion(),
						R.drawable.marker_iwifi, wifiListAll.get(i));
			}
		}
	}

	/*
	 * 弹出地图上热点的具体wifi参数
	 */
	@SuppressWarnings("deprecation")
	private void popupMarkerInfo(MapWifiInfo info) {
		// The dialog is shown first, then its content is measured with UNSPECIFIED specs to get
		// its natural height; the casts require the context to be MainActivity.
		if (info != null) {
			LayoutInflater flater = LayoutInflater.from(context);
			View view = flater.inflate(R.layout.wifi_info_item, null);
			Dialog dialog = new Dialog(context, R.style.Translate_NoTitle);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			int dialogHeight = view.getMeasuredHeight();
			int statusHeight = ((MainActivity) context).getStatusBarHeight();
			int releativeTop = ((MainActivity) context).getTabViewHeight();
			Log.i(TAG, "getStatusBarHeight = " + statusHeight);
			Log.i(TAG, "getTabViewHeight = " + releativeTop);
			Log.i(TAG, "dialogHeight = " + dialogHeight);
			
			WindowManager manager = ((Activity) context).getWindowManager();
		    Display display = manager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		    // The dialog takes 80% of the display width, and a dimAmount of 0 keeps the map behind
		    // it undimmed.
		    lp.width = (int) (display.getWidth() * 0.8);
			lp.dimAmount = 0.0f;
			// For example, a dialog height of 300, a status bar of 50 and a tab height of 100 give
			// 150 - (50 - 100) + 40 = 240, so the dialog moves 240 px up.
			int margin = dialogHeight / 2 - (statusHeight - releativeTop) + 40;
			Log.i(TAG, "margin = " + margin);
			lp.y -= margin;
			dialog.getWindow().setAttributes(lp);
			
			dialogSetListener(view, info);
		}
	}

	/**
	 * Each field is set only when its value is non-empty; otherwise the text from the layout
	 * stays.
	 */
	private void dialogSetListener(View v, MapWifiInfo info) {
		if (v != null) {
			TextView tv_ssid = (TextView) v.findViewById(R.id.tv_ssid);
			String ssid = info.getSSID();
			if (!TextUtils.isEmpty(ssid)) {
				tv_ssid.setText(ssid);
			}
			TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);
			String distance = info.getDistance();
			if (!TextUtils.isEmpty(distance)) {
				tv_distance.setText(distance + "m");
			}

			TextView tv_connect = (TextView) v.findViewById(R.id.tv_connect);
			String connect = info.getConnect();
			if (!TextUtils.isEmpty(connect)) {
				tv_connect.setText(connect);
			}
			TextView tv_address = (TextView) v.findViewById(R.id.tv_address);
			String address = info.getAddress();
			if (!TextUtils.isEmpty(address)) {
				tv_address.setText(address);
			}
		}
	}

	/**
	 * These four plain-Location callbacks are required by the listener interface; only the
	 * AMapLocation overload below acts on updates.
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

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		Log.i(TAG, "onLocationChanged");
		// Each non-null fix replaces curPoint and starts another GetHotspotTask; storing
		// aMapLocation also keeps the timeout in run() from reporting failure.
		if (location != null) {
			aMapLocation = location;
			Bundle bundle = location.getExtras();
			if (bundle != null) {
				String desc_address = bundle.getString("desc");
				Log.i(TAG, "详细地址: " + desc_address);
			}
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			curPoint = new LatLng(geoLat, geoLng);
			initWifiList();
		}
	}

	/*
	 * 12秒内还没有定位成功，在定位为失败
	 */
	@Override
	public void run() {
		// Acts only when no fix arrived before the 12-second delay; it shows the failure state and
		// stops updates.
		if (aMapLocation == null) {
			Log.i(TAG, "12秒内还没有定位成功，停止定位");
			type = 2;
			refreshUI();
			stopLocation();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Log.i(TAG, "activate");
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(context);
		}
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);
		aMap.setLocationSource(this);

		tv_title.setText("正在定位中 ...");
		fL_content.setVisibility(View.GONE);
		btn_fold.setBackgroundResource(R.drawable.arrow_up);
		btn_fold.setEnabled(false);
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		Log.i(TAG, "deactivate");
		stopLocation();
	}
	
	/**
	 * 当控件的显示/隐藏已经改变了的时候被调用。
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding stops location updates; showing again does not restart them here, and onResume
		// starts them only while isHidden is false.
		isHidden = hidden;
		if (hidden) {
			stopLocation();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Caches the row's TextViews in the view's tag so recycled rows skip the findViewById calls.
	 */
	private class ViewHolder {
		public TextView name;
		public TextView type;
		public TextView distance;
		public TextView connect;
	}

	/**
	 * listview适配器
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return wifiList == null ? -1 : wifiList.size();
		}

		@Override
		public MapWifiInfo getItem(int arg0) {
			return wifiList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// A recycled view already carries its ViewHolder in its tag; a new view is inflated
			// and tagged only when none is passed in.
			MapWifiInfo item = getItem(position);
			if (item != null) {
				ViewHolder vh = null;
				if (view == null) {
					LayoutInflater flater = LayoutInflater.from(context);
					view = flater.inflate(R.layout.map_wifi_item, null);
					vh = new ViewHolder();
					vh.name = (TextView) view.findViewById(R.id.tv_name);
					vh.type = (TextView) view.findViewById(R.id.tv_type);
					vh.distance = (TextView) view.findViewById(R.id.tv_distance);
					vh.connect = (TextView) view.findViewById(R.id.tv_connect);
					view.setTag(vh);
				} else {
					vh = (ViewHolder) view.getTag();
				}
				vh.name.setText(item.getSSID());
				vh.type.setText(WifiUtil.isMamamiWifi(item.getSSID()) ? "安全，众人部署热点" : "已分享热点");
				vh.distance.setText(item.getDistance() + "m");
				vh.connect.setText(item.getConnect());
			}
			return view;
		}
	}

	class WifiListComparator implements Comparator<MapWifiInfo> {
		public WifiListComparator() {
		}

		/**
		 * Orders by whole-metre distance, ascending: "80" against "450" returns -1, equal values
		 * return 0.
		 */
		public int compare(MapWifiInfo obj1, MapWifiInfo obj2) {
			int d1 = Integer.parseInt(obj1.getDistance());
			int d2 = Integer.parseInt(obj2.getDistance());
			if (d1 > d2) {
				return 1;
			}
			if (d1 == d2) {
				return 0;
			}
			return -1;
		}
	}

	class GetHotspotTask extends
			AsyncTask<String, Void, HotspotRequestData.Response> {
		@Override
		protected HotspotRequestData.Response doInBackground(String... params) {
			LogUtils.v("GetHotspotTask*********************************");
			HotspotRequestData hotspotRequestData = new HotspotRequestData();
			String requestJson = hotspotRequestData.getReqJson(aMapLocation.getLatitude(), aMapLocation.getLongitude(), 1000L);// 1km
			LogUtils.v(requestJson);
			if (TextUtils.isEmpty(requestJson)) {
				return null;
			}
			String httpAddr = Constants.OOAC_URL_HOST + "/" + Constants.JSON_HOTSPOT;
			HttpUtils httpUtil = new HttpUtils();
			String responseJson = httpUtil.postData(httpAddr, requestJson, "application/json", false);
			LogUtils.v(responseJson);
			return hotspotRequestData.getRes(responseJson);
		}

		@Override
		protected void onPostExecute(HotspotRequestData.Response response) {
			// The lists are rebuilt only for a response with ret 0 and at least one hotspot;
			// otherwise they stay as initWifiList left them, empty, which leads to type 3.
			if (response != null && response.ret == 0 && null != response.etps && response.etps.length > 0) {
				buildMapWifi(response.etps);
				// Sorting is skipped for a single entry, as it is already in order.
				if (wifiList != null && wifiList.size() > 1) {
					orderWifiList();
				}
			}
			if (wifiList != null && wifiList.size() > 0) {
				type = 1;
			} else {
				type = 3;
			}
			refreshUI();
			// Updates are stopped once results are shown, which ends the cycle that
			// onLocationChanged started.
			stopLocation();
			super.onPostExecute(response);
		}
	}

	/**
	 * 求部署请求（线程）
	 */
	class RequestSetThread extends Thread {
		public RequestSetThread() {
		}

		@Override
		public void run() {
			int responseCode;
			// One Message is built and sent exactly once on every path through run().
			Message message = new Message();
			String httpAddr = Constants.OOAC_URL_HOST + "/" + Constants.OOAC_MEMBER_REQUEST;
			Log.i(TAG, "addr = " + httpAddr);

			XmlEntity entity = new XmlEntity();
			entity.setVersion(Constants.VERSION);
			entity.setPackType(Integer.toString(Constants.PACK_TYPE_REQUEST));
			entity.setMobileType(Integer.toString(Constants.MOBILE_TYPE_MEMBER));
			String phoneNumber = General.readSharedPreferencesString(context,
					"sharedPhoneNumber");
			if (TextUtils.isEmpty(phoneNumber)) {
				// Without a stored phone number the request is sent under the user ID "anonym".
				phoneNumber = "anonym";
			}
			entity.setUserID(phoneNumber);
			// Sends curPoint, which holds the located position (the default one until a fix).
			entity.setLat(curPoint.latitude);
			entity.setLon(curPoint.longitude);
			String macAddress = HttpUtils.getDeviceMacAddress(wifiManager);
			entity.setUniqueID(macAddress);

			// The packet MAC is computed from the entity once its other fields are filled, then
			// hex-encoded and stored before the XML is created.
			byte[] bytePackMac = XmlUtils.getRequestPackageMacForHotspot(entity, Constants.SHARP);
			String packMac = CryptUtils.getHexString(bytePackMac);
			entity.setPackMac(packMac);

			String postData = XmlUtils.createRequestXmlForHotspot(entity);
			Log.i(TAG, "ForHotspot request xml: " + postData);
			// An empty XML string means no request can be sent, so code 15 is reported without a
			// network call.
			if (postData.equals("")) {
				message.what = 15;
				handler.sendMessage(message);
			} else {
				HttpUtils httpUtil = new HttpUtils();
				String revData = httpUtil.postData(httpAddr, postData,"text/xml", false);
				Log.i(TAG, "httpAddr: " + httpAddr);
				Log.i(TAG, "ForHotspot response xml: " + revData);
				// An empty response is reported as code 12, a connection failure.
				if (revData.equals("")) {
					message.what = 12;
				} else {
					XmlEntity responseEntity = XmlUtils.parsResponseXmlForHotspot(revData);
					if (responseEntity == null) {
						message.what = 15;
					} else {
						responseCode = responseEntity.getResponseCode();
						switch (responseCode) {
						case 0:
							message.what = 42;
							break;
						default:
							message.what = 43;
							break;
						}
					}
				}
				handler.sendMessage(message);
			}
		}
	}
}
