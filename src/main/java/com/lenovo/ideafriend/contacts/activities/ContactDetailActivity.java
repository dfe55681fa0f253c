/*
 * Shows one contact from the URI in the launching intent and keeps menu state in step with the
 * loaded data. The ContactLoader result is held in mContactData and handed to the layout
 * controller; each load calls invalidateOptionsMenu so onPrepareOptionsMenu matches the menu items
 * to it. Menu choices go to ContactDetailController's static requests or to other activities, and
 * their results come back through onActivityResult by request code. A join result replaces the
 * intent's data and restarts the loader, so onCreateLoader builds a loader for the new URI.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.app.LoaderManager;
import android.content.Entity;
import android.content.Intent;
import android.content.Loader;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.ContactLoader;
import com.lenovo.ideafriend.contacts.detail.ContactDetailController;
import com.lenovo.ideafriend.contacts.detail.LenovoContactDetailLayoutController;

/**
 * The contact detail that a contact row opens (ACTION_VIEW on a contact URI, and the string
 * ContactListFragment starts for action code 140): the about, updates, call log and message pages
 * of LenovoContactDetailLayoutController, fed by a ContactLoader. The menu adds the contact to the
 * favourites or takes it out, and sets its ringtone (the ringtone picker's choice), both through
 * ContactDetailController's requests; it also opens the contacts joined in this one
 * (ContactDetailJoinActivity), whose result names the contact shown afterwards.
 */
public class ContactDetailActivity extends LenovoReaperActivity
        implements LoaderManager.LoaderCallbacks<ContactLoader.Result> {
    /**
     * The loader id and the two request codes are separate number spaces, so both can be 1.
     */
    private static final int LOADER_DETAILS = 1;
    private static final int REQUEST_CODE_PICK_RINGTONE = 1;
    private static final int REQUEST_CODE_JOIN = 2;

    private LenovoContactDetailLayoutController mContactDetailLayoutController;
    /**
     * Null until the first load arrives; the menu hides every item that needs it until then.
     */
    private ContactLoader.Result mContactData;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.contact_detail_activity);
        // The controller restores its own state from savedState and saves it in
        // onSaveInstanceState below.
        mContactDetailLayoutController = new LenovoContactDetailLayoutController(this, savedState,
                getFragmentManager(), (ViewPager) findViewById(R.id.pager), null);
        // initLoader reuses a loader that is still alive, as after a rotation, so onCreateLoader
        // runs only when none exists.
        getLoaderManager().initLoader(LOADER_DETAILS, null, this);
        // The shared controller is given this activity with init before start is called.
        ContactDetailController.getInstance().init(this);
        ContactDetailController.getInstance().start(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mContactDetailLayoutController.onSaveInstanceState(outState);
    }

    @Override
    public Loader<ContactLoader.Result> onCreateLoader(int id, Bundle args) {
        // Read from the current intent each time, so after setIntent in onActivityResult the
        // restarted loader loads the joined contact.
        final Uri lookupUri = getIntent().getData();
        return new ContactLoader(this, lookupUri, true, true, true);
    }

    @Override
    public void onLoadFinished(Loader<ContactLoader.Result> loader, ContactLoader.Result data) {
        // A contact that is gone (deleted meanwhile) closes the screen.
        if (data == null || !data.isLoaded()) {
            finish();
            return;
        }
        mContactData = data;
        setTitle(data.getDisplayName());
        mContactDetailLayoutController.setContactData(data);
        // Reruns onPrepareOptionsMenu so the favourite items follow the starred flag just loaded.
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<ContactLoader.Result> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_contact, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Once loaded, exactly one of the add and remove favourite items shows, chosen by the
        // starred flag; before the load, all four items are hidden.
        final boolean starred = mContactData != null && mContactData.getStarred();
        menu.findItem(R.id.menu_add_favorite).setVisible(mContactData != null && !starred);
        menu.findItem(R.id.menu_delete_favorite).setVisible(starred);
        menu.findItem(R.id.menu_set_ringtone).setVisible(mContactData != null);
        menu.findItem(R.id.menu_joined_contacts).setVisible(mContactData != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add_favorite:
        case R.id.menu_delete_favorite:
            // These items are visible only after a load, so mContactData is set here. The last
            // argument is true for add and false for remove.
            ContactDetailController.addRemoveContactFavorite(this, mContactData.getLookupUri(),
                    null, item.getItemId() == R.id.menu_add_favorite);
            return true;
        case R.id.menu_set_ringtone:
            startActivityForResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
                    .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false),
                    REQUEST_CODE_PICK_RINGTONE);
            return true;
        case R.id.menu_joined_contacts: {
            // One id per entity of the contact, e.g. a contact made of three raw contacts gives an
            // array of three ids.
            final long[] rawIds = new long[mContactData.getEntities().size()];
            int i = 0;
            for (Entity entity : mContactData.getEntities()) {
                rawIds[i++] = entity.getEntityValues().getAsLong(RawContacts._ID);
            }
            startActivityForResult(new Intent(this, ContactDetailJoinActivity.class)
                    .setData(mContactData.getLookupUri())
                    .putExtra("contactDetailJoinRawIds", rawIds), REQUEST_CODE_JOIN);
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_RINGTONE && resultCode == RESULT_OK
                && mContactData != null) {
            // "Default" is stored as no ringtone of the contact's own.
            final Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // No pick, or the system default, passes null; any other pick passes the ringtone URI
            // as a string.
            ContactDetailController.setContactRingtone(this, mContactData.getLookupUri(),
                    picked == null || RingtoneManager.isDefault(picked) ? null : picked.toString(),
                    null, false);
        } else if (requestCode == REQUEST_CODE_JOIN && data != null && data.getData() != null) {
            // A copy of the intent with the new data, so later calls to getIntent see the contact
            // chosen in the join screen.
            setIntent(new Intent(getIntent()).setData(data.getData()));
            // restartLoader drops the old loader and calls onCreateLoader again, which reads the
            // new URI.
            getLoaderManager().restartLoader(LOADER_DETAILS, null, this);
        }
    }
}
