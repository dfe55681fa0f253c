/*
 * Static helpers that maintain the auto-record number table through the AutoRecordProvider content
 * URI, and decide whether a call should be recorded. List edits are built as
 * ContentProviderOperation batches and applied in a single applyBatch call; single-row inserts and
 * updates go through the ContentResolver directly. The record decision reads a mode from the
 * default shared preferences. Depending on that mode, it then checks the contacts provider through
 * PhoneLookup or this app's own table. The class keeps no state between calls, and most provider
 * calls are wrapped so that a failure becomes a false, null, 0 or logged no-op result.
 */
package com.lenovo.ideafriend.autorecord;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.lenovo.ideafriend.autorecord.data.AutoRecordData;
import com.lenovo.ideafriend.autorecord.provider.AutoRecordDBHelper.AutoRecordDatabase;
import com.lenovo.ideafriend.autorecord.provider.AutoRecordDBHelper.AutoRecordDatabase.TableAutoRecordNumber.TABLE_COLUMNS;
import com.lenovo.ideafriend.autorecord.provider.AutoRecordProvider;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.ContactInfoHelper;
import com.lenovo.ideafriend.contacts.ContactsUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class AutoRecordSuperHelper {
    private final static String TAG = AutoRecordSuperHelper.class.getSimpleName();

    /**
     * Preference keys read from the default SharedPreferences: the first holds a boolean on/off
     * switch, the second an int mode that takes one of the mode constants below.
     */
    private static final String AUTO_RECORD_SERVICE_KEY = "pref_auto_record_service";
    private static final String AUTO_RECORD_MODE_KEY = "pref_auto_record_mode";

    // auto record modes
    private static final int AUTO_RECORD_ALL = 0;
    /**
     * Mode values 0 to 3 as stored under AUTO_RECORD_MODE_KEY; checkAutoRecordCall maps each one
     * to a rule and treats any other value as do-not-record.
     */
    private static final int AUTO_RECORD_CONTACTS = 1;
    private static final int AUTO_RECORD_NUMBER_BESIDES_CONTACTS = 2;
    private static final int AUTO_RECORD_NUMBER = 3;

    /**
     * Moves the table toward the numbers list. Numbers not already present (judged by
     * PhoneNumberUtils.compare) are inserted, and entries of mExistNumbers missing from numbers
     * are deleted, all in one batch. Returns -1 when there is nothing to change, the count of
     * inserts plus deletes on success, or 0 if the batch throws. Example: numbers [A, B],
     * mExistNumbers [B, C], table holding B: A is inserted, C is deleted, B is left alone, and the
     * result is 2.
     */
    public static int addOrRemoveFromAutoRecordDatalist(Context mContext, ArrayList<String> numbers,
            ArrayList<String> mExistNumbers) {

        // HashSets collapse duplicates, so a number repeated in the input yields a single insert
        // or delete.
        HashSet<String> numbersNeedToBlock = new HashSet<String>();
        HashSet<String> numbersNeedToRemoveFromBlock = new HashSet<String>();

        if (numbers != null && numbers.size() != 0) {
            for (String number : numbers) {
                // Each candidate triggers a full table scan in isNumberInAutoRecordlist, so the
                // cost grows with input size times table size.
                if (!isNumberInAutoRecordlist(mContext, number) && !numbersNeedToBlock.contains(number)) {
                    numbersNeedToBlock.add(number);
                }
            }
        }

        // If numbers is null, every number in mExistNumbers is removed.
        if (mExistNumbers != null) {
            for (String number : mExistNumbers) {
                // Membership here is exact string equality, unlike the loose phone-number match
                // used to skip inserts above.
                if ((numbers == null || !numbers.contains(number)) && !numbersNeedToRemoveFromBlock.contains(number)) {
                    numbersNeedToRemoveFromBlock.add(number);
                }
            }
        }

        int result = -1;
        if (numbersNeedToBlock.isEmpty() && numbersNeedToRemoveFromBlock.isEmpty()) {
            // nothing to change, result stays -1
        } else {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            if (!numbersNeedToBlock.isEmpty()) {
                for (String number : numbersNeedToBlock) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(AutoRecordDatabase.TableAutoRecordNumber.TABLE_URI);
                    builder.withValue(TABLE_COLUMNS.NUMBER, number);
                    // The raw number is stored as the formalized number too; no normalization
                    // happens here.
                    builder.withValue(TABLE_COLUMNS.FORMALIZED_NUMBER, number);
                    // The name comes from a contacts lookup, falling back to the number itself;
                    // this runs outside the try below, so a lookup exception reaches the caller.
                    builder.withValue(TABLE_COLUMNS.NAME, queryContactNameByNumber(mContext, number));
                    // Epoch milliseconds, stored in the INTEGER add_date column.
                    builder.withValue(TABLE_COLUMNS.ADD_DATE, Long.valueOf(System.currentTimeMillis()));
                    ops.add(builder.build());
                }
            }

            if (!numbersNeedToRemoveFromBlock.isEmpty()) {

                for (String number : numbersNeedToRemoveFromBlock) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newDelete(AutoRecordDatabase.TableAutoRecordNumber.TABLE_URI);
                    // Exact text match on the number column, so a row holding the same phone in
                    // another format is not removed.
                    builder.withSelection(TABLE_COLUMNS.NUMBER + "=?", new String[] { String.valueOf(number) });

                    ops.add(builder.build());
                }
            }

            try {
                ContentResolver resolver = mContext.getContentResolver();
                // All inserts and deletes go through AutoRecordProvider.applyBatch, which runs
                // them inside one SQLite transaction.
                resolver.applyBatch(AutoRecordProvider.AUTHORITY, ops);

                result = numbersNeedToBlock.size() + numbersNeedToRemoveFromBlock.size();
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
                Log.d(TAG, "addToAutoRecordDatalist failed!");
            }
        }

        return result;
    }

    /**
     * Deletes rows whose number equals any given number under SQLite's PHONE_NUMBERS_EQUAL
     * function, which compares as phone numbers rather than exact text. Returns false for a null
     * or empty list or when the batch throws, and true otherwise, even if no row matched.
     */
    public static boolean removeFromAutoRecordlist(Context mContext, ArrayList<String> numbers) {

        boolean result = false;
        if (numbers != null && numbers.size() != 0) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (String number : numbers) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(AutoRecordDatabase.TableAutoRecordNumber.TABLE_URI);
                builder.withSelection("PHONE_NUMBERS_EQUAL(number, ?, 0)", new String[] { String.valueOf(number) });
                ops.add(builder.build());
            }

            try {
                ContentResolver resolver = mContext.getContentResolver();
                resolver.applyBatch(AutoRecordProvider.AUTHORITY, ops);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                Log.d(TAG, "removeFromAutoRecordlist failed!");
            }
        }

        return result;
    }

    /**
     * Loads every stored number and compares each with PhoneNumberUtils.compare, stopping at the
     * first match; separators are ignored, so 650-555-1234 and 6505551234 count as equal.
     */
    public static boolean isNumberInAutoRecordlist(Context mContext, String number) {
        Cursor cursor = null;
        boolean isMatched = false;

        try {
            cursor = mContext.getContentResolver().query(AutoRecordDatabase.TableAutoRecordNumber.TABLE_URI,
                    new String[] { TABLE_COLUMNS.NUMBER }, null, null, null);

            // A null cursor throws here and is caught below, leaving isMatched false.
            while (cursor.moveToNext()) {
                String autoRecorsNumber = cursor.getString(0);

                Log.d(TAG, "[isNumberInAutoRecordlist] ========================== ");
                Log.d(TAG, "[isNumberInAutoRecordlist] number=" + number);

                if (PhoneNumberUtils.compare(number, autoRecorsNumber)) {
                    isMatched = true;
                    Log.d(TAG, "[isNumberInAutoRecordlist] get Matched!");
                    break;
                }
            }
        } catch (Exception e) {
            // a failed query counts as no match
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return isMatched;
    }

    /**
     * Resolves the number through ContactInfoHelper using the current country ISO, and returns the
     * contact's name, or the number itself when there is no contact or the name is empty.
     */
    private static String queryContactNameByNumber(Context mContext, String number) {
        String contactName = number;

        ContactInfoHelper contactHelper = new ContactInfoHelper(mContext, ContactsUtils.getCurrentCountryIso(mContext));
        ContactInfo contactInfo = contactHelper.lookupNumber(number, ContactsUtils.getCurrentCountryIso(mContext));
        if (contactInfo != null && contactInfo.name != null && contactInfo.name.length() > 0) {
            contactName = contactInfo.name;
        }

        return contactName;
    }

    /**
     * Inserts one row from data with the current time as add_date; formalized_number is not set,
     * and any provider exception is only logged.
     */
    public static void fillAutoRecordData(Context context, final AutoRecordData data) {
        ContentValues value = new ContentValues();
        long date = System.currentTimeMillis();

        value.put(TABLE_COLUMNS.NAME, data.itemName);
        value.put(TABLE_COLUMNS.NUMBER, data.itemNumber);
        value.put(TABLE_COLUMNS.ADD_DATE, date);

        Uri uri = AutoRecordDatabase.TableAutoRecordNumber.TABLE_URI;

        try {
            Uri result = context.getContentResolver().insert(uri, value);
            if (result != null) {
                Log.e(TAG, "fillAutoRecordData successful. address = " + data.itemNumber);
            }
        } catch (Exception ex) {
            Log.e(TAG, "fillAutoRecordData failed." + ex);
        }
    }

    /**
     * Overwrites number, name and add_date of the row whose _id equals dataID, resetting add_date
     * to now; an id with no row updates nothing and raises no error, and exceptions are logged and
     * swallowed.
     */
    public static void updateAutoRecorData(Context context, final AutoRecordData data, int dataID, String oldNumber) {
        ContentValues value = new ContentValues();

        String mSelection = android.provider.BaseColumns._ID + " = ?";
        String[] mSelectionArgs = { "" };
        mSelectionArgs[0] = String.valueOf(dataID);

        Uri uri = AutoRecordDatabase.TableAutoRecordNumber.TABLE_URI;
        long date = System.currentTimeMillis();

        value.put(TABLE_COLUMNS.NUMBER, data.itemNumber);
        value.put(TABLE_COLUMNS.NAME, data.itemName);
        value.put(TABLE_COLUMNS.ADD_DATE, date);

        try {
            context.getContentResolver().update(uri, value, mSelection, mSelectionArgs);
            Log.e(TAG, "updateAutoRecorData successful. address = " + data.itemNumber);
        } catch (Exception ex) {
            Log.e(TAG, "updateAutoRecorData failed." + ex);
        }
    }

    // whether the auto record service is switched on
    public static boolean isAutoRecordServiceEnabled(Context mContext) {
        // Defaults to false, so recording stays off until this preference is written.
        boolean isAutoRecordEnable = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                AUTO_RECORD_SERVICE_KEY, false);
        return isAutoRecordEnable;
    }

    public static int getAutoRecordMode(Context mContext) {

        // Defaults to AUTO_RECORD_NUMBER (3), so with no saved mode only numbers in the table are
        // recorded.
        int autoRecordMode = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(AUTO_RECORD_MODE_KEY,
                AUTO_RECORD_NUMBER);
        Log.d(TAG, "call getAutoRecordMode(), return " + autoRecordMode);
        return autoRecordMode;
    }

    /**
     * Applies the saved mode to the number: 0 records every call, 1 only contacts, 2 only
     * non-contacts, 3 only numbers in the table; any other value logs an error and returns false.
     * The on/off switch is read by isAutoRecordServiceEnabled, not here.
     */
    public static boolean checkAutoRecordCall(Context mContext, String number) {
        boolean result = false;
        // check Auto Record Mode
        int autoRecordMode = getAutoRecordMode(mContext);

        switch (autoRecordMode) {
        case AUTO_RECORD_ALL:
            result = true;
            break;

        case AUTO_RECORD_CONTACTS:
            result = isNumberInContactlist(mContext, number);
            break;

        case AUTO_RECORD_NUMBER_BESIDES_CONTACTS:
            result = !isNumberInContactlist(mContext, number);
            break;

        case AUTO_RECORD_NUMBER:
            result = isNumberInAutoRecordlist(mContext, number);
            break;

        default:
            Log.e(TAG, "unknow auto record mode!");
            break;
        }

        return result;
    }

    /**
     * Queries the contacts provider's PhoneLookup filter URI, which matches by phone number, and
     * reports true when at least one row comes back; a null or empty cursor, or a thrown
     * exception, gives false.
     */
    public static boolean isNumberInContactlist(Context mContext, String number) {
        Cursor cursor = null;
        boolean isMatched = false;

        try {
            // Uri.encode escapes characters such as '+' and '#' so the number stays a single path
            // segment.
            Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = mContext.getContentResolver().query(contactUri, new String[] { PhoneLookup._ID }, null, null, null);
            Log.d(TAG, "[isNumberInContactlist] ========================== ");
            if (cursor == null || cursor.getCount() == 0) {
                Log.d(TAG, "[isNumberInContactlist] NOT Matched! number = " + number);
                isMatched = false;
            } else {
                isMatched = true;
                Log.d(TAG, "[isNumberInContactlist] Matched! number = " + number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isMatched;
    }

    /**
     * Returns every stored number in cursor order; the result is null both when the table is empty
     * and when the query fails, so callers have to null-check rather than test for an empty list.
     */
    public static ArrayList<String> getAllAutoRecordNumber(Context mContext) {
        Cursor cursor = null;
        ArrayList<String> numbers = null;

        try {
            cursor = mContext.getContentResolver().query(AutoRecordDatabase.TableAutoRecordNumber.TABLE_URI,
                    new String[] { TABLE_COLUMNS.NUMBER }, null, null, null);

            int nums = cursor.getCount();
            if (nums > 0) {
                // Sized to the row count; with 0 rows the list stays null and the loop below never
                // runs.
                numbers = new ArrayList<String>(nums);
            }
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numbers;
    }

}
