/*
 * Builds a four-page detail screen for one contact inside a ViewPager: about, updates, call log
 * and messages, each a fragment in its own container view. The constructor finds the fragments by
 * tag or creates and adds them, then restores the page index and page flags saved by
 * onSaveInstanceState. setContactData restores the full page list, drops the pages that have no
 * content for the loaded contact, and passes the contact to all four fragments through
 * showContact.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactLoader;
import com.lenovo.ideafriend.contacts.NfcHandler;
import com.lenovo.ideafriend.contacts.detail.ContactDetailFragment.DetailViewEntry;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.DataKind;
import com.lenovo.ideafriend.contacts.util.UriUtils;

import java.util.ArrayList;

public class LenovoContactDetailLayoutController {

    /**
     * Bundle keys written by onSaveInstanceState and read back in initialize; both sides must use
     * the same names.
     */
    private static final String KEY_CONTACT_URI = "contactUri";

    private static final String KEY_CONTACT_HAS_UPDATES = "contactHasUpdates";
    
    private static final String KEY_CURRENT_PAGE_INDEX = "currentPageIndex";
    
    private static final String KEY_CURRENT_NUM_PHONE_NUMBERS = "curNumPhoneNumbers";

    private final Activity mActivity;
    private final LayoutInflater mLayoutInflater;

    private Uri mContactUri;
    private ContactLoader.Result mContactData;
    private boolean mContactHasUpdates;

    /**
     * The four page fragments. They are set in initialize, and each one receives the contact in
     * showContact.
     */
    private ContactDetailFragment mDetailFragment;
    private ContactDetailUpdatesFragment mUpdatesFragment;
    private LenovoContactDetailCalllogFrament mCalllogFragment;
    private LenovoContactDetailMessageFrament mMessageFragment;
    private View mDetailFragmentView;
    private View mUpdatesFragmentView;
    private View mCalllogFragmentView;
    private View mMessageFragmentView;
    private final FragmentManager mFragmentManager;
    private ContactDetailFragment.Listener mContactDetailFragmentListener;

    private final ViewPager mViewPager;

    private LenovoContactDetailViewPagerAdapter mViewPagerAdapter;
    /**
     * All four pages in display order: about, updates, call log, messages.
     */
    private ArrayList<LenovoContactDetailViewPagerAdapter.DetailViewPage> mDetailViewPages = new ArrayList<LenovoContactDetailViewPagerAdapter.DetailViewPage>();
    /**
     * May be missing from the activity layout, which is why updateLyContactPanel checks it for
     * null.
     */
    private View mLyContactPanel;
 
    /**
     * Count of phone entries with non-empty data for the current contact. Zero drops the call log
     * and message pages and hides the panel. The value is saved so that a restore can drop the
     * same pages before new data arrives.
     */
    private int mNumPhoneNumbers = 0;
    
    /**
     * Prepares the Layout Controller with all parameters it requires to function. If
     * savedInstanceState is non-null, the state saved by onSaveInstanceState is restored.
     *
     * @param activity Activity that owns this layout controller
     * @param savedInstanceState The saved instance state this activity was created from, or null if
     *     this is the first setup.
     * @param fragmentManager Fragment Manager for the activity
     * @param viewPager The pager that hosts the detail pages
     * @param contactDetailFragmentListener The listener for the DetailFragment
     */
    public LenovoContactDetailLayoutController(Activity activity, Bundle savedInstanceState,
            FragmentManager fragmentManager, ViewPager viewPager,
            ContactDetailFragment.Listener contactDetailFragmentListener) {
        // A null manager fails at once, before any field is set.
        if (fragmentManager == null) {
            throw new IllegalStateException("Cannot initialize a ContactDetailLayoutController " +
                    "without a non-null FragmentManager");
        }
        mActivity = activity;
        mLyContactPanel = mActivity.findViewById(R.id.lyContactPanel);
        mLayoutInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mFragmentManager = fragmentManager;
        mContactDetailFragmentListener = contactDetailFragmentListener;
        mViewPager = viewPager;
        initialize(savedInstanceState);
    }

    /**
     * Reuses the fragments that the FragmentManager kept under their tags, or creates new ones. It
     * then builds the container views and pages, attaches them to the pager, and on a restore
     * reapplies the saved page removals.
     */
    private void initialize(Bundle savedInstanceState) {
        boolean fragmentsAddedToFragmentManager = true;

        // Find existing fragments from the Fragment Manager
        mDetailFragment =
                (ContactDetailFragment) mFragmentManager.findFragmentByTag(
                        "view-pager-about-fragment");
        mUpdatesFragment =
                (ContactDetailUpdatesFragment) mFragmentManager.findFragmentByTag(
                        "view-pager-updates-fragment");
        mCalllogFragment = (LenovoContactDetailCalllogFrament)mFragmentManager.findFragmentByTag(
        		"view-pager-calllog-fragment");
        mMessageFragment = (LenovoContactDetailMessageFrament)mFragmentManager.findFragmentByTag(
        		"view-pager-message-fragment");

        // Only the about fragment is checked, and that one check decides for all four fragments
        // whether they are created here and added in the transaction below.
        if (mDetailFragment == null) {
            mDetailFragment = new ContactDetailFragment();
            mUpdatesFragment = new ContactDetailUpdatesFragment();
            mCalllogFragment = new LenovoContactDetailCalllogFrament();
            mMessageFragment = new LenovoContactDetailMessageFrament();
            fragmentsAddedToFragmentManager = false;
        }

        mDetailFragment.setListener(mContactDetailFragmentListener);
        NfcHandler.register(mActivity, mDetailFragment);

        // Page 0 is shown unless a saved index is restored.
        int currentPageIndex = 0;
        // Restore the state saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            mContactUri = savedInstanceState.getParcelable(KEY_CONTACT_URI);
            mContactHasUpdates = savedInstanceState.getBoolean(KEY_CONTACT_HAS_UPDATES);
            currentPageIndex = savedInstanceState.getInt(KEY_CURRENT_PAGE_INDEX,0);
            mNumPhoneNumbers = savedInstanceState.getInt(KEY_CURRENT_NUM_PHONE_NUMBERS, 0);
        }

        mDetailFragmentView = mLayoutInflater.inflate(
                R.layout.contact_detail_about_fragment_container, mViewPager, false);
        mUpdatesFragmentView = mLayoutInflater.inflate(
                R.layout.contact_detail_updates_fragment_container, mViewPager, false);
        mCalllogFragmentView = mLayoutInflater.inflate(
        		R.layout.lenovo_contact_detail_callog_fragment_container, mViewPager, false);
        mMessageFragmentView = mLayoutInflater.inflate(
        		R.layout.lenovo_contact_detail_message_fragment_container, mViewPager, false);
        
        mViewPagerAdapter = new LenovoContactDetailViewPagerAdapter();
        mDetailViewPages = new ArrayList<LenovoContactDetailViewPagerAdapter.DetailViewPage>();
        mDetailViewPages.add(new LenovoContactDetailViewPagerAdapter.DetailViewPage(
                mDetailFragmentView,R.string.viewContactTitle, "view-pager-about-fragment"));
        mDetailViewPages.add(new LenovoContactDetailViewPagerAdapter.DetailViewPage(
                mUpdatesFragmentView, R.string.contactDetailUpdates, "view-pager-updates-fragment"));
        mDetailViewPages.add(new LenovoContactDetailViewPagerAdapter.DetailViewPage(
        		mCalllogFragmentView,R.string.calllog,"view-pager-calllog-fragment"));
        mDetailViewPages.add(new LenovoContactDetailViewPagerAdapter.DetailViewPage(
        		mMessageFragmentView,R.string.contact_detail_button_entry_mms,"view-pager-message-fragment"));
        // The adapter gets its own copy to trim, so every page is still known for the next load.
        mViewPagerAdapter.setDetailViewPages(
                new ArrayList<LenovoContactDetailViewPagerAdapter.DetailViewPage>(mDetailViewPages));
        // The container views go into the pager before the fragment transaction, so the container
        // ids it uses are present in the view hierarchy when it executes.
        mViewPager.addView(mDetailFragmentView);
        mViewPager.addView(mUpdatesFragmentView);
        mViewPager.addView(mCalllogFragmentView);
        mViewPager.addView(mMessageFragmentView);
        mViewPager.setAdapter(mViewPagerAdapter);
        if (!fragmentsAddedToFragmentManager) {
            // If we're re-creating this view from a previous state, the Fragment Manager has
            // already created the Fragments from a previous state, so we don't need to bother
            // adding them again.
            final FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.about_fragment_container, mDetailFragment,
                    "view-pager-about-fragment");
            transaction.add(R.id.updates_fragment_container, mUpdatesFragment,
                    "view-pager-updates-fragment");
            transaction.add(R.id.calllog_fragment_container,mCalllogFragment,"view-pager-calllog-fragment");
            transaction.add(R.id.message_fragment_container,mMessageFragment,"view-pager-message-fragment");
            // commitAllowingStateLoss lets the add go through even after state has been saved, and
            // executePendingTransactions runs it immediately instead of later.
            transaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
        // Select the restored page, or the first page on a fresh start.
        mViewPager.setCurrentItem(currentPageIndex);
        
        // On a restore no contact data exists yet, so the saved flags decide which pages are
        // dropped. showContact does nothing until setContactData sets mContactData.
        if (savedInstanceState != null) {
            // Drop the pages that have no content for the restored contact.
            if (!mContactHasUpdates) {
                mViewPagerAdapter.destroyItemByTag("view-pager-updates-fragment");
            }
            
            if (mNumPhoneNumbers <= 0) {
            	mViewPagerAdapter.destroyItemByTag("view-pager-calllog-fragment");
            	mViewPagerAdapter.destroyItemByTag("view-pager-message-fragment");
            }
            updateLyContactPanel();
            showContact();
        }


    }

    /**
     * Hides the panel when the contact has no phone numbers, and does nothing if the layout has no
     * panel.
     */
    private void updateLyContactPanel() {
        if (mLyContactPanel != null) {
            if (mNumPhoneNumbers <= 0) {
                mLyContactPanel.setVisibility(View.GONE);
            } else {
                mLyContactPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects non-null data. Starts again from all four pages, drops the updates page when there
     * are no stream items, and drops the call log and message pages when no phone number with data
     * is found. For example, two phone entries where one has empty data give a count of 1, so
     * those two pages stay.
     */
    public void setContactData(ContactLoader.Result contactData) {
        mContactData = contactData;
        // Each load starts from all pages, so a page dropped for an earlier load can come back.
        mViewPagerAdapter.setDetailViewPages(
                new ArrayList<LenovoContactDetailViewPagerAdapter.DetailViewPage>(mDetailViewPages));
        mViewPagerAdapter.notifyDataSetChanged();
        mContactHasUpdates = !contactData.getStreamItems().isEmpty();
        if (!mContactHasUpdates) {
            mViewPagerAdapter.destroyItemByTag("view-pager-updates-fragment");
        }
        
	// Recounted from zero on each load, so a count from an earlier contact does not carry over.
	mNumPhoneNumbers = 0;
	// calculate how many phone numbers in contact
	final AccountTypeManager accountTypes = AccountTypeManager.getInstance(mActivity);
	for (Entity entity : mContactData.getEntities()) {
	    final ContentValues entValues = entity.getEntityValues();
	    final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
	    final String dataSet = entValues.getAsString(RawContacts.DATA_SET);
	    final long rawContactId = entValues.getAsLong(RawContacts._ID);

	    for (NamedContentValues subValue : entity.getSubValues()) {
		final ContentValues entryValues = subValue.values;
		// Each data row is tagged in place with its raw contact id before it is turned into a
		// DetailViewEntry.
		entryValues.put(Data.RAW_CONTACT_ID, rawContactId);

		final long dataId = entryValues.getAsLong(Data._ID);
		final String mimeType = entryValues.getAsString(Data.MIMETYPE);

		// Data kinds that the account type does not resolve are skipped and never counted.
		final DataKind kind = accountTypes.getKindOrFallback(accountType, dataSet, mimeType);
		if (kind == null) continue;

		final DetailViewEntry entry = DetailViewEntry.fromValues(mActivity, mimeType, kind,
			dataId, entryValues, mContactData.isDirectoryEntry(), mContactData.getDirectoryId());
		final boolean hasData = !TextUtils.isEmpty(entry.data);
		// Only phone entries whose built display data is non-empty are counted.
		if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)&&hasData) {
		    mNumPhoneNumbers++;
		}
	    }
		    
	}
        
        if (mNumPhoneNumbers <= 0) {
        	mViewPagerAdapter.destroyItemByTag("view-pager-calllog-fragment");
        	mViewPagerAdapter.destroyItemByTag("view-pager-message-fragment");
        }

        updateLyContactPanel();
        showContact();
    }

    /**
     * Clears the detail fragment's content and returns the pager to page 0.
     */
    public void showEmptyState() {
        mDetailFragment.setShowStaticPhoto(false);
        mDetailFragment.showEmptyState();
        mViewPager.setCurrentItem(0);
    }

    /**
     * Does nothing until contact data has been set. A lookup URI that differs from the previous
     * one moves the pager back to page 0, while the same URI keeps the current page, for example
     * on a reload. All four fragments then receive the URI and data; for the call log fragment
     * this starts its query.
     */
    private void showContact() {
        if (mContactData != null) {
            final Uri oldLookupUri = mContactUri;
            mContactUri = mContactData.getLookupUri();

            final boolean isNewContactUri = !UriUtils.areEqual(oldLookupUri, mContactUri);
            if (isNewContactUri) {
                resetViewPager();
            }

            mDetailFragment.setData(mContactUri, mContactData);
            mUpdatesFragment.setData(mContactUri, mContactData);
            mCalllogFragment.setData(mContactUri, mContactData);
            mMessageFragment.setData(mContactUri, mContactData);
        }
    }

    /**
     * Put the view pager into 'about mode'
     */
    private void resetViewPager() {

        // Jumps to page 0 without the page animation.
        mViewPager.setCurrentItem(0, false);
    }

    private int getCurrentPageIndex() {
        // Falls back to 0 when there is no pager.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }
    /**
     * Saves the four values that initialize restores: contact URI, updates flag, current page and
     * phone count.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_CONTACT_URI, mContactUri);
        outState.putBoolean(KEY_CONTACT_HAS_UPDATES, mContactHasUpdates);
        outState.putInt(KEY_CURRENT_PAGE_INDEX, getCurrentPageIndex());
        outState.putInt(KEY_CURRENT_NUM_PHONE_NUMBERS, mNumPhoneNumbers);
    }

   
    /**
     * Returns the about fragment, which initialize either found or created.
     */
    public ContactDetailFragment getDetailFragment() {
        return mDetailFragment;
    }
}
