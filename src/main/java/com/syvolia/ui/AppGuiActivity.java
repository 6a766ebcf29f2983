/*
 * Runs a three-page first-launch guide in a ViewPager: initView builds the pages with buildViews
 * before setting the layout and adapter, then collects three indicator dots. The two image pages
 * move forward when tapped, and the inflated third page offers a skip text and a login view. Both
 * of these leave for another screen and finish the guide. Selecting the last page stores the guide
 * as read through DatabaseUtils. Releasing Back also opens MainActivity.
 */
package com.syvolia.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.ui.member.QuickLoginActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: AppGuiActivity 
 * @Description: 用户引导界面
 */
public class AppGuiActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * Page list in pager order, read by GuiPagerAdapter by position; onClick relies on index 1 and
	 * 2 being the second and third pages.
	 */
	private List<View> views;
	private ViewPager viewPager;
	private List<View> points;
	/**
	 * Ids set in code on the two image pages so onClick can switch on them beside the layout ids.
	 */
	private final int id1 = 0x6666666;
	private final int id2 = 0x6666667;
	private ImageView imgBg;
	
	@Override
	protected void initView() {
		// Pages must exist before the adapter is attached so getCount reports three from the
		// start.
		buildViews();
		setContentView(R.layout.activity_app_gui);
		viewPager = (ViewPager)findViewById(R.id.atag_viewpager);
		viewPager.setAdapter(new GuiPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		// Dot order matches page order, since setPoints(i) lights points.get(i); a page without a
		// matching dot would throw IndexOutOfBoundsException.
		points = new ArrayList<View>();
		points.add(findViewById(R.id.aag_view_point1));
		points.add(findViewById(R.id.aag_view_point2));
		points.add(findViewById(R.id.aag_view_point3));
	}
	
	private void buildViews(){
		// RGB_565 uses two bytes per pixel and IN_SAMPLE_INT subsamples by whole-number factors,
		// keeping the full-screen guide bitmaps small.
		this.options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		views = new ArrayList<View>();
		// One params object is shared by both image pages, filling the pager.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView v1 = new ImageView(this);
		v1.setId(id1);
		v1.setLayoutParams(lp);
		v1.setOnClickListener(this);
		
		ImageView v2 = new ImageView(this);
		v2.setId(id2);
		v2.setLayoutParams(lp);
		v2.setOnClickListener(this);
		
		View v3 = LayoutInflater.from(this).inflate(R.layout.view_app_guide, null);
		TextView text = (TextView)v3.findViewById(R.id.vag_ignore_text);
		imgBg = (ImageView)v3.findViewById(R.id.vag_img_bg);
		View rocketView = v3.findViewById(R.id.vag_view_login);
		rocketView.setOnClickListener(this);
		text.setOnClickListener(this);
		// On API level 5 and newer the drawables go through the image loader with the options
		// above; older devices get them set directly as backgrounds.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR){
			ImageLoader.getInstance().displayImage(ImageLoaderUtil.getDrawableUrl(R.drawable.image_app_gui1),
					v1, this.options);
			ImageLoader.getInstance().displayImage(ImageLoaderUtil.getDrawableUrl(R.drawable.image_app_gui2),
					v2, this.options);
			ImageLoader.getInstance().displayImage(ImageLoaderUtil.getDrawableUrl(R.drawable.image_app_gui3),
					imgBg, this.options);
		}else{
			v1.setBackgroundResource(
					R.drawable.image_app_gui1);
			v2.setBackgroundResource(
					R.drawable.image_app_gui2);
			imgBg.setBackgroundResource(R.drawable.image_app_gui3);
		}
		
		views.add(v1);
		views.add(v2);
		views.add(v3);
	}
	
	/**
	 * Resets every dot to white, then marks only dot i green; selecting page 1 leaves dots 0 and 2
	 * white.
	 */
	private void setPoints(int i){
		for(View v:points){
			v.setBackgroundResource(R.drawable.bg_white_oval);
		}
		points.get(i).setBackgroundResource(R.drawable.bg_green_oval);
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		setPoints(arg0);
		// Index 2 is the last page, so the read flag is written only once the user reaches the
		// login page.
		if(arg0==2){
			DatabaseUtils.writeGuiRead(this, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	/**
	 * @ClassName: GuiPagerAdapter 
	 * @Description: 用户引导界面适配器
	 */
	class GuiPagerAdapter extends PagerAdapter{

		public GuiPagerAdapter() {
			super();
			// Falls back to an empty list so getCount returns 0 instead of throwing when views is
			// unset.
			if(views==null){
				views = new ArrayList<View>();
			}
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key object, so identity comparison matches
			// instantiateItem's return value.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// An out-of-range position yields null. The child check keeps an attached page from
			// being added twice, since a view can have only one parent.
			if(position>=0&&views.size()>position){
				view = views.get(position);
				if(container.indexOfChild(view)<0){
					container.addView(view);
				}
			}
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Position 0 is never removed, so the first page stays attached, and the child check
			// in instantiateItem then skips re-adding it.
			if(position>0&&views.size()>position){
				container.removeView(views.get(position));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case id1:
			viewPager.setCurrentItem(1, true);
			break;
		case id2:
			viewPager.setCurrentItem(2, true);
			break;
		case R.id.vag_ignore_text:
			openActivity(MainActivity.class);
			finish();
			break;
		case R.id.vag_view_login:
			// With no userID the user goes to quick login, tagged register_from 1; otherwise
			// straight to MainActivity.
			if(CryptUtils.isEmpty(userID)) {
				Bundle bundle = new Bundle();
				bundle.putInt("register_from", 1);
				//登录快速登录界面
				openActivity(QuickLoginActivity.class,bundle);
			}else{
				openActivity(MainActivity.class);
			}
			// Both branches finish the guide so it leaves the back stack.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean result = true;
		// Only Back's key-up is taken here: it returns true without reaching super, while the
		// key-down still passes to super.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            openActivity(MainActivity.class);
            finish();
        } else {
            result = super.dispatchKeyEvent(event);
        }
		return result;
	};

}
