/*
 * Hosts a contact list and a group list as child fragments of one screen and switches between them
 * from a dropdown in the host activity's action bar. mCurDisplayType records which list is
 * current. setupActionBar wires the title spinner, the add button and the dropdown, and
 * updateUIByDisplayType shows one child and hides the other in a single transaction. A dropdown
 * pick goes through onUISwitchByIndex, and the add button opens a new-contact or new-group screen
 * depending on the current type. Hide, show, resume, new intents and activity results are relayed
 * so the action bar is rebuilt and the children get intents, with results going to the contact
 * list.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendBaseActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainlayoutListener;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.LenovoContactsFeature;
import com.lenovo.ideafriend.contacts.group.GroupBrowseListFragment;
import com.lenovo.ideafriend.contacts.group.GroupBrowserDualFragment;
import com.lenovo.ideafriend.ideaUI.view.AccountDropdownPopup;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.util.ArrayList;
import java.util.List;

public class ContactsGroupListFragment extends Fragment implements IdeafriendMainlayoutListener {
    private static final String TAG = "ContactsGroupListFragment";
    private static final String CONTACT_TAG = "contact_tab_contact_tag";
    private static final String GROUP_TAG = "contact_tab_group_tag";
    /**
     * These values double as dropdown item indexes, so they must match the order getData adds
     * labels: 0 is the all-contacts label and 1 is the groups label.
     */
    private static final int DISPLAY_TYPE_CONTACT_LIST = 0;
    private static final int DISPLAY_TYPE_GROUP_LIST = 1;
    private static final int DISPLAY_TYPE_INVALID = -1;
    /**
     * Request code used by enterNawContactUI in landscape mode; it is passed to the activity's
     * startActivityForResult, so the activity receives that result.
     */
    public static final int SUBACTIVITY_NEW_CONTACT = 2;
 
    private View mRootView = null;
    private ContactListFragment mContactFragment = null;
    private Fragment mGroupFragment = null;
    private View mRootViewContainer = null;
    /**
     * Fetched from the host activity on the first setupActionBar call and reused after that.
     */
    private ViewGroup actionBarView;
    private View mFolderSpinner;
    private TextView mSpinnerTextView;
    private View mButtonContactAdd;
    /**
     * Starts on the contact list. Any value other than the two valid types is reset to the contact
     * list by setupActionBar and updateUIByDisplayType.
     */
    private int mCurDisplayType = DISPLAY_TYPE_CONTACT_LIST;
    private AccountDropdownPopup mAccountDropdown;
    private Activity mActivity = null;
    private Context mContext = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here; initSpinnerListAdapter later builds the dropdown popup with it.
        mActivity = getActivity();
        mContext = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are expected to contain the container and the two child fragment IDs that
        // initView looks up.
        if (IdeafriendAdapter.isTablet()) {
            mRootView = inflater.inflate(R.layout.lenovo_contact_group_list_pad_fragment, container, false);
        } else { 
            mRootView = inflater.inflate(R.layout.lenovo_contact_group_list_fragment, container, false);
        }
        // initView must run first, because updateUIByDisplayType shows and hides the child
        // fragments it finds.
        initView();
        updateUIByDisplayType();
        return mRootView;
    }

    private void initView() {
        mRootViewContainer = (FrameLayout) mRootView.findViewById(R.id.contacts_group_fragment_container);
        // Both fragments come from this fragment's layout, so its child fragment manager holds
        // them; they are found by their layout IDs. If a lookup finds nothing, the field stays null.
        mContactFragment = (ContactListFragment) getChildFragmentManager().findFragmentById(R.id.contact_list_fragment);
        mGroupFragment = getChildFragmentManager().findFragmentById(R.id.contact_group_fragment);
        // The action bar is also set up again on every show, resume and new intent, not only here.
        setupActionBar();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires when a parent transaction hides or shows this fragment. Hiding dismisses the popup
        // and hides both children; showing rebuilds the action bar and shows the current list
        // again.
        if (hidden) {
            doFragmentHide();
        } else {
            doFragmentShow();
        }
    }
    
    private void doFragmentHide() {
        Log.i(TAG, "doFragmentHide");
        // The popup is null until setupActionBar has found an action bar view and built it.
        if (mAccountDropdown != null){
            mAccountDropdown.dismiss();
        }
        hideAllFragment();
    }
    
    private void doFragmentShow() {
        Log.i(TAG, "doFragmentShow");
        setupActionBar();
        updateUIByDisplayType();
    }
    
    @Override
    public void onTabUnchanged() {
        
    }

    @Override
    public void onTabChanged() {
        
    }

    @Override
    public void setActionBar() {
        setupActionBar();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The action bar and child visibility are refreshed before the intent is passed on to each
        // child.
        setupActionBar();
        updateUIByDisplayType();
        //ContactListFragment onNewIntent
        if (mContactFragment != null) {
            mContactFragment.onNewIntent(intent);
        }
        //group fragment onNewIntent
        if (mGroupFragment != null) {
            // The group child may be of either group fragment type; anything that is not a
            // GroupBrowseListFragment is cast to GroupBrowserDualFragment.
            if (mGroupFragment instanceof GroupBrowseListFragment) {
                ((GroupBrowseListFragment) mGroupFragment).onNewIntent(intent);
            } else {
                ((GroupBrowserDualFragment) mGroupFragment).onNewIntent(intent);
            }
        }
    }

    @Override
    public void onTabHide() {
    }

    @Override
    public boolean onBackKeyPress() {
        // Always returns false; this fragment does no back-key handling of its own.
        return false;
    }
    
    private void setupActionBar() {
        Activity activity = getActivity();
        // The host is either the main activity or the other activity type; any host that is not
        // the main activity is cast to the other type.
        if (actionBarView == null) {
            if (activity instanceof IdeafriendMainActivity) {
                actionBarView = (ViewGroup) ((IdeafriendMainActivity) activity).getIdeafriendBaseInterface().getActionBarView(true);
            } else {
                actionBarView = (ViewGroup) ((LenovoReaperActivity) activity).getIdeafriendBaseInterface().getActionBarView(true);
            }
        }
    	
        // Display options are applied on every call, turning off home-as-up and showing the title
        // spinner.
        if (activity instanceof IdeafriendMainActivity) {
            ((IdeafriendMainActivity) activity).getIdeafriendBaseInterface().setDisplayOption(
                    IdeafriendBaseActivity.DISPLAY_NO_HOME_AS_UP | IdeafriendBaseActivity.DISPLAY_SHOW_SPINNER, true);
        } else {
            ((LenovoReaperActivity) activity).getIdeafriendBaseInterface().setDisplayOption(
                    IdeafriendBaseActivity.DISPLAY_NO_HOME_AS_UP | IdeafriendBaseActivity.DISPLAY_SHOW_SPINNER, true);
        }

        Log.i(TAG, "mvg = " + actionBarView);
        if (actionBarView != null) {
            mFolderSpinner = actionBarView.findViewById(R.id.title_spinner);
            mSpinnerTextView = (TextView) actionBarView.findViewById(R.id.title_name);
            // The title follows the current type. Example: with mCurDisplayType 1 the groups label
            // is shown, while an unknown value such as -1 is reset to 0 with the all-contacts
            // label.
            switch (mCurDisplayType) {
            case DISPLAY_TYPE_CONTACT_LIST:
                mSpinnerTextView.setText(R.string.contactsAllLabel);
                break;
            case DISPLAY_TYPE_GROUP_LIST:
                mSpinnerTextView.setText(R.string.contactsGroupsLabel);
                break;
            default:
                mCurDisplayType = DISPLAY_TYPE_CONTACT_LIST;
                mSpinnerTextView.setText(R.string.contactsAllLabel);
                break;
            }
     
            // Slot 0 of the action bar holds the add button. Its icon is set here, and its click
            // listener is replaced on every setup call.
            if (activity instanceof IdeafriendMainActivity) {
                //set new contact or group btn to ActionBar
                mButtonContactAdd = ((IdeafriendMainActivity) activity).getIdeafriendBaseInterface().getActionBarButton(0);
                ((IdeafriendMainActivity) activity).getIdeafriendBaseInterface()
                        .setActionBarButton(R.drawable.btn_ideafriend_contact_add, "btn_ideafriend_contact_add", 0);
            } else {
                mButtonContactAdd = ((LenovoReaperActivity) activity).getIdeafriendBaseInterface().getActionBarButton(0);
                ((LenovoReaperActivity) activity).getIdeafriendBaseInterface()
                        .setActionBarButton(R.drawable.btn_ideafriend_contact_add, "btn_ideafriend_contact_add", 0);
            }
            mButtonContactAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doAddNewByType();
                }
            });
            // This description is generic; updateUIByDisplayType then replaces it with the
            // new-contact or new-group text for the current type.
            mButtonContactAdd.setContentDescription(getActivity().getString(R.string.menu_newContact));
            mButtonContactAdd.setVisibility(View.VISIBLE);
            // Builds a fresh popup on every setup, replacing the previous reference, so the click
            // listener below always shows the newest one.
            initSpinnerListAdapter();
            mFolderSpinner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LenovoReaperApi.trackUserAction("showPopWindowToSelect", "ContactListFragment");
                    mAccountDropdown.show();
                }
            });
        }
    }
    
    private void initSpinnerListAdapter() {
        // The popup is anchored to the title text and filled from getData. A click dismisses it
        // first and then switches lists by the clicked position.
        mAccountDropdown = new AccountDropdownPopup(mActivity);
        mAccountDropdown.setData(getData());
        mAccountDropdown.setAnchorView(mSpinnerTextView);
        mAccountDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                mAccountDropdown.dismiss();
                onUISwitchByIndex(index);
            }
        });
    }

    /**
     * Order matters: position 0 maps to the contact list and position 1 to the group list in
     * onUISwitchByIndex.
     */
    private List<String> getData() {
        List<String> list = new ArrayList<String>();
        list.add(getActivity().getResources().getString(R.string.contactsAllLabel));
        list.add(getActivity().getResources().getString(R.string.contactsGroupsLabel));
        return list;
    }

    /**
     * Choosing the list already shown does nothing, and unknown indexes are ignored. Example: on
     * the contact list, picking index 1 sets mCurDisplayType to 1, and updateUIByDisplayType then
     * shows the group fragment.
     */
    private void onUISwitchByIndex(int index) {
        switch (index) {
        case DISPLAY_TYPE_CONTACT_LIST:
            if (mCurDisplayType != DISPLAY_TYPE_CONTACT_LIST) {
                mCurDisplayType = DISPLAY_TYPE_CONTACT_LIST;
                updateUIByDisplayType();
            }
            break;
        case DISPLAY_TYPE_GROUP_LIST:
            if (mCurDisplayType != DISPLAY_TYPE_GROUP_LIST) {
                mCurDisplayType = DISPLAY_TYPE_GROUP_LIST;
                updateUIByDisplayType();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Each child is hidden only if it was found. commit schedules the transaction rather than
     * running it at once.
     */
    private void hideAllFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mContactFragment != null) {
            ft.hide(mContactFragment);
        }
        if (mGroupFragment != null) {
            ft.hide(mGroupFragment);
        }
        ft.commit();
    }
    /**
     * Show and hide go into one transaction so both changes are applied together. The title and
     * button are updated only once setupActionBar has found them.
     */
    private void updateUIByDisplayType() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        switch (mCurDisplayType) {
        case DISPLAY_TYPE_CONTACT_LIST:
            ft.show(mContactFragment);
            ft.hide(mGroupFragment);
            if (mSpinnerTextView != null) {
                mSpinnerTextView.setText(R.string.contactsAllLabel);
            }
            if (mButtonContactAdd != null) {
                mButtonContactAdd.setContentDescription(getResources().getString(R.string.pickerNewContactHeader));
            }
            break;
        case DISPLAY_TYPE_GROUP_LIST:
            ft.show(mGroupFragment);
            ft.hide(mContactFragment);
            if (mSpinnerTextView != null) {
                mSpinnerTextView.setText(R.string.contactsGroupsLabel);
            }
            if (mButtonContactAdd != null) {
                mButtonContactAdd.setContentDescription(getResources().getString(R.string.menu_new_group_action_bar));
            }
            break;
        default:
            // Unknown types fall back to the contact list; the add button's description is left
            // unchanged in this branch.
            mCurDisplayType = DISPLAY_TYPE_CONTACT_LIST;
            ft.show(mContactFragment);
            ft.hide(mGroupFragment);
            if (mSpinnerTextView != null) {
                mSpinnerTextView.setText(R.string.contactsAllLabel);
            }
            break;
        }
        ft.commit();
    }

    /**
     * Forwarded only when the landscape feature flag is on and the contact list is visible. The
     * result is always false, whatever the child does.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "ContactsGroupListFragment onKeyDown");
        if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
            //contact list key down
            if (null != mContactFragment && mContactFragment.isVisible()) {
                mContactFragment.onKeyDown(keyCode, event);
            }
        }
        return false;
    }
    
    /**
     * The add button acts on the current type; any other value does nothing.
     */
    private void doAddNewByType() {
        switch (mCurDisplayType) {
        case DISPLAY_TYPE_CONTACT_LIST:
            enterNawContactUI();
            break;
        case DISPLAY_TYPE_GROUP_LIST:
            enterNewGroupUI();
            break;
        default:
            break;
        }
    }
    
    private void enterNawContactUI() {
        // Insert intent on the contacts URI. In landscape mode it adds the finish-on-save extra
        // and starts for a result with code 2; otherwise it is a plain start.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
            intent.putExtra("finishActivityOnSaveCompleted", true);
            StaticUtility1.setActivityIntentInternalComponent(getActivity(),intent);
            getActivity().startActivityForResult(intent, SUBACTIVITY_NEW_CONTACT);
        } else {
            Log.i("ActionBarAdapter", "create new contact phone");
            StaticUtility1.setActivityIntentInternalComponent(getActivity(),intent);
            getActivity().startActivity(intent);
        }
    }
    
    private void enterNewGroupUI() {
        Intent intent = new Intent();
        // The group editor is addressed by class name and told to insert a new group.
        intent.setClassName(getActivity(), "com.lenovo.ideafriend.contacts.group.GroupEditorActivity");
        intent.setAction(Intent.ACTION_INSERT);
        StaticUtility1.setActivityIntentInternalComponent(getActivity(),intent);
        getActivity().startActivity(intent);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.i(TAG, "onCreateOptionsMenu");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.i(TAG, "onPrepareOptionsMenu");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact list receives activity results; the group child does not.
        if (mContactFragment != null) {
            mContactFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A hidden instance skips setup here; it is redone when onHiddenChanged reports the
        // fragment shown.
        if (!isHidden()) {
            doFragmentShow();
        } else {
            Log.i(TAG, "onResume fragment is hidden!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
