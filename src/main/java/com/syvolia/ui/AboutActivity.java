package com.syvolia.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvolia.app.Constants;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;

/**
 * The about activity shows the user the application name, version and a link to the website.
 * @class AboutActivity
 */
public class AboutActivity extends BaseActivity {

	//Views
	private TextView versionText;
	private Button webButton;
	
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// webButton is only assigned in initView, so listeners can be attached only after that
		// view lookup has run.
		addListener();
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
		
		versionText = (TextView)findViewById(R.id.about_ver);
		// Shows the app name followed by the version suffix, e.g. a name of "Token" and
		// versionName "2.1" gives "Token v2.1".
		versionText.setText(getString(R.string.app_name) + getVersion());
		webButton = (Button)findViewById(R.id.btn_website);
		
	}
	
	private void addListener(){
		webButton.setOnClickListener(new WebButtonListener());
	}
	
	/**
	 * 获取软件当前版本
	 * @return
	 */
	private String getVersion() {
		String version;
		// If the package lookup throws, a fixed " v1.0.0" is shown, so the label always has a
		// version part.
		try {
			PackageManager manager = this.getPackageManager();
			 PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			 version = " v" + info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = " v1.0.0";
		} 
		
		return version;
	}
	
	/**
	 * open up the website
	 * @class WebButtonListener
	 */
	class WebButtonListener implements View.OnClickListener{

		/**
		 * open up the website
		 * @method onClick
		 * 
		 * @param v
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(Constants.IKEYCN));
			startActivity(intent);
		}
		
	}
	
}
