/*
 * Shows a swipeable walkthrough built from the layout ids passed in the launching intent, with a
 * row of indicator dots. onCreate registers the page-change listener on the GuideLayout before
 * onInit fills it, and each page change then calls setcurrentPoint to move the dot marker. The
 * current page's dot is the disabled one; every other dot is enabled.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.ideaUI.GuideLayout;

public class GuideActivity extends Activity {
    /**
     * Index of the page whose dot is currently disabled; it starts at 0 to match the first dot
     * onInit creates.
     */
    private int mCurGuidePageIndex = 0;
    private LinearLayout mLlPageIndicator;
    private GuideLayout mGuideLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_main);
        mLlPageIndicator = (LinearLayout) findViewById(R.id.ll_page_indicator);
        mGuideLayout = (GuideLayout) findViewById(R.id.lsguide_cyguidelayout);
        mGuideLayout.SetOnViewChangeListener(new GuideLayout.OnViewChangeListener() {

            @Override
            public void OnViewChange(int view) {
                setcurrentPoint(view);

            }
        });
        onInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onInit() {
        // The launching intent must carry this extra, because its length is read with no null
        // check. Each id becomes one page.
        int[] layouts = getIntent().getIntArrayExtra("EXTRA_GUIDE_LAYOUTS");
        for (int layout : layouts) {
            View view = getLayoutInflater().inflate(layout, null);
            mGuideLayout.addView(view);
        }
        // Dots are built only for two or more pages. A single page gets no dots and cannot be
        // scrolled, and setcurrentPoint then always returns early because the child count is 0.
        if (layouts.length > 1) {
            for (int i = 0; i < layouts.length; i++) {
                ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.guide_point, null);
                if (i == 0) {
                    imageView.setEnabled(false);
                } else {
                    imageView.setEnabled(true);
                }
                mLlPageIndicator.addView(imageView);
            }
        } else {
            mGuideLayout.setCanScroll(false);
        }
    }

    private void setcurrentPoint(int position) {
        // Out-of-range and repeated positions are ignored. Example: with three dots and index 0,
        // position 2 enables dot 0, disables dot 2 and stores 2.
        if (position < 0 || position > mLlPageIndicator.getChildCount() - 1
                || mCurGuidePageIndex == position) {
            return;
        }

        ((ImageView) mLlPageIndicator.getChildAt(mCurGuidePageIndex)).setEnabled(true);
        ((ImageView) mLlPageIndicator.getChildAt(position)).setEnabled(false);
        mCurGuidePageIndex = position;

    }
}
