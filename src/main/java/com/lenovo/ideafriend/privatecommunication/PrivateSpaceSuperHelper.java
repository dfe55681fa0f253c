/*
 * Maintains the private-number list and the private preference keys through the private-space
 * content provider. Writes to the number table are usually paired with Conversation updates for
 * the same number, so conversation and message private flags follow the list. Bulk number changes
 * and preference changes each go through a single applyBatch call on one provider authority.
 * Number lookups read every row and compare with PhoneNumberUtils.compare, so different formats of
 * one number count as equal. A preference key is treated as enabled when its row exists.
 */
package com.lenovo.ideafriend.privatecommunication;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.ContactInfoHelper;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.privatecommunication.data.PrivateData;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceDBHelper.PrivateSpaceDatabase.TablePrivateNumber;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceDBHelper.PrivateSpaceDatabase.TablePrivatePref;
import com.lenovo.ideafriend.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class PrivateSpaceSuperHelper {
    private static final String TAG = PrivateSpaceSuperHelper.class.getSimpleName();

    /**
     * Moves the stored list toward a new selection. numbers holds the wanted numbers and
     * mExistNumbers the ones previously private. Returns -1 when nothing changes, 0 when the batch
     * throws, and otherwise inserts plus deletes. For example, with numbers [A, B], mExistNumbers
     * [B, C], and only B already stored: A is inserted, C is deleted, and the result is 2.
     */
    public static int addOrRemoveFromPrivateList(Context mContext,
            ArrayList<String> numbers, ArrayList<String> mExistNumbers) {
        Log.i(TAG, "addOrRemoveFromPrivateList numbers=" + numbers + ", mExistNumbers=" + mExistNumbers);
        int result = 0;
        boolean bResult = false;
        final HashSet<String> numbersNeedToBlock = new HashSet<String>();
        final HashSet<String> numbersNeedToRemoveFromBlock = new HashSet<String>();
        // Each candidate costs one full table scan in isNumberInPrivatelist. A number already
        // stored in another format is skipped, because that check compares loosely.
        if ((numbers != null) && (numbers.size() != 0)) {
            for (String number : numbers) {

                if (!isNumberInPrivatelist(mContext, number)) {
                    if (!numbersNeedToBlock.contains(number)) {
                        numbersNeedToBlock.add(number);
                    }
                }
            }
        }
        // A null or empty numbers list removes every existing number, since containsPhoneEqual
        // finds no match in an empty list.
        if (mExistNumbers != null) {
            for (String number : mExistNumbers) {
                if (numbers == null || !containsPhoneEqual(numbers, number)) {
                    if (!numbersNeedToRemoveFromBlock.contains(number)) {
                        numbersNeedToRemoveFromBlock.add(number);
                    }
                }
            }
        }
        // -1 keeps "nothing to do" apart from 0, which below means the batch failed.
        if (numbersNeedToBlock.isEmpty() && numbersNeedToRemoveFromBlock.isEmpty()) {
            result = -1;
        } else {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // Conversation and message flags are changed here, while the batch is still being
            // built. They stay changed even if applyBatch later throws.
            if (!numbersNeedToBlock.isEmpty()) {
                for (String number : numbersNeedToBlock) {
                    ContentProviderOperation.Builder builder =
                             ContentProviderOperation.newInsert(
                                 TablePrivateNumber.TABLE_URI);
                    builder.withValue("number", number);
                    // formalized_number receives the same raw string as number; no normalisation
                    // is done here.
                    builder.withValue(
                         "formalized_number", number);
                    // The name column gets the contact's display name, or the number itself when
                    // no contact name is found.
                    builder.withValue(
                         "name",
                                queryContactNameByNumber(
                                         mContext, number));
                    builder.withValue(
                             "add_date",
                                System.currentTimeMillis());
                    ops.add(builder.build());
                    // update conversation current private state
                    Conversation.updateConversationPrivatedState(mContext,
                            number, true);

                    Conversation.updateAllMessagePrivate(mContext, number,
                            true);
                }
            }

            if (!numbersNeedToRemoveFromBlock.isEmpty()) {
                for (String number : numbersNeedToRemoveFromBlock) {
                    ContentProviderOperation.Builder builder =
                             ContentProviderOperation.newDelete(
                                      TablePrivateNumber.TABLE_URI);
                    // Deletes by exact string match on number, whereas removeFromPrivatelist
                    // matches with PHONE_NUMBERS_EQUAL.
                    builder.withSelection(
                             "number=?",
                                new String[] { String.valueOf(number) });
                    ops.add(builder.build());

                    // update conversation current private state
                    Conversation.updateConversationPrivatedState(mContext,
                            number, false);

                    Conversation.updateAllMessagePrivate(mContext, number,
                            false);
                }
            }
            try {
                // All inserts and deletes go to the provider in one applyBatch call. Any exception
                // is caught and leaves result at 0.
                mContext.getContentResolver().applyBatch(
                        "0@com.lenovo.ideafriend.privatecommunication.provider",
                        ops);

                bResult = true;
            } catch (Exception e) {
                e.printStackTrace();
                bResult = false;
                Log.d(TAG, "addToPrivateList failed! ");
            }
            if (bResult) {
                result = numbersNeedToBlock.size()
                        + numbersNeedToRemoveFromBlock.size();
            }
        }

        return result;
    }

    
    /**
     * Deletes each given number from the private table and clears its conversation and message
     * private flags. Returns false for null or empty input or when the batch throws. True means
     * only that applyBatch returned.
     */
    public static boolean removeFromPrivatelist(Context mContext, ArrayList<String> numbers) {
        boolean result = false;
        if ((numbers == null) || (numbers.size() == 0)) {
            result = false;
        } else {
            ArrayList<ContentProviderOperation> ops =
                      new ArrayList<ContentProviderOperation>();
            for (String number : numbers) {

                ContentProviderOperation.Builder builder =
                         ContentProviderOperation.newDelete(
                                 TablePrivateNumber.TABLE_URI);
                // PHONE_NUMBERS_EQUAL is a phone-number comparison function registered in
                // Android's SQLite, so rows stored in another format of the number can match too.
                builder.withSelection(
                         "PHONE_NUMBERS_EQUAL(number, ?, 0)",
                                new String[] { number });
                ops.add(builder.build());
                // update conversation current private state
                Conversation
                        .updateConversationPrivatedState(mContext, number, false);

                Conversation.updateAllMessagePrivate(mContext, number, false);
            }
            try {
                mContext.getContentResolver().applyBatch(
                        "0@com.lenovo.ideafriend.privatecommunication.provider",
                        ops);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                Log.d(TAG, "removeFromPrivatelist failed!");
            }
        }

        return result;
    }
    
    /**
     * Reads every stored number and stops at the first one PhoneNumberUtils.compare finds equal,
     * so the cost grows with table size. Any exception returns false, including one caused by a
     * null cursor. The finally block still closes the cursor.
     */
    public static boolean isNumberInPrivatelist(Context mContext,String number) {
        Cursor cursor = null;
        boolean isMatched = false;
        try {
            UserUtils.getSecureZoneUserId(mContext);
            cursor = mContext.getContentResolver().query(
                    TablePrivateNumber.TABLE_URI,
                    new String[]{"number"}, 
                    null,
                    null, null);
            while (cursor.moveToNext()) {
                String privateNumber = cursor.getString(0);
                Log.d(TAG, "[isNumberInPrivatelist] ========================== ");
                Log.d(TAG, "[isNumberInPrivatelist] number=" + number);
                if (PhoneNumberUtils.compare(number, privateNumber)) {
                    isMatched = true;
                    Log.d(TAG, "[isNumberInPrivatelist] get Matched!");
                    break;
                }
            }
        } catch (Exception ex) {
            return isMatched;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isMatched;
    }
    
    /**
     * Loose membership test that decides which existing numbers are no longer selected. Plain
     * string equality would treat formatted variants as different numbers.
     */
    private static boolean containsPhoneEqual(ArrayList<String> numbers, String number) {
        for (String n : numbers) {
            if (PhoneNumberUtils.compare(n, number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * query contact name by number, falling back to the number itself
     */
    private static String queryContactNameByNumber(Context mContext,String number) {
        String name = null;
        // Builds a new ContactInfoHelper on every call, using the current country ISO for both the
        // helper and the lookup.
        ContactInfoHelper mContactInfoHelper = new ContactInfoHelper(mContext,
                ContactsUtils.getCurrentCountryIso(mContext));
        ContactInfo contactInfo = mContactInfoHelper.lookupNumber(number,
                ContactsUtils.getCurrentCountryIso(mContext));
        // A null result, a null name, or an empty name all fall back to the raw number.
        if (contactInfo != null
                && contactInfo.name != null && contactInfo.name.length() > 0) {
            name = contactInfo.name;
        } else {
            name = number;
        }
        return name;
    }
    
    /**
     * Fill data to database
     */
    public static void fillPrivateData(Context context, PrivateData data) {
        // Conversation flags are set before the insert and are not undone if the insert throws;
        // insert failures are only logged. Unlike addOrRemoveFromPrivateList, this writes no
        // formalized_number and does not check for an existing entry.
        final ContentValues value = new ContentValues();
        final long date = System.currentTimeMillis();
        value.put("name", data.itemName);
        value.put("number", data.itemNumber);
        value.put("add_date", Long.valueOf(date));
        final Uri uri = TablePrivateNumber.TABLE_URI;
        Conversation.updateConversationPrivatedState(context, data.itemNumber, true);
        Conversation.updateAllMessagePrivate(context, data.itemNumber, true);
        try {
            if (context.getContentResolver().insert(uri, value) != null) {
                Log.e(TAG,
                        "fillPrivateData successful. address = "
                                + data.itemNumber);
            }
        } catch (Exception ex) {
            Log.e(TAG,"fillPrivateData failed."+ ex);
        }
    }
    
    public static void updatePrivateData(Context context, PrivateData data,
            int dataID, String oldNumber) {
        // Rewrites the row whose _id is dataID with the new number and name, and refreshes
        // add_date.
        ContentValues value = new ContentValues();
        String mSelection = "_id = ?";
        String[] mSelectionArgs = new String[] { "" };
        mSelectionArgs[0] = String.valueOf(dataID);
        final Uri uri = TablePrivateNumber.TABLE_URI;
        final long date = System.currentTimeMillis();
        value.put("number", data.itemNumber);
        value.put("name", data.itemName);
        value.put("add_date", date);
        // Private state moves only when the number really changes by loose comparison.
        // Conversations are re-pointed from oldNumber to the new number, oldNumber's messages are
        // cleared, and the new number's messages are marked. A number that is merely reformatted
        // skips this step.
        if (!PhoneNumberUtils.compare(oldNumber, data.itemNumber)) {
            Conversation.updateConvPrivatedStateWhenEditAddress(context,
                    oldNumber, data.itemNumber);
            Conversation.updateAllMessagePrivate(context, oldNumber, false);
            Conversation
                    .updateAllMessagePrivate(context, data.itemNumber, true);
        }
        try {
            // The update's row count is not checked, so a dataID that matches no row still reaches
            // the success log.
            context.getContentResolver().update(uri, value, mSelection,
                    mSelectionArgs);
            Log.e(TAG,"updatePrivateData successful. address = "+ data.itemNumber);
        } catch (Exception ex) {
            Log.e(TAG, "updatePrivateData failed." + ex);
        }
    }
    
    /**
     * Returns all stored numbers as raw strings. It returns null when the table is empty, the
     * query throws, or the cursor is null, so callers must treat null as an empty list.
     */
    public static ArrayList<String> getAllPrivateNumber(Context mContext) {
        Cursor cursor = null;
        ArrayList<String> data = null;
        try {
            UserUtils.getSecureZoneUserId(mContext);
            final Uri uri = TablePrivateNumber.TABLE_URI;
            cursor = mContext.getContentResolver().query(uri,
                    new String[] { "number" }, null,
                    null, null);
            int cnt = cursor.getCount();
            // When cnt is 0, data stays null and the loop below does not run. That is why an empty
            // table yields null rather than an empty list.
            if (cnt > 0) {
                data = new ArrayList<String>(cnt);
            }
            while (cursor.moveToNext()) {
                data.add(cursor.getString(0));
            }
        } catch (Exception e) {
            data = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * True when at least one row has pref_key equal to key; the value column is never read. Errors
     * and a null cursor both give false.
     */
    public static boolean isPrivatePrefSupport(Context mContext, String key) {
        Cursor cursor = null;
        boolean isMatched = false;
        try {
            final Uri uri = TablePrivatePref.TABLE_URI;

            String mSelection = "pref_key = ?";
            String[] mSelectionArgs = new String[] { key };
            cursor = mContext.getContentResolver().query(uri,
                    new String[] { "pref_key" }, mSelection,
                    mSelectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                isMatched = true;
            }
        } catch (Exception ex) {
            return isMatched;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "isPrivatePrefSupport isMatched: " + isMatched);
        return isMatched;
    }

    public static boolean addToPrivatePref(Context mContext, String key) {
        boolean result = false;
        // Null or empty keys, and keys already present, return false without writing. This method
        // therefore never inserts a key its check already found.
        if (key == null || key.length() == 0 || isPrivatePrefSupport(mContext, key)) {
            result = false;
        } else {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(TablePrivatePref.TABLE_URI);
            builder.withValue("pref_key", key);
            // Only the row's presence matters to isPrivatePrefSupport; the stored value 1 is not
            // read back in this class.
            builder.withValue("value", 1);
            ops.add(builder.build());

            try {
                mContext.getContentResolver().applyBatch(
                        "0@com.lenovo.ideafriend.privatecommunication.provider", ops);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                Log.d(TAG, "addToPrivatePref failed!");
            }
            Log.d(TAG, "addToPrivatePref result: " + result);
        }
        return result;
    }
    
    public static boolean removeFromPrivatePref(Context mContext, String key) {
        boolean result = false;
        // Any non-null key is accepted, including an empty one that addToPrivatePref would reject.
        // True means applyBatch returned, even if no row matched the key.
        if (key == null) {
            result = false;
        } else {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            String[] mSelectionArgs = new String[] { key };
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(TablePrivatePref.TABLE_URI);
            builder.withSelection("pref_key =?",
                    mSelectionArgs);
            ops.add(builder.build());
            try {
                mContext.getContentResolver().applyBatch(
                        "0@com.lenovo.ideafriend.privatecommunication.provider", ops);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                Log.d(TAG, "removeFromPrivatelist failed!");
            }

            Log.d(TAG, "removeFromPrivatePref result: " + result);
        }
        return result;
    }
}
