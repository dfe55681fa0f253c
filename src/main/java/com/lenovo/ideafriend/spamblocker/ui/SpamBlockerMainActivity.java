/*
 * Hosts the spam-blocker tabs in a view pager. The SMS tab is always present; the call tab appears
 * only on devices reporting phone capability. Without a phone, the tab bar is hidden and the
 * adapter reports a single page. Choosing a tab moves the pager. Fragments call
 * onMultiSelectModeChange to recolor the tab bar, status bar and action bar and to hide the title
 * and Up while multi-selecting.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.common.uicontrol.IdeafriendViewPager;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;

import java.util.ArrayList;

import lenovo.support.design.widget.TabLayout;
import lenovo.support.v7.app.FragmentPagerAdapter;

public class SpamBlockerMainActivity extends Activity implements TabLayout.OnTabSelectedListener {
	private TabLayout mTabLayout;
	private IdeafriendViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private String mTabTitles[];
	private boolean hasPhone;
	private TabLayout.Tab callBlockTab;
	private TabLayout.Tab smsBlockTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabTitles = new String[2];
		mTabTitles[0] = getString(R.string.interception_tab_sms_block);
		mTabTitles[1] = getString(R.string.interception_tab_call_block);

		hasPhone = PhoneCapabilityTester.isPhone(this);
		setContentView(R.layout.spamblocker_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextAppearance(this, com.lenovo.internal.R.style.actionbar_style);
		setActionBar(toolbar);
		mViewPager = (IdeafriendViewPager) findViewById(R.id.pager);
		mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		// The adapter keeps the tab layout so that addTab registers each tab there and as a page.
		mTabsAdapter = new TabsAdapter(getFragmentManager(), this, mTabLayout);
		mViewPager.setAdapter(mTabsAdapter);

		mTabLayout.setupWithViewPager(mViewPager);
		smsBlockTab = mTabLayout.newTab().setText(R.string.interception_tab_sms_block);
		mTabsAdapter.addTab(smsBlockTab, SmsBlockerListFragment.class, null);
		if (hasPhone) {
			callBlockTab = mTabLayout.newTab().setText(R.string.interception_tab_call_block);
			mTabsAdapter.addTab(callBlockTab, CallBlockerListFragment.class, null);
			// The tab listener is registered only when there are two tabs to switch between.
			mTabLayout.setOnTabSelectedListener(this);
		} else {
			mTabLayout.setVisibility(View.GONE);
		}

		// A limit of 1 keeps the neighbouring page alive, so with two tabs both fragments stay
		// created.
		mViewPager.setOffscreenPageLimit(1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeAsUpIndicator(R.drawable.ic_back_normal);
		getActionBar().setTitle(getString(R.string.spamblocker_activity_title));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every return to the foreground, not just the first launch.
		SpamBlockerSuperHelper.clearBlockCount();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves exactly like Back.
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public class TabsAdapter extends FragmentPagerAdapter {
		/**
		 * Caches the fragment made for its tab, so getItem returns the same instance for a
		 * position.
		 */
		final class TabInfo {
			private Class<? extends Fragment> clss;
			private Bundle args;
			private Fragment fragment = null;

			TabInfo(Class<? extends Fragment> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}

		/**
		 * Order of addTab is page order: 0 is SMS and 1 is calls.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>(2);
		private final Context mContext;
		private final TabLayout mTabLayout;
		private FragmentManager mFragmentManager;

		public TabsAdapter(FragmentManager fm, Activity activity, TabLayout tablayout) {
			super(fm);
			mContext = activity;
			mTabLayout = tablayout;
			mFragmentManager = fm;
		}

		public void addTab(TabLayout.Tab tab, Class<? extends Fragment> clss, Bundle args) {
			TabInfo info = new TabInfo(clss, args);
			tab.setTag(info);
			mTabs.add(info);
			mTabLayout.addTab(tab);
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// The fragment is created on first request, with that tab's args.
			if (info.fragment == null) {
				info.fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			}
			return info.fragment;
		}

		@Override
		public int getCount() {
			// Without a phone, only the first page is counted.
			return hasPhone ? mTabs.size() : 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		int tabPosition = tab.getPosition();
		// Tabs and pages are added in the same order, so a tab's position is its page index.
		mViewPager.setCurrentItem(tabPosition);
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	public void onMultiSelectModeChange(boolean isMultiSelectMode) {
		int color;
		// homeUp is always true here, so Up shows exactly when multi-select is off.
		boolean homeUp = true;

		// Multi-select uses the darker primary color and normal mode the dark one. The tab bar,
		// status bar and action bar always match.
		if (isMultiSelectMode) {
			color = getResources().getColor(com.lenovo.internal.R.color.darktheme_primary_darker);
			mTabLayout.setBackgroundColor(color);
			getWindow().setStatusBarColor(color);
			getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		} else {
			color = getResources().getColor(com.lenovo.internal.R.color.darktheme_primary_dark);
			mTabLayout.setBackgroundColor(color);
			getWindow().setStatusBarColor(color);
			getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		}

		if (getActionBar() != null) {
			// The title and Up are hidden while multi-select is on and come back when it ends.
			getActionBar().setDisplayShowTitleEnabled(!isMultiSelectMode);
			getActionBar().setDisplayHomeAsUpEnabled(!isMultiSelectMode || !homeUp);
		}
	}
}
