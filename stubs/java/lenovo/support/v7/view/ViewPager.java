package lenovo.support.v7.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's widget library (lenovo.support) ViewPager: hands on to support-v4's
 * ViewPager, which does the paging.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
