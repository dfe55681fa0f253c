/*
 * Hosts the contacts list screen as a fragment. It resolves the launching intent into a
 * ContactsRequest, wires the child DefaultContactBrowseListFragment, and, when CONTACT_LANDSCAPE
 * is set, a ContactDetailLandFragment beside it. From there it drives search, filtering, sorting
 * and the options menu. In onCreate and onNewIntent the request decides whether the screen stays,
 * starts another activity or finishes; onStart then applies it once through configureFragments.
 * Search state lives in mSearchString, which onAction updates and onSaveInstanceState persists,
 * while the sort type is kept both in shared preferences and in StaticUtility1. On first creation
 * a background thread seeds four read-only default groups into the contacts provider.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendBaseActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainlayoutListener;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.call.SpecialCharSequenceMgrProxy;
import com.lenovo.ideafriend.call.widget.LenovoSearchView;
import com.lenovo.ideafriend.contacts.ContactSaveService;
import com.lenovo.ideafriend.contacts.ContactsActivity;
import com.lenovo.ideafriend.contacts.LenovoContactsFeature;
import com.lenovo.ideafriend.contacts.detail.ContactDetailLandFragment;
import com.lenovo.ideafriend.contacts.group.DefaultGroupItem;
import com.lenovo.ideafriend.contacts.interactions.ContactDeletionInteraction;
import com.lenovo.ideafriend.contacts.interactions.PhoneNumberInteraction;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceService;
import com.lenovo.ideafriend.contacts.model.AccountFilterUtil;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.contacts.preference.ContactsPreferenceActivity;
import com.lenovo.ideafriend.contacts.preference.DisplayOptionsPreferenceFragment;
import com.lenovo.ideafriend.contacts.widget.BladeView;
import com.lenovo.ideafriend.ideaUI.view.AccountDropdownPopup;
import com.lenovo.ideafriend.setting.ContactAndDialSettingActivity;
import com.lenovo.ideafriend.theme.Theme_Utils;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns the whole contacts tab: child list, optional detail pane, action bar pieces, menus and the
 * sort dialog. The listener interface methods near the end are mostly empty; onBackKeyPress is the
 * one that does real work, by clearing an active search.
 */
