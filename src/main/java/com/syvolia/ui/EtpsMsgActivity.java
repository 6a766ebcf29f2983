/*
 * Shows messages for the current user's token entries, cached in the database and refreshed with
 * GetEtpsMsgTask. doBeforeInit sends users without a userID to login. Otherwise it loads the
 * entries and cached messages, then either fetches or, with no entries, queues a dialog that
 * closes the screen. A successful fetch stores the new messages and re-reads the full list from
 * the database. Tapping a row expands or collapses its body. TextItemTask sets the expand arrow
 * after getView returns.
 */
package com.syvolia.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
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
import com.syvolia.model.EtpsMsgEntity;
import com.syvolia.model.xmlentity.EtpsMsgXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.DialogUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ImageLoaderUtil;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.wiget.ProgressPopUpWindow;
import com.syvolia.wiget.dialog.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 
 * @ClassName: EtpsMsgActivity 
 */
public class EtpsMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener{

	private ListView listView;
	private List<EtpsMsgEntity> etpsMsg;
	private List<EtpsEntity> etps;
	/**
	 * Collapsed body height in pixels, recorded on the first row tap; 0 until then.
	 */
	private int height;
	private SimpleDateFormat sf;
	private SwipeRefreshLayout swipeLayout;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_etps_msg_list);
		if(isFinishing()) return; // doBeforeInit sent the user to login: no list to show
		listView = (ListView)findViewById(R.id.aeml_list);
		listView.setAdapter(new EtpsMsgAdapter());
		listView.setOnItemClickListener(this);
		swipeLayout = (SwipeRefreshLayout)findViewById(R.id.aeml_swip);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.white,
				R.color.blue_sky,
				R.color.white,
				R.color.blue_sky);
	}

	@Override
	protected void doBeforeInit() {
		super.doBeforeInit();
		if(CryptUtils.isEmpty(this.userID)) {
			openActivity(QuickLoginActivity.class);
			finish();
		}else{
			sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// The entry list drives the request: one request item per entry.
			etps = DatabaseUtils.readTokenEtpsFromDB(this,this.userID);
			etpsMsg = DatabaseUtils.readEtpsMsgFromDB(this,this.userID);
			// Going through the handler queues the empty-list dialog on the main looper, so it
			// shows after setup returns.
			if(etps.size()>0){
				loadEtpsMsg();
			}else{
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// Without entries a refresh cannot fetch, so it only stops the spinner.
		if(etps.size()>0){
			loadEtpsMsg();
		}else{
			if(swipeLayout.isRefreshing()){
				swipeLayout.setRefreshing(false);
			}
		}
	}
	

	/**
	 * Created during field setup on the main thread, so it handles messages there. Only what 1 is
	 * acted on.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtils.showMsgDialog(EtpsMsgActivity.this, R.string.pop_notice, getString(R.string.etps_empty),
						new BaseDialog.OnCancelClickListener() {
							@Override
							public void onCancel() {
								finish();
							}
						});
				break;
	
			default:
				break;
			}
		};
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Example: with a collapsed height of 40 px, the first tap records 40 and expands to wrap
		// content. A later tap finds the body taller than 40 and restores 40.
		TextView item = (TextView)view.findViewById(R.id.iem_txt_content);
		ImageView img = (ImageView)view.findViewById(R.id.iem_img_point);
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		if(height<=0){
			height = item.getHeight();
		}
		if(height==item.getHeight()){
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			img.setBackgroundResource(R.drawable.icon_up);
		}else{
			img.setBackgroundResource(R.drawable.icon_down);
			lp.height = height;
		}
		item.setLayoutParams(lp);
	}
	
	private void loadEtpsMsg() {
		String httpAddr = Constants.OOAC_URL_HOST + "/"
				+ Constants.OOAC_MEMBER_GETETPSMSG;
		new GetEtpsMsgTask().execute(httpAddr);
	}

	/**
	 * @ClassName: GetEtpsMsgTask 
	 * @Description:获取公司消息异步
	 */
	class GetEtpsMsgTask extends AsyncTask<String, Integer, EtpsMsgXmlEntity> {

		private ProgressPopUpWindow mPop;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike the company list, the popup shows on every fetch, refreshes included.
			mPop = new ProgressPopUpWindow(EtpsMsgActivity.this);
			mPop.showProgPopUp(getString(R.string.etps_msg_list_notice));
		}

		@Override
		protected EtpsMsgXmlEntity doInBackground(String... params) {
			List<EtpsMsgEntity> items = new ArrayList<EtpsMsgEntity>();
			for(EtpsEntity etpsInfo : EtpsMsgActivity.this.etps){
				// Only the entry id is filled; the other fields are null or 0.
				items.add(new EtpsMsgEntity(etpsInfo.getId(), null, 0, null, null, null));
			}
			EtpsMsgXmlEntity etpsMsgXml = new EtpsMsgXmlEntity(Constants.VERSION,
					Constants.PACK_TYPE_ETPS_MSG,Constants.MOBILE_TYPE,items);
			String xml = etpsMsgXml.getReqXml();
			HttpUtils httpUtils = new HttpUtils();
			String responseXml = httpUtils.postData(params[0],xml,"text/xml",false);
			etpsMsgXml.setRespEntity(responseXml);
			return etpsMsgXml;
		}

		@Override
		protected void onPostExecute(EtpsMsgXmlEntity result) {
			if(swipeLayout.isRefreshing()){
				swipeLayout.setRefreshing(false);
			}
			if (mPop != null) {
				mPop.closePopupWindow();
			}
			List<EtpsMsgEntity> mEtpsMsg = result.getEtpsMsg();
			int responseCode = result.getResponseCode();
			int msgNum = result.getEtpsMsgNum();
			// -100 is treated as a network failure, and cached messages stay on screen.
			if(responseCode==-100){
				Toast.makeText(getApplicationContext(), R.string.etps_msg_list_net_failed, Toast.LENGTH_SHORT).show();
			}else if(responseCode==0){
				if(msgNum>0){
					// New messages are stored first and then read back for this user, so the list
					// shows everything stored, not just this reply.
					DatabaseUtils.updateEtpsMsgFromDB(EtpsMsgActivity.this,mEtpsMsg);
					EtpsMsgActivity.this.etpsMsg = DatabaseUtils.readEtpsMsgFromDB(EtpsMsgActivity.this,EtpsMsgActivity.this.userID);
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}else{
					// A successful reply with no messages closes the screen when the dialog is
					// cancelled, even if cached rows are shown.
					DialogUtils.showMsgDialog(EtpsMsgActivity.this, R.string.pop_notice, getString(R.string.none_message),
							new BaseDialog.OnCancelClickListener() {
						
						@Override
						public void onCancel() {
							finish();
						}
					});
				}
			}else{
				Toast.makeText(getApplicationContext(),
						ResponseCodeUtils.getText4Res(responseCode), Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * @ClassName: EtpsMsgAdapter 
	 */
	class EtpsMsgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the etpsMsg field live, so the re-read list shows after notifyDataSetChanged.
			return etpsMsg.size();
		}

		@Override
		public Object getItem(int position) {
			return etpsMsg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				convertView = LayoutInflater.from(EtpsMsgActivity.this).inflate(R.layout.item_etps_msg, null);
				vh = new ViewHolder();
				vh.imgV = (ImageView)convertView.findViewById(R.id.iem_img_icon);
				vh.txtTitle = (TextView)convertView.findViewById(R.id.iem_txt_title);
				vh.txtContent = (TextView)convertView.findViewById(R.id.iem_txt_content);
				vh.txtTime = (TextView)convertView.findViewById(R.id.iem_txt_time);
				vh.imgPoint = (ImageView)convertView.findViewById(R.id.iem_img_point);
				convertView.setTag(vh);	
			}else{
				vh = (ViewHolder) convertView.getTag();
				// A reused row starts collapsed, whatever the message it showed before.
				if(height>0){
					vh.txtContent.getLayoutParams().height = height;
					vh.txtContent.setLayoutParams(vh.txtContent.getLayoutParams());
				}
				vh.imgPoint.setBackgroundResource(R.drawable.icon_down);
			}
			EtpsMsgEntity item = etpsMsg.get(position);
			// A null entry skips binding.
			if(item!=null){
				ImageLoaderUtil.loadImageAsync(vh.imgV, item.getLogoUrl(),EtpsMsgActivity.this.getResources().getDrawable(R.drawable.token),options);
				vh.txtTitle.setText(item.getMsgTitle());
				vh.txtContent.setText(item.getMsgBody());
				vh.txtTime.setText(item.getMsgTime());
			}
			// A new task per bind sets the arrow once the text has been set.
			new TextItemTask().execute(vh.txtContent,vh.imgPoint);
			return convertView;
		}
		
		class ViewHolder{
			public ImageView imgV;
			public TextView txtTitle;
			public TextView txtContent;
			public TextView txtTime;
			public ImageView imgPoint;
		}
		
	}
	
	
	/**
	 * @ClassName: TextItemTask 
	 * @Description:内容超过一行时显示展开图标
	 */
	class TextItemTask extends AsyncTask<View,Integer,TextView>{
		
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background step's
		 * writes visible to onPostExecute.
		 */
		private ImageView img;

		@Override
		protected TextView doInBackground(View... params) {
			// The background step does no work. The task only moves the line-count check to
			// onPostExecute on the main thread.
			img= (ImageView)params[1];
			return (TextView)params[0];
		}
		
		@Override
		protected void onPostExecute(TextView result) {
			// More than one line shows the arrow. One or zero hides it with INVISIBLE, which keeps
			// its space so the row layout does not shift.
			if(result.getLineCount()>1){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.INVISIBLE);
			}
			super.onPostExecute(result);
		}
		
	}



}
