/*
 * Read-only provider that decides whether an incoming number gets an away-mode reply, and with
 * which settings. query() reads the shared AwayModeSettings and returns null when away mode is not
 * started, or when checkIsAwayModeQuitNormal reports true. It then checks the number against the
 * effective contact type, passes the current reply settings to the database helper, and returns
 * rows of setting_info. Insert, delete and update do nothing. getType maps the two registered uris
 * to dir and item types.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.data.VIPContacts;
import com.lenovo.ideafriend.utils.contactscache.ContactInfo;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;

public class AwayModeContentProvider extends ContentProvider {
    private static final String TAG = "AwayModeContentProvider";

    private AwayModeSettingDBOpenHelper mAwayModeDataBaseHelper = null;

    /**
     * The base uri matches ALL_ROWS and base plus a numeric segment matches SINGLE_ROW. query
     * ignores the uri and serves both the same way.
     */
    public static final String AUTHORIY = "com.lenovo.ideafriend.awaymode.provider";
    public static final int ALL_ROWS = 1;
    public static final int SINGLE_ROW = 2;
    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORIY + "/setting_info");
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/"
            + "com.lenovo.ideafriend.awaymode.setting_info";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/"
            + "com.lenovo.ideafriend.awaymode.setting_info";
    private AwayModeSettings mAwayModeSettings = null;
    public static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORIY, "setting_info", ALL_ROWS);
        uriMatcher.addURI(AUTHORIY, "setting_info/#", SINGLE_ROW);
    }

    @Override
    public boolean onCreate() {
        mAwayModeDataBaseHelper = new AwayModeSettingDBOpenHelper(getContext(),
                "AwayModeSetting.db", null, 5);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        // the away screen releases its instance when it closes: take the one in use now
        mAwayModeSettings = AwayModeSettings.getInstance(getContext()
                .getApplicationContext());

        // Both early exits return a null cursor. In the started case, quitAwayMode is called
        // before returning.
        if (mAwayModeSettings.isAwayModeStart()) {
            if (mAwayModeSettings.checkIsAwayModeQuitNormal()) {
                mAwayModeSettings.quitAwayMode();
                return cursor;
            }
        } else {
            return cursor;
        }

        // The selection argument carries the caller's phone number, not an SQL clause; it is never
        // passed to the database query.
        if (selection == null || selection.isEmpty()) {
            Log.w(TAG, "query number is null or empty");
            return cursor;
        }

        int effectiveContactType = mAwayModeSettings
                .getEffectiveContactType();
        Log.i(TAG, "query number=" + selection + " effectiveContactType="
                + effectiveContactType);
        // Each case returns null when the number is outside the chosen group, while EVERYONE and
        // any unlisted type value fall through to the reply. Example: with type CONTACTS (1), a
        // number with no entry in ContactsInfoCache gets null.
        switch (effectiveContactType) {
            case AwayModeGlobalVariable.AWAY_MODE_EFFECTIVE_TYPE_VIP:
                if (!VIPContacts.getInstance().isVIPContact(selection)) {
                    Log.i(TAG, selection + " is no vip number then return");
                    return null;
                }
                break;
            case AwayModeGlobalVariable.AWAY_MODE_EFFECTIVE_TYPE_CONTACTS:
                ContactInfo contactInfo = ContactsInfoCache
                        .getContactInfoViaNumberOrEmail(selection);
                if (contactInfo == null) {
                    Log.i(TAG, selection + " is not contact number then return");
                    return null;
                }
                break;
            case AwayModeGlobalVariable.AWAY_MODE_EFFECTIVE_TYPE_EVERYONE:
                break;
            case AwayModeGlobalVariable.AWAY_MODE_EFFECTIVE_TYPE_CUSTOM:
                if (!mAwayModeDataBaseHelper.isPhoneNumberExist(selection)) {
                    Log.w(TAG, selection + " is not custom number then return");
                    return null;
                }
                break;
        }

        // The current reply settings are handed to updateAwayModeSetting before the read. The read
        // has no selection, grouping or order, so it returns all rows of setting_info in the
        // requested projection.
        ContentValues cv = new ContentValues();
        cv.put("autoReplyType", mAwayModeSettings.getAutoReplyType());
        cv.put("smsContent", mAwayModeSettings.getSmsReplyContent());
        cv.put("remindingVoicePath",
                mAwayModeSettings.getVoiceRemindingFilePath());
        cv.put("delayAnswerTime", mAwayModeSettings.getDelayAnswerTime());
        mAwayModeDataBaseHelper.updateAwayModeSetting(cv);
        SQLiteDatabase database = mAwayModeDataBaseHelper
                .getReadableDatabase();
        cursor = database.query("setting_info", projection, null, null, null,
                null, null);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            // An unmatched uri returns null.
            case ALL_ROWS:
                type = CONTENT_TYPE_DIR;
                break;
            case SINGLE_ROW:
                type = CONTENT_TYPE_ITEM;
                break;
        }
        return type;
    }

}
