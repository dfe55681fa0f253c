/*
 * Shows a grid of chat backgrounds and stores the chosen one, either globally or for one address.
 * Position 0 is the theme's list background and positions 1 to 4 are the bundled drawables.
 * onCreate reads an optional "number" extra: without it the screen edits the global choice kept in
 * the custom_chat_bg_pref preferences, and with it the per-address row in the chat background
 * provider. getCheckedPosition restores the current choice before loadData builds the adapter. The
 * apply button then turns the position into an image URI and a resource id through
 * getCurrentPictureUriString. Position -1 means nothing is selected and blocks saving.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;
import com.lenovo.ideafriend.theme.Theme_Utils;

import java.util.ArrayList;

public class SelectBgFromDefaultActivity extends LenovoReaperActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Drawable mDefaultDrawable;
    private String mNumber;
    // The image files below must be put into the drawable dir
    private int[] mImageRes = {
            R.drawable.chat_bg_prev1,
            R.drawable.chat_bg_prev2,
            R.drawable.chat_bg_prev3,
            R.drawable.chat_bg_prev4
    };

    /**
     * Parallel to mImageRes: label i names image i, so both arrays must keep the same length and
     * order.
     */
    private int[] mLabelRes = { // here put the labels of each image
            R.string.bg_picture_label1,
            R.string.bg_picture_label2,
            R.string.bg_picture_label3,
            R.string.bg_picture_label4
    };
    private ArrayList<BackgroundItem> mBackgroundItemList;
    private GridView mGridView;
    private BackgroundAdapter mAdapter;
    private Button mApplyButton;
    private CheckBox mCheckBox;
    private ContentResolver mResolver;

    private static final String CUSTOM_CHAT_BG_PREFERENCE = "custom_chat_bg_pref";
    private SharedPreferences mPref;
    private Resources mRes;
    private boolean mIsFromMessageSettings;

    // this info is to get the selected position from DB
    private int[] mResIds = {
            R.drawable.chat_bg_prev1,
            R.drawable.chat_bg_prev2,
            R.drawable.chat_bg_prev3,
            R.drawable.chat_bg_prev4
    };

    /**
     * Entry names matched against the last path segment of a stored image_uri; index i must name
     * the same drawable as mResIds[i], so "chat_bg_prev3" at index 2 means grid position 3.
     */
    private String[] mResNames = {
            "chat_bg_prev1",
            "chat_bg_prev2",
            "chat_bg_prev3",
            "chat_bg_prev4"
    };
    private final int DEFAULT_BG_LABEL_RES = R.string.default_bg_label;

    private int[] mUris = new int[mResIds.length];

    /**
     * Grid position of the selection: 0 is the default background, 1 to 4 are mResIds[0] to
     * mResIds[3], and -1 is none. It is shared by the adapter, the saved state and the apply
     * handler.
     */
    private int mCheckedPosition = -1;

    /**
     * SelectBgFromDefaultActivity provides the default bg display and choose layer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mms_select_bg_from_phone);

        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(this);
        mApplyButton = (Button) findViewById(R.id.apply_bg);
        mCheckBox = (CheckBox) findViewById(R.id.chk_box);
        mApplyButton.setOnClickListener(this);
        mResolver = getContentResolver();
        mRes = getResources();

        Intent it = getIntent();
        mPref = getSharedPreferences(CUSTOM_CHAT_BG_PREFERENCE,
                Context.MODE_PRIVATE);
        // The saved number is read only when there is no intent; a recreated activity otherwise
        // gets the number again from its intent extra.
        if (it != null) {
            mNumber = it.getStringExtra("number");
        } else if(savedInstanceState != null) {
            mNumber = savedInstanceState.getString("number");
        }
        // A missing number means the screen edits the global background, which changes both how
        // the current choice is read and where apply writes it.
        mIsFromMessageSettings = mNumber == null;

        // Using for the last selected position
        if (savedInstanceState != null)  {
            mCheckedPosition = savedInstanceState.getInt("checkedPos");
        } else {
            getCheckedPosition();
        }

        // Load the data of GridView
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("number", mNumber);
        outState.putInt("checkedPos", mCheckedPosition);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This listener is set again on every resume and replaces the previous one.
        mCheckBox.setText(R.string.apply_for_all);
        // The checkbox for giving a warning message when checked
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean checked = mCheckBox.isChecked();
                // Checking is undone at once and restored only by the confirm button. Cancel or
                // dismissing the dialog leaves the box unchecked, and unchecking needs no
                // confirmation.
                if (checked) {
                    mCheckBox.setChecked(false);
                    new AlertDialog.Builder(SelectBgFromDefaultActivity.this)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCheckBox.setChecked(true);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCheckBox.setChecked(false);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mCheckBox.setChecked(false);
                                }
                            })
                            .setTitle(R.string.warning)
                            .setMessage(R.string.will_apply_to_all)
                            .show();
                }
            }
        });

    }

    /**
     * Sets mCheckedPosition from stored settings. The global preferences are matched by drawable
     * entry name: an image_uri ending in "chat_bg_prev3" gives index 2, so position 3. A
     * local_res_id of 0 or less, the default -1 included, selects position 0. An is_local other
     * than 1, or a name found in no entry, leaves -1.
     */
    private void getCheckedPosition() {
        if (mIsFromMessageSettings) {
            int res_id = mPref.getInt("local_res_id", -1);
            String res_uri = mPref.getString("image_uri", "");
            String res_name = res_uri.substring(res_uri.lastIndexOf('/') + 1);
            final int is_local = mPref.getInt("is_local", 1);
            if (is_local == 1) {
                if (res_id > 0) {
                    int i = 0;
                    for (int length = mResNames.length; i < length; i++) {
                        if (mResNames[i].equalsIgnoreCase(res_name)) {
                            mCheckedPosition = i + 1;
                            break;
                        }
                    }
                } else {
                    mCheckedPosition = 0;
                }
            } else {
                mCheckedPosition =  -1;
            }
        } else {
            // Per-address path: the row's local_res_id is compared with mResIds by value instead
            // of by entry name.
            Cursor cur = mResolver.query(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI,
                    new String[] {
                            "is_local", "local_res_id"
                    }, "address=?", new String[] {
                    mNumber
            }, null);
            if (cur != null) {
                try {
                    // No row for this address means it uses the global background, so the same
                    // preference lookup as above is repeated.
                    if (cur.getCount() == 0) {
                        int res_id = mPref.getInt("local_res_id", -1);
                        final int is_local = mPref.getInt("is_local", 1);
                        String res_uri = mPref.getString("image_uri", "");
                        String res_name = res_uri.substring(res_uri.lastIndexOf('/') + 1);

                        if (is_local == 1) {
                            if (res_id > 0) {
                                int i = 0;
                                for (int length = mResNames.length; i < length; i++) {
                                    if (mResNames[i].equalsIgnoreCase(res_name)) {
                                        mCheckedPosition = i + 1;
                                        break;
                                    }
                                }
                            } else {
                                mCheckedPosition = 0;
                            }
                        } else {
                            mCheckedPosition =  -1;
                        }
                    } else {
                        cur.moveToFirst();
                        final int is_local = cur.getInt(0);
                        final int res_id = cur.getInt(1);

                        if (is_local == 1) {
                            if (res_id > 0) {
                                int i = 0;
                                for (int length = mResIds.length; i < length; i++) {
                                    if (res_id == mResIds[i]) {
                                        mCheckedPosition = i + 1;
                                        break;
                                    }
                                }
                            } else {
                                // A stored id of 0 or less is taken as the position itself; apply
                                // stores 0 for the default background.
                                mCheckedPosition = res_id;
                            }
                        } else {
                            mCheckedPosition =  -1;
                        }
                    }
                } catch (Exception e) {
                    Log.e("SelectBgFromDefaultActivity", "exception occurs:" + e.toString());
                } finally {
                    cur.close();
                }
            }
        }
    }

    /**
     * Builds the grid list in position order. Index 0 is the theme's list_bg drawable with the
     * default label, then mImageRes[i] with mLabelRes[i] sits at index i + 1, matching the offset
     * used with mResIds. The adapter receives the position found by getCheckedPosition or restored
     * from saved state.
     */
    private void loadData() {
        mDefaultDrawable = Theme_Utils.getDrawableByName("list_bg", R.drawable.list_bg);
        mBackgroundItemList = new ArrayList<BackgroundItem>();
        Resources res = getResources();

        // First try to set up the default bg data
        BackgroundItem item = new BackgroundItem(mDefaultDrawable, res.getString(DEFAULT_BG_LABEL_RES));
        // add default image into the array list
        mBackgroundItemList.add(item);

        for (int i = 0; i < mImageRes.length; ++i) {
            item = new BackgroundItem(res.getDrawable(mImageRes[i]), res.getString(mLabelRes[i]));
            mBackgroundItemList.add(item);
        }

        mAdapter = new BackgroundAdapter(this, mBackgroundItemList);
        mAdapter.setCheckedPos(mCheckedPosition);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the already selected cell does nothing; otherwise the adapter is told the new
        // position and redrawn.
        if (mCheckedPosition != position) {
            mCheckedPosition = position;
            mAdapter.setCheckedPos(position);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the selection to the stored image_uri value: null for -1, which onClick treats as
     * nothing chosen, and an empty string for the default background. Any other position gives an
     * android.resource URI built from package, type and entry name, so position 1 ends in
     * "/drawable/chat_bg_prev1".
     */
    public String getCurrentPictureUriString() {
        if (mCheckedPosition == -1) {
            return null;
        } else if (mCheckedPosition == 0) {
            return "";
        }

        final int selected_res_id = mResIds[mCheckedPosition - 1];
        final Uri uri = Uri.parse("android.resource://" + mRes.getResourcePackageName(selected_res_id)
                + "/" + mRes.getResourceTypeName(selected_res_id) + "/"
                + mRes.getResourceEntryName(selected_res_id));
        return uri.toString();
    }


    /**
     * Click to decide the background wallpaper to the contact.
     */
    @Override
    public void onClick(View v) {
        ContentValues values = new ContentValues();

        final String uriString = getCurrentPictureUriString();
        if (uriString == null) {
            Toast.makeText(this, R.string.no_selected_bg, Toast.LENGTH_SHORT).show();
            return;
        }

        values.put("image_uri", uriString);
        values.put("is_local", 1);
        // The default position is stored as-is, and -1 cannot reach here because of the null check
        // above; other positions store the drawable's resource id, which getCheckedPosition later
        // compares with mResIds.
        final int localRes = (mCheckedPosition == 0 || mCheckedPosition == -1) ? mCheckedPosition : mResIds[mCheckedPosition - 1];
        values.put("local_res_id", localRes);
        if (mIsFromMessageSettings || mCheckBox.isChecked()) { // set to all background when checked or from entrance of message settings
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString("image_uri", uriString);
            editor.putInt("is_local", 1);
            editor.putInt("local_res_id", localRes);
            editor.commit();

            // Deleting every provider row makes each address fall back to the global preferences,
            // as getCheckedPosition does when its query finds no row.
            if (mCheckBox.isChecked()) {
                mResolver.delete(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI, null, null);
            }
        } else {

            // Per-address save: the address goes into the values so that an insert creates the row
            // keyed by this number.
            values.put("address", mNumber);
            Cursor cur = mResolver.query(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI,
                    new String[] { "address" }, "address=?", new String[] { mNumber }, null);
            // Without a cursor the row's existence is unknown, so the screen ends with
            // RESULT_CANCELED and a failure toast.
            if (cur == null) {
                setResult(RESULT_CANCELED);
                Toast.makeText(this, R.string.apply_fail, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                Log.e("background",
                        "select from default-----count=" + cur.getCount());
                // Zero rows means insert; otherwise the existing row for this address is updated.
                if (cur.getCount() == 0) {
                    mResolver.insert(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI, values);
                } else {
                    mResolver.update(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI, values,
                            "address=?", new String[] { mNumber });
                }
            } catch (Exception e) {
                Log.e("background",
                        "Database operation exception" + e.toString());
            } finally {
                cur.close();
            }
        }

        // RESULT_OK lets SetChatBackgroundActivity close itself as well when a number was given.
        setResult(RESULT_OK);
        Toast.makeText(this, R.string.apply_success, Toast.LENGTH_SHORT).show();
        finish();

    }
}
