/*
 * Shows the phone's contact list on top of ContactBrowseListFragment, with a letter-index blade
 * beside it, a delayed loading indicator, shortcut buttons when the list is empty, and per-contact
 * actions through an inline menu panel or a long-press context menu. Loading runs from
 * createCursorLoader, which marks the load unfinished and schedules the spinner, to showCount,
 * which calls closeWaitCursor, rebuilds the section indexer from the cursor extras and updates the
 * contact count, blade and empty text. onCreateContextMenu caches the pressed row's URI and index
 * and, through getPhone and getContactID, its starred and SIM-indicator values;
 * onContextItemSelected and its handlers then read that shared state. SIM initialisation callbacks
 * are registered in onStart and removed in onStop, and the hosting screen is reached through
 * DefaultContactBrowseListFragmentListener.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.activities.SpeedDialGridManageActivity;
import com.lenovo.ideafriend.contacts.ContactSaveService;
import com.lenovo.ideafriend.base.activity.ContactsApplication;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.contacts.ContactsFeatureConstants;
import com.lenovo.ideafriend.contacts.LenovoContactsFeature;
import com.lenovo.ideafriend.contacts.activities.ContactImportExportActivity;
import com.lenovo.ideafriend.contacts.editor.ContactEditorUtils;
import com.lenovo.ideafriend.contacts.interactions.ContactDeletionInteraction;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceService;
import com.lenovo.ideafriend.contacts.simcontact.SimCardUtils;
import com.lenovo.ideafriend.contacts.model.AccountFilterUtil;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.contacts.widget.BladeView;
import com.lenovo.ideafriend.contacts.widget.PinnedHeaderListView;
import com.lenovo.ideafriend.call.widget.LenovoSearchView;
import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingMenu;
import com.lenovo.ideafriend.ideaUI.view.ContactNumberSelectDialog;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.levoice.appscene.LeVoiceSceneListener;
import com.lenovo.levoice.appscene.LeVoiceSceneManager;

import java.util.ArrayList;

/**
 * Contact list with an alphabet blade index, empty-list shortcuts and a per-contact context menu.
 */
