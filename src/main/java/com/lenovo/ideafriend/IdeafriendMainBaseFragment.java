/*
 * Abstract Fragment base for the main screen's tabbed pages, to which the host forwards activity
 * events such as back presses, new intents, floating-button clicks, search text and tab
 * animations. Subclasses must implement back handling, tab-status changes, context-menu selection
 * and the two listener setters. Every other hook defaults to doing nothing, and
 * interceptOnBackPressed defaults to false.
 */
package com.lenovo.ideafriend;

import android.app.Fragment;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

public  abstract class IdeafriendMainBaseFragment extends Fragment {
    /**
     * Lets a page report entering or leaving multi-select, its selection count against the total
     * (for example 3 of 10), and select-all toggles.
     */
    public interface MultiSelectListener {
        public void onMultiSelectModeChange(boolean isMultiSelectMode);
        public void onMultiSelectedCountChange(int selectedCount, int totalCount);
        public void onMultiAllCheckedMenuAction(boolean isAllChecked);
    }

    public interface MmsTabChangeListener {

    }

    public interface FloatActionButtonVisibilityListener {

    }

    public interface NewIndicatorChangedListener {

    }

    public interface SearchModeListener {
        static public abstract class Action {
        }

        public void onSearchAction(int actionCode, String newQuery);
        public void onSearchEditFousChange(View v, boolean hasFocus);
    }

    public interface SearchModeChangeListener {

    }

    public interface ActionbarTabVisibilityListener {

    }

    public void onNewIntent(Intent intent) {
    }

    public abstract void onBackPressed();

    public void onClickFloatActionButton(View view) {
    }

    /**
     * Subclasses return true to claim the back press before the host handles it.
     */
    public boolean interceptOnBackPressed() {
        return false;
    }

    public void enableHeaderView(boolean enable) {
    }

    public void onSearchEditFousChange(View v, boolean hasFocus) {

    }

    public void onQueryTextChange(String newText) {

    }

    public void onTabAnimationStart(boolean isAnimationInOrOut) {
    }

    public void onTabAnimationEnd(boolean isAnimationInOrOut) {
    }

    public abstract void onTabSelectedStatusChanged(int status);

    public abstract void onFragmentContextItemSelected(MenuItem item);

    public abstract void setMultiSelectListener(MultiSelectListener l);

    public abstract void setSearchModeChangeListener(SearchModeListener l);
}