public class ContactListFragment extends Fragment
        implements IdeafriendMainlayoutListener {

	private static final String TAG = "ContactListFragment";
	/**
	 * Request codes passed with startActivityForResult. onActivityResult dispatches on these
	 * values, so each must stay distinct from SUBACTIVITY_NEW_CONTACT, SUBACTIVITY_EDIT_CONTACT
	 * and the literal codes matched there.
	 */
	private static final int SUBACTIVITY_ACCOUNT_FILTER = 6;
	private static final int SUBACTIVITY_ADD_FAVORITES = 7;
	private static final int SUBACTIVITY_DELETE_FAVORITES = 8;
	private static final String EXTRA_KEY_SEARCH_MODE = "navBar.searchMode";
	/**
	 * Bundle key under which onSaveInstanceState stores the current search text and
	 * setDefaultSearchStatus reads it back after recreation.
	 */
	private static final String EXTRA_KEY_QUERY = "navBar.query";
	/**
	 * Static counter shared by all instances; each constructor takes the next value, so instance
	 * numbers never repeat within the process.
	 */
	private static final AtomicInteger sNextInstanceId = new AtomicInteger();

	private static final int SUBACTIVITY_EDIT_CONTACT = 3;
	/**
	 * Also used by enterNawContactUI, which starts the contact editor through the host activity
	 * with this code. onActivityResult handles it exactly like an edit result.
	 */
	public static final int SUBACTIVITY_NEW_CONTACT = 2;

	/**
	 * Contact currently loaded into the side detail pane. setupContactDetailFragment compares
	 * against it with != on the Uri references, so an equal but distinct Uri object still causes a
	 * reload of the pane.
	 */
	private Uri mContactLookupUri = null;
	private Uri mGroupUri = null;

	public ContactListFragment() {
		mInstanceId = sNextInstanceId.getAndIncrement();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mIntentResolver = new ContactsIntentResolver(getActivity());
		mActivity = activity;
	}

	@Override
	public String toString() {
		return String.format("%s@%d", getClass().getSimpleName(), mInstanceId);
	}

	private final int mInstanceId;

	private static final String PREFERENCE_SETTINGS_NAME = "ideafriend_settings";
	private static final String KEY_SHOW_CALLICON = "key_show_callicon";
	private static final String KEY_SHOW_PHONENUMBER_AND_ATTRIBUTION = "key_show_phonenumber_and_attribution";
	private static final String KEY_SMARTCALL = "key_smartcall";
	private boolean mLogEnable = true;
	private boolean mIsMenuItemEnable = true;
	private boolean mIsShowContactRightView = true;

	@Override
	public void onCreate(Bundle savedState) {
		myLog("ContactListFragment onCreate");
		if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
			super.onCreate(null);
		} else {
			super.onCreate(savedState);
		}

		// A false result means the request was invalid, or another activity was started in its
		// place. The host activity is therefore closed and none of the setup below runs.
		if (!processIntent(false)) {
			getActivity().finish();
			return;
		}

		mSavedState = savedState;

		// Read by onStart: a recreated instance skips the request-driven part of
		// configureFragments and keeps its restored list state.
		mIsRecreatedInstance = savedState != null;
		mContactListFilterController = ContactListFilterController
				.getInstance(getActivity());
		mContactListFilterController.checkFilterValidity(false);
		// The listener forwards every later filter change to the child list; onDestroy removes it
		// again.
		mContactListFilterController.addListener(mContactListFilterChanged);

		// Search text comes from the saved bundle when recreating, otherwise from the request's
		// query string.
		setDefaultSearchStatus(savedState, this.mRequest);

		setHasOptionsMenu(true);
		invalidateOptionsMenuIfNeeded();

		SharedPreferences pre = getActivity().getSharedPreferences(
				PREFERENCE_SETTINGS_NAME, Context.MODE_PRIVATE);
		mPrefEditor = pre.edit();
		// Defaults are written only when none of the four keys exists yet, so earlier user choices
		// are never overwritten. A store holding any single one of these keys is left as it is,
		// even if the other three are missing.
		if (pre.contains(KEY_SHOW_CALLICON)
				|| pre.contains(KEY_SHOW_PHONENUMBER_AND_ATTRIBUTION)
				|| pre.contains(KEY_SMARTCALL) || pre.contains(KEY_FILTER_TYPE)) {
			Log.i("DEV", "_dev do not create pre");
		} else {
			mPrefEditor.putBoolean(KEY_SHOW_CALLICON, false);
			mPrefEditor.putBoolean(KEY_SHOW_PHONENUMBER_AND_ATTRIBUTION, true);
			mPrefEditor.putBoolean(KEY_SMARTCALL, false);
			mPrefEditor.putInt(KEY_FILTER_TYPE, 0);
			mPrefEditor.commit();
			Log.i("DEV", "_dev create pre and set default value");
		}

		// The stored sort type is copied into StaticUtility1, which the action bar title and the
		// sort dialog's radio buttons read. A missing key gives 0, the default order.
		mAccountFilterType = pre.getInt(KEY_FILTER_TYPE, 0);
		StaticUtility1.setCurrentFilterType(mAccountFilterType);
		// Group seeding queries and writes the contacts provider, so it runs off the main thread.
		// The thread reads getActivity() and mActivity while onCreate carries on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initialGroup();
			}
		}).start();

	}


	@Override
	public void onPause() {
		myLog("contactlistfragment onPause");
		super.onPause();
	}

	@Override
	public void onNewIntent(Intent intent) {
		myLog("contactlistfragment onNewIntent");
		getActivity().setIntent(intent);
		if (!processIntent(true)) {
			getActivity().finish();
			return;
		}

		setDefaultSearchStatus(null, this.mRequest);
		// A query carried by the new request is pushed to the list at once.
		if (getIsSearchMode()) {
			onAction(this.mSearchString);
		}

		mContactListFilterController.checkFilterValidity(false);
		configureFragments(true);

		invalidateOptionsMenuIfNeeded();

		// The landscape detail pane gets the same intent so it can react to it too.
		if (LenovoContactsFeature.CONTACT_LANDSCAPE && mContactDetailLandFragment != null) {
			mContactDetailLandFragment.onNewIntent(intent);
		}
		
		// Shown when the intent carries the combine flag. OK opens the combine screen. Cancel
		// shows a second notice with a single button. Neither dialog closes on an outside touch.
		if (intent.getBooleanExtra("contacts.need.combine", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.combine_contacts_tips);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClassName(getActivity(),
									"com.lenovo.ideafriend.entities.CombineContact.CombineMainActivity");
							StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
							getActivity().startActivity(intent);
							dialog.dismiss();

						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setMessage(R.string.combine_contacts_cel_tips);
							builder.setPositiveButton(R.string.guide_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});

							final AlertDialog dialog_info = builder.create();
							dialog_info.show();
							dialog_info.setCanceledOnTouchOutside(false);
							dialog.dismiss();
						}
					});
			final AlertDialog mDialog = builder.create();
			mDialog.show();
			mDialog.setCanceledOnTouchOutside(false);
		}

	}

	@Override
	public void onResume() {
		myLog("contactlistfragment onResume");
		super.onResume();
		if (!isHidden()) {
			doFragmentShow();
		} else {
			Log.i(TAG, "onResume fragment is hidden!");
		}

	}

	@Override
	public void onStop() {
		myLog("contactlistfragment onStop");
		super.onStop();

	}

	@Override
	public void onDestroy() {
		myLog("contactlistfragment onDestroy");
		if (mContactListFilterController != null) {
			mContactListFilterController.removeListener(mContactListFilterChanged);
		}

		mSavedState = null;

		myLog("contactlistfragment ondestroy");
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myLog("contactlistfragment onCreateView");
		View mView = null;

		if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
			mView = inflater.inflate(R.layout.lenovo_contact_list_land_fragment, container,
					false);
		} else {
			mView = inflater.inflate(R.layout.lenovo_contact_list_fragment, container, false);
		}

		Activity activity = getActivity();

		if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
			mContactEmptyView = (LinearLayout) mView.findViewById(R.id.contact_empty_view);
			mContactDetailView = (LinearLayout) mView.findViewById(R.id.contact_detail_view);
			mContactListView = (LinearLayout) mView.findViewById(R.id.contact_list_view);
			mContactLine = (ImageView) mView.findViewById(R.id.contact_line);
			if (activity instanceof IdeafriendMainActivity) {
				mContactDetailLandFragment = (ContactDetailLandFragment) getChildFragmentManager()
						.findFragmentById(R.id.contact_detail_fragment_land);
			} else {
				mContactDetailLandFragment = (ContactDetailLandFragment) getChildFragmentManager()
						.findFragmentById(R.id.contact_detail_fragment_land);
			}
			// Runs as soon as the views are found; onConfigurationChanged repeats it. Before the
			// first layout pass the divider's getWidth can still return 0, and it then counts as
			// zero width.
			updataDoubleViewWidth();

		}

		if (activity instanceof IdeafriendMainActivity) {
			mAllFragment = (DefaultContactBrowseListFragment) getChildFragmentManager()
					.findFragmentById(R.id.contact_browselist_fragmment);
		} else {
			mAllFragment = (DefaultContactBrowseListFragment) getChildFragmentManager()
					.findFragmentById(R.id.contact_browselist_fragmment);
		}
		// The child list fragment comes from this fragment's layout (its child fragment manager
		// holds it), so it can be missing. All wiring
		// and search restoring is skipped in that case.
		if (null != mAllFragment) {
			mAllFragment.setListenter(mListenter);
			setFragmentStatus(mSavedState);
			if (getIsSearchMode()) {
				onAction(this.mSearchString);
			}
		}

		if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
			// The container type differs by layout: a LinearLayout in landscape, a FrameLayout
			// otherwise. The field is a plain View so both fit.
			mRootViewContainer = (LinearLayout) mView.findViewById(R.id.contact_land_fragment_container);
		} else {
			mRootViewContainer = (FrameLayout) mView.findViewById(R.id.contact_fragment_container);
		}
		mRootViewContainer.setPadding(0, 0, 0, 0);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The saved bundle is not read. The method routes list actions such as view, edit, call,
	 * delete and selection changes to a new ContactBrowserActionListener, then marks the child
	 * with setPeopleActivitySign.
	 */
	private void setFragmentStatus(Bundle savedState) {

		mAllFragment.setOnContactListActionListener(new ContactBrowserActionListener());
		mAllFragment.setPeopleActivitySign();
	}

	/**
	 * Callbacks from the child list back into this fragment: toggling the detail pane, reading
	 * search mode, enabling delete and share, and starting a search through onAction.
	 */
	private DefaultContactBrowseListFragment.DefaultContactBrowseListFragmentListener mListenter = new DefaultContactBrowseListFragment.DefaultContactBrowseListFragmentListener() {
		@Override
		public void updataContactRightViewListener(boolean iShow) {
			updataContactRightView(iShow);
		}

		@Override
		public boolean getIsSearchModeListener() {
			return getIsSearchMode();
		}

		@Override
		public void setMenuItemEnableListener(boolean iShow) {
			setMenuItemEnable(iShow);
		}

		@Override
		public void onActionListener(String searchString) {
			onAction(searchString);
		}
	};

	/**
	 * Called on every controller filter change. It does nothing while the child is missing or not
	 * added; a change made during that time still reaches the list later, because
	 * configureContactListFragment copies the controller's current filter.
	 */
	private final ContactListFilterController.ContactListFilterListener mContactListFilterChanged = new ContactListFilterController.ContactListFilterListener() {
		@Override
		public void onContactListFilterChanged() {
			if (mAllFragment != null && mAllFragment.isAdded()) {
				mAllFragment.setFilter(mContactListFilterController.getFilter());
				invalidateOptionsMenuIfNeeded();
			}
		}
	};

	/**
	 * Acts only with CONTACT_LANDSCAPE. true sets the detail container to GONE and records true;
	 * false makes it VISIBLE and records false. A null container still updates the flag.
	 */
	public void updataContactRightView(boolean isShow) {
		if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
			if (isShow) {
				if (mContactDetailView != null) {
					mContactDetailView.setVisibility(View.GONE);
				}
				mIsShowContactRightView = true;
			} else {
				if (mContactDetailView != null) {
					mContactDetailView.setVisibility(View.VISIBLE);
				}
				mIsShowContactRightView = false;
			}
		}
	}
    
    /**
     * Copy is visible on every build except OVERSEA ones, where it needs more than one account.
     * For example, a single account gives false, and so does a null list.
     */
    private boolean isMenuCopyVisiable() {
        boolean isVisiable = true;
        if( IdeafriendAdapter.getOperator()== IdeafriendAdapter.Operaters.OVERSEA) {
             List<AccountWithDataSet> list = AccountTypeManager.getInstance(getActivity()).getAccounts(true);
             if(list != null && list.size() > 1) {
                 isVisiable = true;
             } else {
                 isVisiable = false;
             }
        }
        return isVisiable;
    }

	/**
	 * Accepts a Uri from the contacts provider or the app's own provider only when the resolver
	 * reports a single contact or raw-contact item type. The "contacts" authority passes without a
	 * type check. null, or any other authority, gives false.
	 */
	private boolean checkContactUriIsOk(Uri uri) {
		boolean isOk = false;

		if (uri != null) {
			ContentResolver resolver = getActivity().getContentResolver();
			final String authority = uri.getAuthority();
			if (ContactsContract.AUTHORITY.equals(authority)
					|| "com.lenovo.ideafriend.ideafriendprovider"
							.equals(authority)) {
				final String type = resolver.getType(uri);
				if (Contacts.CONTENT_ITEM_TYPE.equals(type)) {
					isOk = true;
				} else if (RawContacts.CONTENT_ITEM_TYPE.equals(type)) {
					isOk = true;
				}

			} else if ("contacts".equals(authority)) {
				isOk = true;
			}

		}

		return isOk;
	}

	private ContactsIntentResolver mIntentResolver;
	private ContactListFilterController mContactListFilterController;
	/**
	 * Result of resolving the current activity intent. It is replaced on every processIntent call
	 * and read by configureFragments, the request-driven list setup and onActivityResult.
	 */
	private ContactsRequest mRequest;
	private boolean mIsRecreatedInstance;

	/**
	 * Bundle from onCreate, kept so onCreateView can hand it on and getSaveState can expose it;
	 * cleared in onDestroy.
	 */
	private Bundle mSavedState;

	public Bundle getSaveState() {
		return mSavedState;
	}

	/**
	 * Only stores the flag. The delete and share menu items pick it up the next time the menu is
	 * created or prepared, since nothing here invalidates the menu.
	 */
	public void setMenuItemEnable(boolean enable) {
		mIsMenuItemEnable = enable;
	}

	/**
	 * Ensures onStart configures the child fragments only once per instance, even though onStart
	 * runs each time the fragment becomes visible.
	 */
	private boolean mFragmentInitialized;

	private DefaultContactBrowseListFragment mAllFragment;
	private ContactDetailLandFragment mContactDetailLandFragment;

	private LinearLayout mContactEmptyView;
	private LinearLayout mContactDetailView;
	private LinearLayout mContactListView;
	private ImageView mContactLine;

	private Activity mActivity;
	private SharedPreferences.Editor mPrefEditor;
	private String mSearchString;

	/**
	 * A null query and an empty one both mean browse mode; any other text means search mode.
	 */
	public boolean getIsSearchMode() {
		return mSearchString != null && !mSearchString.isEmpty();

	}

	/**
	 * Moves the index bar to the section of the last clicked row: the adapter's clicked position
	 * is mapped to a section by the child list. Each missing piece (child, bar or adapter) ends
	 * the method quietly.
	 */
	private void setBladeViewCurrentSection() {
		if (mAllFragment != null) {
			BladeView mBladeView = mAllFragment.getBladeView();
			if (mBladeView != null) {
				DefaultContactListAdapter adapter = (DefaultContactListAdapter) mAllFragment
						.getAdapter();
				if (adapter != null) {
					int position = adapter.getClickedPosition();
					int section = mAllFragment.getSectionForPosition(position);
					myLog("section = " + section);
					mBladeView.setCurrentSection(section);
				}
			}

		}
	}

	/**
	 * Needs mContactDetailLandFragment, which is found only in the landscape layout; both callers
	 * check CONTACT_LANDSCAPE first. The menu is refreshed even when the Uri has not changed.
	 */
	private void setupContactDetailFragment(final Uri lookupUri) {
		myLog("uri = " + lookupUri);

		if (mContactLookupUri != lookupUri) {
			mContactLookupUri = lookupUri;
			mContactDetailLandFragment
			.setData(this.mContactLookupUri, null, -1L, -1L, 0, null, null);
		}
		invalidateOptionsMenuIfNeeded();
	}

	@Override
	public void onStart() {
		myLog("contactlistfragment onStart");

		if (!mFragmentInitialized) {
			mFragmentInitialized = true;
			if (!getActivity().isFinishing()) {
				configureFragments(!mIsRecreatedInstance);
			}
		}

		super.onStart();
	}

	/**
	 * When isTab is true the request is applied: the filter type forced by its action code, then
	 * the selected contact and directory search mode. In every case the list's filter and pane
	 * options are refreshed from the controller, and the menu is invalidated if the child reports
	 * a change.
	 */
	private void configureFragments(boolean isTab) {
		if (isTab) {
			ContactListFilter filter = null;
			// These two action codes choose a fixed filter type. Other codes keep the filter the
			// controller already has.
			final int actionCode = mRequest.getActionCode();
			final boolean searchMode = mRequest.isSearchMode();
			switch (actionCode) {
			case ContactsRequest.ACTION_ALL_CONTACTS:
				filter = ContactListFilter.createFilterWithType(ContactListFilter.FILTER_TYPE_ALL_ACCOUNTS);
				break;
			case ContactsRequest.ACTION_CONTACTS_WITH_PHONES:
				filter = ContactListFilter.createFilterWithType(ContactListFilter.FILTER_TYPE_WITH_PHONE_NUMBERS_ONLY);
				break;
			default: {
				break;
			}
			}
			if (filter != null) {

				mContactListFilterController.setContactListFilter(filter, false);
			}

			if (mRequest.getContactUri() != null) {
			}

			// Runs after the controller may have received the forced filter, so the filter copied
			// to the list here already includes it.
			configureContactListFragmentForRequest();
		}

		configureContactListFragment();
		invalidateOptionsMenuIfNeeded();
	}

	/**
	 * Returns true only when this screen should stay. An invalid request sets RESULT_CANCELED; a
	 * redirect intent from the request is started; a view-contact request outside landscape mode
	 * opens the detail activity. Each of these returns false, so the caller finishes the activity.
	 * Otherwise the activity title is taken from the request.
	 */
	private boolean processIntent(boolean fromNewIntent) {

		mRequest = mIntentResolver.resolveIntent(getActivity().getIntent());
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, this + " processIntent: forNewIntent=" + fromNewIntent
					+ " intent=" + getActivity().getIntent() + " request="
					+ mRequest);
		}
		if (!mRequest.isValid()) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			return false;
		}

		Intent redirect = mRequest.getRedirectIntent();
		if (redirect != null) {
			// Need to start a different activity
			StaticUtility1.setActivityIntentInternalComponent(this, redirect);
			startActivity(redirect);
			return false;
		} if (mRequest.getActionCode() == ContactsRequest.ACTION_VIEW_CONTACT && !LenovoContactsFeature.CONTACT_LANDSCAPE
				&& mRequest.getContactUri() != null) {
			redirect = new Intent();
            redirect.setClassName(getActivity(),"com.lenovo.ideafriend.contacts.activities.ContactDetailActivity");
            redirect.setAction(Intent.ACTION_VIEW);
            redirect.setData(mRequest.getContactUri());
            StaticUtility1.setActivityIntentInternalComponent(this, redirect);
			startActivity(redirect);
			return false;
		}

		getActivity().setTitle(mRequest.getActivityTitle());
		return true;
	}

	/**
	 * Pushes the request into the child: the selected contact Uri (selection required in
	 * landscape), the controller's filter, and directory search mode 1 when the request enables
	 * it, 0 otherwise.
	 */
	private void configureContactListFragmentForRequest() {
		Uri contactUri = mRequest.getContactUri();
		if (contactUri != null) {
            if(LenovoContactsFeature.CONTACT_LANDSCAPE) {
                mAllFragment.setSelectionRequired(true);
            }
			mAllFragment.setSelectedContactUri(contactUri);
		}

        if ( mAllFragment != null) {
            mAllFragment.setFilter(mContactListFilterController.getFilter());
        }

		if (mRequest.isDirectorySearchEnabled()) {
			if (mAllFragment != null) {
				mAllFragment.setDirectorySearchMode(1);
			}
		} else {
			if (mAllFragment != null) {
				mAllFragment.setDirectorySearchMode(0);
			}
		}

	}

	/**
	 * In landscape the list shows its selection and enables quick contact, with the scrollbar on
	 * the right. In the other branch twoPanelLayout is still false, so the scrollbar is also on
	 * the right, selection is hidden and quick contact is enabled. Phone numbers are shown in
	 * both.
	 */
	private void configureContactListFragment() {
        if ( mAllFragment != null && mContactListFilterController!=null) {
            mAllFragment.setFilter(mContactListFilterController.getFilter());
        }

		boolean twoPanelLayout = false;
		if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
			twoPanelLayout = true;
			if (mAllFragment != null) {
				mAllFragment.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
				mAllFragment.setSelectionVisible(twoPanelLayout);
				mAllFragment.setQuickContactEnabled(twoPanelLayout);
				mAllFragment.setDisplayPhoneNumber(true);
			}
		} else {
			// One-pane layout.
			if (mAllFragment != null) {
				mAllFragment
						.setVerticalScrollbarPosition(twoPanelLayout ? View.SCROLLBAR_POSITION_LEFT
								: View.SCROLLBAR_POSITION_RIGHT);
				mAllFragment.setSelectionVisible(twoPanelLayout);
				mAllFragment.setQuickContactEnabled(!twoPanelLayout);
				mAllFragment.setDisplayPhoneNumber(true);
			}
		}
	}

	/**
	 * Asks the host activity to rebuild its menu only when the child reports a menu change. With
	 * no child nothing is invalidated.
	 */
	private void invalidateOptionsMenuIfNeeded() {
		if (isOptionsMenuChanged()) {
			getActivity().invalidateOptionsMenu();
		}
	}

	public boolean isOptionsMenuChanged() {
		return (mAllFragment != null && mAllFragment.isOptionsMenuChanged());
	}

	/**
	 * The parameter shadows the field of the same name, and both callers pass the field. The query
	 * therefore comes from the current request unless a bundle is given. A bundle without the key
	 * yields null, meaning browse mode.
	 */
	private void setDefaultSearchStatus(Bundle savedState,
			ContactsRequest mRequest) {

		if (savedState == null) {
			mSearchString = mRequest.getQueryString();
		} else {
			mSearchString = savedState.getString(EXTRA_KEY_QUERY);
		}
	}

	/**
	 * Single entry for searching, used by view creation, new intents and the child list. In
	 * landscape mode a non-empty query is first offered to SpecialCharSequenceMgrProxy; if it
	 * handles the text, the search box is cleared and no list search runs. Otherwise the list
	 * enters search mode with the index bar hidden. An empty or null query restores browse mode
	 * with the index bar shown.
	 */
	public void onAction(String searchString) {
		mSearchString = searchString;

		if (getIsSearchMode()) {
			if (LenovoContactsFeature.CONTACT_LANDSCAPE && SpecialCharSequenceMgrProxy.handleChars(getActivity(), searchString, null)) {
				if (mAllFragment != null) {
					LenovoSearchView searchView = mAllFragment.getSearchView();
					if (searchView != null) {
						EditText editText = searchView.getEditText();
						if (editText != null) {
							editText.setText("");
						}
					}
				}
			} else {
				// Refreshes filter and pane settings without reapplying the request, because isTab
				// is false.
				configureFragments(false);
				if (mAllFragment != null) {
					mAllFragment.setStartSearch(true);
				}
				if (mAllFragment != null) {
					mAllFragment.setBladeViewShow(false);
				}
				setQueryTextToFragment(searchString);
			}
		} else {
			setQueryTextToFragment("");
			if (mAllFragment != null) {
				mAllFragment.setBladeViewShow(true);
				mAllFragment.setStartSearch(false);
			}
		}

	}

	/**
	 * The query is set first, then the scrollbar follows the child's own isSearchMode: it is shown
	 * only when the child reports it is not searching.
	 */
	private void setQueryTextToFragment(String query) {
		if (mAllFragment != null) {
			mAllFragment.setQueryString(query, false);
			mAllFragment.setVisibleScrollbarEnabled(!mAllFragment
					.isSearchMode());
		}
	}

	/**
	 * Forwards the result to the caller, and closes this activity.
	 */
	public void startActivityAndForwardResult(final Intent intent) {
		// setFlags replaces any flags the intent already had. The caller's extras are copied over
		// so the next activity sees what this one received.
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

		// Forward extras to the new activity
		final Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		StaticUtility1.setActivityIntentInternalComponent(this, intent);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Last menu seen in create or prepare. doFragmentHide closes it and clears the reference, so a
	 * hidden tab leaves no open menu.
	 */
	private Menu peopleActivityMenu = null;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		myLog("contactlistfragment onCreateOptionsMenu");
		inflater.inflate(R.menu.actions, menu);
		MenuItem mMenuItemDelete = menu.findItem(R.id.menu_delete_contact);
		MenuItem shareMenu = menu.findItem(R.id.menu_share_visible_contacts);
		if (!mIsMenuItemEnable) {
			if (mMenuItemDelete != null) {
				mMenuItemDelete.setEnabled(false);
			}
			if (shareMenu != null) {
				shareMenu.setEnabled(false);
			}
		} else {
			if (mMenuItemDelete != null) {
				mMenuItemDelete.setEnabled(true);
			}
			if (shareMenu != null) {
				shareMenu.setEnabled(true);
			}
		}
		peopleActivityMenu = menu;
	}

	/**
	 * Sets the menu item visibilities according to the current state.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		myLog("contactlistfragment onPrepareOptionsMenu");
        // Many items from the shared actions menu are hidden outright. Copy, display settings and
        // SDN depend on the runtime checks made here and below.
        makeMenuItemVisible(menu, R.id.menu_search, false);
        makeMenuItemVisible(menu, R.id.menu_add_contact, false);
        makeMenuItemVisible(menu, R.id.menu_add_group, false);
        makeMenuItemVisible(menu, R.id.menu_delete_contact, false);
		makeMenuItemVisible(menu, R.id.menu_copy, isMenuCopyVisiable());
		makeMenuItemVisible(menu, R.id.menu_share_visible_contacts, false);
        makeMenuItemVisible(menu, R.id.menu_import_export, false);
		makeMenuItemVisible(menu, R.id.menu_contacts_filter, true);
        makeMenuItemVisible(menu, R.id.menu_contact_sort, true);
		makeMenuItemVisible(menu, R.id.menu_accounts, true);
		// Display settings are offered only when ContactsPreferenceActivity.isEmpty reports false
		// for this activity.
		makeMenuItemVisible(menu, R.id.menu_settings, !ContactsPreferenceActivity.isEmpty(getActivity()));
		makeMenuItemVisible(menu, R.id.menu_storage_info, false);
        makeMenuItemVisible(menu, R.id.menu_look_simstorage, false);
		makeMenuItemVisible(menu, R.id.menu_ideafriend_settings, true);
		makeMenuItemVisible(menu, R.id.menu_multi_delete_favorites, false);

		MenuItem itemSetting = menu.findItem(R.id.menu_ideafriend_settings);
		if (itemSetting != null) {
			StaticUtility1.showNewGuideMenuTips(menu, itemSetting, getActivity());
		}

		MenuItem mMenuItemDelete = menu.findItem(R.id.menu_delete_contact);
		MenuItem shareMenu = menu.findItem(R.id.menu_share_visible_contacts);
		if (!mIsMenuItemEnable) {
			if (mMenuItemDelete != null) {
				mMenuItemDelete.setEnabled(false);
			}
			if (shareMenu != null) {
				shareMenu.setEnabled(false);
			}
        } else {
			if (mMenuItemDelete != null) {
				mMenuItemDelete.setEnabled(true);
			}
			if (shareMenu != null) {
				shareMenu.setEnabled(true);
			}
		}

		// The SDN entry needs at least one inserted SIM together with the required platform and
		// operator values. Failing any one of these hides it; with no SIM, for example, it is
		// hidden whatever the platform.
		int insertCount = SIMInfoWrapper.getDefault().getInsertedSimCount();
		if (insertCount <= 0 || IdeafriendAdapter.getPlatForm() != IdeafriendAdapter.Platform.MTK
				|| IdeafriendAdapter.getOperator() != IdeafriendAdapter.Operaters.OVERSEA) {
			makeMenuItemVisible(menu, R.id.menu_show_sdn, false);
		} else {
			makeMenuItemVisible(menu, R.id.menu_show_sdn, true);
		}
		peopleActivityMenu = menu;
	}

	/**
	 * Ids missing from the menu are ignored, so the same calls work on menus that lack some items.
	 */
	private void makeMenuItemVisible(Menu menu, int itemId, boolean visible) {
		final MenuItem item = menu.findItem(itemId);
		if (item != null) {
			item.setVisible(visible);
		}
	}

	/**
	 * Hides every item that onPrepareOptionsMenu manages except menu_contact_sort.
	 */
	private void hideContactAllMenu(Menu menu) {
        makeMenuItemVisible(menu, R.id.menu_search, false);
        makeMenuItemVisible(menu, R.id.menu_add_contact, false);
		makeMenuItemVisible(menu, R.id.menu_add_group, false);
        makeMenuItemVisible(menu, R.id.menu_delete_contact, false);
		makeMenuItemVisible(menu, R.id.menu_copy, false);
		makeMenuItemVisible(menu, R.id.menu_share_visible_contacts, false);
		makeMenuItemVisible(menu, R.id.menu_import_export, false);
		makeMenuItemVisible(menu, R.id.menu_contacts_filter, false);
		makeMenuItemVisible(menu, R.id.menu_accounts, false);
		makeMenuItemVisible(menu, R.id.menu_settings, false);
		makeMenuItemVisible(menu, R.id.menu_storage_info, false);
        makeMenuItemVisible(menu, R.id.menu_look_simstorage, false);
		makeMenuItemVisible(menu, R.id.menu_ideafriend_settings, false);
		makeMenuItemVisible(menu, R.id.menu_multi_delete_favorites, false);
		makeMenuItemVisible(menu, R.id.menu_show_sdn, false);

	}

	/**
	 * Passes the activity to AccountFilterUtil, whereas the filter menu item passes this fragment.
	 * Both use SUBACTIVITY_ACCOUNT_FILTER.
	 */
	public void startAccountFilterActivity() {
		AccountFilterUtil.startAccountFilterActivityForResult(getActivity(), SUBACTIVITY_ACCOUNT_FILTER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        myLog("contactlistfragment onOptionsItemSelected");
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.menu_delete_contact:
                if (MultiChoiceService.isProcessing(2)) {
                    Toast.makeText(getActivity(), R.string.contact_delete_all_tips, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent().setClassName(getActivity().getApplicationContext(),
                        "com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivity").setAction(
                            "android.intent.action.contacts.list.DELETEMULTICONTACTS");
                    StaticUtility1.setActivityIntentInternalComponent(this, intent);
                    startActivity(intent);
                }
                return true;
            case R.id.menu_copy:
                if (MultiChoiceService.isProcessing(2)) {
                    Toast.makeText(getActivity(), R.string.contact_delete_all_tips, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(),
                            "com.lenovo.ideafriend.contacts.activities.ContactImportExportListActivity");
                    intent.putExtra("import_export", false);
                    StaticUtility1.setActivityIntentInternalComponent(this, intent);
                    startActivity(intent);
                }
                return true;
            case R.id.menu_share_visible_contacts:
                Intent intent = new Intent().setClassName(getActivity().getApplicationContext(),
                        "com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivity").setAction(
                            "android.intent.action.contacts.list.SHAREMULTICONTACTS");
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                startActivity(intent);
                return true;
			case R.id.menu_import_export:
		        LenovoReaperApi.trackUserAction ("menuImportExport", "ContactListFragment");
				if (MultiChoiceService.isProcessing(2)) {
				    Toast.makeText(getActivity(), R.string.contact_delete_all_tips, Toast.LENGTH_SHORT).show();
				} else {
				    Intent intent1 = new Intent();
				    intent1.setClassName(getActivity(),
				    "com.lenovo.ideafriend.contacts.activities.ContactImportExportActivity");
				    intent1.putExtra("import_export", true);
				    StaticUtility1.setActivityIntentInternalComponent(this, intent1);
				    startActivity(intent1);
				}
				return true;

		case R.id.menu_accounts:
		        LenovoReaperApi.trackUserAction ("menuAccounts", "ContactListFragment");
				Intent intent1 = new Intent(Settings.ACTION_SYNC_SETTINGS);
				intent1.putExtra(Settings.EXTRA_AUTHORITIES,
						new String[] { ContactsContract.AUTHORITY });
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				StaticUtility1.setActivityIntentInternalComponent(this, intent1);
				startActivity(intent1);
				return true;

        // After showing its dialog, sort breaks out of the switch and reaches the final return
        // false, unlike the other handled items.
        case R.id.menu_contact_sort:
            showContactSortDialog();
            break;

			case R.id.menu_contacts_filter:
				AccountFilterUtil.startAccountFilterActivityForResult(this, SUBACTIVITY_ACCOUNT_FILTER);
				return true;

			case R.id.menu_settings: {
				final Intent intent2 = new Intent(getActivity(),
						ContactsPreferenceActivity.class);
				// The flag is a constant false, so the display-options fragment and its title are
				// always preset on the intent.
				final boolean settingsAreMultiPane = false;
				if (!settingsAreMultiPane) {
					intent2.putExtra(
							PreferenceActivity.EXTRA_SHOW_FRAGMENT,
							DisplayOptionsPreferenceFragment.class.getName());
					intent2.putExtra(
                        PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE,
 							R.string.preference_displayOptions);
				}
				StaticUtility1.setActivityIntentInternalComponent(this, intent2);
				startActivity(intent2);
				return true;
			}

			case R.id.menu_storage_info: {
				Intent intent2 = new Intent();
				intent2.setClassName(getActivity(),
						"com.lenovo.ideafriend.contacts.activities.StorageInfoActivity");
				StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent2);
				startActivity(intent2);
				return true;
			}

			case R.id.menu_ideafriend_settings: {
				LenovoReaperApi.trackUserAction ("menuIdeafriendSettings", "ContactListFragment");
				Intent intent2 = new Intent(getActivity(),
						ContactAndDialSettingActivity.class);
				StaticUtility1.setActivityIntentInternalComponent(this, intent2);
				startActivity(intent2);
				return true;
			}
			
			// The picker returns the chosen contacts to onActivityResult under
			// SUBACTIVITY_DELETE_FAVORITES, where they are unstarred in one service call.
			case R.id.menu_multi_delete_favorites:
				if (MultiChoiceService.isProcessing(2)) {
					Toast.makeText(getActivity(), R.string.contact_delete_all_tips, Toast.LENGTH_SHORT).show();
				} else {
                    final Intent intent2 = new Intent()
                        .setClassName(getActivity().getApplicationContext(),
                            "com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivity")
                        .setAction("android.intent.action.contacts.list.PICKMULTICONTACTS")
                        .putExtra("request_type", 1)
                        .putExtra("toSDCard", true)
                        .putExtra("FavoritesDelete", true);
                    StaticUtility1.setActivityIntentInternalComponent(this, intent2);
                    startActivityForResult(intent2, SUBACTIVITY_DELETE_FAVORITES);
				}

				return true;
			case R.id.menu_show_sdn: {
                Intent intent2 = new Intent()
                    .setClassName(getActivity().getApplicationContext(),
                        "com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivity")
                    .setAction("android.intent.action.contacts.list.SDNMULTICONTACTS");
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowSdn", true);
                intent2.putExtras(bundle);
                StaticUtility1.setActivityIntentInternalComponent(this, intent2);
                startActivity(intent2);
                return true;
			}

		default:
			break;

		}
		return false;
	}

	/**
	 * Same picker as the delete-favorites menu item, but with the add flag. The result arrives
	 * under SUBACTIVITY_ADD_FAVORITES and the chosen contacts are starred.
	 */
	public void addFavoritesContacts() {
		if (MultiChoiceService.isProcessing(2)) {
			Toast.makeText(getActivity(), R.string.contact_delete_all_tips, Toast.LENGTH_SHORT).show();
		} else {
			final Intent intent = new Intent()
				.setClassName(getActivity().getApplicationContext(),
					"com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivity")
				.setAction("android.intent.action.contacts.list.PICKMULTICONTACTS")
				.putExtra("request_type", 1)
				.putExtra("toSDCard", true)
				.putExtra("FavoritesAdd", true);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivityForResult(intent, SUBACTIVITY_ADD_FAVORITES);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (LenovoContactsFeature.CONTACT_LANDSCAPE && mContactDetailLandFragment != null) {
			mContactDetailLandFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case SUBACTIVITY_NEW_CONTACT:
			case SUBACTIVITY_EDIT_CONTACT: {
			// Switches the request to view mode and has the list reload and select the saved
			// contact's Uri, so the landscape detail pane follows the new or edited contact.
			if (resultCode == Activity.RESULT_OK && LenovoContactsFeature.CONTACT_LANDSCAPE && data != null) {
				mRequest.setActionCode(ContactsRequest.ACTION_VIEW_CONTACT);
					mAllFragment.setSelectionRequired(true);
					mAllFragment.reloadDataAndSetSelectedUri(data.getData());
			}
			break;
		}

		case SUBACTIVITY_ADD_FAVORITES: {
			if (data != null) {
				long[] ContactIds = data.getLongArrayExtra("FavoritesAddReturnContactId");
				String[] LookUpKeys = data.getStringArrayExtra("FavoritesAddReturnContactLookUpKey");
				// Ids and lookup keys are paired by index, so both arrays must be non-empty and
				// equally long. For example, three ids with two keys are ignored entirely. Each
				// pair becomes a lookup Uri, and a single service intent stars them all.
				if(ContactIds != null && ContactIds.length > 0 && LookUpKeys != null && LookUpKeys.length > 0 && ContactIds.length == LookUpKeys.length) {
					ArrayList<Uri> listUris = new ArrayList<Uri>();
					if (listUris != null) {
						for(int i=0 ;i<ContactIds.length; i++){
							Uri mLookupUri = ContactsContract.Contacts.getLookupUri(ContactIds[i], LookUpKeys[i]);
							if (mLookupUri != null) {
								listUris.add(mLookupUri);
							}
						}
						Intent serviceIntent = ContactSaveService.createSetMultiStarredIntent(
								getActivity(), listUris, true);
						getActivity().startService(serviceIntent);
					}
				}
			}
			break;
		}
		case SUBACTIVITY_DELETE_FAVORITES: {
			if (data != null) {
				long[] ContactIds = data.getLongArrayExtra("FavoritesDeleteReturnContactId");
				String[] LookUpKeys = data.getStringArrayExtra("FavoritesDeleteReturnContactLookUpKey");
				// Same pairing rules as the add case, but the service intent is built with false,
				// so the listed contacts are unstarred.
				if(ContactIds != null && ContactIds.length > 0 && LookUpKeys != null && LookUpKeys.length > 0 && ContactIds.length == LookUpKeys.length) {
					ArrayList<Uri> listUris = new ArrayList<Uri>();
					if (listUris != null) {
						for(int i=0 ;i<ContactIds.length; i++){
							Uri mLookupUri = ContactsContract.Contacts.getLookupUri(ContactIds[i], LookUpKeys[i]);
							if (mLookupUri != null) {
								listUris.add(mLookupUri);
							}
						}
						Intent serviceIntent = ContactSaveService.createSetMultiStarredIntent(
								getActivity(), listUris, false);
						getActivity().startService(serviceIntent);
					}
				}
			}
			break;
		}
		// Passed unchanged to the child list's own onActivityResult, if a child exists.
		case 222: {
			if (mAllFragment != null) {
				mAllFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
		// Results for the account filter started by the child list are applied to the controller
		// returned by getInstance for this activity.
		case DefaultContactBrowseListFragment.REQUEST_ACTIVITY_CODE_ACCOUNT_FILTER: {
			AccountFilterUtil.handleAccountFilterResult(ContactListFilterController.getInstance(getActivity()),
					resultCode, data);
			break;
		}
		case SUBACTIVITY_ACCOUNT_FILTER: {
			AccountFilterUtil.handleAccountFilterResult(mContactListFilterController, resultCode, data);
			break;
        }

		// The picked data is passed to the child list through onPickerResult.
		case 1: {
			if (resultCode == Activity.RESULT_OK) {
				mAllFragment.onPickerResult(data);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Not a Fragment callback, so it runs only when something calls it. It shows the key to the
	 * landscape detail pane and returns false whatever the pane does.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		myLog("contactlistfragment onKeyDown");
		if (LenovoContactsFeature.CONTACT_LANDSCAPE && mContactDetailLandFragment != null) {
			mContactDetailLandFragment.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * When the activity is embedded (getParent non-null), the check is made on the parent activity
	 * instead.
	 */
	public boolean isTaskRoot() {
		if (getActivity().getParent() != null) {
			return getActivity().getParent().isTaskRoot();
		}
		return super.getActivity().isTaskRoot();
	}

	/**
	 * The nonRoot argument is not used. false is always passed, and with false the framework moves
	 * the task back only when the activity is the root of its task.
	 */
	public boolean moveTaskToBack(boolean nonRoot) {
		if (getActivity().getParent() != null) {
			return getActivity().getParent().moveTaskToBack(false);
		}
		return super.getActivity().moveTaskToBack(false);
	}

	/**
	 * During a search, back clears the search box and calls the child's onResume instead of
	 * leaving. Otherwise a task-root activity sends its task to the background rather than
	 * finishing, and any other activity finishes.
	 */
	public void onBackPressed() {
		myLog("contactlistfragment onBackPressed");
		if (getIsSearchMode()) {
			if (mAllFragment.getSearchView() != null) {
				mAllFragment.getSearchView().clearEditText();
			}
			mAllFragment.onResume();
		} else {
			if (isTaskRoot()) {
				moveTaskToBack(false);
			} else {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		myLog("contactlistfragment onSaveInstanceState");
		outState.putString(EXTRA_KEY_QUERY, this.mSearchString);
		if (LenovoContactsFeature.CONTACT_LANDSCAPE && mContactDetailLandFragment != null) {
			mContactDetailLandFragment.onSaveInstanceState(outState);
		}
	}

	public int getProviderStatus() {
		return 0;
	}

	public ContactBrowseListFragment getListFragment() {
		return mAllFragment;
	}

	private void myLog(String str) {
		if (mLogEnable) {
			Log.e("dev_log", str);
		}
	}

	private ViewGroup actionBarView;

	/**
	 * Caches the action bar view from the host; any host other than IdeafriendMainActivity is cast
	 * to the other base activity type. The title then shows the current sort type, the first
	 * action button opens the new-contact editor, and tapping the title opens the sort dropdown.
	 */
	private void setupActionBar() {
		Activity activity = getActivity();
		if (actionBarView == null) {
			if (activity instanceof IdeafriendMainActivity) {
				actionBarView = (ViewGroup) ((IdeafriendMainActivity) activity)
						.getIdeafriendBaseInterface().getActionBarView(true);
			} else {
				actionBarView = (ViewGroup) ((LenovoReaperActivity) activity)
						.getIdeafriendBaseInterface().getActionBarView(true);
			}
		}

		if (activity instanceof IdeafriendMainActivity) {
			((IdeafriendMainActivity) activity).getIdeafriendBaseInterface().setDisplayOption(
					IdeafriendBaseActivity.DISPLAY_NO_HOME_AS_UP | IdeafriendBaseActivity.DISPLAY_SHOW_SPINNER, true);
		} else {
			((LenovoReaperActivity) activity).getIdeafriendBaseInterface().setDisplayOption(
					IdeafriendBaseActivity.DISPLAY_NO_HOME_AS_UP | IdeafriendBaseActivity.DISPLAY_SHOW_SPINNER, true);
		}

		myLog("mvg = " + actionBarView);
		if (actionBarView != null) {
			mFolderSpinner = actionBarView.findViewById(R.id.title_spinner);
			mSpinnerTextView = (TextView) actionBarView
					.findViewById(R.id.title_name);

			mAccountFilterType = StaticUtility1.getCurrentFilterType();
			// Values outside 0 to 2 fall back to the default-order label, the same as case 0.
			switch (mAccountFilterType) {
				case 0:
					mSpinnerTextView.setText(getActivity().getResources().getString(
							R.string.with_default));
					break;
				case 1:
					mSpinnerTextView.setText(getActivity().getResources().getString(
							R.string.with_account_origin));
					break;
				case 2:
					mSpinnerTextView.setText(getActivity().getResources().getString(
							R.string.with_contact_frequency));
					break;
				default:
					mSpinnerTextView.setText(getActivity().getResources().getString(
							R.string.with_default));
					break;
			}

			if (activity instanceof IdeafriendMainActivity) {
				mButtonContactAdd = ((IdeafriendMainActivity) activity)
						.getIdeafriendBaseInterface().getActionBarButton(0);
				((IdeafriendMainActivity) activity).getIdeafriendBaseInterface()
						.setActionBarButton(
								R.drawable.btn_ideafriend_contact_add,
								"btn_ideafriend_contact_add", 0);
			} else {
				mButtonContactAdd = ((LenovoReaperActivity) activity)
						.getIdeafriendBaseInterface().getActionBarButton(0);
				((LenovoReaperActivity) activity).getIdeafriendBaseInterface()
						.setActionBarButton(
								R.drawable.btn_ideafriend_contact_add,
								"btn_ideafriend_contact_add", 0);
			}
			mButtonContactAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					LenovoReaperApi.trackUserAction ("createNewContact", "ContactListFragment");
					enterNawContactUI();
				}
			});

			mButtonContactAdd.setContentDescription(getActivity().getString(
					R.string.menu_newContact));
			mButtonContactAdd.setVisibility(View.VISIBLE);

			// The dropdown must exist before the click listener below can show it.
			initSpinnerListAdapter();
			mFolderSpinner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			        LenovoReaperApi.trackUserAction ("showPopWindowToSelect", "ContactListFragment");
					mAccountDropdown.show();
				}
			});
		}
	}

	private AccountDropdownPopup mAccountDropdown;

	/**
	 * The popup is built from mActivity and anchored on the title text. A choice dismisses it and
	 * goes through onAccountSpinnerItemClicked, which maps the list position to a sort type.
	 */
	private void initSpinnerListAdapter() {
		mAccountDropdown = new AccountDropdownPopup(mActivity);
		mAccountDropdown.setData(getData());
		mAccountDropdown.setAnchorView(mSpinnerTextView);
		mAccountDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				mAccountDropdown.dismiss();
				onAccountSpinnerItemClicked(position);

			}
		});
	}

	/**
	 * Builds two or three labels; the account-origin entry is added only when
	 * OpenMarketUtils.isLnvDevice() is true. Without that entry, list position 1 means contact
	 * frequency, which is type 2.
	 */
	private List<String> getData() {
		List<String> li = new ArrayList<String>();
		li.add(getActivity().getResources().getString(R.string.with_default));
        if (OpenMarketUtils.isLnvDevice()) {
            li.add(getActivity().getResources().getString(R.string.with_account_origin));
        }
		li.add(getActivity().getResources().getString(R.string.with_contact_frequency));
		return li;
	}

	// Close the Account filter dropDown if it is open
	public void closeAccountDropdown() {
		if (mAccountDropdown != null && mAccountDropdown.isShowing()) {
			try {
				mAccountDropdown.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Current sort type. Every change is mirrored under KEY_FILTER_TYPE in preferences and in
	 * StaticUtility1, so the stored value, the static copy and this field stay equal.
	 */
	private int mAccountFilterType = 0;
	private final String KEY_FILTER_TYPE = "key_account_filter_type";
    public void onAccountSpinnerItemClicked(int position) {
        // Without the account-origin entry the later list positions are shifted by one.
        if(!OpenMarketUtils.isLnvDevice()){
            if(position > 0){ position = position + 1 ;}
        }
        // Choosing the type already in use only records the tracking event. A new choice is
        // committed to preferences, copied to StaticUtility1 and followed by a full list reload.
        // Case 3 starts the account filter activity.
        switch (position) {

            case 0:
                if (this.mPrefEditor != null && this.mAccountFilterType != 0) {
                    this.mAccountFilterType = 0;
                    this.mPrefEditor.putInt(KEY_FILTER_TYPE, this.mAccountFilterType);
                    this.mPrefEditor.commit();
                    StaticUtility1.setCurrentFilterType(this.mAccountFilterType);
                    mAllFragment.reloadData();
                }
                LenovoReaperApi.trackUserAction ("PopWindowSetSortedByDefault", "ContactListFragment");
                break;
            case 1:
                if (this.mPrefEditor != null && this.mAccountFilterType != 1) {
                    this.mAccountFilterType = 1;
                    this.mPrefEditor.putInt(KEY_FILTER_TYPE, this.mAccountFilterType);
                    this.mPrefEditor.commit();
                    StaticUtility1.setCurrentFilterType(this.mAccountFilterType);
                    mAllFragment.reloadData();
                }
                LenovoReaperApi.trackUserAction ("PopWindowSetSortedByAccount", "ContactListFragment");
                break;
            case 2:
                if (this.mPrefEditor != null && this.mAccountFilterType != 2) {
                    this.mAccountFilterType = 2;
                    this.mPrefEditor.putInt(KEY_FILTER_TYPE, this.mAccountFilterType);
                    this.mPrefEditor.commit();
                    StaticUtility1.setCurrentFilterType(this.mAccountFilterType);
                    mAllFragment.reloadData();
                }
                LenovoReaperApi.trackUserAction ("PopWindowSetSortedByFrequency", "ContactListFragment");
                break;
            case 3:
                startAccountFilterActivity();
                LenovoReaperApi.trackUserAction ("PopWindowSetAccountFilter", "ContactListFragment");
                break;
            default:
                break;
        }
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			doFragmentHide();
		} else {
			doFragmentShow();
		}
	}

	/**
	 * The order is: stop the index bar, close the menu and the dropdown, hide both children in one
	 * transaction, then report the page pause.
	 */
	private void doFragmentHide() {
		Log.i(TAG, "doFragmentHide");
		if (mAllFragment != null) {
			mAllFragment.setStopShowBladeView();
		}
		if (peopleActivityMenu != null) {
			peopleActivityMenu.close();
			peopleActivityMenu = null;
		}
		closeAccountDropdown();
        hideAllFragment();
        LenovoReaperApi.trackPagePause (getActivity(), "ContactListFragment");
	}

	/**
	 * Children are shown before the UI config, so the index bar state and any reload apply to
	 * visible fragments.
	 */
	private void doFragmentShow() {
		Log.i(TAG, "doFragmentShow");
		showAllFragment();

		doFragmentUIConfig();

	}

	private void doFragmentUIConfig() {
		Log.i(TAG, "doFragmentUIConfig");
		LenovoReaperApi.trackPageResume (getActivity(), "ContactListFragment");

		// The blade view is shown only outside search mode
		if (!getIsSearchMode()) {
			if (mAllFragment != null) {
				mAllFragment.setBladeViewShow(true);
			}
		} else {
			if (mAllFragment != null) {
				mAllFragment.setBladeViewShow(false);
			}
		}

		// The theme branch casts the activity to both base types it needs and then resets the
		// theme-changed flag, so the index bar theme is applied once per change.
		if (IdeafriendAdapter.THEME_SUPPORT && ((LenovoReaperActivity) getActivity())
				.getIdeafriendBaseInterface().getThemeChangeValue()) {
			BladeView mBladeView = (BladeView) ((ContactsActivity) getActivity())
					.findViewById(R.id.category);
			Theme_Utils.setContactBladeTheme(mBladeView);
		 	((LenovoReaperActivity) getActivity())
		 		.getIdeafriendBaseInterface().setThemeChangeValue(false);
		}
        
        // When AccountFilterActivity reports its state-change flag, the list reloads once and the
        // flag is cleared, so the next show does not reload again.
        if (AccountFilterActivity.getIsshowOnlyHaveNumContasStateChange()) {
            if(mAllFragment != null){
                myLog("mAllFragment.reloadData()");
                mAllFragment.reloadData();
            }
            AccountFilterActivity.setIsshowOnlyHaveNumContasStateChange(false);
        }
	}

	@Override
	public void onTabChanged() {
	}

	@Override
	public void onTabUnchanged() {
	}

	/**
	 * Both children are hidden in a single child transaction. commit schedules it, so the change
	 * takes effect when the transaction runs, not at the call.
	 */
	private void hideAllFragment() {
		FragmentTransaction transation = getChildFragmentManager().beginTransaction();
		if (mAllFragment != null) {
			transation.hide(mAllFragment);
		}

		if (mContactDetailLandFragment != null
				) {
			transation.hide(mContactDetailLandFragment);
		}
		transation.commit();
	}

	/**
	 * Counterpart of hideAllFragment: shows whichever children exist, in one scheduled
	 * transaction.
	 */
	private void showAllFragment() {
		FragmentTransaction transation = getChildFragmentManager().beginTransaction();
		if (mAllFragment != null) {
			transation.show(mAllFragment);
		}

		if (mContactDetailLandFragment != null
				) {
			transation.show(mContactDetailLandFragment);
		}
		transation.commit();
	}

	@Override
	public void setActionBar() {
	}

	/**
	 * Context menu items are handled by the list. With no child the result is false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return mAllFragment != null && mAllFragment.onContextItemSelected(item);
	}

	@Override
	public void onTabHide() {

	}

	@Override
	public boolean onBackKeyPress() {
		boolean flag = false;
		if (getIsSearchMode() && mAllFragment.getSearchView() != null) {
			mAllFragment.getSearchView().clearEditText();
			flag = true;
		}
		return flag;

	}

	private TextView mSpinnerTextView;
	private View mFolderSpinner;
	private View mButtonContactAdd;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updataDoubleViewWidth();
	}

    private View mRootViewContainer = null;
	/**
	 * Splits the window width minus the divider: the list gets a third in landscape and half in
	 * portrait, and the detail and empty views take the rest, so list, divider and right side add
	 * up exactly to the width. Example: a width of 1280 with a 2 px divider in landscape gives
	 * 1278 / 3 = 426 for the list and 1280 - 2 - 426 = 852 for the right side. A portrait width of
	 * 721 with no divider gives 360 and 361.
	 */
	private void updataDoubleViewWidth() {
		if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
			int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			int mLine = 0;
			if (mContactLine != null) {
				mLine = mContactLine.getWidth();
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				LinearLayout.LayoutParams LayoutLeft = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.FILL_PARENT);
				LayoutLeft.width = (width - mLine) / 3;
				if (mContactListView != null) {
					mContactListView.setLayoutParams(LayoutLeft);
				}

				LinearLayout.LayoutParams LayoutRight = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.FILL_PARENT);
				LayoutRight.width = width - mLine - LayoutLeft.width;
				if (mContactEmptyView != null) {
					mContactEmptyView.setLayoutParams(LayoutRight);
				}
				if (mContactDetailView != null) {
					mContactDetailView.setLayoutParams(LayoutRight);
				}
			} else {
				LinearLayout.LayoutParams LayoutLeft = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.FILL_PARENT);
				LayoutLeft.width = (width - mLine) / 2;
				if (mContactListView != null) {
					mContactListView.setLayoutParams(LayoutLeft);
				}

				LinearLayout.LayoutParams LayoutRight = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.FILL_PARENT);
				LayoutRight.width = width - mLine - LayoutLeft.width;
				if (mContactEmptyView != null) {
					mContactEmptyView.setLayoutParams(LayoutRight);
				}
				if (mContactDetailView != null) {
					mContactDetailView.setLayoutParams(LayoutRight);
				}
			}

		}
	}

	/**
	 * Runs on the thread started in onCreate. The flag is stored as true only after
	 * initDefaultGroup returns, so if the process dies before that, seeding repeats on the next
	 * create. initDefaultGroup catches its own errors, so the flag is still set after a failed
	 * seeding.
	 */
	private void initialGroup() {
		boolean isDefaultGroupExist;
		SharedPreferences mSettingPref = getActivity().getSharedPreferences(
				PREFERENCE_SETTINGS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefEditor;
		mPrefEditor = mSettingPref.edit();
		isDefaultGroupExist = mSettingPref.getBoolean("key_default_group_exist", false);
		if (!isDefaultGroupExist) {
			Log.i("DEV", "one time isDefaultGroupExist = "
					+ isDefaultGroupExist);
			initDefaultGroup(mActivity);
			mPrefEditor.putBoolean("key_default_group_exist", !isDefaultGroupExist);
			mPrefEditor.commit();
		}
		Log.i("DEV", "one outside isDefaultGroupExist = "
				+ isDefaultGroupExist);

	}

	/**
	 * The four default groups (vip, family, friend, company worker) are keyed by the id string
	 * stored in Groups.NOTES, "1" to "4". The first query finds which of these ids already exist
	 * among undeleted read-only groups, limited to the fixed local account when isLnvDevice is
	 * true. A missing id is filled in by updating a same-titled group that isGroupNameExist finds,
	 * or else by inserting a new group. An existing id has its title and flags rewritten to the
	 * current labels.
	 */
	private void initDefaultGroup(final Context context) {
		ContentResolver resolver = getActivity().getContentResolver();
		final String oGroupAccountType = "Local Phone Account";
		final String oGroupAccountName = "Phone";
		final String oGroupDataSet = "";
		String[] mProjection = new String[] { Groups.TITLE, Groups.NOTES };
		String mSelection;
		String[] mSelectionArgs = null;
		Cursor mCursor = null;
		StringBuilder oGroupName_vip;
		StringBuilder oGroupName_family;
		StringBuilder oGroupName_friend;
		StringBuilder oGroupName_coWorker;
		try {
			String[] defaultGroupLabel;
			String[] defaultGroupLabelId;
			oGroupName_vip = new StringBuilder(context.getResources().getString(
					R.string.defaultGroupName_vip));
			oGroupName_family = new StringBuilder(context.getResources().getString(
					R.string.defaultGroupName_family));
			oGroupName_friend = new StringBuilder(context.getResources().getString(
					R.string.defaultGroupName_friend));
			oGroupName_coWorker = new StringBuilder(context.getResources().getString(
					R.string.defaultGroupName_companyworker));

			boolean bVipExist = false;
			boolean bFamilyExist = false;
			boolean bFriendExist = false;
			boolean bCoWorkerExist = false;

			String groupVipId = "1";

			String groupFamilyId = "2";

			String groupFriendId = "3";

			String groupCompanyworkerId = "4";

			if (OpenMarketUtils.isLnvDevice()) {
				mSelection = Groups.ACCOUNT_NAME + " =? AND "
						+ Groups.ACCOUNT_TYPE + "= ? AND " + Groups.DELETED
						+ " = '0' AND " + Groups.GROUP_IS_READ_ONLY
						+ " = '1' AND " + Groups.NOTES + " NOT NULL";

				mSelectionArgs = new String[] { oGroupAccountName,
						oGroupAccountType };

			} else {
				mSelection = Groups.DELETED + "='0' AND " + Groups.GROUP_IS_READ_ONLY
						+ " ='1' AND " + Groups.NOTES + " NOT NULL";
			}

			mCursor = resolver.query(Groups.CONTENT_URI, mProjection, mSelection,
					mSelectionArgs, null);

			// Rows whose notes are null are skipped. Since the four ids differ, each row can set
			// at most one flag.
			if (mCursor != null && mCursor.getCount() > 0) {
				String tmpGroupNameId;
				while (mCursor.moveToNext()) {
					tmpGroupNameId = mCursor.getString(1);
					if (tmpGroupNameId != null) {
						if (tmpGroupNameId.equalsIgnoreCase(groupVipId)) {
							bVipExist = true;
						}
						if (tmpGroupNameId.equalsIgnoreCase(groupFamilyId)) {
							bFamilyExist = true;
						}
						if (tmpGroupNameId.equalsIgnoreCase(groupFriendId)) {
							bFriendExist = true;
						}
						if (tmpGroupNameId.equalsIgnoreCase(groupCompanyworkerId)) {
							bCoWorkerExist = true;
						}
					}
				}
			}

			// Index i ties together one group's existence flag, label and id, and also picks the
			// title list in isGroupNameExist.
			Boolean[] bDefaultGroupExist = {
					bVipExist, bFamilyExist,
					bFriendExist, bCoWorkerExist };
			defaultGroupLabel = new String[]{ oGroupName_vip.toString(),
							oGroupName_family.toString(), oGroupName_friend.toString(),
							oGroupName_coWorker.toString() };
			defaultGroupLabelId = new String[]{ groupVipId, groupFamilyId,
							groupFriendId, groupCompanyworkerId };

			String groupLabelId;
			for (int i = 0; i < defaultGroupLabel.length; i++) {

				ContentValues values = new ContentValues();
				// Account columns are written only when isLnvDevice is true, matching the account
				// restriction in the query above.
				if (OpenMarketUtils.isLnvDevice()) {
					values.put(Groups.ACCOUNT_TYPE, oGroupAccountType);
					values.put(Groups.ACCOUNT_NAME, oGroupAccountName);
					values.put(Groups.DATA_SET, oGroupDataSet);
				}
				values.put(Groups.TITLE, defaultGroupLabel[i]);
				values.put(Groups.NOTES, defaultGroupLabelId[i]);
				values.put(Groups.GROUP_IS_READ_ONLY, 1);

				if (!bDefaultGroupExist[i]
						.booleanValue()) { // default group does not exist in DB, insert it

					DefaultGroupItem defaultGrpItem =
							isGroupNameExist(getActivity(), oGroupAccountName,
									oGroupAccountType, i);

					if (defaultGrpItem.isNameExist()) {

						resolver.update(Groups.CONTENT_URI, values,
								Groups._ID + " = " + defaultGrpItem.getGrpId(), null);
					} else {
						resolver.insert(Groups.CONTENT_URI, values);
					}
				} else { // default group exists in DB, update it

					// The update targets rows by the notes id (and by the fixed account when
					// isLnvDevice is true), so every matching row gets the current title.
					groupLabelId = String.valueOf(defaultGroupLabelId[i]);
					if (OpenMarketUtils.isLnvDevice()) {
						mSelection = Groups.ACCOUNT_NAME + " =? AND "
								+ Groups.ACCOUNT_TYPE + " = ? AND "
								+ Groups.NOTES + " = ?";
						mSelectionArgs = new String[] {
								oGroupAccountName, oGroupAccountType, groupLabelId };
					} else {
						mSelection = Groups.NOTES + "=?";
						mSelectionArgs = new String[] { groupLabelId };
					}

					resolver.update(Groups.CONTENT_URI, values, mSelection,
							mSelectionArgs);

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

	}

	/**
	 * Looks for an undeleted group in the given account whose title is in the known name list for
	 * markId (0 vip, 1 family, 2 friend, 3 company worker); each list ends with the current
	 * localized label. The _id of the first matching row is returned. Any other markId falls back
	 * to a notes condition. A failed query leaves the result at not found, with id -1.
	 */
	private DefaultGroupItem isGroupNameExist(Context context,
			String account_name, String account_type, int markId) {
		boolean bIsGroupExist = false;
		long grpId = -1;		
		final String oGroupName_vip = context.getResources().getString(
				R.string.defaultGroupName_vip);
		final String oGroupName_family = context.getResources().getString(
				R.string.defaultGroupName_family);
		final String oGroupName_friend = context.getResources().getString(
				R.string.defaultGroupName_friend);
		final String oGroupName_coWorker = context.getResources().getString(
				R.string.defaultGroupName_companyworker);
		final String[] vipArray = new String[] {
				"'VIP'", "'VIP-\u6700\u91cd\u8981\u7684\u4eba'", 
				"'Vip-\u6700\u91cd\u8981\u7684\u4eba'", "'" + oGroupName_vip + "'" };
		final String[] familyArray = new String[] { 
				"'Family'", "'\u5bb6\u4eba'", "'" + oGroupName_family + "'" };
		final String[] friendArray = new String[] { "'Friends'",
				"'\u670b\u53cb'", "'" + oGroupName_friend + "'" };
		final String[] coworksArray = new String[] {
				"'Coworkers'", "'\u540c\u4e8b'", "'" + oGroupName_coWorker + "'"};
		Cursor cursor = null;
		StringBuilder selectionBuilder = new StringBuilder();
		// The account values are quoted straight into the selection text, and no selection
		// arguments are passed to the query below.
		String selection = Groups.ACCOUNT_NAME + " = '" + account_name
				+ "' AND " + Groups.ACCOUNT_TYPE + " = '" + account_type
				+ "' AND " + Groups.DELETED + " = '0'";
		selectionBuilder.append(selection);
		switch (markId) {
		case 0:
			String vipSelection = " AND " + Groups.TITLE + " IN ( "
					+ converArrayToString(vipArray) + ")";
			selectionBuilder.append(vipSelection);
			break;
		case 1:
			String familySelection = " AND " + Groups.TITLE
					+ " IN ( " + converArrayToString(familyArray) + ")";
			selectionBuilder.append(familySelection);
			break;
		case 2:
			String friendSelection = " AND " + Groups.TITLE
					+ " IN ( " + converArrayToString(friendArray) + ")";
			selectionBuilder.append(friendSelection);
			break;
		case 3:
			String coworkSelection = " AND " + Groups.TITLE
					+ " IN ( " + converArrayToString(coworksArray) + ")";
			selectionBuilder.append(coworkSelection);
			break;
		default:
			String deSelection = " AND " + Groups.NOTES + " = '0xfd'";
			selectionBuilder.append(deSelection);
			break;
		}
		Log.i("DEV", "isGroupNameExist selectionBuilder = "
				+ selectionBuilder.toString());

		try {
			cursor = getActivity().getContentResolver().query(
					Groups.CONTENT_SUMMARY_URI, new String[] { Groups._ID },
					selectionBuilder.toString(), null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					bIsGroupExist = true;
					cursor.moveToFirst();
					grpId = cursor.getLong(0);
				} else {
					bIsGroupExist = false;
					grpId = -1;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return new DefaultGroupItem(grpId, bIsGroupExist);

	}

	/**
	 * Joins the items with commas and drops the trailing one. For example, {"'A'","'B'"} becomes
	 * 'A','B'. A null or empty array gives an empty string.
	 */
	public String converArrayToString(String[] strArray) {
		StringBuilder strBuilder = new StringBuilder();
		if (strArray != null) {
			for (int i = 0; i < strArray.length; i++) {
				strBuilder.append(strArray[i]).append(",");
			}
		}
		if (strBuilder.length() > 0) {
			strBuilder = strBuilder.deleteCharAt(strBuilder.length() - 1);
		}
		return strBuilder.toString();
	}

	/**
	 * In landscape mode the editor is asked to finish after saving and is started for a result
	 * with SUBACTIVITY_NEW_CONTACT. Otherwise it is started without asking for a result.
	 */
	private void enterNawContactUI() {
		final Intent intent = new Intent(Intent.ACTION_INSERT,
				Contacts.CONTENT_URI);
		if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
			intent.putExtra("finishActivityOnSaveCompleted", true);
			StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
			// The result goes to the activity, not straight to this fragment.
			getActivity().startActivityForResult(intent, SUBACTIVITY_NEW_CONTACT);
		} else {
			Log.i("ActionBarAdapter", "create new contact phone");
			StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
			getActivity().startActivity(intent);
		}
	}

    // Filter types: 0 default order, 1 account origin, 2 contact frequency
    private AlertDialog.Builder mDialogBuilder = null;
	private AlertDialog mDialog = null;
	/**
	 * Radio rows for the sort dialog. A row is checked when its position equals
	 * StaticUtility1.getCurrentFilterType(); the comparison uses the raw row position.
	 */
	private class ContactSortDialogAdapter extends BaseAdapter {

		private List<String> mListItems = null;
		private LayoutInflater mInflater = null;

		public ContactSortDialogAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		public void setListItems(List<String> list) {
			mListItems = list;
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int pos) {
			return mListItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			if (mListItems == null || (pos >= mListItems.size())) {
				return null;
			}

			final String curItem = (String) getItem(pos);

			ViewHolder holder;
			// Each row is inflated once and then reused through the ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.away_mode_selector_contact_type_item, null);

				holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);

				convertView.setTag(holder);
			} 

			holder = (ViewHolder) convertView.getTag();
			holder.pos = pos;
			holder.title.setText(curItem);

			// check current select type to select radio button
			if (pos == StaticUtility1.getCurrentFilterType()) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}
			return convertView;
		}

		private final class ViewHolder {
			public int pos;
			public TextView title;
			public RadioButton radioButton;
		}
	}

    /**
     * The dialog is built once and reused. If one exists but is not showing, it is simply shown
     * again, keeping the item list from the first getData call. While it is showing, the call does
     * nothing.
     */
    private void showContactSortDialog() {
    	
    	if ( mDialog == null || mDialog.isShowing() == false) {
    		
        	if ( mDialog != null ) {
        		
        		mDialog.show();
        		return;
        	}
        	

        	final Context context = getActivity();
        	mDialogBuilder  = new AlertDialog.Builder(context);
        	View custonView = LayoutInflater.from(context).inflate(R.layout.away_mode_num_list_dialog_layout, null);
        	
        	ListView listView = (ListView) custonView.findViewById(R.id.listview);
        	
        	ContactSortDialogAdapter adapter = new ContactSortDialogAdapter();
        	adapter.setListItems(getData());
        	listView.setAdapter(adapter);

        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            		// Dismisses first, then applies the choice through the same path as the
            		// dropdown, so position mapping and persistence stay in one place.
            		mDialog.dismiss();

            		onAccountSpinnerItemClicked(position);
            	}

        	});

        	mDialog = mDialogBuilder
        		.setTitle(R.string.contact_list_sort)
        		.setView(custonView)
        		.create();

			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
  
        	mDialog.show();
    	} 	
    }


    /**
     * Receives the child list's actions. In landscape mode, selection and viewing stay inside the
     * detail pane; otherwise viewing starts a separate activity. Edit results come back through
     * onActivityResult with SUBACTIVITY_EDIT_CONTACT.
     */
    private final class ContactBrowserActionListener implements OnContactBrowserActionListener {
        @Override
        public void onSelectionChange() {
            if(LenovoContactsFeature.CONTACT_LANDSCAPE) {
                setupContactDetailFragment(mAllFragment.getSelectedContactUri());
            }
        }

        @Override
        public void onViewContactAction(Uri contactLookupUri) {
            if(LenovoContactsFeature.CONTACT_LANDSCAPE) {
                setupContactDetailFragment(contactLookupUri);
            } else {
				Intent intent = new Intent(Intent.ACTION_VIEW, contactLookupUri);
				// When the view starts from a search, the detail screen is asked to finish on up
				// navigation.
				if (getIsSearchMode()) {
					intent.putExtra("finishActivityOnUpSelected",
							true);
				}
				StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
				startActivity(intent);
            }
        }

        @Override
        public void onCreateNewContactAction() {
            final Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
            // The extras the host activity was launched with are copied onto the insert intent.
            final Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
            startActivity(intent);
        }

        @Override
        public void onEditContactAction(Uri contactLookupUri) {
            final Intent intent = new Intent(Intent.ACTION_EDIT, contactLookupUri);
            final Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.putExtra("finishActivityOnSaveCompleted", true);
            StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
            startActivityForResult(intent, SUBACTIVITY_EDIT_CONTACT);
        }

        @Override
        public void onAddToFavoritesAction(Uri contactUri) {
            // Star state is written straight to the given Uri through the content resolver, on the
            // calling thread.
            final ContentValues values = new ContentValues(1);
            values.put(Contacts.STARRED, 1);
            getActivity().getContentResolver().update(contactUri, values, null, null);
        }

        @Override
        public void onRemoveFromFavoritesAction(Uri contactUri) {
            final ContentValues values = new ContentValues(1);
            values.put(Contacts.STARRED, 0);
            getActivity().getContentResolver().update(contactUri, values, null, null);
        }

        @Override
        public void onCallContactAction(Uri contactUri) {
            // Both interactions cast the host activity to ContactsActivity, so the fragment must
            // be hosted by one to call or text.
            PhoneNumberInteraction.startInteractionForPhoneCall(
                    (ContactsActivity) getActivity(), contactUri);
        }

        @Override
        public void onSmsContactAction(Uri contactUri) {
            PhoneNumberInteraction.startInteractionForTextMessage(
                    (ContactsActivity) getActivity(), contactUri);
        }

        @Override
        public void onDeleteContactAction(Uri contactUri) {
            ContactDeletionInteraction.start(getActivity(), contactUri, false);
        }

        @Override
        public void onFinishAction() {
            getActivity().onBackPressed();
        }

        @Override
        public void onInvalidSelection() {
            ContactListFilter currentFilter = mAllFragment.getFilter();
            ContactListFilter filterTosSet = null;
            // The filter switches between the single-contact and all-accounts types. Only the
            // switch to single-contact skips the list fragment's own notification, and the
            // controller's stored filter is replaced either way.
            if (currentFilter != null && currentFilter.filterType == ContactListFilter.FILTER_TYPE_SINGLE_CONTACT) {
                filterTosSet = ContactListFilter
                        .createFilterWithType(ContactListFilter.FILTER_TYPE_ALL_ACCOUNTS);
                mAllFragment.setFilter(filterTosSet);
            } else {
                filterTosSet = ContactListFilter
                        .createFilterWithType(ContactListFilter.FILTER_TYPE_SINGLE_CONTACT);
                mAllFragment.setFilter(filterTosSet, false);
            }
            mContactListFilterController.setContactListFilter(filterTosSet, true);
        }
    }
}
