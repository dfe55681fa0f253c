/*
 * Shows a dialog with one text field for a contact group's name and, on OK, starts
 * ContactSaveService either to create a group or to rename an existing one. An intent action of
 * ACTION_INSERT means create; any other action makes the fragment load the group's metadata
 * through a loader, fill the field with the current name and keep the group id for the rename.
 * Values pass between onCreate, the loader callback, the dialog and the save step through fields.
 * Most of those fields are written to the saved-instance bundle and read back in onCreate, so a
 * recreated fragment resumes with them.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactSaveService;
import com.lenovo.ideafriend.contacts.GroupMetaDataLoader;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;

public class GroupEditorDialogFragment extends DialogFragment {

    private Context mContext;
    private Uri mGroupUri;

    /**
     * Row id of the group being renamed, taken from column 3 of the metadata cursor and sent with
     * the rename intent; it stays 0 until the metadata arrives or is restored.
     */
    private long mGroupId;
    private String mTitle;
    private String mGroupName;
    /**
     * Name the group had when loaded; it pre-fills the field and is compared with the edited text
     * to decide whether anything must be saved. It is null when creating.
     */
    private String mOriginGroupName;
    private String mAccountName;
    private String mAccountType;
    private String mAccountDataset;
    private AccountWithDataSet mAccountWithDataSet;

    private EditText mGroupNameEdit;
    private String mIntentAction;
    /**
     * True only for ACTION_INSERT; it selects create over rename and skips loading metadata.
     */
    private boolean mCreateGroup;


            /**
             * The account is held in a field, not in the arguments, and is kept with the saved
             * state, so a recreated fragment comes back with the same account.
             */
            public static synchronized GroupEditorDialogFragment newInstance(String title, String intentAction,
                    Uri groupUri, AccountWithDataSet accountWithDataSet) {
        final GroupEditorDialogFragment instance = new GroupEditorDialogFragment();

        instance.setAccount(accountWithDataSet);

        // These keys are read back in onCreate on a first start; onSaveInstanceState writes the
        // same keys for a restart.
        final Bundle args = new Bundle();
        args.putString("mTitle", title);
        args.putString("mIntentAction", intentAction);
        args.putParcelable("mGroupUri", groupUri);
        instance.setArguments(args);
        return instance;
    }

            public void setAccount(AccountWithDataSet accountWithDataSet) {
        mAccountWithDataSet = accountWithDataSet;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mContext = getActivity();
        // With saved state the loader is not started again here; name, id and account come from
        // the bundle instead.
        if (savedState != null) {
            restoreSavedState(savedState);
        } else {
            mIntentAction = getArguments().getString("mIntentAction");
            mGroupUri = getArguments().getParcelable("mGroupUri");
            mTitle = getArguments().getString("mTitle");
            // Any other action, including a null one, is treated as a rename of the group at
            // mGroupUri.
            mCreateGroup = Intent.ACTION_INSERT.equals(mIntentAction);
            if(!mCreateGroup){
                getLoaderManager().initLoader(LOADER_GROUP_META_DATA, null, mGroupMetaDataLoaderListener);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.group_name_edit_dialog, null, false);
        mGroupNameEdit = (EditText) view.findViewById(R.id.group_name_edit_field);
        ButtonClickListener btnClickListener = new ButtonClickListener();
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, btnClickListener);
        builder.setNegativeButton(R.string.cancel, btnClickListener);
        // Pre-fill only when the original name is already known, as after a restore; if the
        // metadata arrives after the view exists, bindGroupMetaData fills the field instead.
        if (mGroupNameEdit != null && mOriginGroupName !=null ) {
            mGroupNameEdit.setText(mOriginGroupName);
        }
        return builder.create();
    }


    /**
     * OK runs the validate-and-save path; Cancel just dismisses.
     */
    private class ButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                doSaveAction();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
            }
        }
    }

    private static final int LOADER_GROUP_META_DATA = 1;

    /**
     * Builds a GroupMetaDataLoader for mGroupUri and hands the cursor to bindGroupMetaData; reset
     * has nothing to release because no cursor is kept.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mGroupMetaDataLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public CursorLoader onCreateLoader(int id, Bundle args) {
                return new GroupMetaDataLoader(mContext, mGroupUri);
            }
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                bindGroupMetaData(data);
                }
            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                }
    };

    /**
     * Order of checks: empty text shows a toast and saves nothing; text equal to the original name
     * just dismisses; otherwise the trimmed text is sent to the service. Since the change test
     * uses untrimmed text, "Work " against an original "Work" counts as a change and is saved as
     * "Work".
     */
    private void doSaveAction() {
        if (!hasValidGroupName()) {
            Toast.makeText(mContext, getString(R.string.missing_required_name), Toast.LENGTH_SHORT).show();
            } else {
            if (hasNameChange()) {
                final String trimmedName = mGroupNameEdit.getText().toString().trim();
                final Activity activity = getActivity();
                if (mCreateGroup) {
                    // Without an account, the group goes to the local phone account
                    AccountWithDataSet account = mAccountWithDataSet;
                    if(account == null){
                        account = new AccountWithDataSet("Phone","Local Phone Account",null);
                    }
                    // The activity class and the action string "saveCompleted" go to the service
                    // with the new group's account and name.
                    Intent intent = ContactSaveService.createNewGroupIntent(
                            mContext, account,trimmedName, null,
                            activity.getClass(), "saveCompleted");
                    mContext.startService(intent);
                } else {
                        // Renames by mGroupId, so it depends on the metadata having been bound or
                        // restored first; the rename uses the action string "renamesaveCompleted".
                        Intent serviceIntent = ContactSaveService.createGroupRenameIntent(
                                mContext, mGroupId, trimmedName, activity.getClass(), "renamesaveCompleted");
                        mContext.startService(serviceIntent);
                }

                } else {
            dismiss();
                }
            }

    }

    /**
     * Column order of the metadata cursor: 0 account name, 1 account type, 2 data set, 3 group id,
     * 4 title. An empty cursor leaves every field unchanged.
     */
    private void bindGroupMetaData(Cursor cursor) {
        if (cursor.moveToFirst()) {
            mOriginGroupName = cursor.getString(4);
            mAccountName = cursor.getString(0);
            mAccountType = cursor.getString(1);
            mAccountDataset = cursor.getString(2);
            mGroupId = cursor.getLong(3);
            if (mGroupNameEdit != null) {
                mGroupNameEdit.setText(mOriginGroupName);
                final Editable text = mGroupNameEdit.getText();
                // Puts the cursor at the end of the loaded name, so typing appends to it.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }

        }
    }

    /**
     * False while the field does not exist yet or is empty; text of only spaces counts as
     * non-empty here.
     */
    private boolean hasValidGroupName() {
        return (mGroupNameEdit != null && !TextUtils.isEmpty(mGroupNameEdit.getText()));
    }

    private boolean hasNameChange() {
        // Compares the raw field text with the original name; with a null original, as when
        // creating, any text counts as a change.
        return mGroupNameEdit != null && !mGroupNameEdit.getText().toString().equals(mOriginGroupName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 300 ms later on the main thread; it makes the field focusable, requests focus and
        // toggles the soft keyboard.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    if (mGroupNameEdit != null) {
                        mGroupNameEdit.setFocusable(true);
                        mGroupNameEdit.setFocusableInTouchMode(true);
                        mGroupNameEdit.requestFocus();
                        InputMethodManager inputManager =
                            (InputMethodManager)mGroupNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 300);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here match those read in restoreSavedState.
        outState.putString("mTitle", mTitle);
        outState.putString("mGroupName", mGroupName);
        outState.putString("mAccountName", mAccountName);
        outState.putString("mAccountType", mAccountType);
        outState.putString("mAccountDataset", mAccountDataset);
        outState.putString("mIntentAction", mIntentAction);
        outState.putString("mOriginGroupName", mOriginGroupName);
        outState.putParcelable("mGroupUri", mGroupUri);
        outState.putLong("mGroupId", mGroupId);
        outState.putBoolean("mCreateGroup", mCreateGroup);
        // AccountWithDataSet has no CREATOR of its own, so a parcel would give back a plain Account.
        if (mAccountWithDataSet != null) {
            // Stored as name, type and data set, in that order, and rebuilt in the same order on
            // restore.
            outState.putStringArray("mAccountWithDataSet", new String[] { mAccountWithDataSet.name,
                    mAccountWithDataSet.type, mAccountWithDataSet.dataSet });
        }
    }


    /**
     * Missing keys come back as null, 0 or false; the account is replaced only when its string
     * array is present.
     */
    public void restoreSavedState(Bundle savedState) {
        if (savedState != null) {
            mTitle = savedState.getString("mTitle");
            mGroupName = savedState.getString("mGroupName");
            mAccountName = savedState.getString("mAccountName");
            mAccountType = savedState.getString("mAccountType");
            mAccountDataset = savedState.getString("mAccountDataset");
            mIntentAction = savedState.getString("mIntentAction");
            mOriginGroupName = savedState.getString("mOriginGroupName");
            mGroupUri = savedState.getParcelable("mGroupUri");
            mGroupId = savedState.getLong("mGroupId");
            mCreateGroup = savedState.getBoolean("mCreateGroup");
            final String[] account = savedState.getStringArray("mAccountWithDataSet");
            if (account != null) {
                mAccountWithDataSet = new AccountWithDataSet(account[0], account[1], account[2]);
            }
        }
    }
}
