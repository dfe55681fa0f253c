/*
 * Phone about screen that shows one list at a time through the activity. displayList records the
 * index on the activity, shows the center view only for the top list and sets that list's title.
 * onBackPressed sends the contact or update list back to the top list.
 */
package com.lenovo.lenovoabout.ui.screen;

import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.lenovoabout.R;

public class NormalAboutScreen implements AboutScreen {
    LenovoAboutActivity mActivity;

    public NormalAboutScreen(LenovoAboutActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void displayList(int index) {
        mActivity.setListIndex(index);
        switch (index) {
            case LenovoAboutActivity.LIST_INDEX_TOP:
                mActivity.showCenterView();
                break;
            default:
                mActivity.hideCenterView();
                break;
        }

        // Any index other than these three keeps the title that was set before.
        switch (index) {
            case LenovoAboutActivity.LIST_INDEX_TOP:
                mActivity.setTitle(R.string.lenovo_about);
                break;

            case LenovoAboutActivity.LIST_INDEX_CONTACT:
                mActivity.setTitle(R.string.ab_contacts);
                break;

            case LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE:
                mActivity.setTitle(R.string.lenovo_about_update);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean flag = false;
        int list_index = mActivity.getListIndex();
        // From the top list or any other index, returning false leaves the back press to the
        // caller.
        if (list_index == LenovoAboutActivity.LIST_INDEX_CONTACT
                || list_index == LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE) {
            displayList(LenovoAboutActivity.LIST_INDEX_TOP);
            flag = true;
        }
        return flag;
    }
}
