/*
 * Supplies the recent and favourite pages to a ViewPager from a fixed list of already built views.
 * Pages are added to and removed from the container as the pager asks, and the views themselves
 * are never recreated.
 */
package com.lenovo.yellowpage.activities.myfavorite;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the recent/favourite view pager: one prepared view per page, in list order.
 */
public class YPMyFavoritePagerAdapter extends PagerAdapter {
    private List<View> mViewList = null;

    public YPMyFavoritePagerAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return (mViewList == null) ? 0 : mViewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // The same prepared view is added each time its page is shown. destroyItem removes it
        // again, so it has no parent when it is re-added.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the match.
        return view == object;
    }
}
