/*
 * Base fragment that, on creation, caches the application object and builds image-loading options
 * using the app icon for loading, empty and failed images, with memory and disk caching. When
 * logged in, the current user ID is read from shared preferences on create and again on every
 * resume. On resume it is cleared when logged out, so subclasses see the login state as of their
 * last resume. A one-shot flag lets a parent mark a resume, which makes this fragment's onResume
 * skip its log line until the flag is consumed. Helpers start activities with an optional bundle.
 */
package com.syvolia.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.syvolia.app.SyvoLiaApplication;
import com.syvolia.token.R;
import com.syvolia.util.General;
import com.syvolia.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BaseFragment extends Fragment {

	/** 加载图片的选项 */
	protected DisplayImageOptions options;

	/** 应用类 */
	protected SyvoLiaApplication app;

	/**当前用户ID*/
	protected String userID;
	
	/**父类的onResume***/
	private boolean isParantResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.v(this.getClass().getSimpleName() + ":oncreate");
		// The cast requires the host application to be a SyvoLiaApplication, and getActivity must
		// be non-null at this point.
		app = (SyvoLiaApplication) this.getActivity().getApplication();
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon)
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisk(true).build();

		if (this.app.getLogin()) {
			// 若已登录,则获取用户编号
			this.userID = General.readSharedPreferencesString(
					this.getActivity(), "sharedPhoneNumber");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.app.getLogin()) {
			// 若已登录,则获取用户编号
			this.userID = General.readSharedPreferencesString(
					this.getActivity(), "sharedPhoneNumber");
		}else{
			// Clearing here, which onCreate does not do, drops a stale ID if the user logged out
			// while the fragment was paused.
			userID = null;
		}
		if (!isParantResume) {
			LogUtils.v(this.getClass().getSimpleName() + "==onResume :isLogin:"+this.app.getLogin()+" userID:"+userID);
		}
	}
	
	public void onParantResume() {
		isParantResume = true;
	}
	/**
	 * Read-and-clear: the first call after onParantResume returns true, and later calls return
	 * false until the flag is set again.
	 */
	public boolean isParantResume(){
		if(isParantResume){
			isParantResume=false;
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.v(this.getClass().getSimpleName() + "==onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.v(this.getClass().getSimpleName() + "==onDestroy");
	}

	/**
	 * <p>
	 * 查找控件对象
	 * 
	 * @param id
	 *            控件的资源编号
	 * @return 控件对象
	 */
	protected View findViewById(View contentView, int id) {

		return contentView.findViewById(id);

	}

	/**
	 * <p>
	 * 启动Activity
	 * 
	 * @param activity
	 *            Activity类
	 */
	public void openActivity(Class<? extends Activity> activity) {
		this.openActivity(activity, null);
	}
	/**
	 * <p>
	 * 启动Activity
	 * 
	 * @param activity
	 *            Activity类
	 */
	public void openActivity4Result(Class<? extends Activity> activity,int  requestCode) {
		this.openActivity4Result(activity, null,requestCode);
	}

	/**
	 * <p>
	 * 启动Activity
	 * 
	 * @param activity
	 *            Activity类
	 * @param bundle
	 *            传递数据包
	 */
	public void openActivity(Class<? extends Activity> activity, Bundle bundle) {

		Intent intent = new Intent(getActivity(), activity);
		// Extras are copied only for a non-null bundle; the overloads without a bundle pass null.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	/**
	 * <p>
	 * 启动Activity
	 * 
	 * @param activity
	 *            Activity类
	 * @param bundle
	 *            传递数据包
	 */
	public void openActivity4Result(Class<? extends Activity> activity, Bundle bundle,int  requestCode) {
		
		Intent intent = new Intent(getActivity(), activity);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Because this is the fragment's own startActivityForResult, the result comes back to this
		// fragment under the given request code.
		startActivityForResult(intent,requestCode);
	}

	
}
