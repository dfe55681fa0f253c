package lenovo.support.v7.app;

import android.app.FragmentManager;

/**
 * Stand-in for the maker's widget library (lenovo.support) FragmentPagerAdapter: the support-v13
 * FragmentPagerAdapter stand-in (framework fragments as pages, detached when off screen, tagged
 * "android:switcher:" + pager id + ":" + getItemId).
 */
public abstract class FragmentPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
