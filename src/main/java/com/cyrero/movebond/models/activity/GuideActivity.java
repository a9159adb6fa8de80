/*
 * Builds three intro pages once and serves those same view objects to a ViewPager through an
 * adapter that adds and removes them by position. The button on the third page writes a flag to
 * the "my_pref" preferences, opens TipChargeActivity and finishes this screen. The page change
 * listener is attached but does nothing on any event.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.StatusBarUtils;

import java.util.ArrayList;

/**
 * Intro pager; the button on the last page marks the guide as seen and moves on.
 */
public class GuideActivity extends BaseActivity {

	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;
	private ViewGroup mViewPics;
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView and setAdapter, because it creates mViewPics and
		// mViewPager.
		initViews();
		setContentView(mViewPics);
		StatusBarUtils.setWindowStatusBarColor(GuideActivity.this, Color.argb(255, 25, 180, 254));
		mViewPager.setAdapter(new GuidePageAdapter());
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void initViews() {
		LayoutInflater inflater = getLayoutInflater();
		mPageViews = new ArrayList<View>();
		// The third page is inflated on its own so its button can be wired below. It is added
		// last, so it sits at position 2.
		View view_goLogin = inflater.inflate(R.layout.viewpager_page3, null);
		mPageViews.add(inflater.inflate(R.layout.viewpager_page1, null));
		mPageViews.add(inflater.inflate(R.layout.viewpager_page2, null));
		mPageViews.add(view_goLogin);
		mViewPics = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
		mViewPager = (ViewPager) mViewPics.findViewById(R.id.guidePages);
		View mButtonGoLogin = view_goLogin.findViewById(R.id.btn_gologin);
		mButtonGoLogin.setOnClickListener(Button_OnClickListener);
	}

	private View.OnClickListener Button_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The flag is written before the id check, so any view given this listener records it.
			// Only btn_gologin is given it here.
			setGuided();
			if (v.getId() == R.id.btn_gologin) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, TipChargeActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	private void setGuided() {
		SharedPreferences setting = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// Stores the string "false", not a boolean, under "guide_activity". commit() writes
		// synchronously, so the value is saved before TipChargeActivity starts.
		editor.putString(KEY_GUIDE_ACTIVITY, "false");
		editor.commit();
	}

	class GuidePageAdapter extends PagerAdapter {
		// destroy a page
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		/**
		 * Returns the same view it adds as the page key, so the identity comparison in
		 * isViewFromObject matches each page to its view.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means the adapter has no state to save, which fits restoreState doing
		 * nothing.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}
	}

}
