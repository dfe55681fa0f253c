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
        // The index is stored before the view changes so a later onBackPressed reads the list now
        // shown.
        mActivity.setListIndex(index);
        switch (index) {
            case 0:
                mActivity.showCenterView();
                break;
            default:
                mActivity.hideCenterView();
                break;
        }

        // Only indexes 0 to 2 have titles; any other index leaves the current title in place.
        switch (index) {
            case 0:
                mActivity.setTitle(R.string.lenovo_about);
                break;

            case 1:
                mActivity.setTitle(R.string.ab_contacts);
                break;

            case 2:
                mActivity.setTitle(R.string.lenovo_about_update);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean flag = false;
        int list_index = mActivity.getListIndex();
        // Only the two sub-lists fall back to list 0; on list 0 the event is left to the caller.
        if (list_index == 1 || list_index == 2) {
            displayList(0);
            flag = true;
        }
        return flag;
    }
}
