/*
 * Shows a map of nearby free Wi-Fi hotspots. The map's location source starts a one-shot position
 * fix, and that fix drives a background hotspot query whose results fill both the map markers and
 * a foldable list. Control moves through a small state machine held in currState: startLocation
 * sets 0, a fix sets 1 and launches GetHotspotTask, its result sets 3 or 4, and a 12-second
 * timeout sets 2. setState clears the map and redraws it from wifiList and wifiListAll, so those
 * lists must be assigned before it is called. From state 4 the user can send a deployment request
 * on a worker thread, and its outcome returns to the UI thread through handler as a toast.
 */
package com.syvolia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.syvolia.app.Constants;
import com.syvolia.model.jsonentity.HotspotRequestData;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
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

		public class MapActivity extends BaseActivity
		  implements AMap.OnMarkerClickListener, AMapLocationListener, LocationSource{
		private static final String TAG = "MapActivity";		//MapActivity
		private Context context;							//上下文
		private MapView mapView;							//地图显示
		private AMap aMap;								//AMap类是地图控制器类，实现了地图视图的操作，如changeCenter、changeLatLng等
		/**
		 * Starts at fixed default coordinates so the camera has somewhere to point before a fix
		 * arrives. Each fix replaces it, and hotspot distances, the hotspot query and the
		 * deployment request all read whatever value it holds at that moment.
		 */
		private LatLng currPoint = new LatLng(31.231706, 121.472644);				//位置坐标
		private WifiManager wifiManager; 					//获取wifi管理者，管理WLAN的连接
		private List<MapWifiInfo> wifiList = new ArrayList<MapWifiInfo>();			//获取wifi 集合，以便在链表视图中显示出来
		/**
		 * Holds every returned hotspot regardless of distance, while wifiList holds only those
		 * within 1000 m, sorted by distance. Both are replaced together in
		 * GetHotspotTask.onPostExecute.
		 */
		private List<MapWifiInfo> wifiListAll = new ArrayList<MapWifiInfo>();			//全部WiFi热点，用于在地图上绘制
		private ProgressPopUpWindow progressWindow;			//获取进度条PopupWindow
		private LocationManagerProxy aMapLocManager = null;		//定位管理，获取位置信息
		//UI显示相关
		private int currState;							//当前的状态：0定位中，1定位成功正在获取热点，2定位失败，3附近有热点，4附近无热点
		private LinearLayout lL_list_header;					//ListView的头UI
		private TextView tv_title;						//该UI的标题栏
		private FrameLayout fL_content;					//ListView的布局
		private ListView listView;
		private MyAdapter adapter;					    //适配器
		private LinearLayout lL_no_wifi;					//无法获取WiFi热点
		private LinearLayout lL_location_fail;				//无法定位
		private ImageView btn_fold;						//折叠/展开列表的箭头
		/**
		 * Kept so its icon can be reset to the normal one when another hotspot marker is picked,
		 * leaving only one marker highlighted.
		 */
		private Marker previousMarker;					//上次点击的地图标记
		private Handler handler;							
		/**
		 * Supplied by the map in activate(). A fix is forwarded to it so the map's own location
		 * layer shows the position.
		 */
		private OnLocationChangedListener mListener;			//地图的定位图层，定位成功后交给它显示
	 
		@Override
		public void onCreate(Bundle savedInstanceState) {
			Log.i(TAG, "onCreate");
			context = this;
			super.onCreate(savedInstanceState);
			
			progressWindow = new ProgressPopUpWindow(context);
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			// MapView needs each lifecycle call forwarded to it (onCreate, onResume, onPause,
			// onSaveInstanceState, onDestroy), which is why the lifecycle methods below each pass
			// the call through.
			mapView = (MapView) findViewById(R.id.fL_map);//实例化地图，得到地图控制器
			mapView.onCreate(savedInstanceState);
			//aMap是地图的控制器，完成地图基础功能，包括获取地图实例对象，地图的属性设置，执行地图动画
			aMap = mapView.getMap();
			aMap.clear();
			//地图上的自定义属性
			AMapUtil.setUpMap(aMap, false, false, true, false, false, false);
			//marker被点击后的回调接口。
			aMap.setOnMarkerClickListener(this);
			//位置资源
			aMap.setLocationSource(this);
			//将镜头移动到默认位置
			AMapUtil.moveCamera(aMap, currPoint);
			// setLocationSource above already started the location through activate()
		}
	 
		@Override
		protected void initView() {
			Log.i(TAG, "initView");
			setContentView(R.layout.activity_map);
			tv_title = (TextView)findViewById(R.id.tv_title);
			//该容器为一个可以包含多个子组件的父组件，后一个加入的子组件将覆盖在之前的子组件上
			fL_content = (FrameLayout)findViewById(R.id.fL_content);
			listView = (ListView)findViewById(R.id.listView);
			adapter = new MyAdapter();
			//将一个数据源与一个List视图绑定在一起
			listView.setAdapter(adapter);
			lL_list_header = (LinearLayout)findViewById(R.id.lL_list_header);
			lL_no_wifi = (LinearLayout)findViewById(R.id.lL_no_wifi);
			lL_location_fail = (LinearLayout)findViewById(R.id.lL_location_fail);
			//ImageView 装载图片
			btn_fold = (ImageView)findViewById(R.id.image_fold);
			
			/* 注意一个onclick事件里面只能设置一个listener，如果想在一个onclick事件中实现多个功能，那就需要把这些功能写在一个onclick里面的listener里面 。
			 * 因为设置一个listener，它就会把其他的listener给自动剔除掉的。所以，我们只需要在这一个onclick的listener里面加上其他的功能即可。
			*/				
			lL_list_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Folding is only allowed once the arrow is shown, that is in the failed,
					// hotspots-found or no-hotspots states. In states 0 and 1 clicks are ignored.
					if(currState == 2 || currState == 4 || currState == 3) {
						if(fL_content.getVisibility() == View.VISIBLE) {
							btn_fold.setBackgroundResource(R.drawable.arrow_up);
							fL_content.setVisibility(View.GONE);
						} else {
							btn_fold.setBackgroundResource(R.drawable.arrow_down);
							fL_content.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Items come from wifiList, so the position maps straight to the sorted nearby
					// list.
					MapWifiInfo info = adapter.getItem(position);
					AMapUtil.moveCamera(aMap, info.getPostion());
					popupMarkerInfo(info);
				}
			});
			fL_content.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every event except a move is consumed here, so taps on the list area do not
					// pass through to the map underneath. Move events are left unconsumed.
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						return false;
					}
					return true;
				}
			});
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Any result first closes the progress popup shown before the request started.
					// The codes are the ones RequestSetThread assigns: 15 for bad or missing XML,
					// 12 for an empty response, 42 for success and 43 for a non-zero response
					// code.
					super.handleMessage(msg);
					progressWindow.closePopupWindow();
					if (msg.what == 15) 
					{
						General.showToast(context, getString(R.string.active_xml_data_error));
					}
					else if (msg.what == 12)
					{
						General.showToast(context, getString(R.string.active_connect_failed));
					} 
					else if (msg.what == 42) 
					{
						General.showToast(context, "已有100+人请求部署，我们会尽快实施，并通过消息通知你!");
					}
					else if (msg.what == 43)		
					{
						General.showToast(context, "求部署请求发送失败，请稍后重试!");
					}
				}
			};
		}

		@Override
		public void onResume() {
			super.onResume();
			Log.i(TAG, "onResume");
			mapView.onResume();
		}
		
		@Override
		public void onPause() {
			super.onPause();
			mapView.onPause();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			mapView.onSaveInstanceState(outState);
		}
	    
		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.i(TAG, "onDestroy");
			stopLocation();
			// Drops the pending 12-second timeout and any undelivered request result, so neither
			// touches views after the activity is gone.
			handler.removeCallbacksAndMessages(null);
			mapView.onDestroy();
		}
	 
		private void startLocation() {
			//设置当前的定位状态为等待状态
			setState(0);
			//获取定位管理
			aMapLocManager = LocationManagerProxy.getInstance(context);
			//请求定位更新
			aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
			//如果12秒内还没有定位成功，停止定位
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only sets the failure state if no fix arrived. Once a fix moves the state to
					// 1 or beyond, the runnable does nothing.
					if(currState == 0) {
						Log.i(TAG, "12秒内还没有定位成功，停止定位");
						stopLocation();
						setState(2);
					}
				}
			}, 12000);
		}

		private void stopLocation() {
			if(aMapLocManager != null) {
				//移除定位请求，在定位结束后，在执行该方法，否则不会结束定位，影响电池寿命
				aMapLocManager.removeUpdates(MapActivity.this);
				//销毁定位
				aMapLocManager.destory();
			} 
			// Clearing the reference makes later calls do nothing, such as a call from deactivate
			// or onDestroy after a fix has already stopped location.
			aMapLocManager = null;
		}
	 
		/*
		 * 设置marker的标题和代码片段。
		 * 设置完title和snippet之后,如果调用了marker.showInfoWindow()方法,
		 * 将会优先显示marker的窗口, 而忽略Amap.setOnMarkerClickListener(AMap.OnMarkerClickListener.)的作用。
		 * 所以如果只是需要marker的title和snippet,而不需要marker的窗口,则不要调用Marker#showInfoWindow()方法*/
		@Override
		public boolean onMarkerClick(Marker marker) {
			// The own-position marker carries the title "currentPostion" from setState(1) and is
			// skipped. Every other marker was added by drawWifiIconOnMap with a MapWifiInfo as its
			// object.
			if (marker.getTitle() == null || !"currentPostion".equals(marker.getTitle())) {
				if(previousMarker != null && previousMarker != marker) {		//只显示一个图标；如果上次的标记不为空，并且与当前的标记不一样，那么之前的标记设置成正常的wifi图标；否则不变
					previousMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_iwifi));
				}
				marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_iwifi_pressed));
				MapWifiInfo info = (MapWifiInfo)marker.getObject();
				previousMarker = marker;
				AMapUtil.moveCamera(aMap, info.getPostion());
				popupMarkerInfo(info);
			}
			// Returning false leaves the click unconsumed, so the map's default marker handling
			// still runs after this.
			return false;
		}
		
		/**
		 * Converts the server hotspots into MapWifiInfo and splits them into the two lists passed
		 * in: index 0 receives those within 1000 m, index 1 receives all of them. Distances are
		 * measured from currPoint, so it must hold the fix the query used.
		 */
		private void buildMapWifi(HotspotRequestData.MapWifi[] hotspots, List<List<MapWifiInfo>> wifiArray) {
			for(int i = 0; i < hotspots.length; i++) {
				HotspotRequestData.MapWifi mw = hotspots[i];
				MapWifiInfo info = new MapWifiInfo();
				
				String ssid = mw.ssid;
				if(!TextUtils.isEmpty(ssid)) {
					info.setSSID(ssid);
				}
				String addr = mw.address;
				if(!TextUtils.isEmpty(addr)) {
					info.setAddress(addr);
				}
				double lat = 0.0;
				double lon = 0.0;
				// A hotspot without a location is placed at 0,0, which is far from any real fix,
				// so it normally lands only in the full list.
				if(mw.location != null) {
					lat = mw.location.getLatitude();
					lon = mw.location.getLongitude();
				}
				LatLng latLng = new LatLng(lat, lon);
				info.setPosition(latLng);
				double distance = AMapUtil.getDistance(currPoint, latLng);
				// Distance is truncated to whole metres, but the checks below use the unrounded
				// value. For example, 99.7 m is stored as 99 and marked connectable, while 100.4 m
				// is out of range. A hotspot at 640 m goes into both lists but is out of range,
				// and one at 1500 m goes only into list 1.
				info.setDistance((int)distance);
				
				if(distance <= 100) {
					info.setConnect("可连接");
				} else {
					info.setConnect("超出连接范围");
				}
				
				if(distance <= 1000) {
					wifiArray.get(0).add(info);
				}
				wifiArray.get(1).add(info);
			}
			//按距离从近到远排序
			Collections.sort(wifiArray.get(0), new Comparator<MapWifiInfo>() {
				public int compare(MapWifiInfo info1, MapWifiInfo info2) {
					// Sorts ascending by whole-metre distance. The subtraction cannot overflow,
					// since distances on Earth in metres are far below the int range.
					return info1.getnDistance() - info2.getnDistance();
				}
			});
		}
		
		private int getLocationListSize() {
			if(wifiList != null) {
				return wifiList.size();
			} else {
				// -1 signals a missing list. setState(3) treats it like zero and leaves the title
				// unchanged.
				return -1;
			}
		}
		
		private void setState(int state) {
			if(aMap != null) {
				// Every state change starts from an empty map, and states 1, 3 and 4 then add back
				// only the markers they need.
				aMap.clear();
			}
			
			currState = state;
			switch(currState) {
			case 0:
				tv_title.setText("正在定位中 ...");
				btn_fold.setVisibility(View.GONE);		//控制显示何隐藏
				fL_content.setVisibility(View.GONE);
				break;
			case 1:
				tv_title.setText("定位成功，正在获取附近热点 ...");
				btn_fold.setVisibility(View.GONE);
				fL_content.setVisibility(View.GONE);
				AMapUtil.addMarker(aMap, currPoint, R.drawable.location_marker, "currentPostion");
				AMapUtil.moveCamera(aMap, currPoint);
				break;
			case 2:
				tv_title.setText("定位失败");
				btn_fold.setVisibility(View.VISIBLE);
				btn_fold.setBackgroundResource(R.drawable.arrow_down);
				fL_content.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				lL_location_fail.setVisibility(View.VISIBLE);
				lL_no_wifi.setVisibility(View.GONE);
				break;
			case 3:
				int size = getLocationListSize();
				// For example, 73 nearby hotspots show "50+", while 12 show the exact count.
				if(size > 50) {
					tv_title.setText("1公里内免费热点  50+个");
				} else if(size > 0) {
					tv_title.setText("1公里内免费热点  " + size + "个");
				}
				btn_fold.setVisibility(View.VISIBLE);
				btn_fold.setBackgroundResource(R.drawable.arrow_down);
				fL_content.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				lL_location_fail.setVisibility(View.GONE);
				lL_no_wifi.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// Markers are drawn from wifiListAll, so the map can show hotspots beyond the 1000
				// m list.
				drawWifiIconOnMap();
				break;
			case 4:
				tv_title.setText("附近无“众人免费热点”");
				btn_fold.setVisibility(View.VISIBLE);
				btn_fold.setBackgroundResource(R.drawable.arrow_down);
				fL_content.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				lL_location_fail.setVisibility(View.GONE);
				lL_no_wifi.setVisibility(View.VISIBLE);
				// The listener is set each time state 4 is entered. Setting it again replaces the
				// previous listener rather than adding another.
				lL_no_wifi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(NetworkUtils.isNetworkConnected(context)) {
							progressWindow.showProgPopUp("正在发送求部署到服务器，请稍候 ...");
							// The request runs off the UI thread. Its result returns through
							// handler, which also closes the progress popup.
							new RequestSetThread().start();
						} else {
							General.showToast(context, getString(R.string.net_connect_failed));
						}
					}
				});
				drawWifiIconOnMap();
				break;
			default:
				break;
			}
		}
		
		private void drawWifiIconOnMap() {
			if(wifiListAll != null) {
				int size = wifiListAll.size();
				for(int i = 0; i < size; i ++) {
					// Each marker carries its MapWifiInfo as its object, which onMarkerClick reads
					// back.
					AMapUtil.addMarker(aMap, wifiListAll.get(i).getPostion(), R.drawable.marker_iwifi , wifiListAll.get(i));
				}
			}
		}

		/**
		 * 获取并返回状态栏的高度
		 */
		public  int getStatusBarHeight() {
			int result = 0;
			// Looks up the platform's status bar height resource by name. It returns 0 when the
			// resource is not found.
			int resourceId =getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId >0) {
				result =getResources().getDimensionPixelSize(resourceId);
			}
			return result;
		}
			
	    private void popupMarkerInfo(MapWifiInfo info) {
	        if(info != null) {
				View view = LayoutInflater.from(context).inflate(R.layout.item_map_info, null);
	            Dialog dialog = new Dialog(context, R.style.Translate_NoTitle);
	            dialog.setContentView(view);
	            dialog.setCanceledOnTouchOutside(true);		//当点击外边,对话框消失 
				dialog.show();
	            //拿到xml布局文件高度
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				view.measure(w, h);
				int dialogHeight = view.getMeasuredHeight();
				int statusBarHeight = getStatusBarHeight();
				Log.i(TAG, "getStatusBarHeight = " + statusBarHeight);
				Log.i(TAG, "dialogHeight = " + dialogHeight);
				
				WindowManager m = ((Activity)context).getWindowManager();
				Display d = m.getDefaultDisplay();  									//为获取屏幕宽、高
		        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  	//获取对话框当前的参数值
		        // For example, on a 1080-pixel-wide screen the dialog becomes 864 pixels wide. A
		        // dimAmount of 0 keeps the map behind it undimmed.
		        p.width = (int) (d.getWidth() * 0.8);    								//宽度设置为屏幕的0.8
		        p.dimAmount = 0;
		        // For example, a 300-pixel dialog with a 60-pixel status bar gives 150 - 60 + 40 =
		        // 130, so y is reduced by 130 pixels.
		        int margin = dialogHeight / 2 - statusBarHeight + 40;
		        Log.i(TAG, "margin = " + margin);
		        p.y = p.y - margin; 													// 新位置Y坐标
		        dialog.getWindow().setAttributes(p);   									//设置生效
		        dialogSetListener(view, info);
	            return;
	        }
	    }
	    
	    /**
	     * Fills the dialog's four text views from the hotspot. Fields that are empty leave the
	     * layout's default text in place.
	     */
	    private void dialogSetListener(View view, MapWifiInfo info) {
	    	if(view != null) {
				TextView tv_ssid = (TextView)view.findViewById(R.id.tv_ssid);
				String ssid = info.getSSID();
				if(!TextUtils.isEmpty(ssid)) {
					tv_ssid.setText(ssid);
				}
	    		TextView tv_distance = (TextView)view.findViewById(R.id.tv_distance);
				// The stored distance comes back as text and is shown with an "m" suffix.
				String distance = info.getDistance();
				if(!TextUtils.isEmpty(distance)) {
					tv_distance.setText(distance + "m");
				}
				TextView tv_connect = (TextView)view.findViewById(R.id.tv_connect);
				String connect = info.getConnect();
				if(!TextUtils.isEmpty(connect)) {
					tv_connect.setText(connect);
				}
				TextView tv_address = (TextView)view.findViewById(R.id.tv_address);
				String address = info.getAddress();
				if(!TextUtils.isEmpty(address)) {
					tv_address.setText(address);
				}
	    	}
	    }
	    //热点列表的适配器
	    class MyAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return wifiList == null ? -1 : wifiList.size();
			}
			@Override
			public MapWifiInfo getItem(int position) {
				return wifiList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			/*
			 * 使用ViewHolder复用convertView，避免每次都执行findViewById
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MapWifiInfo info = getItem(position);
				if(info != null) {
					ViewHolder holder = null;
					if(convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.item_map_wifi, null);
						holder = new ViewHolder();
						holder.name = (TextView)convertView.findViewById(R.id.tv_name);
						holder.type = (TextView)convertView.findViewById(R.id.tv_type);
						holder.distance = (TextView)convertView.findViewById(R.id.tv_distance);
						holder.connect = (TextView)convertView.findViewById(R.id.tv_connect);

						convertView.setTag(holder);

					} else {
						holder = (ViewHolder)convertView.getTag();
					}
					holder.name.setText(info.getSSID());
					// The type label depends only on whether WifiUtil.isMamamiWifi accepts the
					// SSID.
					boolean isMM = WifiUtil.isMamamiWifi(info.getSSID());
					holder.type.setText(isMM ? "安全，众人部署热点" : "已分享热点");
					holder.distance.setText(info.getDistance() + "m");
					holder.connect.setText(info.getConnect());
				}
				return convertView;
			}
		}
	    
	    /**
	     * Cached view references are stored as the row's tag, so reused rows skip findViewById.
	     */
	    private class ViewHolder {
    		public TextView name;		//WiFi热点
    		public TextView type;		//是否安全
    		public TextView distance;	//热点距离
    		public TextView connect;	//是否可以连接
	    }
	    
		/***************下面方法暂时不用****************************AMapLocationListener（接受异步返回的定位结果）****************************************************/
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
		/***********************************LocationSource（获取位置信息）********************************************************************************/
		//定位成功后停止定位，并获取附近热点
		@Override
		public void onLocationChanged(AMapLocation location) {
			Log.i(TAG, "onLocationChanged");
			if(location != null) {
				Bundle extras = location.getExtras();
				if(extras != null) {
					Log.i(TAG, "详细地址: " + extras.getString("desc"));
				}
				currPoint = new LatLng(location.getLatitude(), location.getLongitude());
				if(mListener != null) mListener.onLocationChanged(location);
				stopLocation();
				setState(1);
				//异步获取附近热点
				new GetHotspotTask().execute();
			}
		}
	 
		@Override
		public void activate(OnLocationChangedListener onlocationListener) {
			//当设置LocationSource时会调用该方法来启动定位；停止定位时会调用deactivate()方法
			Log.i(TAG, "activate");
			mListener = onlocationListener;
			startLocation();
		}

		@Override
		public void deactivate() {
			Log.i(TAG, "deactivate");
			stopLocation();
		}
		
		//后台请求附近热点，结果第0项为1公里内按距离排序的热点，第1项为全部热点
		class GetHotspotTask extends AsyncTask<String, Void, List<List<MapWifiInfo>>> {
			/**
			 * Runs off the UI thread. It builds the request from currPoint, posts it as JSON and
			 * returns two lists. It returns null only when no request could be built, and empty
			 * lists when the response is missing or its ret is not 0.
			 */
			@Override
			protected List<List<MapWifiInfo>> doInBackground(String... params) {
				LogUtils.v("GetHotspotTask*********************************");
				HotspotRequestData hrd = new HotspotRequestData();
				String req = hrd.getReqJson(currPoint.latitude, currPoint.longitude, 1000L);
				LogUtils.v(req);
				if(TextUtils.isEmpty(req)) {
					return null;
				} else {
					String addr = Constants.OOAC_URL_HOST + "/" + Constants.JSON_HOTSPOT;
					String res = new HttpUtils().postData(addr, req, "application/json", false);
					LogUtils.v(res);
					HotspotRequestData.Response resp = hrd.getRes(res);
					List<List<MapWifiInfo>> array = new ArrayList<List<MapWifiInfo>>();
					array.add(new ArrayList<MapWifiInfo>());
					array.add(new ArrayList<MapWifiInfo>());
					if(resp != null && resp.ret == 0) {
						if(resp.etps != null && resp.etps.length > 0) {
							buildMapWifi(resp.etps, array);
						}
					}
					return array;
				}
			}

			@Override
			protected void onPostExecute(List<List<MapWifiInfo>> result) {
				// Only the near list decides the outcome: no hotspot within 1000 m gives state 4
				// even if farther ones came back. In that case wifiList and wifiListAll keep their
				// previous contents.
				if(result == null || result.get(0) == null || result.get(0).size() <= 0) {
					setState(4);
				} else {
					// Both lists must be assigned before setState(3), which reads them to fill the
					// title, the list and the markers.
					wifiList = result.get(0);
					wifiListAll = result.get(1);
					setState(3);
				}
				super.onPostExecute(result);
			}
		}
		
		class RequestSetThread extends Thread {		//向服务器发送求部署请求
			public RequestSetThread() {
			}

			@Override
			public void run() {
				// Runs on a worker thread, so the single Message built here is the only way the
				// result reaches the UI, through handler.
				Message msg = new Message();
				String addr = Constants.OOAC_URL_HOST + "/" + Constants.OOAC_MEMBER_REQUEST;
				Log.i(TAG, "addr = " + addr);
				XmlEntity requestEntity = new XmlEntity();
				requestEntity.setVersion(Constants.VERSION);
				requestEntity.setPackType(Integer.toString(Constants.PACK_TYPE_REQUEST));
				requestEntity.setMobileType(Integer.toString(Constants.MOBILE_TYPE_MEMBER));	
				// application环境先从SharePreferance中取手机号码，没有取到手机号码，也就没注册,则设置为anonym
				String sharePhoneNum = General.readSharedPreferencesString(context, "sharedPhoneNumber");
				if (TextUtils.isEmpty(sharePhoneNum)) {
					sharePhoneNum = "anonym";
				} 
				requestEntity.setUserID(sharePhoneNum);
				requestEntity.setLat(currPoint.latitude);
				requestEntity.setLon(currPoint.longitude);
				String macAddress = HttpUtils.getDeviceMacAddress(wifiManager);
				requestEntity.setUniqueID(macAddress);
				// The pack MAC is computed from the entity as filled so far, with Constants.SHARP
				// as the second argument, then hex encoded and stored. Every field it covers must
				// therefore be set before this line, and the XML must be built after it.
				byte[] macByte = XmlUtils.getRequestPackageMacForHotspot(requestEntity, Constants.SHARP);
				String mac = CryptUtils.getHexString(macByte);
				requestEntity.setPackMac(mac);
				
				String requestXml = XmlUtils.createRequestXmlForHotspot(requestEntity);
				Log.i(TAG, "ForHotspot request xml: " + requestXml);
				
				// An empty XML string sends code 15 and skips the HTTP call.
				if(requestXml.equals("")) {
					msg.what = 15;
					handler.sendMessage(msg);
				} else {
					String responseXml = new HttpUtils().postData(addr, requestXml, "text/xml", false);//返回的是response
					Log.i(TAG, "httpAddr: " + addr);
					Log.i(TAG, "ForHotspot response xml: " + responseXml);
					
					if(responseXml.equals("")) {
						msg.what = 12;
					} else {
						XmlEntity responseEntity = XmlUtils.parsResponseXmlForHotspot(responseXml);
						if(responseEntity == null) {
							msg.what = 15; // 返回数据错误
						} else{
							// Only a response code of 0 counts as success and becomes 42; any
							// other code becomes 43.
							msg.what = responseEntity.getResponseCode();
							if(responseEntity.getResponseCode() == 0) {
								msg.what = 42;
							}else{
								msg.what = 43;
							}
						}
					}
					handler.sendMessage(msg);
				}
			}
		}
	} //end of class
