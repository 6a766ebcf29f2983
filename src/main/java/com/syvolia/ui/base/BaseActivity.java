package com.syvolia.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvolia.app.SyvoLiaApplication;
import com.syvolia.token.R;
import com.syvolia.util.General;
import com.syvolia.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public abstract class BaseActivity extends Activity {

	/** 加载图片的选项 */
	protected DisplayImageOptions options;

	/** 应用类 */
	protected SyvoLiaApplication app;

	/**当前用户ID*/
	protected String userID;

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.v(this.getClass().getSimpleName() + ":oncreate");
		context = this;
		// The cast works only when the manifest's application class is SyvoLiaApplication.
		// Otherwise it throws ClassCastException.
		app = (SyvoLiaApplication) this.getApplication();
		// The same icon is shown while loading, for an empty URI and on failure. Images are cached
		// both in memory and on disk.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon)
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// userID stays null when not logged in, and subclasses test it for login state.
		if (this.app.getLogin()) {
			// 若已登录,则获取用户编号
			this.userID = General.readSharedPreferencesString(this,
					"sharedPhoneNumber");
		}
		// initView runs even when doBeforeInit has already finished the screen.
		doBeforeInit();
		initView();
		// doBeforeInit may finish the screen (e.g. no user, sent to login); the views exist for
		// the subclass's onCreate, but nothing is loaded for it.
		if (!isFinishing()) {
			doAfterInit();
		}
	}

	/** 初始化界面之前 */
	protected void doBeforeInit() {
	}

	/** 初始化界面 */
	protected abstract void initView();

	/** 初始化界面之后 */
	protected void doAfterInit() {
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
	 * @param bundle
	 *            传递数据包
	 */
	public void openActivity(Class<? extends Activity> activity, Bundle bundle) {
		Intent intent = new Intent(this, activity);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * <p>
	 * 启动Activity并等待结果
	 * 
	 * @param activity
	 *            Activity类
	 * @param requestCode
	 *            请求码
	 */
	public void openActivity4Result(Class<? extends Activity> activity, int requestCode) {
		Intent intent = new Intent(this, activity);
		// This variant cannot pass extras, unlike openActivity with a Bundle.
		startActivityForResult(intent, requestCode);
	}
}