public class DefaultContactBrowseListFragment extends ContactBrowseListFragment
        implements OnScrollListener, SimCardUtils.simInitStateListener{

	/**
	 * Request code for the account filter picker when it is started from the activity
	 * (mIsPeopleActivity true). The result then goes to the activity, not to onActivityResult
	 * here, which only handles REQUEST_CODE_ACCOUNT_FILTER.
	 */
	public static final int REQUEST_ACTIVITY_CODE_ACCOUNT_FILTER = 221;
	private static final int REQUEST_CODE_ACCOUNT_FILTER = 1;
	
    private static final String TAG = DefaultContactBrowseListFragment.class.getSimpleName();
    /**
     * Columns read by getContactID and checkValidContactUri. The index constants below must match
     * positions in this array: indicate_phone_or_sim_contact is at 8, index_in_sim at 9 and
     * STARRED at 10. Inserting a column before them shifts every one of those constants.
     */
    private static final String[]  projection = new String[] {
        Phone._ID,         // 0
        Phone.DISPLAY_NAME,
        Phone.CONTACT_PRESENCE,
        Phone.CONTACT_STATUS,
        Phone.PHOTO_ID,
        Phone.PHOTO_THUMBNAIL_URI,
        Phone.LOOKUP_KEY,
        Phone.IS_USER_PROFILE,
        "indicate_phone_or_sim_contact",
        "index_in_sim",
        Phone.STARRED,
    };

    public static final int CONTACT_ID = 0;
    public static final int CONTACT_DISPLAY_NAME = 1;
    protected static final int CONTACT_INDICATE_PHONE_SIM = 8;
    protected static final int CONTACT_INDEX_IN_SIM = 9;
    protected static final int CONTACT_STARRED = 10;

    private View mAccountFilterHeader;

    private BladeView mBladeView;

    /**
     * Set by the host through setBladeViewShow. In search mode a false value keeps the blade
     * hidden in ensureBladeView and closeWaitCursor. onCreateView and onConfigurationChanged set
     * it back to true.
     */
    private boolean mBladeViewShow = true;
    private boolean mStartSearch = false;
    private ListView mlistview;
    /**
     * True from the start of a touch scroll or fling until the list is idle again, as tracked by
     * the scroll listener in registerFristNamePopupView.
     */
    private boolean mListViewStartScroll = false;
    private ImageButton mSearchBtn = null;
    private ImageButton mAddContactBtn = null;
    private LinearLayout mSearchBg = null;
    /**
     * Chooses which request code and which owner FilterHeaderClickListener uses for the account
     * filter picker. setPeopleActivitySign sets it, and onConfigurationChanged clears it.
     */
    private boolean mIsPeopleActivity = false;
    private View.OnClickListener mFilterHeaderClickListener
            = new FilterHeaderClickListener();

    private View mProfileHeader;
    private FrameLayout mProfileHeaderContainer;
    private TextView mProfileTitle;
    private Button mProfileMessage;
    private FrameLayout mMessageContainer;
    private View mSearchHeaderView;
    private View mPaddingView;
    private View mLoadingContainer;
    private TextView mLoadingContact;
    private ProgressBar mProgress;

    private Dialog mDialog;

    private LinearLayout mEmptyView;
    private Button mButtonNewContact;
    private Button mButtonSimContact;
    private Button mButtonFileContact;
    private Button mButtonAccountContact;
    private Button mButtonLesyncContact;
    private Uri mCurUri;
    /**
     * Adapter position of the long-pressed row: the list position minus the header views.
     * onShareRequested and the blacklist handlers use it later to read the URI and name again.
     */
    private int mListLongClickIndex;

    /**
     * A row position and top offset waiting for PerformSetSelectionFromTop. A value of -1 means no
     * scroll is pending.
     */
    private int mSelectionPosition = -1;
    private int mShiftY = 0;

    /**
     * Handles the buttons of the inline menu panel that opens under a tapped row. Office, house
     * and dial open ContactNumberSelectDialog with mode 1 and a third argument of 0, 1 or the
     * always-ask SIM setting. SMS uses mode 0, and the contact button opens the contact after
     * checking that it still exists.
     */
    private final View.OnClickListener mOnCallMenuClickListener = new View.OnClickListener() {

    	@Override
    	public void onClick(View view) {
    		DefaultContactListAdapter adapter = (DefaultContactListAdapter)getAdapter();
    		if (adapter == null || view == null) {
    			return;
			}
			int currClickedPos = adapter.getClickedPosition();// -1 on default
			// onItemClick stores the clicked position one lower when section headers are off, so
			// it is raised again here before the adapter lookup. Example: with headers off, a tap
			// on adapter row 5 is stored as 4 and comes back here as 5.
			if (!isSectionHeaderDisplayEnabled()) {
				++currClickedPos;
			}

			if (currClickedPos >= 0) {
				Uri contactUri = getAdapter().getContactUri(currClickedPos);
				// A null contact URI is skipped.
				if (contactUri != null) {
					// parseId reads the last path segment of the contact URI as the contact id
					// that the number picker expects.
					long contactId = ContentUris.parseId(contactUri);
					switch (view.getId()) {
						case R.id.contact_menu_office:
							ContactNumberSelectDialog.actionShow(getActivity(), contactId, 1, 0);
							break;

						case R.id.contact_menu_house:
							ContactNumberSelectDialog.actionShow(getActivity(), contactId, 1, 1);
							break;

						case R.id.contact_menu_dial:
							ContactNumberSelectDialog.actionShow(getActivity(), contactId, 1, (int) IdeafriendAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK);
							break;

						case R.id.contact_menu_sms:
							ContactNumberSelectDialog.actionShow(getActivity(), contactId, 0, 0);
							break;

						case R.id.contact_menu_contact:
							if (checkValidContactUri(contactUri)) {
								viewContact(contactUri);
							}
							break;

						default:
							break;
					}
				}
			}
		}
	};

    /**
     * Holds indicate_phone_or_sim_contact from the last getContactID call. onDeleteRequested
     * treats a positive value as a SIM id. While the value is negative, the context menu keeps a
     * favourite item; the starting value of -10 has that effect until a lookup runs.
     */
    private long mContactLocationIndicate = -10;
    /**
     * Holds the starred column from the last getContactID call, where 0 means not starred. It
     * selects which favourite menu item stays and which way onStarredContact toggles.
     */
    private long mContactStarred = 0;

    /**
     * Selection and number list of the speed-dial chooser from createAlertDialog. The dialog's OK
     * button reads both fields.
     */
    public int mSelectId = 0;
    public ArrayList mPhoneNumberList;

    /**
     * Runs on the main thread. WAIT_CURSOR_START shows the loading views only if the load has not
     * finished by the time the delayed message arrives. CLOSE_INITING_UIM_DIALOG dismisses mDialog
     * and clears the SimCardUtils refresh flag.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            Log.i(TAG, "handleMessage msg==== " + msg.what);
            switch(msg.what){

            case WAIT_CURSOR_START:
                Log.i(TAG, "start WAIT_CURSOR_START !isFinished : " + (!isFinished));
                // closeWaitCursor sets isFinished when data arrives. If that happens within
                // WAIT_CURSOR_DELAY_TIME, the spinner never appears, which avoids a flicker on
                // fast loads.
                if (!isFinished) {
                    mLoadingContainer.setVisibility(View.VISIBLE);
                    mLoadingContact.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                }
                break;
            case CLOSE_INITING_UIM_DIALOG:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                    SimCardUtils.setRefresh_FCN(false);
                }
                break;
            }
        }
    };

    /**
     * Because this field is static, every instance of the fragment shares the loading flag. It is
     * true whenever no load is pending.
     */
    private static boolean isFinished = true;
    private static final long WAIT_CURSOR_DELAY_TIME = 500;
    private static final long WAIT_CLOSE_UIM_DIALOG_TIME = 3000;
    private static final int WAIT_CURSOR_START = 1230;
    private static final int CLOSE_INITING_UIM_DIALOG = 2001;

    /**
     * Order matters here: the flag is cleared before the delayed message is posted, so the handler
     * sees an unfinished load. Example: a load that takes 300 ms calls closeWaitCursor before the
     * 500 ms message arrives, and the handler skips the loading views.
     */
    @Override
    public CursorLoader createCursorLoader() {
    	Log.i(TAG, "createCursorLoader");
        isFinished = false;
        mLoadingContainer.setVisibility(View.GONE);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WAIT_CURSOR_START), WAIT_CURSOR_DELAY_TIME);
        return new ProfileAndContactsLoader(getActivity());
    }

    /**
     * Turns on photos, section headers and a visible scrollbar before the base class builds its
     * adapter and views. createListAdapter copies the section-header setting into the adapter.
     */
    public DefaultContactBrowseListFragment() {
        setPhotoLoaderEnabled(true);
        setSectionHeaderDisplayEnabled(true);
        setVisibleScrollbarEnabled(true);
    }

    /**
     * In new-style mode, a tap toggles the inline menu panel instead of opening the contact.
     * Tapping the open row again closes it, and tapping another row moves the panel there. The
     * adapter is refreshed in both cases so the rows redraw with or without the panel.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (LenovoContactsFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
        	DefaultContactListAdapter adapter = (DefaultContactListAdapter)getAdapter();
        	if (adapter == null || v == null) {
        		return;
			}

            ListView lv = getListView();
            if (lv == null) {
                return;
            }

        	// Removes the header views (at least the search header container added in
        	// onCreateView) and one more position when section headers are off.
        	// mOnCallMenuClickListener adds that one back.
        	int adjPosition = position - getListView().getHeaderViewsCount();
        	if (!isSectionHeaderDisplayEnabled()) {
				adjPosition--;
			}
            if (adjPosition >= 0) {
                int currClickedPos = adapter.getClickedPosition();// -1 on default
                if (currClickedPos > -1 && currClickedPos == adjPosition) {// give up all operation
                    adapter.resetClickedPosition();
                } else {
                    adapter.setClickedPosition(adjPosition);// -1 by defualt

                    // the clicked item maybe overlapped since menu panel height changed

                    int callMenuHeight = ((ContactListItemView)v).getContactMenuViewHeight();
                    // dy is how far the expanded row, panel included, would reach past the bottom
                    // of the list. Example: a top of 900, a height of 120, a panel of 150 and a
                    // list bottom of 1000 give dy = 170. The row is then scheduled to sit 170 px
                    // higher.
                    int dy = v.getTop() + v.getHeight() + callMenuHeight - lv.getBottom();
                    if (dy > 0) {// overlapped
                        mSelectionPosition = position;
                        mShiftY = (int)v.getY() - dy;
                        // Posting defers the scroll until the list has laid out the expanded row.
                        // PerformSetSelectionFromTop reads the two fields set just above.
                        lv.post(new PerformSetSelectionFromTop());
                    }
                }
                adapter.notifyDataSetChanged();
            }
		} else {
			super.onItemClick(parent, v, position, id);
		}
	}

    /**
     * Closes the inline panel if a row has one open. bRefresh decides whether the adapter redraws
     * now: setQueryString passes false and onPause passes true.
     */
    private void resetContactMenu(boolean bRefresh) {
        DefaultContactListAdapter adapter = (DefaultContactListAdapter)getAdapter();
        if (adapter != null
            && -1 != adapter.getClickedPosition()) {// !=-1 means need rest
            adapter.resetClickedPosition();
            if (bRefresh) {// do reset and refresh in same time
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setQueryString(String queryString, boolean delaySelection) {
        if (LenovoContactsFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
            resetContactMenu(false);
        }
        super.setQueryString(queryString, delaySelection);
    }

    /**
     * Closes any open inline panel and, when the voice feature is on, unregisters the scene
     * listener that onResume registers.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (LenovoContactsFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
            resetContactMenu(true);
        }
        if (IdeafriendAdapterEx.LE_VOICE_SENCE_SUPPORT && mLeVoiceManager != null) {
            mLeVoiceManager.unregisterListener(getActivity());
        }
    }

	/**
	 * Used when the inline menu style is off. The contact is opened only if a query on its URI
	 * still returns a row.
	 */
	@Override
    protected void onItemClick(int position, long id) {
        final Uri contactUri = getAdapter().getContactUri(position);
        if (checkValidContactUri(contactUri)) {
            viewContact(contactUri);
        }
    }

    /**
     * The inline-menu listener is attached only in new-style mode. The section-header flag is
     * taken from the fragment so that the adapter and the position offsets in this class agree.
     */
    @Override
    protected ContactListAdapter createListAdapter() {
    	DefaultContactListAdapter adapter = new DefaultContactListAdapter(getContext());
    	if (LenovoContactsFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
        	adapter.setOnContactMenuClickListener(mOnCallMenuClickListener);
        }
        adapter.setSectionHeaderDisplayEnabled(isSectionHeaderDisplayEnabled());
        adapter.setDisplayPhotos(true);
        return adapter;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.contact_list_content, null);
    }

    /**
     * Hides the blade's letter popup, if the blade exists.
     */
    public void setStopShowBladeView() {
        if (mBladeView != null) {
            mBladeView.dismissPopupWindow();
        }
    }

    /**
     * Makes the same blade versus fast-scroll choice as onCreateView: two panes or landscape hide
     * the blade and force fast scroll, and portrait shows the blade instead. It then shows the
     * empty text or empty view only when partition 0 has loaded with zero rows and the host is not
     * searching. It also clears mIsPeopleActivity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsPeopleActivity = false;
        mBladeView = (BladeView) getView().findViewById(R.id.category);
        if(mBladeView != null) {
            if (PhoneCapabilityTester.isUsingTwoPanes(getActivity())) {
                mBladeView.setVisibility(View.GONE);
                this.getListView().setFastScrollEnabled(true) ;
                this.getListView().setFastScrollAlwaysVisible(true) ;
            }
            else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mBladeView.setVisibility(View.GONE);
                this.getListView().setFastScrollEnabled(true) ;
                this.getListView().setFastScrollAlwaysVisible(true) ;
            } else {
                mBladeView.setVisibility(View.VISIBLE);
                this.getListView().setFastScrollEnabled(false) ;
                this.getListView().setFastScrollAlwaysVisible(false) ;
            }
            mBladeViewShow = true;
        }

        final TextView empty = (TextView)getView().findViewById(R.id.emptyText);
        if (empty != null) {
            // As in closeWaitCursor, a partition 0 that has not loaded yet shows no empty text.
            if(getAdapter().getCursor(0) == null || getAdapter().getCursor(0).getCount() > 0 || isPeopleActivitySearchMode()) {
                empty.setVisibility(View.GONE);
                empty.invalidate();
            } else if (mDialog == null || !mDialog.isShowing()) {
                if (SimCardUtils.isPhbInitialized()) {
                    empty.setText(R.string.noContacts);
                } else {
                    empty.setText(R.string.no_contact_or_sim_card_not_inited);
                }
                empty.setVisibility(View.VISIBLE);
                empty.invalidate();
            }
        }

        Log.i(TAG,"======onConfigurationChanged mEmptyView[" + mEmptyView + "]");
        // The empty view and the blade are never shown together. Whenever the empty view appears,
        // the blade is hidden.
        if (mEmptyView != null && mBladeView != null) {
            if(getAdapter().getCursor(0) == null || getAdapter().getCursor(0).getCount() > 0 || isPeopleActivitySearchMode()) {
                Log.i(TAG,"======onConfigurationChanged mEmptyView GONE");
                mEmptyView.setVisibility(View.GONE);
                mEmptyView.invalidate();
                mBladeView.setVisibility(View.VISIBLE);
            } else {
                Log.i(TAG,"======onConfigurationChanged mEmptyView VISIBLE");
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.invalidate();
                mBladeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the views once, hides the loading views, and wires the search, add, filter-header and
     * empty-list buttons. When the host is IdeafriendMainActivity, the list is also attached to
     * its sliding menu.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        if (getActivity() instanceof IdeafriendMainActivity) {
            ((IdeafriendMainActivity) getActivity()).getSlidingMenu().attachListView(getListView(),
                    SlidingMenu.TYPE_CONTACT);
        }
        mAccountFilterHeader = getView().findViewById(R.id.account_filter_header_container);
        mAccountFilterHeader.setOnClickListener(mFilterHeaderClickListener);
        mLoadingContainer = getView().findViewById(R.id.loading_container);
        mLoadingContainer.setVisibility(View.GONE);
        mLoadingContact = (TextView)getView().findViewById(R.id.loading_contact);
        mLoadingContact.setVisibility(View.GONE);
        mProgress = (ProgressBar) getView().findViewById(R.id.progress_loading_contact);
        mProgress.setVisibility(View.GONE);

        mBladeView = (BladeView) getView().findViewById(R.id.category);
        if(mBladeView != null) {
            if (PhoneCapabilityTester.isUsingTwoPanes(getActivity())) {
                mBladeView.setVisibility(View.GONE);
                this.getListView().setFastScrollEnabled(true) ;
                this.getListView().setFastScrollAlwaysVisible(true) ;
            }
            else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mBladeView.setVisibility(View.GONE);
                this.getListView().setFastScrollEnabled(true) ;
                this.getListView().setFastScrollAlwaysVisible(true) ;
            } else {
                mBladeView.setVisibility(View.VISIBLE);
                this.getListView().setFastScrollEnabled(false) ;
                this.getListView().setFastScrollAlwaysVisible(false) ;
            }
            mBladeViewShow = true;

            // The search button cluster starts hidden. Its search button hands off to the
            // activity's onSearchRequested.
            mSearchBg = (LinearLayout)getView().findViewById(R.id.search_button_cluster);
            if (mSearchBg != null) {
                mSearchBg.setVisibility(View.GONE);
            }
            mSearchBtn = (ImageButton)getView().findViewById(R.id.contact_btn_search);
            if (mSearchBtn != null) {
                mSearchBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if(activity != null) {
                            activity.onSearchRequested();
                        }
                    }
                });
            }

            mAddContactBtn = (ImageButton)getView().findViewById(R.id.btn_add_contact);
            if (mAddContactBtn != null) {
                mAddContactBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if(activity != null) {
                        	Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
                            // In two-pane layouts the editor is started for a result with request
                            // code 2 and asked to finish on save. onActivityResult here acts only
                            // on REQUEST_CODE_ACCOUNT_FILTER.
                            if (PhoneCapabilityTester.isUsingTwoPanes(getActivity())) {
                                intent.putExtra("finishActivityOnSaveCompleted",
                                        true);
                                StaticUtility1.setActivityIntentInternalComponent(DefaultContactBrowseListFragment.this, intent);
                                startActivityForResult(intent, 2);
                            } else {
                                StaticUtility1.setActivityIntentInternalComponent(DefaultContactBrowseListFragment.this, intent);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }

        // The search box: what is typed goes to the host (ContactListFragment), which searches.
        mSearchView = new LenovoSearchView(getActivity());
        // The search box in the layout is driven by LenovoSearchView. Each change is forwarded to
        // the host through mSearchStringChangeListener.
        mSearchView.initSearchView(getView().findViewById(R.id.contact_search_view));
        mSearchView.setOnEditViewStringChangeListener(mSearchStringChangeListener);

        // The search header is added as a non-selectable list header inside a FrameLayout. It adds
        // one to getHeaderViewsCount, which onItemClick and onCreateContextMenu subtract from list
        // positions.
        final FrameLayout headerContainer = new FrameLayout(inflater.getContext());
        mSearchHeaderView = inflater.inflate(R.layout.search_header, null, false);
        headerContainer.addView(mSearchHeaderView);
        getListView().addHeaderView(headerContainer, null, false);
        checkHeaderViewVisibility();

        // Long presses on list rows now produce onCreateContextMenu callbacks.
        registerForContextMenu(getListView());

        // This must run after mBladeView is assigned, because registerFristNamePopupView returns
        // early when the blade is null.
        registerFristNamePopupView();

        mEmptyView = (LinearLayout) getView().findViewById(R.id.empty_view);
        mButtonNewContact = (Button) getView().findViewById(R.id.empty_new_contact);
        if (mButtonNewContact != null) {
            mButtonNewContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onCreateNewContactAction();
                }
            });
        }

        mButtonSimContact = (Button) getView().findViewById(R.id.empty_sim_contact);
        if (mButtonSimContact != null) {
            mButtonSimContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onCreateSIMContactAction();
                }
            });
        }

        mButtonFileContact = (Button) getView().findViewById(R.id.empty_file_contact);
        if (mButtonFileContact != null) {
            mButtonFileContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onCreateFileContactAction();
                }
            });
        }

        mButtonAccountContact = (Button) getView().findViewById(R.id.empty_account_contact);
        if (mButtonAccountContact != null) {
            mButtonAccountContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onCreateNewAccountAction();
                }
            });
        }

        mButtonLesyncContact = (Button) getView().findViewById(R.id.empty_lesync_contact);
        if (mButtonLesyncContact != null) {
            mButtonLesyncContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onCreateLesyncContactAction();
                }
            });
        }

        // setButtonVisible calls methods on all five empty-list buttons, so the layout must
        // contain each of them.
        setButtonVisible();
    }

    /**
     * Button visibility follows four local flags. With the values set here, the new, file, account
     * and sync buttons are shown and the SIM import button is hidden.
     */
    private void setButtonVisible() {
        boolean isHadSIM = false;
        boolean isHadSDCard = true;
        boolean isConnectNetwork = true;
        boolean isHadLesync = true;
        mButtonNewContact.setVisibility(View.VISIBLE);
        if (isHadSIM) {
            mButtonSimContact.setVisibility(View.VISIBLE);
        } else {
            mButtonSimContact.setVisibility(View.GONE);
        }
        if (isHadSDCard) {
            mButtonFileContact.setVisibility(View.VISIBLE);
        } else {
            mButtonFileContact.setVisibility(View.GONE);
        }
        if (isConnectNetwork) {
            mButtonAccountContact.setVisibility(View.VISIBLE);
        } else {
            mButtonAccountContact.setVisibility(View.GONE);
        }
        if (isConnectNetwork && isHadLesync) {
            mButtonLesyncContact.setVisibility(View.VISIBLE);
        } else {
            mButtonLesyncContact.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the contact editor in insert mode, started through the context rather than for a
     * result.
     */
    private void onCreateNewContactAction() {
        final Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
        StaticUtility1.setActivityIntentInternalComponent(getContext(), intent);
        getContext().startActivity(intent);
    }

    /**
     * Opens ContactImportExportActivity with import_export set to true. The file shortcut below
     * opens the same activity with false.
     */
    private void onCreateSIMContactAction() {
        final Intent intent = new Intent(getContext(), ContactImportExportActivity.class);
        intent.putExtra("import_export", true);
        StaticUtility1.setActivityIntentInternalComponent(getContext(), intent);
        getContext().startActivity(intent);
    }

    private void onCreateFileContactAction() {
        final Intent intent = new Intent(getContext(), ContactImportExportActivity.class);
        intent.putExtra("import_export", false);
        StaticUtility1.setActivityIntentInternalComponent(getContext(), intent);
        getContext().startActivity(intent);
    }

    /**
     * ContactEditorUtils supplies the intent for adding a writable account.
     */
    private void onCreateNewAccountAction() {
        final ContactEditorUtils editorUtils = ContactEditorUtils.getInstance(getContext());
        final Intent intent = editorUtils.createAddWritableAccountIntent();
        StaticUtility1.setActivityIntentInternalComponent(getContext(), intent);
        getContext().startActivity(intent);
    }

    private void onCreateLesyncContactAction() {
    }

    /**
     * The menu is filled only for a row below the header views whose contact still exists, and
     * never for directory results (URIs whose query contains "directory"). getPhone runs before
     * the favourite check because its getContactID call refreshes mContactLocationIndicate and
     * mContactStarred for this contact.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterContextMenuInfo info;

        try {
             info = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return;
        }

        mListLongClickIndex = info.position - getListView().getHeaderViewsCount();

        if (mListLongClickIndex >= 0) {
            final Uri uriDir = getAdapter().getContactUri(mListLongClickIndex);
            if (uriDir != null && checkValidContactUri(uriDir)) {
                String query = uriDir.getQuery();
                if (query != null && query.contains("directory")) {
                    return;
                }

                String name = getAdapter().getContactDisplayName(mListLongClickIndex);
                if (TextUtils.isEmpty(name)) {
                    menu.setHeaderTitle(R.string.unknown);
                } else {
                    menu.setHeaderTitle(name);
                }

                getActivity().getMenuInflater().inflate(R.menu.contact_list_context, menu);

                // mCurUri is cached for onContextItemSelected, which runs after the menu closes
                // and would otherwise not know the row.
                mCurUri = getAdapter().getContactUri(mListLongClickIndex);
                ArrayList nums = getPhone(mCurUri);

                // Contacts with a negative indicator keep one favourite item: add when not
                // starred, remove when starred. For any other indicator value both favourite items
                // are removed.
                if (mContactLocationIndicate < 0) {
                    if (mContactStarred == 0) {
                        menu.removeItem(R.id.menu_delete_favorite);
                    } else {
                        menu.removeItem(R.id.menu_add_favorite);
                    }
                } else {
                    menu.removeItem(R.id.menu_add_favorite);
                    menu.removeItem(R.id.menu_delete_favorite);
                }

                // Speed-dial and firewall items need the contact URI, at least one number and an
                // installed call firewall. If any of these is missing, all three items are
                // removed.
                if (mCurUri == null || nums == null || nums.isEmpty()
                        || !StaticUtility1.installCallFirewall(getActivity())) {
                    menu.removeItem(R.id.menu_quicknumber);
                    menu.removeItem(R.id.menu_blacklist);
                    menu.removeItem(R.id.menu_remove_from_blacklist);
                } else if(StaticUtility1.installCallFirewall(getActivity())) {
                    // Only one firewall item stays. If any non-empty number is not blacklisted,
                    // "add to blacklist" stays. Example: numbers A (blacklisted) and B (not) leave
                    // "add" and drop "remove". A contact whose numbers are all empty counts as
                    // fully blacklisted.
                    boolean allInBlacklist = true;
                    for (int i = 0; i < nums.size(); i++) {
                        String num = (String) nums.get(i);
                        if (num != null && !num.isEmpty() && !LenovoAdapter.LenovoSecure.isInBlack(getActivity(), 3, num)) {
                            allInBlacklist = false;
                            break;
                        }
                    }
                    if (allInBlacklist) {
                        menu.removeItem(R.id.menu_blacklist);
                    } else {
                        menu.removeItem(R.id.menu_remove_from_blacklist);
                    }
                } else {
                    menu.removeItem(R.id.menu_blacklist);
                    menu.removeItem(R.id.menu_remove_from_blacklist);
                }
            }
        }
    }

    /**
     * Items are handled here only while mCurUri is set. Each handled branch clears mCurUri, so a
     * later item without a new long press goes to the superclass. When the contact has vanished
     * (no lookup URI), mCurUri is cleared and true is still returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;

        if (mCurUri == null) {
            handled = super.onContextItemSelected(item);
        } else {
            Uri mLookupUri = null;
            mLookupUri = Contacts.getLookupUri(getContext().getContentResolver(), mCurUri);
            if (mLookupUri == null) {
                mCurUri = null;
            } else {
                switch (item.getItemId()) {
                   case R.id.menu_edit:
                         onEditRequested(mCurUri);
                         mCurUri = null;
                         break;

                      case R.id.menu_delete:
                         onDeleteRequested(mCurUri);
                         mCurUri = null;
                         break;

                      case R.id.menu_copy:
                         onCopySingleContact(mCurUri);
                         mCurUri = null;
                         break;

                      case R.id.menu_add_favorite:
                         onStarredContact(mCurUri);
                         mCurUri = null;
                         break;

                      // Both favourite items call onStarredContact, which picks the direction from
                      // mContactStarred rather than from the item that was chosen.
                      case R.id.menu_delete_favorite:
                          onStarredContact(mCurUri);
                          mCurUri = null;
                          break;

                      case R.id.menu_share:
                          onShareRequested(mCurUri);
                          mCurUri = null;
                          break;
                      case R.id.menu_quicknumber:
                          onQuickNumberRequested(mCurUri);
                          mCurUri = null;
                          break;

                      case R.id.menu_blacklist:
                          onBlackListRequested(mCurUri, mListLongClickIndex);
                          mCurUri = null;
                          break;

                      case R.id.menu_remove_from_blacklist:
                          onRemoveFromBlackListRequested(mCurUri, mListLongClickIndex);
                          mCurUri = null;
                          break;
                      default:
                         handled = super.onContextItemSelected(item);
                         break;
                   }
            }
        }
        return handled;
    }


    /**
     * Opens the editor for the URI from the long-pressed row and asks the editor to finish once
     * saving completes.
     */
    private void onEditRequested(Uri contactLookupUri) {
        final Intent intent = new Intent(Intent.ACTION_EDIT, contactLookupUri);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        StaticUtility1.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
    }

    /**
     * Reads indicate_phone_or_sim_contact and index_in_sim for the contact. A positive indicator
     * is treated as a SIM id and resolved to a slot through SIMInfo. For a SIM contact whose slot
     * cannot be found, the method logs and returns without deleting. Other contacts use plain
     * ContactDeletionInteraction.
     */
    private void onDeleteRequested(Uri contactUri) {
        int slotId = -1;
        int indexInSIM = -1;
        String[] projectionSIM = { "indicate_phone_or_sim_contact", "index_in_sim" };
        long mindicate = -1;
        final Cursor c = getActivity().getContentResolver().query(contactUri, projectionSIM, null, null, null);
		if(c!=null && c.moveToFirst()){
			mindicate = c.getLong(0);
			indexInSIM = c.getInt(1);
			SIMInfo siminf = SIMInfo.getSIMInfoById(getActivity(), mindicate);
			if (siminf != null) {
			    slotId = siminf.mSlot;
			}
		}

        if (mindicate > 0) {
            Uri simUri;
            if (slotId == -1) {
                Log.e(TAG, "maods slotId=-1,error");
                return;
            } else {
                simUri = SimCardUtils.SimUri.getSimUri(slotId);
            }

            final String where;
            // On the platform named in this test, the SIM row is matched by its index, for example
            // "index = 12". Other platforms rebuild a match from the contact's name, numbers and
            // email.
            if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
            	where = "index = " + indexInSIM;
				ContactDeletionInteraction.start(getActivity(), contactUri, false, simUri, where);
            } else {
                final String projection[] = new String[]{
                        Data.MIMETYPE,
                        Phone.NUMBER,
                        StructuredName.GIVEN_NAME,
                        StructuredName.GIVEN_NAME,
                        Email.DATA,
                        "is_additional_number"};

                String name = null;
                String num = null;
                String num_adr = null;
                String email = null;
                long contactId = ContentUris.parseId(contactUri);

                // Data rows are read by column position: 0 is the MIME type, 1 the number, 2 the
                // given name, 4 the email and 5 is_additional_number. When a kind occurs more than
                // once, the last row of that kind wins.
                final Cursor c2 = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        projection,
                        Data.CONTACT_ID + " = " + contactId,
                        null,
                        null);
                if (c2 != null) {
                    c2.moveToPosition(-1);
                    while (c2.moveToNext()) {
                         if (c2.getString(0).equals("vnd.android.cursor.item/name")) {
                                name = c2.getString(2);
                         } else if (c2.getString(0).equals("vnd.android.cursor.item/phone_v2")) {
                                // Numbers flagged as additional go to num_adr, and all others go
                                // to num. Spaces and hyphens are stripped, so "138-0000 1111"
                                // becomes "13800001111".
                                if(c2.getInt(5)==1){
                                	num_adr = c2.getString(1);
                                	num_adr = num_adr.replaceAll(" ", "");
                                	num_adr = num_adr.replaceAll("-", "");
                                }else{
                                	num = c2.getString(1);
                                	num = num.replaceAll(" ", "");
                                	num = num.replaceAll("-", "");
                                }
                         } else if (c2.getString(0).equals("vnd.android.cursor.item/email_v2")) {
                                email = c2.getString(4);
                         }
                    }
                    c2.close();
                }

                // Each value present adds one quoted clause, joined by AND. Example: name Ann and
                // number 13800001111 give tag='Ann' AND number='13800001111'. sqlEscapeString adds
                // the quotes and doubles any embedded quote.
                StringBuilder sb = new StringBuilder();
                if (name != null) {
                    sb.append("tag=" + DatabaseUtils.sqlEscapeString(name));
                }
                if (num != null) {
                    if (sb.length() != 0) {
                        sb.append(" AND ");
                    }
                    sb.append("number=" + DatabaseUtils.sqlEscapeString(num));
                }
                if (num_adr != null) {
                    if (sb.length() != 0) {
                        sb.append(" AND ");
                    }
                    sb.append("anrs=" + DatabaseUtils.sqlEscapeString(num_adr));
                }
                if (email != null) {
                    if (sb.length() != 0) {
                        sb.append(" AND ");
                    }
                    sb.append("emails=" + DatabaseUtils.sqlEscapeString(email));
                }
                where = sb.toString();
		        ContactDeletionInteraction.start(getActivity(), contactUri, false, simUri, where);
            }
        } else {
            ContactDeletionInteraction.start(getActivity(), contactUri, false);
        }
    }

    /**
     * Shows a toast instead of copying while MultiChoiceService reports that job 2 is still
     * running. Otherwise it opens ContactImportExportActivity for this single contact.
     */
    private void onCopySingleContact(Uri contactUri) {
        // Refuse while a batch operation is still running.
        if (MultiChoiceService.isProcessing(2)) {
            Toast.makeText(getActivity(), R.string.contact_delete_all_tips, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), ContactImportExportActivity.class);
            intent.putExtra("sign_item", true);
            intent.putExtra("lookup_uri", contactUri);
            StaticUtility1.setActivityIntentInternalComponent(DefaultContactBrowseListFragment.this, intent);
            startActivity(intent);
        }
    }

    /**
     * Sets the star to the opposite of mContactStarred, which onCreateContextMenu loaded through
     * getPhone. The success toast appears as soon as the service is started, without waiting for
     * it to finish.
     */
    private void onStarredContact(Uri mLookupUri) {
        if (mLookupUri == null)
            return;
        Intent intent;
        boolean isStarred = ((mContactStarred == 0) ? false : true);
        intent = ContactSaveService.createSetStarredIntent(getContext(), mLookupUri, !isStarred);
        getContext().startService(intent);
        if (isStarred) {
            Toast.makeText(getContext(),
                        R.string.delete_fav_success,
                        Toast.LENGTH_SHORT)
                  .show();
        } else {
            Toast.makeText(getContext(),
                        R.string.add_fav_success,
                        Toast.LENGTH_SHORT)
                    .show();
        }
   }

    /**
     * Builds the URI again from mListLongClickIndex. It reads the lookup key and profile flag from
     * the contact row, then takes the contact id from the entity directory, sorted by raw contact
     * id. Any exception while reading is logged and nothing is shared.
     */
    private void onShareRequested(Uri contactUri) {
        final Uri uri = getAdapter().getContactUri(mListLongClickIndex);
        String lookupKey = null;
        boolean isUserProfile = false;
        Long contactId = null;
        final Cursor cur = getActivity().getContentResolver().query(uri, null, null, null, null);
        try {
            cur.moveToFirst();
            lookupKey = cur.getString(cur.getColumnIndex(Data.LOOKUP_KEY));
            int iiup = cur.getInt(cur.getColumnIndex(Contacts.IS_USER_PROFILE));
            isUserProfile = (iiup == 1);
            Uri entityUri = Uri.withAppendedPath(uri, Contacts.Entity.CONTENT_DIRECTORY);
            final String[] columns = new String[] { Data.CONTACT_ID };
            final Cursor c = getActivity().getContentResolver().query(entityUri, columns, null, null, Data.RAW_CONTACT_ID);
            try {
                c.moveToFirst();
                contactId = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return;
        } finally {
            cur.close();
        }
        final Uri shareUri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The profile is shared through a pre-authorized vCard URI and a userProfile flag. Other
        // contacts use the plain vCard URI with their contact id as a string extra.
        if (isUserProfile) {
            intent.setType(Contacts.CONTENT_VCARD_TYPE);
            intent.putExtra("userProfile", "true");
            intent.putExtra(Intent.EXTRA_STREAM, getPreAuthorizedUri(shareUri));
        } else {
            intent.setType(Contacts.CONTENT_VCARD_TYPE);
            intent.putExtra("contactId", String.valueOf(contactId));
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        final CharSequence chooseTitle = getText(R.string.share_via);
        final Intent chooseIntent = Intent.createChooser(intent, chooseTitle);
        // The share chooser is started with an internal component set. A toast appears if no
        // activity can handle it.
        try {
                StaticUtility1.setActivityIntentInternalComponent(DefaultContactBrowseListFragment.this, chooseIntent);
                startActivity(chooseIntent);
        } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the contact id, or -1 when the URI yields no row. As a side effect it also updates
     * mContactLocationIndicate and mContactStarred, and onCreateContextMenu relies on that.
     */
    private long getContactID(Uri pId) {
        long contactID = -1;
        ContentResolver resolver = getActivity().getContentResolver();
        final Cursor callCursor = resolver.query(pId, projection, null, null, null);
        try {
            if (callCursor != null) {
                if (callCursor.moveToFirst()) {
                    contactID = callCursor.getInt(CONTACT_ID);
                    mContactLocationIndicate = callCursor.getInt(CONTACT_INDICATE_PHONE_SIM);
                    mContactStarred = callCursor.getInt(CONTACT_STARRED);
                    Log.e(TAG, "== getContact ==contactID=[" + contactID + "]");
                }
            }
        } finally {
            if(callCursor != null) {
                callCursor.close();
            }
        }
        return contactID;
    }

    /**
     * Returns null when the contact id is not positive. Otherwise it returns every phone number of
     * the contact, which may be an empty list. The numbers are looked up with a bound ? argument,
     * not with text added to the query.
     */
    private ArrayList getPhone(Uri uri) {
        ArrayList num = new ArrayList();
        String selection = Phone.CONTACT_ID + "=?";
        final String[] projection = new String[] { Phone.NUMBER, Phone.IS_PRIMARY };
        Cursor c = null;

        if (getContactID(uri) > 0) {
            String[] selveArg = new String[]{Long.toString(getContactID(uri))};
            try {
                c = getContext().getContentResolver().query(
                        Phone.CONTENT_URI,
                        projection,
                        selection,
                        selveArg,
                        null);
                if (c != null) {
                    while (c.moveToNext()) {
                        num.add(c.getString(0));
                    }
                }
            } finally {
                if (c != null){
                    c.close();
                }
            }
        } else {
            return null;
        }
        return num;
    }

    /**
     * Asks for confirmation before adding numbers to the blacklist or whitelist, or removing them.
     * The message is picked from add and addBlackListorWhiteList. For example, add=false with
     * addBlackListorWhiteList=true shows remove_from_blacklist_msg.
     */
    public void addCallFirewallPromtion(final Context context,
          final ArrayList number,
          final String name,
          final boolean addBlackListorWhiteList,
          final boolean add) {
       int messageRes = add ? ( addBlackListorWhiteList
             ? R.string.call_firewall_black_list_msg : R.string.call_firewall_white_list_msg)
             : (addBlackListorWhiteList ? R.string.remove_from_blacklist_msg
                   : R.string.remove_from_whitelist_msg);
       AlertDialog.Builder builder = new AlertDialog.Builder(context)
       .setTitle(R.string.call_firewall_title)
       .setMessage(messageRes);
        AlertDialog dialog = builder.create();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every number is tried, and success becomes true if any one of them
                        // works. Insertion uses list type 2 for the blacklist and 1 for the
                        // whitelist, and any result other than 1 or 3 counts as success. Example:
                        // results 1 and 0 for two numbers still show the add-success toast.
                        boolean success = false;
                        for (int i = 0; i < number.size(); i++) {
							if (add) {
								int listType = addBlackListorWhiteList ? 2 : 1;
								int resultTmp = LenovoAdapter.LenovoSecure
										.insertToList(context, name,
												(String) number.get(i),
												listType,
												2);
								if (resultTmp != 1
										&& resultTmp != 3) {
									success = true;
								}
							} else {
								if (addBlackListorWhiteList) {
									if (LenovoAdapter.LenovoSecure.delFromBlack(
											context, 3,
											(String) number.get(i))) {
										success = true;
									}
								} else {
									if (LenovoAdapter.LenovoSecure.delFromWhite(
											context, (String) number.get(i))) {
										success = true;
									}
								}
							}
                        }
                        if (add) {
                            if (!success) {
                                Toast.makeText(context.getApplicationContext(), R.string.call_firewall_add_fail_msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), R.string.call_firewall_add_success_msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!success) {
                                Toast.makeText(context.getApplicationContext(), R.string.call_firewall_remove_fail_msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), R.string.call_firewall_remove_succcess_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
        dialog.show();
    }

    /**
     * Sets up a chooser for speed dial with the first number preselected. mSelectId is reset to 0
     * so that OK without a tap sends the first number. The dialog cannot be cancelled by back or
     * outside taps, only with its buttons.
     */
    private AlertDialog createAlertDialog(ArrayList phoneNumberList){
        int size = phoneNumberList.size();
        String[] items = new String[size];
        items = (String[])phoneNumberList.toArray(items);


        mSelectId = 0;
        mPhoneNumberList = phoneNumberList;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_speed_dial_title);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mSelectId = item;
            }
        });
        builder.setCancelable(false).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(),SpeedDialGridManageActivity.class);
                        intent.putExtra("add_speed_dial_from_contacts",true);
                        intent.putExtra("add_speed_dial_from_contacts_phone",(String)mPhoneNumberList.get(mSelectId));
                        StaticUtility1.setActivityIntentInternalComponent(DefaultContactBrowseListFragment.this, intent);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        return builder.create();
    }

    /**
     * With more than one number, the chooser dialog is shown first. A single number goes straight
     * to SpeedDialGridManageActivity.
     */
    private void onQuickNumberRequested(Uri uri) {
        Log.e(TAG, "===on onQuickNumberRequested clicked ===");
        if (uri != null) {
            ArrayList phoneNumberList = getPhone(uri);
            if (phoneNumberList!= null && phoneNumberList.size() > 1) {
                AlertDialog dialog = createAlertDialog(phoneNumberList);
                dialog.show();
            } else {
                Intent intent = new Intent(getActivity(),SpeedDialGridManageActivity.class);
                intent.putExtra("add_speed_dial_from_contacts",true);
                intent.putExtra("add_speed_dial_from_contacts_phone",(String)phoneNumberList.get(0));
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                startActivity(intent);
            }
       }
    }

    /**
     * Uses the display name at the long-pressed index and all of the contact's numbers, then asks
     * to add them to the blacklist. Nothing happens when getPhone returns null.
     */
    private void onBlackListRequested(Uri uri, int clickIndex) {
        Log.e(TAG, "===on onBlackListRequested clicked ===");
        if (uri != null) {
            ArrayList phoneNumberList = null;
            String name = getAdapter().getContactDisplayName(clickIndex);
            phoneNumberList = getPhone(uri);
            if (phoneNumberList != null) {
                addCallFirewallPromtion(getActivity(), phoneNumberList, name,
                        true, true);
            }
        }
    }

    /**
     * Same as onBlackListRequested, but asks to remove the numbers from the blacklist.
     */
    private void onRemoveFromBlackListRequested(Uri uri, int clickIndex) {
        Log.e(TAG, "===on onRemoveFromBlackListRequested clicked ===");
        if (uri != null) {
            ArrayList phoneNumberList = null;
            String name = getAdapter().getContactDisplayName(clickIndex);
            phoneNumberList = getPhone(uri);
            if (phoneNumberList!= null) {
                addCallFirewallPromtion(getActivity(), phoneNumberList, name,
                        true, false);
            }
        }
    }

    /**
     * Calls the contacts provider's authorize method for the URI. If the call returns no bundle,
     * the original URI is used.
     */
    private Uri getPreAuthorizedUri(Uri uri) {
        final Bundle uriBundle = new Bundle();
        uriBundle.putParcelable("uri_to_authorize", uri);
        final Bundle authResponse = getActivity().getContentResolver().call(
                ContactsContract.AUTHORITY_URI,
                "authorize",
                null, uriBundle);
        if (authResponse != null) {
            return (Uri) authResponse.getParcelable(
                    "authorized_uri");
        } else {
            return uri;
        }
    }

    /**
     * Switching search mode changes whether the account filter header may show, so the headers are
     * rechecked.
     */
    @Override
    protected void setSearchMode(boolean flag) {
        super.setSearchMode(flag);
        checkHeaderViewVisibility();
    }

    /**
     * Refreshes the account filter header and hides the search header.
     */
    private void checkHeaderViewVisibility() {
        updateFilterHeaderView();

        if (mSearchHeaderView != null) {
            mSearchHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFilter(ContactListFilter filter) {
        super.setFilter(filter);
        updateFilterHeaderView();
    }

    /**
     * The header is shown only when a filter is set, the list is not searching and
     * AccountFilterUtil decides there is a title to show. In every other case it is hidden.
     */
    private void updateFilterHeaderView() {
        if (mAccountFilterHeader != null) {
            final ContactListFilter filter = getFilter();
            if (filter != null && !isSearchMode()) {
                final boolean shouldShowHeader = AccountFilterUtil.updateAccountFilterTitleForPeople(
                        mAccountFilterHeader, filter, false, false);
                mAccountFilterHeader.setVisibility(shouldShowHeader ? View.VISIBLE : View.GONE);
            } else {
                mAccountFilterHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs when a partition's data arrives. It first ends the loading state. Outside search it
     * rebuilds the index for single-pane layouts and updates the count label. In search it shows
     * the search header only for a non-empty query with no results.
     */
    @Override
    protected void showCount(int partitionIndex, Cursor data) {
        closeWaitCursor();
        setVisibleScrollbarEnabled(true);

        if (!PhoneCapabilityTester.isUsingTwoPanes(getActivity())) {
            updateIndexer(data);
        }

        if (!isSearchMode() && data != null) {
            int count = data.getCount();
            if (count == 0) {
                final ContactListFilter filter = getFilter();
                final int filterType = (filter != null) ? filter.filterType : ContactListFilter.FILTER_TYPE_ALL_ACCOUNTS;
                switch (filterType) {
                    case ContactListFilter.FILTER_TYPE_ACCOUNT: {
                        String phoneNumber = null;
                        if("SIM0".equals(filter.accountName) || "USIM0".equals(filter.accountName) || "UIM0".equals(filter.accountName)) {
                            phoneNumber = SIMInfoWrapper.getDefault(ContactsApplication.getInstance()).getSimDisplayNameBySlotId(getActivity(),
                                    0);
                        } else if("SIM1".equals(filter.accountName) || "USIM1".equals(filter.accountName) || "UIM1".equals(filter.accountName)) {
                            phoneNumber = SIMInfoWrapper.getDefault(ContactsApplication.getInstance()).getSimDisplayNameBySlotId(getActivity(),
                                    1);
                        } else {
                            phoneNumber = filter.accountName;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // An empty list outside search hides the scrollbar, which was enabled a few lines
                // above.
                setVisibleScrollbarEnabled(false);

            } else {
                // The profile row is not counted as a contact. Example: 11 rows including the
                // profile give the plural text for 10.
                count -= mUserProfileExists ? 1 : 0;
                String format = getResources().getQuantityText(
                        R.plurals.listTotalAllContacts, count).toString();
                getAdapter().setContactsCount(String.format(format, count));
            }
        } else {
            final ContactListAdapter adapter = getAdapter();
            if (adapter != null) {
                if (!TextUtils.isEmpty(getQueryString()) && adapter.areAllPartitionsEmpty()) {
                    final TextView textView =
                            (TextView) mSearchHeaderView.findViewById(R.id.totalContactsText);
                    final ProgressBar progress =
                            (ProgressBar) mSearchHeaderView.findViewById(R.id.progress);

                    mSearchHeaderView.setVisibility(View.VISIBLE);
                    // While the search is still loading, the header shows "searching" with a
                    // spinner. After that it shows "no results" and sends an accessibility event
                    // so the change is announced.
                    if (adapter.isLoading()) {
                        textView.setText(R.string.search_results_searching);
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        textView.setText(R.string.listFoundAllContactsZero);
                        textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                        progress.setVisibility(View.GONE);
                    }
                } else {
                    mSearchHeaderView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void setProfileHeader() {
        // Only records whether a profile row exists. showCount and onSimInitStateChanged subtract
        // one from their counts when it does.
        mUserProfileExists = getAdapter().hasProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the fragment's own filter request is handled here. The activity-routed request code
        // is handled by the activity.
        switch (requestCode) {
            case REQUEST_CODE_ACCOUNT_FILTER: {
                if (getActivity() != null) {
                    AccountFilterUtil.handleAccountFilterResult(
                            ContactListFilterController.getInstance(getActivity()), resultCode,
                            data);
                } else {
                    Log.e(TAG, "getActivity() returns null during Fragment#onActivityResult()");
                }
                break;
            }
        }
    }

    /**
     * The blade is attached and shown only when the adapter has rows, the screen is in portrait
     * and only one pane is used. Otherwise fast scroll takes its place. In search mode the blade
     * and fast scroll are both turned off when the host has disabled the blade or the query is
     * non-empty.
     */
    private void ensureBladeView() {
        if(mBladeView != null) {
            final ListView listView = getListView();
            final ContactListAdapter contactListAdapter = getAdapter() ;
            if(contactListAdapter != null && !contactListAdapter.isEmpty()
                    && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                    && !PhoneCapabilityTester.isUsingTwoPanes(getActivity())) {
                mBladeView.setList(listView);
                mBladeView.setVisibility(View.VISIBLE);
                this.getListView().setFastScrollEnabled(false) ;
                this.getListView().setFastScrollAlwaysVisible(false) ;
            } else {
                mBladeView.setVisibility(View.GONE);
                this.getListView().setFastScrollEnabled(true) ;
                this.getListView().setFastScrollAlwaysVisible(true) ;
            }

            if (isSearchMode()) {
                if(!mBladeViewShow) {
                    mBladeView.setVisibility(View.GONE);
                    this.getListView().setFastScrollEnabled(false) ;
                    this.getListView().setFastScrollAlwaysVisible(false) ;
                } else {
                    String mQueryString = getQueryString();

                    if(mQueryString != null && !mQueryString.isEmpty()) {
                        mBladeView.setVisibility(View.GONE);
                        this.getListView().setFastScrollEnabled(false) ;
                        this.getListView().setFastScrollAlwaysVisible(false) ;
                    }
                }
            }
        }
    }

    /**
     * Built from the latest cursor's extras by updateIndexer. It is null when they carry no index,
     * and every section lookup below then returns -1.
     */
    private SectionIndexer mIndexer;

    /**
     * The titles and counts arrays from the cursor extras are parallel, one count per section
     * title. A missing cursor, a missing bundle or a missing titles key all clear the indexer.
     */
    private void updateIndexer(Cursor data) {
        if (data == null) {
            mIndexer = null;
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            mIndexer = null;
            return;
        }

        if (bundle.containsKey("address_book_index_titles")) {
            String sections[] =
                    bundle.getStringArray("address_book_index_titles");
            int counts[] =
                    bundle.getIntArray("address_book_index_counts");
            mIndexer = new ContactsSectionIndexer(sections, counts);
        } else {
            mIndexer = null;
        }
    }

    public int getPositionForSection(int sectionIndex) {
        if (mIndexer == null) {
            return -1;
        }

        return mIndexer.getPositionForSection(sectionIndex);
    }

    public int getRealPositionForSection(int sectionIndex) {
        if (mIndexer == null) {
            return -1;
        }

        int position = mIndexer.getPositionForSection(sectionIndex);
        return position;
    }

    /**
     * A negative section from the indexer is raised to 0 so the blade always gets a valid section.
     * getSectionForRealPosition returns the raw value instead.
     */
    public int getSectionForPosition(int position) {
        if (mIndexer == null) {
            return -1;
        }

        int retVal = mIndexer.getSectionForPosition(position);
        if (retVal < 0) {
            retVal = 0;
        }

        return retVal;
    }

    public int getSectionForRealPosition(int position) {
        if (mIndexer == null) {
            return -1;
        }
        return mIndexer.getSectionForPosition(position);
    }

    /**
     * In single-pane layouts this moves the blade's highlighted section to match the first visible
     * item.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (!PhoneCapabilityTester.isUsingTwoPanes(getActivity())) {
            Log.e(TAG, "======onScroll========");
            if (view instanceof PinnedHeaderListView) {
                if (mIndexer != null) {
                    int section = getSectionForPosition(firstVisibleItem);
                    if (mBladeView != null) {
                        mBladeView.setCurrentSection(section);
                    }
                }
            }
        }
    }

    /**
     * Setting isFinished stops a pending WAIT_CURSOR_START message from showing the spinner. The
     * method then hides the loading views with a fade and updates the blade, the host's menu state
     * and the empty text from the row count in partition 0.
     */
    private void closeWaitCursor() {
        Log.i(TAG, "closeWaitCursor   DefaultContactBrowseListFragment");
        isFinished = true;
        if (mLoadingContainer != null) {
            mLoadingContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            mLoadingContainer.setVisibility(View.GONE);
        }
        if (mLoadingContact != null){
            mLoadingContact.setVisibility(View.GONE);
        }
        if (mProgress != null){
            mProgress.setVisibility(View.GONE);
        }

        if (!PhoneCapabilityTester.isUsingTwoPanes(getActivity())) {
            ensureBladeView();
        }

        // The host is told only once partition 0 has a cursor. Zero rows hide its detail pane and
        // disable its contact menu items.
        if (mListenter != null && getAdapter() != null && getAdapter().getCursor(0) != null) {
            final boolean noContacts = getAdapter().getCursor(0).getCount() <= 0;
            mListenter.updataContactRightViewListener(noContacts);
            mListenter.setMenuItemEnableListener(!noContacts);
        }

        final TextView empty = (TextView)getView().findViewById(R.id.emptyText);
        if (empty != null) {
            if (getAdapter() != null
                    && getAdapter().getCursor(0) != null
                    && getAdapter().getCursor(0).getCount() <= 0
                    && !isPeopleActivitySearchMode()) {
                // As in onConfigurationChanged, the empty text is not changed while mDialog is
                // showing.
                if (mDialog == null || !mDialog.isShowing()) {
                    if (SimCardUtils.isPhbInitialized()) {
                        empty.setText(R.string.noContacts);
                    } else {
                        empty.setText(R.string.no_contact_or_sim_card_not_inited);
                    }
                    empty.setVisibility(View.VISIBLE);
                }
            } else {
                empty.setVisibility(View.GONE);
            }
        }

        Log.i(TAG,"======onConfigurationChanged mEmptyView[" + mEmptyView + "]");
        if (mEmptyView != null && mBladeView != null) {
            if (getAdapter() != null
                        && getAdapter().getCursor(0) != null
                        && getAdapter().getCursor(0).getCount() <= 0
                        && !isPeopleActivitySearchMode()) {
                Log.i(TAG,"======onConfigurationChanged mEmptyView VISIBLE");
                mBladeView.setVisibility(View.GONE);
            } else {
                Log.i(TAG,"======onConfigurationChanged mEmptyView GONE");
                // With contacts present, the blade's search-mode rules match ensureBladeView: it
                // is hidden when the host disabled it or a query has been typed.
                if(isSearchMode()) {
                    if(!mBladeViewShow) {
                        mBladeView.setVisibility(View.GONE);
                    } else {
                        String mQueryString = getQueryString();
                        if(mQueryString != null && !mQueryString.isEmpty()) {
                            mBladeView.setVisibility(View.GONE);
                        } else {
                            mBladeView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mBladeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Registers for SIM initialisation callbacks, once per slot when dual cards are supported.
     * onStop removes the same registrations.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
            SimCardUtils.registerOnSim1StateChanged(this);
            SimCardUtils.registerOnSim2StateChanged(this);
        } else {
            SimCardUtils.registerOnSimStateChanged(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
            SimCardUtils.unregisterOnSim1StateChanged(this);
            SimCardUtils.unregisterOnSim2StateChanged(this);
        } else {
            SimCardUtils.unregisterOnSimStateChanged(this);
        }
        // Any dialog still open is closed when the fragment stops.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

	/**
	 * Created on the first onResume when voice scenes are supported. Its listener is registered on
	 * every resume and unregistered in onPause.
	 */
	LeVoiceSceneManager mLeVoiceManager;
    @Override
    public void onResume() {
        Log.e(TAG, "maods onResume");
        super.onResume();
        final boolean isIniting;
        if (ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
            isIniting = (SimCardUtils.getSim1InitState() || SimCardUtils.getSim2InitState());
        } else {
            isIniting = SimCardUtils.getSimInitState();
        }
        Log.e(TAG, "maods resume, initing=" + isIniting);
        // On the platform named in this test, the count label shows "SIM initialising" while any
        // SIM is still starting or the SimCardUtils refresh flag is set.
        if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
            final ContactListAdapter adapter = getAdapter() ;
            if (adapter instanceof ContactEntryListAdapter) {
                if (isIniting || SimCardUtils.getRefresh_FCN()) {
                    adapter.setContactsCount(getResources().getString(R.string.sim_initialing));
                }
            }
        }

        if (IdeafriendAdapterEx.LE_VOICE_SENCE_SUPPORT) {
            if (mLeVoiceManager == null) {
                mLeVoiceManager = new LeVoiceSceneManager(getActivity());
            }
            if (mLeVoiceManager != null) {
            	mLeVoiceManager.registerListener(getActivity(),
                        new LeVoiceSceneListener() {

                            // Describes this screen to the voice service with app_scene set to
                            // contact_contactlist.
                            @Override
                            public Intent onLeVoiceObtainSceneIntent() throws RemoteException {
                                Intent sceneIntent = new Intent();
                                sceneIntent.putExtra("app_scene",
                                        "contact_contactlist");
                                return sceneIntent;
                            }

                        });
            }
        }
    }

    /**
     * While a SIM is initialising, the label says so. Otherwise it shows the count without the
     * profile row, or a single space when there is no cursor or it has zero rows. Example: one row
     * that is the profile gives a count of 0 and the zero plural text.
     */
    @Override
    public void onSimInitStateChanged() {
        final boolean isIniting;
        if (ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
            isIniting = (SimCardUtils.getSim1InitState() || SimCardUtils.getSim2InitState());
        } else {
            isIniting = SimCardUtils.getSimInitState();
        }
        Log.e(TAG, "maods onSimInitStateChanged,isIniting=" + isIniting);
        if (isIniting) {
            getAdapter().setContactsCount(getResources().getString(R.string.sim_initialing));
        } else {

            Cursor curCursor = getAdapter().getCursor(0);

            if (curCursor == null) {
                getAdapter().setContactsCount(" ");
            } else {
                int count = curCursor.getCount();
                if (count != 0) {
                    count -= mUserProfileExists ? 1 : 0;
                    String format = getResources().getQuantityText(
                            R.plurals.listTotalAllContacts, count).toString();
                    getAdapter().setContactsCount(String.format(format, count));
                } else {
                    getAdapter().setContactsCount(" ");
                }
            }
        }
    }

    /**
     * True only when a host is attached and reports that it is searching. While it is true, the
     * empty text and empty view stay hidden.
     */
    private boolean isPeopleActivitySearchMode() {
        return mListenter != null && mListenter.getIsSearchModeListener();
    }

    public void setBladeViewShow(boolean isshow) {
        mBladeViewShow = isshow;
    }

    public void setStartSearch(boolean startsearch) {
        mStartSearch = startsearch;
    }

    /**
     * Installs the list's scroll listener. It keeps the blade's highlighted section in step with
     * the top row and tracks whether a scroll is in progress. It does nothing until both the list
     * and the blade exist.
     */
    private void registerFristNamePopupView() {
        mlistview = getListView();
        if (mlistview == null || mBladeView == null) {
            return;
        }

        mlistview.setOnScrollListener(new OnScrollListener() {

                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem >= 0) {
                        int selecetitem = firstVisibleItem;

                        // If the first child's bottom lies more than 40 px (80% of a 50 px row)
                        // below the list top, the section is taken from one row earlier. Example:
                        // first visible item 7 with its bottom at 45 px uses row 6. The result
                        // never drops below 0.
                        View v = mlistview.getChildAt(0);
                        int scrollY = (v == null) ? 0 : v.getBottom();
                        int itemHeight = 50;
                        if (scrollY > (itemHeight * 80) / 100) {
                            selecetitem -= 1;
                        }
                        if (selecetitem < 0) {
                            selecetitem = 0;
                        }
                        if (view instanceof PinnedHeaderListView) {
                            if (mIndexer != null) {
                                int section = getSectionForPosition(selecetitem);
                                if (mBladeView != null) {
                                    mBladeView.setCurrentSection(section);
                                }
                            }
                        }
                        if (isSearchMode()) {
                            return;
                        }

                        if (mListViewStartScroll) {
                            ContactListAdapter madapter = getAdapter();
                            if (madapter == null) {
                                return;
                            }
                            String name = madapter.getContactDisplayName(selecetitem);
                            if (name == null || name.isEmpty()) {
                                return;
                            }
                            name.substring(0, 1);
                        }
                    }
                }

                // Touch scrolls and flings set mListViewStartScroll. An idle list clears it and
                // hides the blade's letter popup.
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                        mListViewStartScroll = true;
                    } else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        mListViewStartScroll = true;
                    } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        mListViewStartScroll = false;
                        mBladeView.stopShowStringPopupView();
                    }
                }
           });
    }

    /**
     * Returns true only if querying the URI returns at least one row. A null URI, a null cursor or
     * an empty result give false, and the cursor is always closed.
     */
    private boolean checkValidContactUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        ContentResolver resolver = getActivity().getContentResolver();
        final Cursor callCursor = resolver.query(uri, projection, null, null, null);
        try {
            if (callCursor != null) {
                if (callCursor.moveToFirst()) {
                    return true;
                }
            }
        } finally {
            if(callCursor != null) {
                callCursor.close();
            }
        }

        return false;
    }

    /**
     * The host of the list in the contacts tab (ContactListFragment): it does the searching, owns
     * the options menu and, in two-pane layouts, the detail pane.
     */
    public interface DefaultContactBrowseListFragmentListener {
        /** true when there is no contact to show, which hides the detail pane. */
        void updataContactRightViewListener(boolean iShow);

        /**
         * true while the hosting screen is searching; while true, empty-list messages stay hidden.
         */
        boolean getIsSearchModeListener();

        /** Whether the menu items that act on contacts (delete, share) are enabled. */
        void setMenuItemEnableListener(boolean iShow);

        /** The text of the search box changed. */
        void onActionListener(String searchString);
    }

    /**
     * May be null until setListenter is called, and every use in this class checks for that first.
     */
    private DefaultContactBrowseListFragmentListener mListenter;
    private LenovoSearchView mSearchView;

    /**
     * Only afterTextChanged forwards anything. It sends the whole box text, not the edited range.
     */
    private final LenovoSearchView.OnEditViewStringChangeListener mSearchStringChangeListener =
            new LenovoSearchView.OnEditViewStringChangeListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mListenter != null) {
                mListenter.onActionListener(s.toString());
            }
        }
    };

    public void setListenter(DefaultContactBrowseListFragmentListener listener) {
        mListenter = listener;
    }

    public BladeView getBladeView() {
        return mBladeView;
    }

    public LenovoSearchView getSearchView() {
        return mSearchView;
    }

    /**
     * Sends later filter-header clicks through the activity. onConfigurationChanged clears this
     * again.
     */
    public void setPeopleActivitySign(){
        mIsPeopleActivity = true;
    }

    /**
     * When mIsPeopleActivity is false, the picker is started from the fragment with
     * REQUEST_CODE_ACCOUNT_FILTER so the result comes back to onActivityResult here. Otherwise the
     * activity starts it with REQUEST_ACTIVITY_CODE_ACCOUNT_FILTER and receives the result itself.
     */
    private class FilterHeaderClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (!mIsPeopleActivity) {
                AccountFilterUtil.startAccountFilterActivityForResult(DefaultContactBrowseListFragment.this,
                        REQUEST_CODE_ACCOUNT_FILTER);
            }else {
                Activity activity = getActivity();
                if(activity != null){
                	AccountFilterUtil.startAccountFilterActivityForResult(activity,
                			REQUEST_ACTIVITY_CODE_ACCOUNT_FILTER);
                }
            }
        }
    }

    /**
     * Applies the scroll queued by onItemClick, then clears the pending values whenever the list
     * exists, so a later run with nothing queued does nothing.
     */
    private final class PerformSetSelectionFromTop implements Runnable {
        public void run() {
            final ListView lv = getListView();
            if (lv != null) {
                    if (mSelectionPosition != -1) {
                    lv.setSelectionFromTop(mSelectionPosition, mShiftY);
                }
                mSelectionPosition = -1;
                mShiftY = 0;
            }
        }
    }

}
