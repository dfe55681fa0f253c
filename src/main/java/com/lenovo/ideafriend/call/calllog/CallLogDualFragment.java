/*
 * Hosts a two-pane call log screen, with a call log list on the left and a contact detail pane on
 * the right, both static child fragments of one layout. Clicks on the list go through a listener
 * that feeds the clicked entry into the detail pane. The pane is hidden for entries with neither a
 * lookup URI nor a number and re-shown otherwise, and mRightHide records its state so show and
 * hide transactions are issued only on a change. Tab events, new intents, activity results and key
 * presses from the host are forwarded to the children, and pane widths follow the orientation.
 */
package com.lenovo.ideafriend.call.calllog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainlayoutListener;
import com.lenovo.ideafriend.contacts.detail.ContactDetailLandFragment;

public class CallLogDualFragment extends Fragment implements IdeafriendMainlayoutListener{
    CallLogFragment mCallLogFragment;
    ContactDetailLandFragment mContactDetailLandFragment;
    FrameLayout mCallLogDualContainerLeft;
    FrameLayout mCallLogDualContainerRight;
    /**
     * True while the detail pane is hidden by this fragment; the click listener, onResume and
     * onTabHide set it, and only a click that re-shows the pane clears it.
     */
    private boolean mRightHide = false;
    /**
     * Set in onAttach, which the platform calls before onCreateView, so the casts to
     * IdeafriendMainActivity there and in the listener see a value; a host of any other type makes
     * those casts throw.
     */
    private Activity mActivity = null;
    /**
     * Set in onCreate and cleared at the end of each onResume, so the empty-list check in onResume
     * is skipped on the first resume after creation.
     */
    private boolean mIsFirstLaunch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFirstLaunch = true;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.calllog_dual_fragment, container,
                false);
        mCallLogDualContainerLeft = (FrameLayout) fragment.findViewById(R.id.calllog_fragment_left_container);
        mCallLogDualContainerRight = (FrameLayout)fragment.findViewById(R.id.calllog_fragment_right_container);
        // Landscape gives one third of the width to the list and the rest to the detail pane: for
        // 1280 px that is 426 and 1280 - 426 = 854, so the two add up to the full width. Portrait
        // keeps the widths from the layout file until a configuration change.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int nScreenWidth = getResources().getDisplayMetrics().widthPixels;
            LinearLayout.LayoutParams lpLeft = new
                    LinearLayout.LayoutParams(nScreenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT);
            mCallLogDualContainerLeft.setLayoutParams(lpLeft);
            LinearLayout.LayoutParams lpRight = new 
                    LinearLayout.LayoutParams(nScreenWidth - nScreenWidth/3, ViewGroup.LayoutParams.MATCH_PARENT);
            mCallLogDualContainerRight.setLayoutParams(lpRight);
        }
        // Both children are static fragments of this layout, kept by the child fragment manager
        // (where the platform puts fragments inflated in a fragment); the right one is
        // fetched only after the listener is set, so clicks before then are ignored by the null
        // check.
        mCallLogFragment = (CallLogFragment) getChildFragmentManager().findFragmentById(
                R.id.calllog_fragment_left);
        mCallLogFragment.setHasOptionsMenu(true);
        mCallLogFragment.setOnCallLogActionListener(new CallLogFragment.OnCallLogActionListener() {
            @Override
            public void onListItemClick(ContactInfo contactInfo) {
            	
            	Log.e("CallLogDualFragment", "contactLookupUri="+contactInfo.lookupUri+";number="+contactInfo.number);
            	// An item click is acted on only while the call log tab is current, the detail
            	// pane exists and this fragment is resumed; any other click is dropped.
            	if(((IdeafriendMainActivity)mActivity).getCurrentTabIndex().equals(".alias.callLogsActivity") && mContactDetailLandFragment != null && isResumed()){
            		// An entry with neither a lookup URI nor a number has nothing to show, so the
            		// pane is hidden once and later such clicks do nothing.
            		if (contactInfo.lookupUri == null && contactInfo.number == null) {
            			if(!mRightHide){
            				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                            ft.hide(mContactDetailLandFragment);
                            ft.commit();
            				mRightHide = true;
            			}
            		}else{
            			// Re-show the pane first if an earlier click, resume or tab hide hid it,
            			// then load the entry into it.
            			if(mRightHide){
            				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            				 ft.show(mContactDetailLandFragment);
                             ft.commit();
            				mRightHide = false;
            			}
            			mContactDetailLandFragment.setData(contactInfo.lookupUri, contactInfo.number,
                		        contactInfo.date, contactInfo.callogId, contactInfo.type, contactInfo.mYPSourceId, contactInfo.mYPSystemId);
            		}
            	}
            }
       });
       // Only the current tab may set up the action bar, so this step is skipped when the fragment
       // is created behind another tab.
       if(".alias.callLogsActivity".equals(((IdeafriendMainActivity)mActivity).getCurrentTabIndex())){
    	   mCallLogFragment.setActionBar();
       }
       mContactDetailLandFragment = (ContactDetailLandFragment) getChildFragmentManager().findFragmentById(
               R.id.calllog_fragment_right);
       return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(".alias.callLogsActivity".equals(((IdeafriendMainActivity)mActivity).getCurrentTabIndex())){
     	   setActionBar();
        }
        // On later resumes an empty list hides the detail pane and records that in mRightHide, so
        // the next valid click shows it again.
        if(mCallLogFragment != null && mCallLogFragment.getListCount() == 0 && !mIsFirstLaunch){
         if (mContactDetailLandFragment != null) {
                mRightHide = true;
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.hide(mContactDetailLandFragment);
                ft.commit();
            }
        }
        mIsFirstLaunch = false;
    }

    @Override
    public void onTabChanged() {
    }

    @Override
    public void onTabUnchanged() {
        if(mCallLogFragment != null){
            mCallLogFragment.onTabUnchanged();
        }
    }

    @Override
    public void setActionBar() {
        if (mCallLogFragment != null) {
            mCallLogFragment.setActionBar();
        }
    }
    
    @Override
    public void onNewIntent(Intent newIntent) {
        if (mCallLogFragment != null) {
            mCallLogFragment.onNewIntent(newIntent);
        }
        if (mContactDetailLandFragment != null) {
            mContactDetailLandFragment.onNewIntent(newIntent);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mContactDetailLandFragment != null) {
            mContactDetailLandFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * The key is passed to the detail pane, but false is always returned, so the host treats it as
     * not handled whatever the pane does.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(mContactDetailLandFragment != null){
            mContactDetailLandFragment.onKeyDown(keyCode,event);
        }
        return false;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onTabHide() {
		mRightHide = true;
        if (mContactDetailLandFragment != null) {
        	mContactDetailLandFragment.onTabHide();
        	 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
             ft.hide(mContactDetailLandFragment);
             ft.commit();
        }
        if (mCallLogFragment != null) {
            mCallLogFragment.onTabHide();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(mCallLogFragment);
            ft.commit();
       }
	}

	@Override
	public boolean onBackKeyPress() {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait gives each pane half the width, so 720 px gives 360 and 360; landscape repeats
		// the one-third split used in onCreateView.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int nScreenWidth = getResources().getDisplayMetrics().widthPixels;
            LinearLayout.LayoutParams lpLeft = new
            		LinearLayout.LayoutParams(nScreenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
            mCallLogDualContainerLeft.setLayoutParams(lpLeft);
            LinearLayout.LayoutParams lpRight = new
            		LinearLayout.LayoutParams(nScreenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
            mCallLogDualContainerRight.setLayoutParams(lpRight);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int nScreenWidth = getResources().getDisplayMetrics().widthPixels;
            LinearLayout.LayoutParams lpLeft = new
                    LinearLayout.LayoutParams(nScreenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT);
            mCallLogDualContainerLeft.setLayoutParams(lpLeft);
            LinearLayout.LayoutParams lpRight = new 
                    LinearLayout.LayoutParams(nScreenWidth - nScreenWidth/3, ViewGroup.LayoutParams.MATCH_PARENT);
            mCallLogDualContainerRight.setLayoutParams(lpRight);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onHiddenChanged(boolean hidden){
        if(hidden){
        	hideAllSubFragment();
        }else{
        	showAllSubFragment();
        }
    }

	/**
	 * One transaction hides both children, so they disappear together when the platform hides this
	 * fragment.
	 */
	private void hideAllSubFragment(){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mCallLogFragment != null) {
            ft.hide(mCallLogFragment);
        }
        if (mContactDetailLandFragment != null) {
            ft.hide(mContactDetailLandFragment);
        }
        ft.commit();
    }
	
	/**
	 * The list is always shown again. The detail pane is shown only if the list has entries, is
	 * hidden when the list is empty, and keeps its state when the list fragment is missing. The
	 * children's onTabChanged runs right after commit, which only schedules the transaction, so it
	 * may run before the show or hide takes effect.
	 */
	private void showAllSubFragment(){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mCallLogFragment != null) {
            ft.show(mCallLogFragment);
        }
        if (mContactDetailLandFragment != null) {
        	if(mCallLogFragment != null){
        		if(mCallLogFragment.getListCount() == 0){
        			//hide right detail
        			ft.hide(mContactDetailLandFragment);
        		}else{
        			//show right detail
        			ft.show(mContactDetailLandFragment);
        		}
        	}
        }
        ft.commit();
        if(mContactDetailLandFragment != null){
			mContactDetailLandFragment.onTabChanged();
		}
		if(mCallLogFragment != null){
			mCallLogFragment.onTabChanged();
		}
    }

}
