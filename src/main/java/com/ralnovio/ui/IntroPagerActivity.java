/*
 * Runs a four-page intro carousel, updating a header text and four dot images as the pages scroll,
 * and closes itself once the user swipes on past the last page. Page events flow from the pager
 * through the indicator's listener: onPageSelected records the page, a scroll-state change while
 * the last page is selected sets mPageEnd, and the next onPageScrolled that reports that same last
 * page ends the intro. On ending, LoginSelectionActivity is opened unless Settings.isfromsettings
 * is set, in which case the flag is cleared and the screen just closes.
 */
package com.ralnovio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnovio.R;
import com.ralnovio.fragments.IntroPagerFragment;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroPagerActivity extends FragmentActivity {

	private MyPageAdapter pageAdapter;
	private TextView selectedImageTitle;
	Context mContext;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
	/**
	 * Page index last reported by onPageSelected; it is compared with the last adapter position to
	 * set and to confirm the exit.
	 */
	protected int selectedIndex;
	/**
	 * Set by a scroll-state change while the last page is selected, and cleared by the very next
	 * onPageScrolled call whether or not it ends the intro.
	 */
	boolean mPageEnd = false;
	boolean isRedirectLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_pager);

		mContext = this;

		List<Fragment> fragments = getFragments();
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

		selectedImageTitle = (TextView) findViewById(R.id.intro_header_info_textview);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(pageAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Listener is given to the indicator rather than the pager, because the indicator takes
		// the pager's listener slot and relays its events here.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Position is the page at the left edge of the scroll, so while swiping from page
				// 1 to page 2 the header keeps message 2 until the swipe settles.
				setIntroScreen(position);
				// Example: on page 3 of 0..3 a drag changes the scroll state and sets mPageEnd;
				// the pager cannot move further, so onPageScrolled reports 3 again and the intro
				// ends.
				if (mPageEnd && position == selectedIndex
						&& position == pageAdapter.getCount() - 1) {
					Log.e("Status", " ===>> ITs End");
					mPageEnd = false;
					// Settings sets this flag when it reopens the intro; clearing it here means a
					// later launch goes to login again.
					if (!Settings.isfromsettings) {
						Intent signInIntent = new Intent(mContext,
								LoginSelectionActivity.class);
						startActivity(signInIntent);
					} else {
						Settings.isfromsettings = false;
					}
					finish();

				} else {
					Log.e("Status", " ===>> ITs Not End");
					mPageEnd = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (selectedIndex == pageAdapter.getCount() - 1)
					mPageEnd = true;
			}
		});
	}

	/**
	 * Each case recolors only the chosen dot and its direct neighbours, so the dots stay correct
	 * for one-page steps; an index outside 0..3 changes nothing.
	 */
	private void setIntroScreen(int index) {
		ImageView indicator1 = (ImageView) findViewById(R.id.index_indicator_imgvw_1);
		ImageView indicator2 = (ImageView) findViewById(R.id.index_indicator_imgvw_2);
		ImageView indicator3 = (ImageView) findViewById(R.id.index_indicator_imgvw_3);
		ImageView indicator4 = (ImageView) findViewById(R.id.index_indicator_imgvw_4);
		switch (index) {
		case 0:
			selectedImageTitle.setText(getString(R.string.tutorial_msg_1));
			indicator1.setImageResource(R.drawable.ic_indicator_blue);
			indicator2.setImageResource(R.drawable.ic_indicator_gray);

			break;
		case 1:
			selectedImageTitle.setText(getString(R.string.tutorial_msg_2));
			indicator2.setImageResource(R.drawable.ic_indicator_blue);
			indicator1.setImageResource(R.drawable.ic_indicator_gray);
			indicator3.setImageResource(R.drawable.ic_indicator_gray);

			break;
		case 2:
			selectedImageTitle.setText(getString(R.string.tutorial_msg_3));
			indicator3.setImageResource(R.drawable.ic_indicator_blue);
			indicator2.setImageResource(R.drawable.ic_indicator_gray);
			indicator4.setImageResource(R.drawable.ic_indicator_gray);
			break;
		case 3:
			selectedImageTitle.setText(getString(R.string.tutorial_msg_4));
			indicator4.setImageResource(R.drawable.ic_indicator_blue);
			indicator3.setImageResource(R.drawable.ic_indicator_gray);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The count here sets getCount, so the last index is 3, matching the four cases in
	 * setIntroScreen and the four dot views.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		fList.add(IntroPagerFragment.newInstance("1"));
		fList.add(IntroPagerFragment.newInstance("2"));
		fList.add(IntroPagerFragment.newInstance("3"));
		fList.add(IntroPagerFragment.newInstance("4"));

		return fList;
	}

	/**
	 * Serves the fixed list built once in onCreate; FragmentPagerAdapter asks getItem only for
	 * positions the fragment manager has not yet stored.
	 */
	private class MyPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

}
