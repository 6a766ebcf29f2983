/*
 * Lists EtpsEntity rows, showing the database copy at once and refreshing it from the server with
 * GetEtpsTask. A refresh runs on open when no load has succeeded yet or the list is empty, and
 * again on pull-to-refresh. doBeforeInit sends users without a userID to QuickLoginActivity. A
 * successful reply replaces the etps field, writes it back through DatabaseUtils and notifies the
 * adapter, which reads the field on every call. Tapping a row opens ActiveTokenActivity with that
 * entity and finishes this screen.
 */
package com.syvolia.ui;

import android.graphics.Bitmap;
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
import com.syvolia.model.EtpsEntity;
import com.syvolia.model.xmlentity.EtpsXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ImageLoaderUtil;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.wiget.ProgressPopUpWindow;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EtpsListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Shared by the adapter, the item click and GetEtpsTask; a successful load swaps the whole
	 * list.
	 */
	private List<EtpsEntity> etps;
	private ListView listView;
	private SwipeRefreshLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constants.gEtpsLoad is static and set only after a successful reply. With it set and
		// rows present no fetch is made, so later opens in the same process reuse the cache.
		if (!Constants.gEtpsLoad || etps == null || etps.size() <= 0) {
			loadEpts();
		}
	}

	@Override
	protected void doBeforeInit() {
		super.doBeforeInit();
		if (CryptUtils.isEmpty(this.userID)) {
			openActivity(QuickLoginActivity.class);
			finish();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_etps_list);
		// Cached rows appear before any network reply arrives.
		etps = DatabaseUtils.readEtpsFromDB(this);
		listView = (ListView) findViewById(R.id.etps_list);
		listView.setAdapter(new EtpsAdapter());
		listView.setOnItemClickListener(this);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.etps_swip);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.white, R.color.blue_sky, R.color.white, R.color.blue_sky);
	}

	@Override
	public void onRefresh() {
		loadEpts();
	}

	private void loadEpts() {
		// URL is host, a slash, then the path. A new task is built per call because an AsyncTask
		// runs only once.
		String httpAddr = Constants.OOAC_URL_HOST + "/"
				+ Constants.OOAC_URL_EPTS;
		new GetEtpsTask().execute(httpAddr);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// List position is the etps index; the entity travels as a Serializable under the key
		// "etps".
		bundle.putSerializable("etps", etps.get(position));
		openActivity(ActiveTokenActivity.class, bundle);
		finish();
	}

	/**
	 * 加载公司信息
	 * 
	 * @ClassName: GetEtpsTask
	 */
	class GetEtpsTask extends AsyncTask<String, Integer, EtpsXmlEntity> {
		private ProgressPopUpWindow mPop;

		@Override
		protected void onPreExecute() {
			// The blocking popup appears only when nothing is cached; with rows on screen only the
			// swipe spinner, if running, shows progress.
			if (etps == null || etps.size() == 0) {
				mPop = new ProgressPopUpWindow(EtpsListActivity.this);
				mPop.showProgPopUp(getString(R.string.etps_list_notice));
			}
			super.onPreExecute();
		}

		@Override
		protected EtpsXmlEntity doInBackground(String... params) {
			// Builds the request XML from version, pack type and mobile type, posts it as text/xml
			// and parses the reply into the same entity.
			EtpsXmlEntity eptsXml = new EtpsXmlEntity(Constants.VERSION, Constants.PACK_TYPE_ETPS,
					Constants.MOBILE_TYPE);
			String xml = eptsXml.getReqXml();
			HttpUtils httpUtils = new HttpUtils();
			String responseXml = httpUtils.postData(params[0], xml, "text/xml", false);
			eptsXml.setRespEntity(responseXml);
			return eptsXml;
		}
		
		@Override
		protected void onPostExecute(EtpsXmlEntity result) {
			// Popup and spinner are cleared before the result is examined, so they close on every
			// outcome.
			if (mPop != null) {
				mPop.closePopupWindow();
				mPop = null;
			}
			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}
			// This local shadows the field, which is replaced only in the success branch.
			List<EtpsEntity> etps = result.getEtps();
			int responseCode = result.getResponseCode();
			// -100 is handled as a network failure, the same as a missing or empty company list
			// in a successful reply, and the cached rows stay as they are.
			if (responseCode == -100 || responseCode == 0 && (etps == null || result.getEtpsNum() <= 0)) {
				Toast.makeText(getApplicationContext(), R.string.etps_list_net_failed, Toast.LENGTH_SHORT).show();
			} else if (responseCode == 0) {
				// Example: code 0 with three entries lands here, setting the flag so later opens
				// skip the fetch.
				Constants.gEtpsLoad = true;
				EtpsListActivity.this.etps = etps;
				// Saved so the next initView reads the new rows from the database.
				DatabaseUtils.updateEtpsFromDB(EtpsListActivity.this, etps);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			} else {
				// Any other code is shown through the text ResponseCodeUtils maps to it.
				Toast.makeText(getApplicationContext(), ResponseCodeUtils.getText4Res(responseCode), Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * @ClassName: EtpsAdapter
	 */
	class EtpsAdapter extends BaseAdapter {

		/**
		 * One listener serves every row, so its record of shown URIs survives view recycling.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// Count and items read the etps field live, so notifyDataSetChanged after a swap shows
			// the new list.
			return etps.size();
		}

		@Override
		public Object getItem(int position) {
			return etps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row inflates the layout once and caches its views in the tag; a recycled row
			// reads them back.
			if (convertView == null) {
				convertView = LayoutInflater.from(EtpsListActivity.this).inflate(R.layout.item_etps_list, null);
				vh = new ViewHolder();
				vh.imgV = (ImageView) convertView.findViewById(R.id.item_etps_icon);
				vh.txtV = (TextView) convertView.findViewById(R.id.item_etps_name);
				vh.txtUse = (TextView) convertView.findViewById(R.id.item_etps_use);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			EtpsEntity item = etps.get(position);
			String use = item.getUse();
			// An empty use value is replaced by a fixed string.
			if (CryptUtils.isEmpty(use)) {
				use = getString(R.string.etps_use_empty);
			}
			vh.txtV.setText(item.getName());
			vh.txtUse.setText(use);
			// The token drawable is the placeholder while the logo loads.
			ImageLoaderUtil.loadImageAsync(vh.imgV, item.getLogoUrl(),
					EtpsListActivity.this.getResources().getDrawable(R.drawable.token), options, animateFirstListener);
			return convertView;
		}

		class ViewHolder {
			public ImageView imgV;
			public TextView txtV;
			public TextView txtUse;
		}

	}

	/**
	 * 设置图片加载监听事件
	 * 
	 * @ClassName: AnimateFirstDisplayListener
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in, kept in a synchronized list; contains scans it
		 * linearly.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A 500 ms fade plays only the first time a URI completes. Later loads of the same
				// URI, as when scrolling back, appear at once, and a null bitmap is skipped.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
