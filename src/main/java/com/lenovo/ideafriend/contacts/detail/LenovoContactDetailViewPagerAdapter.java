/*
 * Serves a fixed list of page views that are built in advance to a ViewPager without creating or
 * destroying any view. instantiateItem makes a page's view visible and returns that view as the
 * page key, destroyItem only hides it, and getItemPosition reports an index only while the view is
 * in the list and visible. setDetailViewPages must be called before any method that indexes the
 * list, and destroyItemByTag removes a page by tag and notifies the pager.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class LenovoContactDetailViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "LenovoContactDetailViewPagerAdapter";

    /**
     * Values meant to match DetailViewPage.mTag in destroyItemByTag.
     */
    public static final String CALLLOG_FRAGMENT_TAG= "view-pager-calllog-fragment";
    public static final String MESSAGE_FRAGMENT_TAG = "view-pager-message-fragment";
    public static final String ABOUT_FRAGMENT_TAG = "view-pager-about-fragment";
    public static final String UPDTES_FRAGMENT_TAG = "view-pager-updates-fragment";
    
    private ArrayList<DetailViewPage> mDetailViewPages = null;
    
    public LenovoContactDetailViewPagerAdapter() {
        super();
    }
    
    /**
     * Keeps the given list itself rather than a copy, so destroyItemByTag also removes from the
     * caller's list.
     */
    public void setDetailViewPages(ArrayList<DetailViewPage> detailViewPages) {
        this.mDetailViewPages = detailViewPages;
    }
    
    @Override
    public int getCount() {
        return mDetailViewPages != null ? mDetailViewPages.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Finds the object by identity; a view that is hidden or no longer listed gives
        // POSITION_NONE, and after removing page 1 of 3, the old page 2's view reports 1.
        if (mDetailViewPages != null) {
            for (int i = 0; i < mDetailViewPages.size(); i++) {
                View v = mDetailViewPages.get(i).mView;
                if (v == object) {
                    if (v.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "getItemPosition pos = " + i);
                        return i;
                    }
                }
            }
        }
        Log.d(TAG, "getItemPosition pos = POSITION_NONE");
        return POSITION_NONE;
    }
    
    @Override
    public void startUpdate(View container) {
    }
    
    @Override
    public Object instantiateItem(View container, int pos) {
        // pos must be within the current list.
        View v = mDetailViewPages.get(pos).mView;
        v.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDetailViewPages.get(position).mView.getContext().getString(
                mDetailViewPages.get(position).mTitleId);
    }
    
    /**
     * Removes only the first page with an equal tag and notifies the pager; nothing happens when
     * no tag matches.
     */
    public void destroyItemByTag(String tag) {
        for (int i = 0; i < mDetailViewPages.size(); i++) {
            if (mDetailViewPages.get(i).mTag.equals(tag)) {
                mDetailViewPages.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }
    
    @Override
    public void destroyItem(View container, int pos, Object object) {
        Log.d(TAG, "destroyItem pos = " + pos);
        // The view stays in the list and is only hidden, so instantiateItem can show it again.
        View v = ((View) object);
        v.setVisibility(View.GONE);
    }
    
    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself.
        return ((View) object) == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores what it receives.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    /**
     * Pairs a page view with a string resource id for its title and a tag for removal.
     */
    public static class DetailViewPage {
        private View mView;
        private int mTitleId;
        private String mTag;
        public DetailViewPage(View view, int titleStrId, String tag) {
            mView = view;
            mTitleId = titleStrId;
            mTag = tag;
        }
    }
}
