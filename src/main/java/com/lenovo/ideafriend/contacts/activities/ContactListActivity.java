/*
 * Shows the contact list layout and routes new intents, key presses, activity results and back
 * presses to the ContactListFragment that the layout attaches. That fragment is captured in
 * onAttachFragment. Until it arrives, keys and back fall through to the base behaviour, while new
 * intents and results reach no fragment. getActionBar falls back to the parent activity's bar when
 * this activity has none of its own.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactsActivity;
import com.lenovo.ideafriend.contacts.list.ContactListFragment;

public class ContactListActivity extends ContactsActivity {
	private ContactListFragment mContactListFragment;

	@Override
	public void onCreate(Bundle savedState) {
		getIdeafriendBaseInterface().setDisplayOption(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM, false);
		super.onCreate(savedState);
		setContentView(R.layout.lenovo_contact_list_activity);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Only a ContactListFragment is recorded. Any other attached fragment leaves the field
		// unchanged.
		if (fragment instanceof ContactListFragment) {
			mContactListFragment = (ContactListFragment) fragment;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mContactListFragment != null) {
			mContactListFragment.onNewIntent(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment handles the key first. The base handler runs only when there is no fragment
		// or the fragment returns false.
		return mContactListFragment != null && mContactListFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the fragment. super.onActivityResult is not called, and a result
		// arriving with no fragment is dropped.
		if (mContactListFragment != null) {
			mContactListFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (mContactListFragment != null) {
			// When a fragment is present, back handling is left to it and super.onBackPressed is
			// not called here.
			mContactListFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	public ContactListFragment getContactListFragment() {
		return mContactListFragment;
	}

	@Override
	public ActionBar getActionBar() {
		ActionBar actionBar = super.getActionBar();
		// This is null when the activity has no bar of its own. The parent's bar is then used if a
		// parent exists; otherwise null is returned.
		if (actionBar == null) {
			if (getParent() != null) {
				actionBar = getParent().getActionBar();
			}
		}
		return actionBar;
	}
}
