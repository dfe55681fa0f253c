/*
 * Hosts the favorites list fragment and acts as its multi-select listener. It also starts a
 * multi-contact picker to add favorites. Picker results come back through onActivityResult:
 * request code 1 adds stars and 2 removes them. Each result is turned into lookup URIs and handed
 * to the save service, which does the actual starring. While the fragment is in multi-select mode,
 * Back leaves that mode instead of closing the screen.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lenovo.ideafriend.IdeafriendMainBaseFragment;
import com.lenovo.ideafriend.LenovoReaperActivityNew;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility;
import com.lenovo.ideafriend.contacts.ContactSaveService;
import com.lenovo.ideafriend.contacts.list.FavoriteContactsFragment;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceService;

import java.util.ArrayList;

public class FavoriteContactsActivity extends LenovoReaperActivityNew implements IdeafriendMainBaseFragment.MultiSelectListener {
    private FavoriteContactsFragment mFavoritesFragment = null;
    private boolean onMultiChoiceMode = false;
    private Context mContext = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    	mContext = this;
        setContentView(R.layout.favorite_contacts_activity);
        getActionBar().setTitle(R.string.actionbar_title_favorite);
        // After a configuration change the fragment manager may already hold the fragment, so it
        // is reused rather than added twice. The listener is attached in both branches because the
        // listener is set through a method on the fragment object and is not restored with it.
        mFavoritesFragment = (FavoriteContactsFragment) getFragmentManager().findFragmentById(R.id.favorite_contacts_fragment_container);
        if (null == mFavoritesFragment) {
            mFavoritesFragment = new FavoriteContactsFragment();
            mFavoritesFragment.setMultiSelectListener(this);
            getFragmentManager().beginTransaction().add(R.id.favorite_contacts_fragment_container, mFavoritesFragment).commit();
        } else {
            mFavoritesFragment.setMultiSelectListener(this);
        }
        // Runs the add transaction now so the fragment exists as soon as onCreate returns.
        getFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        if (null != mFavoritesFragment && mFavoritesFragment.getMultiSelMode()) {
            mFavoritesFragment.exitMultiSelMode();
        } else {
            super.onBackPressed();    
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_actionbar_favorite, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_add_to_favorites:
                // Request code 1 is mapped to "add" in onActivityResult.
                manageFavoritesContacts(1);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
    
    public void manageFavoritesContacts(int request) {
        // While the multi-choice service reports work in progress for code 2, only a toast is
        // shown and no picker is started.
        if(MultiChoiceService.isProcessing(2)) {
            Toast.makeText(this, R.string.multichoice_favorite_processing_message, Toast.LENGTH_SHORT).show();	        	       	
        } else {  
            String addOrDelete = "FavoritesAdd";
            Intent intent = new Intent()
                  .setClassName(this, "com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivity")
                  .setAction("android.intent.action.contacts.list.PICKMULTICONTACTS")
                  .putExtra("request_type", 1)
                  .putExtra(addOrDelete, true);
            StaticUtility.setActivityIntentInternalComponent(FavoriteContactsActivity.this , intent);
            // The request code comes back in onActivityResult and decides between adding and
            // removing stars.
            startActivityForResult(intent,request); 
        }     
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed picks are ignored.
        if(Activity.RESULT_OK == resultCode) {
            switch(requestCode) { 
                case 1:
                    handleResultIntent(data,true);
                    break;
                case 2:
                    handleResultIntent(data,false);
                    break;
                default:
                    break;    
            }
        }
    }    
    
    /**
     * Rebuilds each contact's lookup URI from the id array and the lookup-key array, which are
     * paired by index. Nothing happens unless both arrays are present, non-empty and of equal
     * length. Entries whose URI comes back null are skipped, and the remaining list goes to the
     * save service in a single intent.
     */
    private void handleResultIntent(Intent data, boolean isAddtoFavorites){
        if(null != data) {
            long[] contactsId;
            String[] contactsLookUpUri;
            if (isAddtoFavorites) {
                contactsId = data.getLongArrayExtra("FavoritesAddReturnContactId");
                contactsLookUpUri = data.getStringArrayExtra("FavoritesAddReturnContactLookUpKey");
            } else {
                contactsId = data.getLongArrayExtra("FavoritesDeleteReturnContactId");
                contactsLookUpUri = data.getStringArrayExtra("FavoritesDeleteReturnContactLookUpKey");
           }
            if(null != contactsId  && contactsId.length > 0 && null != contactsLookUpUri  && contactsLookUpUri.length > 0 && contactsId.length == contactsLookUpUri.length) {
                ArrayList<Uri> contactUriList = new ArrayList<Uri>();
                if(null != contactUriList) {
                    for (int i = 0; i < contactsId.length; i++) {
                        Uri mLookupUri = ContactsContract.Contacts.getLookupUri(contactsId[i], contactsLookUpUri[i]);
                        if (null != mLookupUri) {
                            contactUriList.add(mLookupUri);
                        }
                    }
                    // The boolean decides whether the listed contacts are starred or unstarred.
                    Intent intent = ContactSaveService.createSetMultiStarredIntent(this, contactUriList, isAddtoFavorites);
                    startService(intent);    
                }
            }
       }
    }
    
    @Override
    public void onMultiSelectModeChange(boolean isMultiChoiceMode) {
        onMultiChoiceMode = isMultiChoiceMode;
    }

    @Override
    public void onMultiSelectedCountChange(int totalcount, int selectedCount) {
        // Rebuilds the options menu so it reflects the new selection count.
        invalidateOptionsMenu();
    }

    @Override
    public void onMultiAllCheckedMenuAction(boolean isAllSelect) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);   
        invalidateOptionsMenu(); 
    }
   
}
