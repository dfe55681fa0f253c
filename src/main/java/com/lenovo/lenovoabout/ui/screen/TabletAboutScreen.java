/*
 * Tablet about screen where the list items stay side by side and the current one is shown checked.
 * onCreate looks up the top-list container and its two item views and puts the app label into the
 * empty-state text. It has to run before displayList, which dereferences those views. Back presses
 * are never consumed here, so the caller handles them.
 */
package com.lenovo.lenovoabout.ui.screen;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.update.LocalAppInfo;

public class TabletAboutScreen implements AboutScreen {
    LenovoAboutActivity mActivity;
    LinearLayout llListTop;

    ListItemView tivContact;
    ListItemView tivCheckUpdate;


    public TabletAboutScreen(LenovoAboutActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate() {
        LocalAppInfo app = new LocalAppInfo(mActivity);
        TextView tvEmpty = (TextView) mActivity.findViewById(R.id.tvEmpty);
        llListTop = (LinearLayout) mActivity.findViewById(R.id.llListTop);

        tivContact = (ListItemView) mActivity.findViewById(R.id.tivContact);
        tivCheckUpdate = (ListItemView) mActivity.findViewById(R.id.tivCheckUpdate);

        tvEmpty.setText(app.app_name);
    }

    /**
     * Checking is exclusive: every other ListItemView child of llListTop is unchecked and non-item
     * children are skipped. Unchecking changes only the given item.
     */
    void setListTopItemChecked(ListItemView item, boolean checked) {
        item.setChecked(checked);
        if (checked) {
            int count = llListTop.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = llListTop.getChildAt(i);
                if ((child instanceof ListItemView)) {
                    if (child != item) {
                        ((ListItemView) child).setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    public void displayList(int index) {
        // Only the update and contact indices move the check mark; any other index, such as top,
        // is still recorded on the activity.
        if (index == LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE) {
            setListTopItemChecked(tivCheckUpdate, true);
        } else if (index == LenovoAboutActivity.LIST_INDEX_CONTACT) {
            setListTopItemChecked(tivContact, true);
        }
        mActivity.setListIndex(index);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
