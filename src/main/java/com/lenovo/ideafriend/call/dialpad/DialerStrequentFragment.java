/*
 * Shows a list of suggested or frequent contacts under the dialpad, plus one "last call" row built
 * from the newest call-log entry. A loader feeds the suggestions cursor into
 * DialerStrequentAdapter. Creating the view, and every finished load, restarts an AsyncTask that
 * queries the call log newest first and binds its first row. Both context-menu listeners copy the
 * pressed entry into mName, mNumber, mCurUri and mContactStarred, and
 * onFragmentContextItemSelected reads those fields later, so a menu must be built before its item
 * is handled. A multi-select action mode hides the last-call row, shows or hides menu items by
 * selection count and can blacklist the selected numbers in the background.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsInternal;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.ideaUI.view.ContactNumberSelectDialog;
import com.lenovo.ideafriend.ideaUI.view.DynamicMenu;
import com.lenovo.ideafriend.IdeafriendMainActivity;
import com.lenovo.ideafriend.IdeafriendMainBaseFragment;
import com.lenovo.ideafriend.IdeafriendSecure;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility;
import com.lenovo.ideafriend.call.PhoneCallDetails;
import com.lenovo.ideafriend.call.PhoneCallDetailsHelper;
import com.lenovo.ideafriend.call.calllog.CallLogListItemView;
import com.lenovo.ideafriend.call.calllog.CallLogQuery;
import com.lenovo.ideafriend.call.calllog.CallLogSimInfoHelper;
import com.lenovo.ideafriend.call.calllog.CallTypeHelper;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.IntentProvider;
import com.lenovo.ideafriend.call.calllog.PhoneNumberHelper;
import com.lenovo.ideafriend.call.common.CallAdapter;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.common.uicontrol.ActionModeCustomView;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.ContactSaveService;
import com.lenovo.ideafriend.contacts.ContactTileLoaderFactory;
import com.lenovo.ideafriend.contacts.ContactsApplication;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.editor.AddInsertContactDialog;
import com.lenovo.ideafriend.contacts.list.UI.IdeaQuickContactBadge;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.ideafriend.contacts.util.TelephonyUtils;
import com.lenovo.ideafriend.suggestions.provider.ContactsSuggestionsProvider;
import com.lenovo.ideafriend.utils.PhoneNumberUtilsExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialerStrequentFragment extends Fragment implements ActionMode.Callback,
AbsListView.OnScrollListener {

    private static final String TAG = DialerStrequentFragment.class.getSimpleName();
    
    /**
     * Id of the one loader, used by initLoader in onCreate and by restartLoader in onResume.
     */
    private static int LOADER_CONTACTS = 1;

    private DialerStrequentAdapter mAdapter;
    private Context mContext;
    private ContactPhotoManager mContactPhotoManager;
    private TextView mEmptyView;
    private ListView mListView;
    private View mListLayout;
    private DialerFragment mDialerFragment;
    /**
     * Last cursor handed over by onLoadFinished; it is assigned nowhere else.
     */
    private Cursor mCursorData = null;
    private LastCallTask mLastCallTask;
    /**
     * Newest call-log entry, set by setupLastCall. The last-call menu reads its contacts_id, and
     * the last-call click listeners read its number and lookup uri.
     */
    private ContactInfo mContactInfo;
    protected PhoneCallDetailsHelper mPhoneCallDetailsHelper;
    protected PhoneNumberHelper mPhoneNumberHelper;
    private CallLogSimInfoHelper mCallLogSimInfoHelper;
    private TextView mLoadingContact;
    private View mLoadingContainer;
    private ProgressBar mProgress;
    protected IdeafriendMainBaseFragment.MultiSelectListener mMultiSelectListener;
    private DynamicMenu mDynamicMenu;
    /**
     * Starred state of the entry whose context menu was built last. onStarredContact uses it to
     * decide between starring and unstarring.
     */
    private int mContactStarred;
    private String mName;
    private String mNumber;
    /**
     * Contact uri of the entry whose context menu is open. It is null for number-only entries, and
     * most list-menu handlers reset it to null after use.
     */
    private Uri mCurUri;
    private DialerStrequentAdapter.DisplayType mDisplayType;
    private ActionMode mMultiSelActionMode;
    private ActionModeCustomView mActionModeCustomView = null;
    /**
     * True from onCreateActionMode until clearMultiSelActionMode. While it is set, the last-call
     * row stays hidden.
     */
    private boolean mEnterMultiSelActionMode = false;
    /**
     * Set by setupLastCall when the call-log query returned at least one row. It is read by
     * updateLastCallVisibility.
     */
    boolean isLastCallExist = false;
    private String mLastCallName;
    private String mLastCallNumber;
    private Uri mLastCallCurUri;
    /**
     * Static, so every instance shares it. onCreateLoader sets it to false and onLoadFinished sets
     * it to true.
     */
    public static boolean isFinished = false;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setThisAdapter in onCreate needs this context; the fragment lifecycle runs onAttach
        // before onCreate.
        mContext = activity;
    }

    /**
     * Builds the menu for the last-call row from the values setupLastCall stored. It uses plain
     * numeric item ids (1, 2, 4, 5, 9, 10), which onFragmentContextItemSelected handles beside the
     * R.id items of the list menu.
     */
    private final View.OnCreateContextMenuListener mLastCallContexMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            mName = mLastCallName;
            mCurUri = mLastCallCurUri;
            // A call-log entry has no starred state, so the shared flag is reset and no stale
            // value from a list item is left behind.
            mContactStarred = 0;
            mNumber = mLastCallNumber;
            // Without a number the menu gets no header and no items.
            if (TextUtils.isEmpty(mNumber)) {
                return;
            }
            // In right-to-left layouts, a name that is really a phone number gets its plus sign
            // fixed before it is shown as the header.
            if (StaticUtility.isRtl() && TelephonyUtils.isPhoneNumber(mName)) {
                mName = PhoneNumberUtilsExt.fixPhoneNumberPlusSymbolOnRtl(mName);
            }
            if (TextUtils.isEmpty(mName)) {
                menu.setHeaderTitle(2131689764);
            } else {
                menu.setHeaderTitle(mName);
            }
            // Item 1 (video call) is added only when the support flag is set and video calling is
            // enabled.
            if (CallAdapter.VIDEO_CALL_SUPPORT && CallUtils.isVideoEnabled(getActivity())) {
                menu.add(0, 1, 0, getString(2131690388));
            }
            menu.add(0, 2, 0, getString(2131690389));
            List<SIMInfo> simInfoList = CallLogSimInfoHelper.getInsertedSIMList();
            SIMInfo simInfo1 = null;
            SIMInfo simInfo2 = null;
            int count = CallLogSimInfoHelper.getInsertedSIMCount();
            // With more than one inserted SIM, the first two entries of the list give the display
            // names for items 9 and 10. Those items dial through slot 0 and slot 1.
            if (null != simInfoList && count > 1) {
                simInfo1 = simInfoList.get(0);
                if (simInfoList.size() > 1) {
                    simInfo2 = simInfoList.get(1);
                }
            }
            if (CallAdapter.DUALCARD_SUPPORT && count > 1) {
                menu.add(0, 9, 0, getString(2131691665, simInfo1.getDisplayName(getActivity())));
                menu.add(0, 10, 0, getString(2131691665, simInfo2.getDisplayName(getActivity())));
            }
            menu.add(0, 4, 0, getString(2131690391));
            // Item 5 (add to contact) appears only when the call-log entry is not linked to a
            // contact, that is when contacts_id is 0.
            if (mContactInfo.contacts_id == 0) {
                menu.add(0, 5, 0, getString(2131690392));
            }
            // The DynamicMenu is created lazily with type 3. The list menu and the blacklist task
            // share the same instance.
            if (null == mDynamicMenu) {
                mDynamicMenu = new DynamicMenu(mContext);
                mDynamicMenu.setMenuType(3);
            }
            if (null != mDynamicMenu) {
                // Extra items go into group 20. They are keyed by the contact id parsed from the
                // lookup uri when there is one, otherwise by the name when it is a phone number.
                if (null != mCurUri) {
                    mDynamicMenu.onCreateContextMenu(menu, 20,
                            ContentUris.parseId(mCurUri));
                } else if (null != mName && TelephonyUtils.isPhoneNumber(mName)) {
                    mDynamicMenu.onCreateContextMenu(menu, 20, mName);
                }

            }
 
        }
    };
    /**
     * Builds the menu for a list item from the ViewTag that the adapter attached to the row view,
     * and stores that entry's data in the shared fields.
     */
    private final View.OnCreateContextMenuListener mContexMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The context menu data comes from the view tag
            DialerStrequentAdapter.ViewTag viewTag = (DialerStrequentAdapter.ViewTag) v.getTag();
            Uri contacturi = viewTag.lookUri;
            int contactStarred = viewTag.starred;
            boolean isJustNumber = viewTag.isJustNumber;
            mName = viewTag.name;
            mCurUri = contacturi;
            mContactStarred = contactStarred;
            // A number-only entry has no contact. Clearing both uris keeps the dynamic items keyed
            // by number, removes edit and share below, and sends "send message" down the name
            // path.
            if (isJustNumber) {
                contacturi = null;
                mCurUri = null;
            }
            mNumber = viewTag.number;
            if (StaticUtility.isRtl() && TelephonyUtils.isPhoneNumber(mName)) {
                mName = PhoneNumberUtilsExt.fixPhoneNumberPlusSymbolOnRtl(mName);
            }
            if (TextUtils.isEmpty(mName)) {
                menu.setHeaderTitle(2131689764);
            } else {
                menu.setHeaderTitle(mName);
            }
            // The inflated resource holds the R.id.*_strequent_contact and ip_call items that this
            // method and onFragmentContextItemSelected refer to.
            getActivity().getMenuInflater().inflate(2131886116, menu);

            if (null == mDynamicMenu) {
                mDynamicMenu = new DynamicMenu(mContext);
                mDynamicMenu.setMenuType(3);
            }
            if (null != mDynamicMenu) {
                if (null != contacturi) {
                    mDynamicMenu.onCreateContextMenu(menu, 20,
                            ContentUris.parseId(contacturi));
                } else if (null != mName && TelephonyUtils.isPhoneNumber(mName)) {
                    mDynamicMenu.onCreateContextMenu(menu, 20, mName);
                }
            }
            // Edit and share need a contact uri, so they are removed for number-only entries.
            if (null == mCurUri) {
                menu.removeItem(R.id.delete_strequent_contact);
                menu.removeItem(R.id.share_strequent_contact);
            }
            // remove video call menu item if video call is not enabled.
            if(!CallUtils.isVideoEnabled(mContext) || !CallAdapter.VIDEO_CALL_SUPPORT) {
                menu.removeItem(R.id.ip_call);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before the loader starts, because onLoadFinished passes the
        // cursor straight into it.
        setThisAdapter();
        getLoaderManager().initLoader(LOADER_CONTACTS, null, mContactTileLoaderListener); 
    }

    private void setThisAdapter() {
        // The number of columns comes from an integer resource. mDisplayType is still whatever it
        // was before onCreate, because setDisplayType needs mAdapter to exist first.
        int numContactsColumns = getResources().getInteger(2131296260);
        mAdapter = new DialerStrequentAdapter(mContext, numContactsColumns, mDisplayType);
        mAdapter.setContexMenuListener(mContexMenuListener);
        mAdapter.setPhotoLoader(ContactPhotoManager.getInstance(mContext));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
        
        return inflateAndSetupView(inflater, container, savedInstanceState,
                2130968714);
    }

    /**
     * Inflates the layout, starts the last-call query and wires up the list. mListLayout is
     * assigned first because the task's onPostExecute looks up views inside it.
     */
    protected View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, int resourceId) {
        mListLayout = inflater.inflate(resourceId, container, false);
        // Any earlier query still running is cancelled, so only the newest result binds the row.
        if (mLastCallTask != null && !mLastCallTask.isCancelled()) {
            mLastCallTask.cancel(true);
            mLastCallTask = null;
        }
        mLastCallTask = new LastCallTask();
        mLastCallTask.execute();

        mEmptyView = (TextView) mListLayout.findViewById(R.id.empty_view);
        mListView = (ListView) mListLayout.findViewById(R.id.contact_tile_list);
        // Lets focusable views inside list rows take focus.
        mListView.setItemsCanFocus(true);
        // The scroll callback collapses the dialpad in onScrollStateChanged.
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);
        // Registers the list for context menus; the adapter also attaches mContexMenuListener to
        // its rows.
        registerForContextMenu(mListView);
        
        mLoadingContainer = mListLayout.findViewById(R.id.loading_container);
        mLoadingContact = (TextView) mListLayout.findViewById(R.id.loading_contact);
        // The loading text and progress bar are hidden from the start; nothing in this class shows
        // them again.
        mLoadingContact.setVisibility(View.GONE);
        mProgress = (ProgressBar)mListLayout.findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);
        return mListLayout;
    }

    /**
     * Starts multi-select. It stores the mode so setActionModeMenuItem can reach its menu, hides
     * the last-call row and installs a custom view with select-all and select-none actions.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
        mMultiSelActionMode = actionmode;
        mEnterMultiSelActionMode = true;
        updateLastCallVisibility();

        getActivity().getMenuInflater().inflate(2131886129,
                menu);

        mActionModeCustomView = new ActionModeCustomView(getActivity());
        actionmode.setCustomView(mActionModeCustomView);
        // Select all and select none change the adapter's selection, then update item visibility
        // and counts, then redraw the rows.
        mActionModeCustomView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.actionbar_action_multi_select_all:
                        mAdapter.selectAllItems();
                        updateActionModeSelectedStatus();
                        updateFrequentListView();
                        break;
                    case R.id.actionbar_action_multi_select_none:
                        mAdapter.unSelectAllItems();
                        updateActionModeSelectedStatus();
                        updateFrequentListView();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        return true;
    }

    /**
     * Handles items from either context menu using the shared fields set when that menu was built.
     * R.id cases come from the list menu; the numeric cases 1, 2, 4, 5, 9 and 10 come from the
     * last-call menu.
     */
    public boolean onFragmentContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This item opens the contact editor through onEditRequested.
            case R.id.delete_strequent_contact:
                if (mCurUri != null) {
                    onEditRequested(mCurUri);
                }
                mCurUri = null;
                break;
            case R.id.remove_strequent_contact:
                if (mCurUri != null) {
                    onStarredContact(mCurUri);
                }
                mCurUri = null;
                break;
            // The uri is passed even when it is null; onStarredContact does nothing for null.
            case R.id.add_strequent_contact:
                onStarredContact(mCurUri);
                mCurUri = null;
                break;
            case R.id.send_msg_strequent_contact:
                if (mCurUri != null) {
                    onSendMsgRequested(mCurUri);
                } else if (mName != null) {
                        ContactNumberSelectDialog.actionNewMessage(getActivity(), mName);
                }
                mCurUri = null;
                break;
            case R.id.share_strequent_contact:
                if (mCurUri != null) {
                    onShareRequested(mCurUri);
                }
                mCurUri = null;
                break;
            // The last-call video item and ip_call share one path. Both build a dial intent with
            // arguments 2 and 0 and pass it to CallUtils.startSmartCall.
            case 1:
            case R.id.ip_call:
                Intent intent = CallUtils.newDialNumberIntent(mNumber, 2, 0);
                CallUtils.startSmartCall(mContext, intent);
                break;
            case 2:
                if (mNumber != null) {
                    actionEditBeforeDial(mNumber);
                }
                break;
            case 4:
                if (mNumber != null) {
                    actionSendSMS(mNumber);
                }
                break;
            case 5:
                if (mNumber != null) {
                    actionAddToContact(mNumber);
                }
                break;
            // Items 9 and 10 dial the same number, passing 0 or 1 as the slot argument.
            case 9:
                if(mNumber != null){
                    StaticUtility.startNewDialIntent(getActivity(), mNumber, 0, 0);
                }
                break;
            case 10:
                if(mNumber != null){
                    StaticUtility.startNewDialIntent(getActivity(), mNumber, 1, 0);
                }
                break;
            // Ids not matched above go to the DynamicMenu, keyed by contact id or by name in the
            // same way as when the menu was built. Only the uri branch clears mCurUri. The result
            // then comes from Fragment.onContextItemSelected.
            default:
                if (null != mDynamicMenu) {
                    if (null != mCurUri) {
                        mDynamicMenu.onContextItemSelected(item, ContentUris
                                .parseId(mCurUri));
                        mCurUri = null;
                    } else if (null != mName) {
                        mDynamicMenu.onContextItemSelected(item, mName);
                    }
                }
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Opens the number chooser for the contact id parsed from the last segment of the uri, with 0
     * as the third argument.
     */
    private void onSendMsgRequested(Uri contactUri) {
        long contactId = ContentUris.parseId(contactUri);
        ContactNumberSelectDialog.actionShow(mContext, contactId,
                0);
    }

    /**
     * Opens the contact editor. The extra asks the editor to finish once saving completes.
     */
    private void onEditRequested(Uri contactUri) {
        Intent intent = new Intent(Intent.ACTION_EDIT, contactUri);
        intent.putExtra("finishActivityOnSaveCompleted",true);
        StaticUtility.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
    }

    /**
     * Toggles the star. For example, mContactStarred 0 gives isStar false, so the service is asked
     * to set starred true and the first toast is shown; a non-zero value does the reverse. A null
     * uri does nothing.
     */
    private void onStarredContact(Uri contactLookupUri) {
        if (contactLookupUri != null) {
            boolean isStar;
            if (mContactStarred == 0) {
                isStar = false;
            } else {
                isStar = true;
            }
            Intent intent = ContactSaveService.createSetStarredIntent(mContext,
                    contactLookupUri, !isStar);
            mContext.startService(intent);
            if (isStar) {
                Toast.makeText(mContext, 2131690412,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, 2131690411,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares the contact as a vCard. Any exception while reading either cursor is logged, and the
     * method returns without sharing.
     */
    private void onShareRequested(Uri contactUri) {
        // Read the lookup key and profile flag, then the contact id of the first raw contact.
        Cursor cursor = getActivity()
                .getContentResolver()
                .query(contactUri, null, null, null,
                        null);
        String lookUpStr;
        boolean isProfile;
        long contact_id;
        try {
            cursor.moveToFirst();
            lookUpStr = cursor.getString(
                    cursor.getColumnIndex(Contacts.LOOKUP_KEY));

            // A value of 1 in is_user_profile marks the user's own profile contact.
            final int profileIdx = cursor.getColumnIndex("is_user_profile");
            final int userProfile = cursor.getInt(profileIdx);
            if (userProfile == 1) {
                isProfile = true;
            } else {
                isProfile = false;
            }
            // Entity rows are ordered by raw contact id, so the contact id is read from the first
            // raw contact.
            Uri contact_id_Uri = Uri.withAppendedPath(contactUri, Contacts.Entity.CONTENT_DIRECTORY);

            String[] contact_projection = new String[] {
                Contacts.Entity.CONTACT_ID
            };

            Cursor contact_id_cursor = getActivity()
                                    .getContentResolver()
                                    .query(contact_id_Uri, contact_projection,
                                            null, null, Contacts.Entity.RAW_CONTACT_ID);
            try {
                contact_id_cursor.moveToFirst();
                contact_id = contact_id_cursor.getLong(
                            contact_id_cursor.getColumnIndex(Contacts.Entity.CONTACT_ID));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return;
            } finally {
                contact_id_cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return;
        } finally {
            cursor.close();
        }

        // The vCard stream uri is the contacts vCard uri with the lookup key appended.
        Uri shareUri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI,
                lookUpStr);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A profile vCard is shared through a pre-authorized uri and carries a userProfile flag.
        // Both branches add the contact id as a string.
        if (isProfile) {
            shareUri = getPreAuthorizedUri(shareUri);
            intent.setType(Contacts.CONTENT_VCARD_TYPE);
            intent.putExtra("userProfile", "true");
            intent.putExtra("contactId", String.valueOf(contact_id));
        } else {
            intent.setType(Contacts.CONTENT_VCARD_TYPE);
            intent.putExtra("contactId", String.valueOf(contact_id));
        }
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);

        final CharSequence chooseTitle = getText(2131689898);
        // The chooser is started with an internal component set. If no activity can handle it, a
        // toast is shown instead.
        final Intent chooseIntent = Intent.createChooser(intent, chooseTitle);
        try {
            StaticUtility.setActivityIntentInternalComponent(this, chooseIntent);
            startActivity(chooseIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), 2131689899, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the contacts provider's authorization method to authorize the uri. If the call returns
     * no bundle, the original uri is returned.
     */
    private Uri getPreAuthorizedUri(Uri uri) {
        Bundle uriBundle = new Bundle();
        uriBundle.putParcelable(ContactsContract.Authorization.KEY_URI_TO_AUTHORIZE, uri);
        Bundle authResponse = getActivity().getContentResolver().call(
                ContactsContract.AUTHORITY_URI,
                ContactsContract.Authorization.AUTHORIZATION_METHOD,
                null, uriBundle);
        return authResponse != null
                ? (Uri) authResponse.getParcelable(ContactsContract.Authorization.KEY_AUTHORIZED_URI)
                : uri;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Dereferences mAdapter, so it works only after onCreate has built the adapter.
     */
    public void setDisplayType(DialerStrequentAdapter.DisplayType displayType) {
        mDisplayType = displayType;
        mAdapter.setDisplayType(mDisplayType);
    }

    public void enableQuickContact(boolean enableQuickContacts) {
        mAdapter.enableQuickContact(enableQuickContacts);
    }

    private String getEmptyStateText() {
        String noFrequents = getString(2131691507);
        return noFrequents;
    }

    /**
     * Loader callbacks. A finished load refreshes the adapter, the empty view, the header panel,
     * the action-mode counts and the last-call row.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mContactTileLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public CursorLoader onCreateLoader(int id, Bundle args) {
                Log.i(TAG, "onCreateLoader DialerStrequentFragment");
                isFinished = false;
                // The cursor comes from the factory's suggestions loader.
                return ContactTileLoaderFactory.createSuggestionsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.i(TAG, "onloadfinished11111111111111111111111");
            isFinished = true;
            mAdapter.setContactCursor(data);
            mEmptyView.setText(getEmptyStateText());
            mListView.setEmptyView(mEmptyView);
            mCursorData = data;
            // Touching the header panel collapses the dialpad and consumes the touch.
            final View labelPanel = mListLayout.findViewById(R.id.frequent_contact_text_panel);
            labelPanel.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                if (mDialerFragment != null) {
                    mDialerFragment.showDialpad(false);
                }
                return true;
                }
            });
            // The header panel is hidden when there are no rows.
            if (data.getCount() == 0) {
                labelPanel.setVisibility(View.GONE);
            } else {
                labelPanel.setVisibility(View.VISIBLE);
            }
            // Ties the cursor to the suggestions provider uri, so changes notified there reach
            // observers of this cursor.
            if (data != null) {
                data.setNotificationUri(getActivity().getContentResolver(),
                        ContactsSuggestionsProvider.CONTENT_SUGGESTION_URI);
            }
            // New data can change the total and selected counts, so an open action mode is
            // refreshed.
            if (mEnterMultiSelActionMode) {
                updateActionModeSelectedStatus();
            }
            // The last-call query runs again after every load, cancelling any query still running.
            if (mLastCallTask != null && !mLastCallTask.isCancelled()) {
                mLastCallTask.cancel(true);
                mLastCallTask = null;
            }
            mLastCallTask = new LastCallTask();
            mLastCallTask.execute();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on every resume reloads the list each time the fragment comes back to the
        // foreground. This also runs once right after the initLoader call in onCreate.
        getLoaderManager().restartLoader(LOADER_CONTACTS, null, mContactTileLoaderListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any dialog the DynamicMenu left open.
        if (null != mDynamicMenu) {
            mDynamicMenu.dimissDialog();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i(TAG, "onScrollStateChanged scrollState is " + scrollState);
        // Any scroll state other than idle (touch scroll or fling) collapses the dialpad, provided
        // a DialerFragment was set.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mDialerFragment == null) {
                Log.i(TAG, "onScrollStateChanged mDialerFragment is null");
            }
            if (mDialerFragment != null) {
                Log.i(TAG, "onScrollStateChanged mDialerFragment is not null");
                mDialerFragment.showDialpad(false);
            }
        }
    }

    /**
     * Without this call, scrolling and touching the header do not collapse the dialpad.
     */
    public void setMainFragment(DialerFragment f) {
        mDialerFragment = f;
    }

    @Override
    public void onDestroy() {
        // Stops a pending last-call query so its result is not bound after destruction.
        if (mLastCallTask != null && !mLastCallTask.isCancelled()) {
            mLastCallTask.cancel(true);
        }
        
        super.onDestroy();
    }

    /**
     * Queries the call log joined with contact data, sorted by date descending, so the first row
     * is the most recent call. onPostExecute binds that row on the UI thread.
     */
    private class LastCallTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... arg0) {
            Uri uri = Uri.parse("content://call_log/callsjoindataview");
            ContentResolver resolver = mContext.getContentResolver();
            String[] mProjection = CallLogQuery.PROJECTION_CALLS_JOIN_DATAVIEW;

            Cursor mCallLogCursor = resolver.query(uri, mProjection, null,
                    null, "date DESC");
            return mCallLogCursor;
        }
        @Override
        protected void onPostExecute(Cursor c) {
            setupLastCall(c);
        }
    }

    /**
     * Binds the newest call-log row into the last-call view or hides the row when there is none.
     * It records the name, number and uri used by the last-call menu. The cursor is closed at the
     * end on both paths.
     */
    private void setupLastCall(Cursor mCallLogCursor) {
        CallLogListItemView lastView = (CallLogListItemView) mListLayout
                .findViewById(R.id.last_call_item);
        View lastCallLabel = mListLayout.findViewById(R.id.last_call_text_panel);

        if (mCallLogCursor != null && mCallLogCursor.getCount() > 0) {
            // Given the descending date sort, the first row is the newest call.
            mCallLogCursor.moveToFirst();
            mContactInfo = ContactInfo.fromCursor(mCallLogCursor);

            final Resources resources = mContext.getResources();
            CallTypeHelper callTypeHelper = new CallTypeHelper(resources);
            PhoneCallDetails details;
            mPhoneNumberHelper = new PhoneNumberHelper(resources);
            mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
            mCallLogSimInfoHelper = new CallLogSimInfoHelper(mContext);
            mPhoneCallDetailsHelper = new PhoneCallDetailsHelper(resources, callTypeHelper,
                    mPhoneNumberHelper, mCallLogSimInfoHelper, mContext);

            // An entry without a name uses the number-only PhoneCallDetails constructor. A named
            // entry also passes the name, number type, label and lookup uri.
            if (TextUtils.isEmpty(mContactInfo.name)) {
                details = new PhoneCallDetails(mContactInfo.number, mContactInfo.formattedNumber,
                        mContactInfo.countryIso, mContactInfo.geocode, mContactInfo.type,
                        mContactInfo.date, mContactInfo.duration, mContactInfo.simId,
                        mContactInfo.vtCall, 1, mContactInfo.ipPrefix,mContactInfo.pinYin,
                        mContactInfo.dataOffsets,mContactInfo.nameOffsets,
                        mContactInfo.isDialerSearch);
            } else {
                details = new PhoneCallDetails(mContactInfo.number, mContactInfo.formattedNumber,
                        mContactInfo.countryIso, mContactInfo.geocode, mContactInfo.type,
                        mContactInfo.date, mContactInfo.duration, mContactInfo.name,
                        mContactInfo.nNumberTypeId, mContactInfo.label, mContactInfo.lookupUri,
                        null, mContactInfo.simId, mContactInfo.vtCall, 1, mContactInfo.ipPrefix,
                        mContactInfo.pinYin,mContactInfo.dataOffsets,mContactInfo.nameOffsets,
                        mContactInfo.isDialerSearch);
            }
            details.contact_id = mContactInfo.contacts_id;
            // The entry is drawn highlighted when its isRead value is 0.
            boolean isHighlighted = (0 == mContactInfo.isRead);

            // Falls back to the number, so the last-call menu header still shows something when
            // the name is null.
            if (mContactInfo.name != null) {
                mLastCallName = mContactInfo.name;
            } else {
                mLastCallName = mContactInfo.number;
            }
            mLastCallNumber = mContactInfo.number;
            mLastCallCurUri = mContactInfo.lookupUri;

            // The call button opens call details. With a number, a temporary contact uri is
            // created when no lookup uri exists. Without a number, a temporary uri is built from a
            // name string resource and the call-log id is passed too.
            lastView.setOnCallButtonClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    IntentProvider intentProvider;
                    if (!TextUtils.isEmpty(mContactInfo.number)) {
                        if (null == mContactInfo.lookupUri){
                            mContactInfo.lookupUri = ContactsUtils
                                    .createTemporaryContactUri(mContactInfo.number);
                        }
                        intentProvider = IntentProvider.getCallDetailIntentProvider(
                                mContactInfo.lookupUri, mContactInfo.number);
                    } else {
                        mContactInfo.lookupUri = ContactsUtils.createTemporaryContactUriByName(
                                mContext.getResources()
                                .getString(2131689764));
                        intentProvider = IntentProvider.getCallDetailIntentProvider(
                                mContactInfo.lookupUri, mContactInfo.number, mContactInfo.callogId);
                    }
                    if (intentProvider != null) {
                        Intent intent = intentProvider.getIntent(mContext);
                        // Asks the details screen to show every call-log entry for this contact.
                        intent.putExtra("EXTRA_SHOW_ALL_CALL_LOG", true);
                        StaticUtility.setActivityIntentInternalComponent(
                                mContext, intent);
                        ContactsInternal.startQuickContactWithErrorToast(
                                mContext, intent);
                    }
                }
            });

            View linearLayout = mListLayout
                    .findViewById(R.id.last_call_item_view);
            // Tapping the row dials the number using the SIM chosen in the voice-call setting.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int mCallType = StaticUtility.getVoiceCallSimSetting(mContext);
                    StaticUtility.startNewDialNumberIntent(mContext, mContactInfo.number,
                            mCallType);
                }
            }); 
            bindQuickContact(lastView, mContactInfo);
            linearLayout.setOnCreateContextMenuListener(mLastCallContexMenuListener);
            mPhoneCallDetailsHelper.setPhoneCallDetails(lastView, details,
                    isHighlighted, false, false, mContactInfo);
            // The flag is set before updateLastCallVisibility, which reads it together with the
            // multi-select state.
            isLastCallExist = true;
            updateLastCallVisibility();
        } else {
            isLastCallExist = false;
            updateLastCallVisibility();
        }
        if (mCallLogCursor != null) {
            mCallLogCursor.close();
        }
    }

    /**
     * Sets up the badge and photo for the last-call row. A lookup uri binds the badge to the
     * contact; otherwise a non-empty number binds it by phone.
     */
    private void bindQuickContact(CallLogListItemView view, ContactInfo info) {
        CallUtils.logD(TAG,"bindQuickContact called!!!");
        final IdeaQuickContactBadge quickContact = view.getQuickContact();
        quickContact.setShowSdnNumber(false);
        if(info.lookupUri != null) {
            quickContact.assignContactUri(info.lookupUri);
            quickContact.setTextPhotoEnable(true);
            // With a stored photo id, the slot is set to -1 and the id is passed as a string;
            // otherwise null is passed.
            if(info.photoId > 0) {
                quickContact.setSimSlotIndex(-1);
                quickContact.isPhotoUriExist(String.valueOf(info.photoId));
            } else  { 
                quickContact.isPhotoUriExist(null); 
            } 
            quickContact.assignContactUri(info.lookupUri);
        } else if(info.number != null && info.number.length()>0) {
            quickContact.assignContactFromPhone(info.number, true);
        }
        String lookupKey = null;
        // The lookup key is the second-to-last path segment; for example, a uri ending in
        // /lookup/KEY/42 gives KEY.
        if(info.lookupUri != null) {
            lookupKey = info.lookupUri.getPathSegments().get(info.lookupUri.getPathSegments()
                    .size() - 2);
        }
        // The default image uses the name, or the number when the name is null or empty.
        String nameForDefaultImage = null;
        if (info.name == null || info.name.equals("")) {
            nameForDefaultImage = info.number;
        } else {
            nameForDefaultImage = info.name;
        }
        long mPhotoId = info.photoId;
        // For a SIM contact, the photo id is replaced by -3 for slot 0 or -4 for any other slot on
        // dual-card builds, and by -1 otherwise.
        if (info.contactSimId > 0) {
            if (CallAdapter.DUALCARD_SUPPORT) {
                int mSlot = getSimSlotIndex(info.contactSimId);
                mPhotoId = mSlot == 0 ? -3 : -4;
            } else {
                mPhotoId = -1;
            }
        }
        setPhoto(view, mPhotoId, nameForDefaultImage, lookupKey);
    }

    /**
     * Returns 0 when dual-card support is off; otherwise it returns the slot that SIMInfoWrapper
     * reports for the given SIM id.
     */
    public int getSimSlotIndex(int indicate) {
        int cardSlot = 0;
        SIMInfoWrapper mSIMInfoWrapper = null;
        if (CallAdapter.DUALCARD_SUPPORT) {
            if (mSIMInfoWrapper == null) {
                mSIMInfoWrapper = SIMInfoWrapper.getDefault(ContactsApplication.getInstance());
            }
            cardSlot = mSIMInfoWrapper.getSimSlotById(indicate);
        }
        return cardSlot;
    }

    /**
     * Loads the thumbnail into the badge. The default-image request, built from the name and
     * lookup key, is used when no photo exists for the id.
     */
    private void setPhoto(CallLogListItemView view, long photoId, String nameForDefaultImage,
            String lookupKey) {
        final ContactPhotoManager.DefaultImageRequest request = new ContactPhotoManager.DefaultImageRequest(
                nameForDefaultImage, lookupKey);
        mContactPhotoManager.loadThumbnail(view.getQuickContact(), photoId, null, false,
                request);
    }
    /**
     * Redraws the rows after a change in selection or mode; it does nothing before the adapter
     * exists.
     */
    public void updateFrequentListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides action-mode items by selection count. For example, 3 selected leaves only the
     * blacklist item. 1 selected shows all items, then hides edit and share without a contact uri
     * and hides ip_call when video is off. 0 selected hides all of them.
     */
    public void updateActionModeSelectedStatus() {
        int checkedCount = mAdapter.getSelectedItemCount();
        int totalCount = mAdapter.getTotalItemCount();
        if (checkedCount > 1) {
            setActionModeMenuItem(R.id.delete_strequent_contact, false);
            setActionModeMenuItem(R.id.share_strequent_contact, false);
            setActionModeMenuItem(R.id.send_msg_strequent_contact, false);
            setActionModeMenuItem(R.id.ip_call, false);
            setActionModeMenuItem(R.id.addto_blacklist, true);
        } else if (checkedCount == 1) {
            setActionModeMenuItem(R.id.delete_strequent_contact, true);
            setActionModeMenuItem(R.id.share_strequent_contact, true);
            setActionModeMenuItem(R.id.send_msg_strequent_contact, true);
            setActionModeMenuItem(R.id.ip_call, true);
            setActionModeMenuItem(R.id.addto_blacklist, true);
            // Without a contact uri, editing and sharing are hidden.
            Uri contactUri = mAdapter.getSelectedContactUri();
            if (contactUri == null) {
                setActionModeMenuItem(R.id.delete_strequent_contact, false);
                setActionModeMenuItem(R.id.share_strequent_contact, false);
            }
            /// remove video call menu item if video call is not enabled.
            if(!CallUtils.isVideoEnabled(mContext) || !CallAdapter.VIDEO_CALL_SUPPORT) {
                setActionModeMenuItem(R.id.ip_call, false);
            }
        } else {
            setActionModeMenuItem(R.id.delete_strequent_contact, false);
            setActionModeMenuItem(R.id.share_strequent_contact, false);
            setActionModeMenuItem(R.id.send_msg_strequent_contact, false);
            setActionModeMenuItem(R.id.ip_call, false);
            setActionModeMenuItem(R.id.addto_blacklist, false);
        }

        // The custom view shows the checked and total counts.
        if (mActionModeCustomView != null) {
            mActionModeCustomView.setMultiSelectedCount(totalCount, checkedCount);
        }
    }

    /**
     * Does nothing outside action mode or when the menu has no such item.
     */
    private void setActionModeMenuItem(int MenutId, boolean visible) {
        Menu menu = null;
        MenuItem item = null;
        if (mMultiSelActionMode  != null) {
            menu = mMultiSelActionMode.getMenu();
            item = menu.findItem(MenutId);
        }
        if (item != null) {
            item.setVisible(visible);
        }
    }
    
    public boolean getMultiSelActionMode() {
        return mEnterMultiSelActionMode;
    }

    /**
     * The blacklist item is shown only when the secure check allows it. Returning false reports
     * that the menu was not updated.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.addto_blacklist);
        if (menuItem != null) {
            menuItem.setVisible(IdeafriendSecure
                    .isSupportZenderen(getActivity()));
        }
        return false;
    }

    /**
     * Acts on the adapter's selected entry rather than on the context-menu fields.
     * onStarredContact still takes the starred state from mContactStarred.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Uri contactUri = mAdapter.getSelectedContactUri();
        switch (item.getItemId()) {
            case R.id.delete_strequent_contact:
                if (contactUri != null) {
                    onEditRequested(contactUri);
                }
                break;
            case R.id.remove_strequent_contact:
                if(contactUri != null) {
                    onStarredContact(contactUri);
                }
                break;
            case R.id.add_strequent_contact:
                onStarredContact(contactUri);
                break;
            case R.id.share_strequent_contact:
                if (contactUri != null) {
                    onShareRequested(contactUri);
                }
                break;
            case R.id.send_msg_strequent_contact:
                if (contactUri != null) {
                    onSendMsgRequested(contactUri);
                } else {
                    // For a selected entry without a contact uri, the new message goes to that
                    // entry's phone number.
                    DialerStrequentAdapter.ContactEntry contactEntry = mAdapter.getSelectedContact();
                    ContactNumberSelectDialog.actionNewMessage(getActivity(),
							contactEntry.phoneNumber);
                }

                break;
            case R.id.ip_call:
                Intent intent = CallUtils.newDialNumberIntent(
                        mAdapter.getSelectedContact().phoneNumber, 2, 0);
                CallUtils.startSmartCall(mContext, intent);
                break;
            case R.id.addto_blacklist:
            	// The selected numbers are collected before the confirmation dialog opens.
            	ArrayList<String> blackNumbers = mAdapter.getBlackNumbersList();
                addBlackList(getActivity(), blackNumbers);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * The mode closes on finish, back or done; the state reset happens in clearMultiSelActionMode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        clearMultiSelActionMode();
    }

    /**
     * finish() leads to onDestroyActionMode, which clears the multi-select state.
     */
    public void exitMultiSelActionMode() {
        if (mMultiSelActionMode != null) {
            mMultiSelActionMode.finish();
        }
    }
    
    /**
     * Ends multi-select. It shows the last-call row again and tells the listener about the mode
     * change. When no listener was set, the context is cast to IdeafriendMainActivity and used as
     * the listener. Finally it clears the adapter's selection and redraws.
     */
    public void clearMultiSelActionMode() {
        mEnterMultiSelActionMode = false;
        updateLastCallVisibility();
        if (mMultiSelectListener == null) {
            mMultiSelectListener = (IdeafriendMainActivity) mContext;
        }
        mMultiSelectListener.onMultiSelectModeChange(mEnterMultiSelActionMode);
        mAdapter.setmEnterMultiSelActionMode(false);
        mAdapter.unSelectAllItems();
        updateFrequentListView();
    }

    /**
     * Asks for confirmation. OK starts the background blacklist task and leaves multi-select;
     * cancel only closes the dialog.
     */
    private void addBlackList(final Context context,
            final ArrayList<String> blackNumbers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(2131690397)
                .setMessage(2131690398);

        AlertDialog mDialog = builder.create();
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources()
                .getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddBlackListAsyncTask mAddBlackListAsyncTask = new AddBlackListAsyncTask(
                                context);
                        mAddBlackListAsyncTask.execute(blackNumbers);

                        exitMultiSelActionMode();
                    }
                });

        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources()
                .getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mDialog.show();
    }

    /**
     * Adds the numbers to the blacklist off the UI thread and shows a success or failure toast.
     * Its own mContext field hides the fragment's field of the same name.
     */
    private class AddBlackListAsyncTask extends AsyncTask<ArrayList<String>, Void, Boolean> {
        Context mContext;

        public AddBlackListAsyncTask(Context context) {
            mContext = context;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(mContext, 2131690402,
                	Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, 2131690403,
                	Toast.LENGTH_SHORT).show();
            } 
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... arrayLists) {
            boolean result;
            // If no DynamicMenu exists yet, one is created here without the menu type that the
            // context menus set.
            if (mDynamicMenu == null) {
                mDynamicMenu = new DynamicMenu(mContext);
            }
            // Only the first list passed to execute is used.
            result = mDynamicMenu.addToBlackListWithoutDialog(arrayLists[0]);
            return result;
        }
    }

    /**
     * Sets the listener that clearMultiSelActionMode notifies.
     */
    public void setMultiSelectListener(IdeafriendMainBaseFragment.MultiSelectListener multiSelectListener) {
        mMultiSelectListener = multiSelectListener;
    }

    /**
     * The last-call row and its label are shown only when a last call exists and multi-select is
     * off. mListLayout must already be inflated.
     */
    public void updateLastCallVisibility() {
        CallLogListItemView lastView = (CallLogListItemView) mListLayout.findViewById(R.id.last_call_item);
        View lastCallLabel = mListLayout.findViewById(R.id.last_call_text_panel);
        if (isLastCallExist && !mEnterMultiSelActionMode) {
            lastView.setVisibility(View.VISIBLE);
            lastCallLabel.setVisibility(View.VISIBLE);
        } else {
            lastView.setVisibility(View.GONE);
            lastCallLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Together with getActionModeView and backupMultiSelStatus, this lets the selection state be
     * saved and handed back to the adapter.
     */
    public Map<Integer, Integer> getSelectedItemsMap() {
        return mAdapter.getSelectedItemsMap();
    }

    public ActionModeCustomView getActionModeView() {
        return mActionModeCustomView;
    }

    /**
     * Puts the saved selection map and custom view back into the adapter and gives the adapter a
     * reference to this fragment.
     */
    public void backupMultiSelStatus(Map<Integer, Integer> itemStatusMap,
            ActionModeCustomView actionModeView) {
        mAdapter.updateActionModeSelectedStatus(itemStatusMap);
        mAdapter.setActionModeCustomView(actionModeView);
        mAdapter.setDialerStrequentFragment(this);
    }

    /**
     * Opens a tel: uri with ACTION_VIEW in a new task, with the component set internally, so the
     * number can be edited before dialing.
     */
    private void actionEditBeforeDial(String number) {
        CallUtils.logD("CallLogFragment actionEditBeforeDial", "number=" + number);
        if (number != null){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StaticUtility.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        }
    }

	/**
	 * Shows the add-or-insert dialog for a non-empty number; choosing an item dismisses the
	 * dialog.
	 */
	private void actionAddToContact(String number) {
        CallUtils.logD("CallLogFragment actionAddToContact", "number=" + number);
        if (!TextUtils.isEmpty(number)) {
            AddInsertContactDialog aicd = new AddInsertContactDialog();
            final AlertDialog ab = aicd.getDialog(getActivity(), number).create();
            aicd.setOnClickCallBackListener(new AddInsertContactDialog.OnClickCallBackListener() {
                @Override
                public void clickItemCallBack() {
                    ab.dismiss();
                }
            });
            ab.show();
        }
    }
    /**
     * Opens an sms: uri with ACTION_SENDTO. It targets the SMS component only when an SMS intent
     * is registered; otherwise the system resolves it.
     */
    private void actionSendSMS(String number) {
        CallUtils.logD("CallLogFragment actionSendSMS", "number=" + number);
        if (number != null){
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            boolean bHasSms = PhoneCapabilityTester.isSmsIntentRegistered(getActivity());
            ComponentName component = PhoneCapabilityTester.getSmsComponent(getActivity());
            if(bHasSms){
                intent.setComponent(component);
            }
            startActivity(intent);
        }
    }
}
