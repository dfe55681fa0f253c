package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for support-v4's PagerTabStrip (a later revision than the served r7): a row of the
 * page titles of the ViewPager beside it (a sibling in the same parent); a title shows its page,
 * the current page's title is underlined in the indicator colour. Called members only.
 */
public class PagerTabStrip extends LinearLayout {
    private int mIndicatorColor = 0xff33b5e5;
    private ViewPager mPager;

    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabIndicatorColor(int color) {
        mIndicatorColor = color;
        updateTitles();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ViewPager) {
                mPager = (ViewPager) parent.getChildAt(i);
            }
        }
        updateTitles();
    }

    private void updateTitles() {
        removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        final PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            final TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 16);
            if (i == mPager.getCurrentItem()) {
                // The whole current title gets the indicator colour as its background, where the
                // support library's strip draws a thin underline.
                title.setBackgroundColor(mIndicatorColor);
            }
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                    updateTitles();
                }
            });
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
