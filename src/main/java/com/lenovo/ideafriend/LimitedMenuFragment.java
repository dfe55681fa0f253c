/*
 * Fragment that, in landscape, pushes all visible menu items into the overflow unless they fit on
 * the action bar. The orientation is read once in onCreate, and onPrepareOptionsMenu uses it to
 * decide. Items stay on the bar only when every visible item asks for an action button and there
 * are no more than three.
 */
package com.lenovo.ideafriend;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.android.internal.view.menu.MenuItemImpl;


public class LimitedMenuFragment extends Fragment {
    private final int MAX_LAND_MENU_COUNT_ON_ACTIONBAR = 3;
    private int mScreenOrientation;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once at creation. onPrepareOptionsMenu compares this stored value, not the
        // current configuration.
        mScreenOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In portrait, the menu passes to super.onPrepareOptionsMenu unchanged.
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int totalCount = 0;
            int actionCount = 0;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                if (mi.isVisible()) {
                    totalCount++;
                    // Only framework MenuItemImpl items expose the action-button requests. Other
                    // visible items count toward totalCount but never toward actionCount.
                    if (mi instanceof MenuItemImpl) {
                        MenuItemImpl mip = (MenuItemImpl) mi;
                        if (mip.requestsActionButton()
                                || mip.requiresActionButton()) {
                            actionCount++;
                        }
                    }
                }
            }
            // Example: 5 visible items with 2 requesting action buttons gives 5 > 2, so all go to
            // overflow. 3 visible action items pass both tests and stay. 4 visible action items
            // exceed the limit of 3 and all go to overflow.
            if ((totalCount > actionCount)
                    || (actionCount > MAX_LAND_MENU_COUNT_ON_ACTIONBAR)) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem mi = menu.getItem(i);
                    if (mi.isVisible() && (mi instanceof MenuItemImpl)) {
                        MenuItemImpl mip = (MenuItemImpl) mi;
                        // Items with a collapsible action view keep
                        // SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW alongside NEVER, so their action
                        // view can still expand from the overflow.
                        if (mip.hasCollapsibleActionView()) {
                            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER
                                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                        } else {
                            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        }
                    }
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }
}
