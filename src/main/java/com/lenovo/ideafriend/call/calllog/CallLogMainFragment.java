/*
 * A tab page fragment that defers building its call log list until the page is first shown.
 * onCreateView inflates the root layout and, when the page was already set up or is visible, calls
 * setUserVisibleHint(true). That call inflates a ViewStub holding the child CallLogFragment, finds
 * it through the child fragment manager, and gives it the load-finish listener, the filter title
 * and any stored multi-select listener. Once the child exists, later visibility changes only
 * refresh it when the host activity's current tab is the call log tab. Menu, back, context item
 * and tab events go to the child when it exists and are ignored before that.
 */
package com.lenovo.ideafriend.call.calllog;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.lenovo.ideafriend.IdeafriendMainActivity;
import com.lenovo.ideafriend.IdeafriendMainBaseFragment;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.call.common.CallUtils;

public class CallLogMainFragment extends IdeafriendMainBaseFragment {
    /**
     * Null until the stub is inflated in setUserVisibleHint, and reset on each onCreateView so a
     * recreated view looks the child up again.
     */
    public CallLogFragment mCallLogFragment = null;
    private View mRootView = null;
    /**
     * Title string ids for the filter label, indexed by filter type minus 20011; the fifth entry
     * exists only when private communication is supported.
     */
    private int[] mTitleRes;

    private CallLogFragment.CallLogLoadFinishListener mListener = new CallLogLoadFinishListener();
    /**
     * Set once the child has been looked up; onCreateView uses it to rebuild the child even when
     * the page is not currently visible.
     */
    private boolean mHasInit = false;

    private Bundle mSavedInstanceState = null;
    /**
     * Held only when a listener arrives before the child exists, and handed to the child once it
     * is created.
     */
    private MultiSelectListener mMultiSelectListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CallUtils.logI("CallLogMainFragment onCreate begin");

        super.onCreate(savedInstanceState);

        if (IdeafriendAdapterManager.getFeatureAdapter().isPrivateCommunicationSupported(getActivity())) {
            mTitleRes = new int[]{R.string.calllog_filter_all, R.string.calllog_filter_incoming,
                    R.string.calllog_filter_missed, R.string.calllog_filter_outgoing,
                    R.string.calllog_filter_private};
        } else {
            mTitleRes = new int[]{R.string.calllog_filter_all, R.string.calllog_filter_incoming,
                    R.string.calllog_filter_missed, R.string.calllog_filter_outgoing};
        }
        // Needed so the options menu callbacks below are called and can forward to the child.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Once the child exists, this branch skips the superclass call and only refreshes the list
        // when the host shows the call log tab; the cast needs the host to be an
        // IdeafriendMainActivity.
        if (mCallLogFragment != null) {
            mHasInit = true;
            IdeafriendMainActivity mActivity = (IdeafriendMainActivity) getActivity();
            if (mActivity.getCurrentIndex() == mActivity.getCalllogIndex()) {
                mCallLogFragment.updateOnEntry();
            }
            return;
        }

        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView there is no stub to inflate, so nothing happens until onCreateView
        // calls back here.
        if (isVisibleToUser && mRootView != null) {
            mHasInit = true;

            FragmentManager fm = getChildFragmentManager();

            ViewStub stub = (ViewStub) mRootView.findViewById(R.id.stub_import_export);
            // Inflating the stub adds the layout holding the calllog_frame fragment, so the lookup
            // by id on the next lines can find it.
            stub.inflate();

            mCallLogFragment = (CallLogFragment) fm.findFragmentById(R.id.calllog_frame);

            mCallLogFragment.setOnCallLogLoadFinishListener(mListener);

            // Filter type 20011 keeps the layout's default title; other types pick mTitleRes[type
            // - 20011], so 20013 gives index 2, the missed filter title.
            if (mCallLogFragment != null && getCurrentFilterType() != 20011) {
                mCallLogFragment.getCallLogFilterTitle().setText(mTitleRes[getCurrentFilterType() - 20011]);
            }
            // Hands over any listener stored by setMultiSelectListener before the child existed;
            // this may be null.
            mCallLogFragment.setMultiSelectListener(mMultiSelectListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallUtils.logI("CallLogMainFragment onCreateView begin");

        mRootView = inflater.inflate(2130968780, container, false);
        mSavedInstanceState = savedInstanceState;
        mCallLogFragment = null;

        // Rebuilds the child at once if it was set up before this view was recreated or the page
        // is already visible; otherwise setup waits for setUserVisibleHint.
        if (mHasInit || getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CallUtils.logI("CallLogMainFragment onViewCreated end");
    }

    @Override
    public void onStart() {
        CallUtils.logI("CallLogMainFragment onStart begin");

        super.onStart();
        if (mHasInit) {
            CallUtils.logI("CallLogMainFragment onStart end");
        }
    }

    @Override
    public void onResume() {
        CallUtils.logI("CallLogMainFragment onResume begin");

        super.onResume();
        if (mHasInit) {
            CallUtils.logI("CallLogMainFragment onResume end");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the child's open selection dialog on pause and clears the reference so it is not
        // dismissed twice.
        if (mHasInit && mCallLogFragment != null && mCallLogFragment.mSelectResDialog != null && mCallLogFragment.mSelectResDialog.isShowing()) {
            mCallLogFragment.mSelectResDialog.dismiss();
            mCallLogFragment.mSelectResDialog = null;
        }
    }

    /**
     * Receives the child's callbacks for load completion and entry selection and routes them to
     * the private methods below.
     */
    public final class CallLogLoadFinishListener implements CallLogFragment.CallLogLoadFinishListener {
        @Override
        public void OnCallLogLoadFinishListener() {
            updateFragmentsVisibility();
        }

        @Override
        public void onCallLogSelected(ContactInfo info) {
            setupCallLogDetailFragment(info);
        }
    }

    private void setupCallLogDetailFragment(ContactInfo info){
    }

    private void updateFragmentsVisibility(){
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the child exists the item is reported as not handled.
        if (mCallLogFragment != null) {
            return mCallLogFragment.onFragmentOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mCallLogFragment != null) {
            mCallLogFragment.onOptionsMenuCreate(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mCallLogFragment != null) {
            mCallLogFragment.onActivityPrepareOptionsMenu(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the child's multi-select mode; outside that mode it does nothing here.
        if (mCallLogFragment != null && mCallLogFragment.getMultiSelActionMode()) {
            mCallLogFragment.exitMultiSelActionMode();
        }
    }

    @Override
    public void setMultiSelectListener(MultiSelectListener multiSelectListener) {
        if (mCallLogFragment != null) {
            mCallLogFragment.setMultiSelectListener(multiSelectListener);
        } else {
            mMultiSelectListener = multiSelectListener;
        }
    }

    @Override
    public void onTabSelectedStatusChanged(int selectedTabId) {
        // Selecting tab id 1 closes the child's filter submenu.
        if (selectedTabId == 1 && mCallLogFragment != null && mCallLogFragment.mFilterItem != null) {
            mCallLogFragment.mFilterItem.getSubMenu().close();
        }
    }

    @Override
    public void setSearchModeChangeListener(SearchModeListener searchModeChangeListener) {

    }

    @Override
    public void onFragmentContextItemSelected(MenuItem item) {
        if (mCallLogFragment != null) {
            mCallLogFragment.onFragmentContextItemSelected(item);
        }
    }

    private int getCurrentFilterType() {
        // Reads a static field, so the value is shared by every CallLogFragment instance.
        return CallLogFragment.currentFilterType;
    }
}
