/*
 * Copies a list of selected contacts into a SIM card's phonebook or into another contacts account,
 * as a cancellable background job that reports progress through a listener and the service's
 * finish notification. run picks the path from the destination account type. SIM, USIM and UIM
 * types go through copyContactsToSimWithRadioStateCheck, which waits for the card and then calls
 * copyContactsToSim. Every other type goes through copyContactsToAccount. Both paths read source
 * rows through the shared content resolver, queue ContentProviderOperations, apply them once more
 * than 400 are pending and flush the rest at the end. The volatile cancel flag is set by cancel
 * from another thread and polled once per contact.
 */
package com.lenovo.ideafriend.contacts.list.service;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.android.internal.telephony.ITelephony;
import com.lenovo.ideafriend.contacts.ContactsApplication;
import com.lenovo.ideafriend.contacts.ContactsFeatureConstants;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.SubContactsUtils;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSetEx;
import com.lenovo.ideafriend.contacts.simcontact.SimCardUtils;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.ideafriend.contacts.vcard.ProcessorBase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A copy job whose getType is 1; every listener call it makes also passes 1 as its first argument,
 * and passes the job id given to the constructor.
 */
public class CopyProcessor extends ProcessorBase {
    /**
     * Always true, so every log guarded by DEBUG is written.
     */
    private static final boolean DEBUG = true;

    private static final String LOG_TAG = "CopyMultiContacts";

    /**
     * Batches are applied only when the pending list grows beyond this size, so a mid-run batch
     * holds at least 401 operations.
     */
    private static final int MAX_OP_COUNT_IN_ONE_BATCH = 400;

    private final MultiChoiceHandlerListener mListener;

    private final MultiChoiceService mService;

    /**
     * Set by cancel and read once per contact by the copy loops, which then stop and report the
     * cancellation themselves.
     */
    private volatile boolean mCanceled = false;

    /**
     * Set in run's finally block; once true, cancel no longer has any effect and returns false.
     */
    private volatile boolean mDone = false;

    /**
     * Set at the start of run; it decides whether cancel reports the cancellation itself or leaves
     * that to the running copy loop.
     */
    private volatile boolean mIsRunning = false;

    private final ContentResolver mResolver;

    private final List<MultiChoiceRequest> mRequests;

    private final int mJobId;

    private final Account mAccountSrc;

    private final Account mAccountDst;

    /**
     * Created in the constructor, acquired at the start of run and released in its finally block,
     * so the screen stays dimly on for the whole copy.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Only stores its arguments and creates the wake lock; all copying happens later in run.
     */
    public CopyProcessor(MultiChoiceService service,
            MultiChoiceHandlerListener listener,
            List<MultiChoiceRequest> requests, int jobId,
            Account srcAccount, Account dstAccount) {
        mService = service;
        mResolver = mService.getContentResolver();
        mListener = listener;
        mRequests = requests;
        mJobId = jobId;
        mAccountSrc = srcAccount;
        mAccountDst = dstAccount;
        // SCREEN_DIM_WAKE_LOCK keeps the screen dimly lit; ON_AFTER_RELEASE makes the screen stay
        // on a little longer after release.
        mWakeLock = ((PowerManager) mService.getApplicationContext().getSystemService(
                Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, LOG_TAG);
    }

    /**
     * Marks the job canceled only when it is neither done nor already canceled, so only the first
     * such call returns true.
     */
    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        boolean result = false;
        Log.d(LOG_TAG, "CopyProcessor received cancel request");
        if (!mDone && !mCanceled) {
            mCanceled = true;
            // If run has not started, no copy loop will ever see the flag, so the cancellation is
            // reported here with -1 counts. Otherwise the running loop reports it with real
            // counts.
            if (!mIsRunning) {
                mService.handleFinishNotification(mJobId, false);
                mListener.onCanceled(1, mJobId, -1, -1, -1);
            }
            result = true;
        }
        return result;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public synchronized boolean isCancelled() {
        return mCanceled;
    }

    @Override
    public synchronized boolean isDone() {
        return mDone;
    }

    @Override
    public void run() {
        try {
            // Set before any work so that a cancel arriving from now on is reported by the copy
            // loop rather than by cancel.
            mIsRunning = true;
            mWakeLock.acquire();
            // These three destination types select the SIM path. Any other type, including an
            // account with null type, goes to copyContactsToAccount.
            if ("SIM Account".equals(mAccountDst.type)
                    || "USIM Account".equals(mAccountDst.type)
                    || "UIM Account".equals(mAccountDst.type)) {
                // Check radio status when writing to SIM
                copyContactsToSimWithRadioStateCheck();
            } else {
                copyContactsToAccount();
            }
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "RuntimeException thrown during copy", e);
            // The exception is logged and rethrown unchanged, and the finally block below still
            // marks the job done and releases the wake lock.
            throw e;
        } finally {
            // Written under the object's lock so that cancel, which checks mDone under the same
            // lock, sees it. After this point cancel returns false.
            synchronized (this) {
                mDone = true;
            }
            // release is only called while the lock is actually held.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Data columns copied from each source raw contact.
     */
    static final String [] DATA_ALLCOLUMNS = new String[] {
        Data._ID,
        Data.MIMETYPE,
        Data.IS_PRIMARY,
        Data.IS_SUPER_PRIMARY,
        Data.DATA1,
        Data.DATA2,
        Data.DATA3,
        Data.DATA4,
        Data.DATA5,
        Data.DATA6,
        Data.DATA7,
        Data.DATA8,
        Data.DATA9,
        Data.DATA10,
        Data.DATA11,
        Data.DATA12,
        Data.DATA13,
        Data.DATA14,
        Data.DATA15,
        Data.SYNC1,
        Data.SYNC2,
        Data.SYNC3,
        Data.SYNC4,
        "is_additional_number"
    };

    /**
     * Number of 500 ms polls made while waiting for the phone book, so the wait lasts at most
     * about 10 seconds.
     */
    private static int RETRYCOUNT = 20;

    /**
     * For each request, reads the contact's name, phone numbers, additional numbers and emails,
     * works out how many SIM entries they need, and inserts those entries into the card one by
     * one. For each entry the card accepts, it queues operations through
     * SubContactsUtils.buildInsertOperation, carrying the card index the insert returned. A
     * contact counts as a success when at least one of its entries was written.
     */
    private void copyContactsToSim() {
        // 0 means no failure. Each failing step overwrites it, so the final report carries the
        // reason from the last failure seen. Reason 6 is kept when a later insert error would only
        // set the generic 1.
        int failedReason = 0;
        // The destination account is assumed to be an AccountWithDataSetEx, which supplies the
        // slot id.
        AccountWithDataSetEx account = (AccountWithDataSetEx) mAccountDst;
        Log.d(LOG_TAG, "[copyContactsToSim]" + "AccountName:"
                + account.name + "|accountType:"
                + account.type);
        int dstSlotId = ((AccountWithDataSetEx) mAccountDst).getSlotId();

        // When no SIM info exists for the slot, the method returns without any listener call or
        // finish notification.
        SIMInfo simInfo = SIMInfoWrapper.getDefault(ContactsApplication.getInstance()).getSimInfoBySlot(dstSlotId);
        if (simInfo != null) {
            long dstSimId = simInfo.mSimId;

            Log.d(LOG_TAG, "[copyContactsToSim]" + "dstSlotId:" + dstSlotId
                    + "|dstSimId:" + dstSimId);
            // A true result selects type "USIM", which also writes additional numbers and emails.
            // Otherwise only names and numbers are written, with type "SIM".
            boolean isUsimOrSim = SimCardUtils.isSimUsimType(dstSlotId);
            String dstSimType;
            if (isUsimOrSim) {
                dstSimType = "USIM";
            } else {
                dstSimType = "SIM";
            }
            Log.d(LOG_TAG, "[copyContactsToSim]" + "dstSimType:" + dstSimType);

            // This entry check fails only when both the SIM and its phone book report not ready.
            // It then reports reason 3 with every request counted as failed.
            if (!isSimReady(dstSlotId) && !isPhoneBookReady(dstSlotId)) {
                failedReason = 3;
                mService.handleFinishNotification(mJobId, false);
                mListener.onFailed(1, mJobId, mRequests.size(), 0,
                        mRequests.size(), failedReason);
            } else {// Destination SIM card is ready go through normal procedure.
                ArrayList<String> phoneNumberArray = new ArrayList<String>();
                ArrayList<String> additionalNumberArray = new ArrayList<String>();
                ArrayList<String> emailArray = new ArrayList<String>();

                ContentResolver resolver = mResolver;
                final int requestCount = mRequests.size();
                int successCount = 0;
                int processedCount = 0;
                boolean isSimStorageFull = false;
                // Get all source contacts information and insert them into SIM card
                ArrayList<ContentProviderOperation> operationList =
                        new ArrayList<ContentProviderOperation>();
                // One pass per selected contact. A break from this loop still reaches the final
                // batch flush and the outcome report below.
                for (final MultiChoiceRequest request : mRequests) {
                    if (mCanceled) {
                        break;
                    }

                    // Stop when the destination card is no longer ready
                    if (!(isSimReady(dstSlotId) && isPhoneBookReady(dstSlotId))) {
                        if (DEBUG) {
                            Log.d(LOG_TAG, "copyContactsToSim run: sim not ready");
                        }
                        failedReason = 1;
                        break;
                    }
                    // Counted before validation, so progress advances even for contacts that are
                    // later skipped.
                    processedCount++;
                    mListener.onProcessed(1, mJobId,
                            processedCount, requestCount, request.mContactName);
                    phoneNumberArray.clear();
                    additionalNumberArray.clear();
                    emailArray.clear();
                    String name = null;
                    final int contactId = request.mContactId;
                    // Get phone numbers, emails, additional numbers by contact id
                    Uri dataUri = Uri.withAppendedPath((Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(contactId))), Contacts.Data.CONTENT_DIRECTORY);
                    // The reads below use these positions: 1 is the mime type, 2 is DATA1 and 3 is
                    // the additional-number flag.
                    String[] columns = new String[] {
                            Data._ID,
                            Data.MIMETYPE,
                            Data.DATA1,
                            "is_additional_number"
                    };
                    Cursor cSource = resolver.query(dataUri, columns, null, null, null);
                    if (null != cSource && cSource.moveToFirst()) {
                        do {
                            String mimeType = "";
                            mimeType = cSource.getString(1);
                            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                // Get name
                                name = cSource.getString(2);
                            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                // Get phone numbers
                                String phoneNumber = cSource.getString(2);
                                String anotherPhoneNumber = cSource.getString(3);
                                // A row flagged "1" goes to the additional-number list. Any other
                                // value, including null, makes it a regular number.
                                if (anotherPhoneNumber != null && anotherPhoneNumber.equals("1")) {
                                    additionalNumberArray.add(phoneNumber);
                                } else {
                                    phoneNumberArray.add(phoneNumber);
                                }
                            }
                            // Emails are only copied to USIM
                            if (isUsimOrSim) {
                                // Email rows are collected only on the USIM type. On a plain SIM
                                // they are dropped.
                                if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                    String email = cSource.getString(2);
                                    emailArray.add(email);
                                } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {

                                }
                            }
                        } while (cSource.moveToNext());
                    }
                    if (cSource != null) {
                        cSource.close();
                    }

                    // All entries for this contact are inserted into the phonebook URI of the
                    // destination slot.
                    Uri uri = SimCardUtils.SimUri.getSimUri(dstSlotId);

                    // Number of SIM entries needed to hold the name, numbers and emails
                    int maxCount = TextUtils.isEmpty(name) ? 0 : 1;
                    if (isUsimOrSim) {
                        int numberCount = phoneNumberArray.size();
                        int additionalCount = additionalNumberArray.size();
                        int emailCount = emailArray.size();
                        maxCount = Math.max(maxCount, additionalCount);
                        maxCount = Math.max(maxCount, emailCount);
                        // Each USIM entry holds a number and an additional number
                        int numberQuota = (int) ((numberCount + additionalCount) / 2.0 + 0.5);
                        maxCount = Math.max(maxCount, numberQuota);
                    } else {
                        // A plain SIM has no additional number field
                        phoneNumberArray.addAll(additionalNumberArray);
                        additionalNumberArray.clear();
                        maxCount = Math.max(maxCount, phoneNumberArray.size());
                    }

                    // Insert all data according above information to SIM card
                    // Insert name and the first phone number to SIM card at first
                    int insertTime = 0; // To mark the time of inserting data to SIM
                    // card
                    ContentValues values = new ContentValues();
                    if (insertTime > 0) {
                        // Add String type append to keep the same name between
                        // mobile phone and SIM card
                        name += insertTime;
                    }

                    // A missing name becomes "", which also keeps the later length checks on name
                    // from failing on null.
                    if (TextUtils.isEmpty(name)) {
                        name = "";
                    }

                    // The contact is written only if it has a non-empty name or at least one
                    // regular number. On USIM, a nameless contact with only additional numbers or
                    // emails falls to the else branch with reason 1.
                    if (name != null && !name.isEmpty() && name.length() != 0
                            || !phoneNumberArray.isEmpty()) {
                        // Qualcomm platform: skip contacts without a phone number
                        if (LenovoAdapter.getPlatForm() == LenovoAdapter.Platform.QUALCOMM
                                && phoneNumberArray.isEmpty()) {
                            Log.d(LOG_TAG, "QUALCOMM Platform phone number is empty");
                            failedReason = 7;
                            continue;
                        }

                        // Reject contacts with numbers the SIM cannot store
                        if (!phoneNumberArray.isEmpty()) {

                            // The pattern allows an optional leading '+', then one or more digits
                            // or characters from *#p,+, then any number of digits or characters
                            // from *#p,. For example, "+12345" matches but "12a45" does not.
                            final String SIM_NUM_PATTERN = "[+]?[[0-9][*#p,+]]+[[0-9][*#p,]]*";

                            boolean haveNumberInvalid = false;

                            for (int i = 0; i < phoneNumberArray.size(); i++) {
                                String tempPhoneStr = phoneNumberArray.get(i);
                                // remove all spaces in number
                                if (tempPhoneStr != null && tempPhoneStr.contains(" ")) {
                                    tempPhoneStr = tempPhoneStr.replace(" ", "");
                                }
                                if (tempPhoneStr == null) {
                                    haveNumberInvalid = true;
                                    break;
                                } else if (tempPhoneStr.isEmpty()) {
                                    haveNumberInvalid = true;
                                    break;
                                } else if (!Pattern.matches(SIM_NUM_PATTERN, tempPhoneStr)) {
                                    haveNumberInvalid = true;
                                    break;
                                }

                            }

                            if (haveNumberInvalid) {
                                failedReason = 8;
                                continue;
                            }
                        }

                        // Each pass writes one SIM entry, and every entry of the contact carries
                        // the same truncated tag.
                        for (int i = 0; i < maxCount; i++) {
                            String maxName = name;
                            // Truncate the name to what the SIM allows
                            if (ContactsUtils.isStringGsm(name)) {
                                if (name.length() > 14) {
                                    maxName = name.substring(0, 14);
                                }
                            } else {
                                if (maxName.length() > 6) {
                                    maxName = name.substring(0, 6);
                                }
                            }
                            // values is cleared at the start of each pass, so no field put for an
                            // earlier entry carries over to the next entry.
                            values.clear();
                            values.put("tag", maxName);
                            Log.d(LOG_TAG, "copyContactsToSim tag is " + maxName);
                            String phoneNumber = null;
                            String anr = null;
                            String email = null;
                            // Entries take regular numbers in list order, each with '-' removed,
                            // cut to 40 characters and stripped of separators. The "number" key is
                            // left out once the list runs out.
                            if (!phoneNumberArray.isEmpty()) {
                                phoneNumber = phoneNumberArray.remove(0);
                                if (TextUtils.isEmpty(phoneNumber)) {
                                    phoneNumber = "";
                                } else {
                                    /* Remove '-' from phone number ,format likes 012-345 */
                                    phoneNumber = phoneNumber.replace("-", "");
                                }
                                /* Truncate the phone number to 40 characters. */
                                if (phoneNumber.length() > 40) {
                                    phoneNumber = phoneNumber.substring(0, 40);
                                }
                                values.put("number", PhoneNumberUtils.stripSeparators(phoneNumber));

                                Log.d(LOG_TAG, "copyContactsToSim number is " + phoneNumber);
                            }
                            if (isUsimOrSim) {
                                Log.d(LOG_TAG, "copyContactsToSim copy to USIM");
                                // The additional number of an entry comes first from the
                                // additional list. When that list is empty, the next regular
                                // number is used instead. With 3 regular numbers this puts numbers
                                // 1 and 2 in the first entry and number 3 in the second, matching
                                // numberQuota.
                                if (!additionalNumberArray.isEmpty()) {
                                    if (DEBUG) {
                                        Log.d(LOG_TAG,
                                                "additional number array is not empty");
                                    }
                                    anr = additionalNumberArray.remove(0);
                                    if (TextUtils.isEmpty(anr)) {
                                        anr = "";
                                    } else {
                                        /* Removing '-' like in case of 012-345. */
                                        anr = anr.replace("-", "");
                                    }
                                    /* Truncate the additional number to 40 characters. */
                                    if (anr.length() > 40) {
                                        anr = anr.substring(0, 40);
                                    }
                                    // The additional number is written under "anr" on the MTK
                                    // platform and under "anrs" on the others.
                                    if (LenovoAdapter.getPlatForm() == LenovoAdapter.Platform.MTK) {
                                        values.put("anr", PhoneNumberUtils.stripSeparators(anr));
                                    } else {
                                        values.put("anrs", PhoneNumberUtils.stripSeparators(anr));
                                    }
                                    Log.d(LOG_TAG, "copyContactsToSim anr is " + anr);
                                } else if (!phoneNumberArray.isEmpty()) {
                                    if (DEBUG) {
                                        Log.d(LOG_TAG,
                                                "additional number array is empty "
                                                        + "and fill it with ADN number");
                                    }
                                    anr = phoneNumberArray.remove(0);
                                    if (TextUtils.isEmpty(anr)) {
                                        anr = "";
                                    } else {
                                        /* Removing '-' like in case of 012-345. */
                                        anr = anr.replace("-", "");
                                    }
                                    if (LenovoAdapter.getPlatForm() == LenovoAdapter.Platform.MTK) {
                                        values.put("anr", PhoneNumberUtils.stripSeparators(anr));
                                    } else {
                                        values.put("anrs", PhoneNumberUtils.stripSeparators(anr));
                                    }
                                    Log.d(LOG_TAG, "copyContactsToSim anr is " + anr);
                                }
                                // One email per entry, cut to 40 characters; entries beyond the
                                // email count get no "emails" value.
                                if (!emailArray.isEmpty()) {
                                    email = emailArray.remove(0);
                                    if (TextUtils.isEmpty(email)) {
                                        email = "";
                                    }
                                    /* Truncate the email to 40 characters. */
                                    if (email.length() > 40) {
                                        email = email.substring(0, 40);
                                    }
                                    values.put("emails", email);
                                    Log.d(LOG_TAG, "copyContactsToSim emails is " + email);
                                }
                            }
                            Log.i(LOG_TAG, "Before insert Sim card.");
                            // A rejected insert returns a URI whose first path segment is "error"
                            // and whose second is the code. An accepted one ends in the entry's
                            // index on the card.
                            Uri retUri = resolver.insert(uri, values);
                            Log.i(LOG_TAG, "After insert Sim card.");
                            Log.i(LOG_TAG, "retUri is " + retUri);
                            if (retUri != null) {
                                List <String> checkUriPathSegs = retUri.getPathSegments();
                                if ("error".equals(checkUriPathSegs.get(0))) {
                                    String errorCode = checkUriPathSegs.get(1);
                                    Log.i(LOG_TAG, "error code = " + errorCode);
                                    /* Printing the Error details of sim */
                                    printSimErrorDetails(errorCode);
                                    // Any error code sets the generic reason 1 unless an earlier
                                    // email-slot failure already set 6. The specific codes below
                                    // then override it.
                                    if (failedReason != 6) {
                                        failedReason = 1;
                                    }

                                    // Code -3 (storage full) ends this contact's entry loop; the
                                    // check after that loop then stops the whole request loop.
                                    if ("-3".equals(checkUriPathSegs.get(1))) {
                                        failedReason = -3;
                                        isSimStorageFull = true;
                                        Log.e(LOG_TAG,
                                                "Fail to insert sim contacts " +
                                                "fail because sim storage is full.");
                                        break;
                                    }

                                    // USIM email slot full: save again without the email
                                    if ("-12".equals(checkUriPathSegs.get(1))) {
                                        failedReason = 6;
                                        Log.e(LOG_TAG, "Fail to save USIM email " +
                                                " because emial slot is full in USIM.");
                                        Log.d(LOG_TAG,
                                                "Ignore this error and remove " +
                                                "the email address to save this item again");
                                        values.remove("emails");
                                        retUri = resolver.insert(uri, values);
                                        Log.d(LOG_TAG, "[Save Again]The retUri is " + retUri);
                                        // A retry that hits storage full stops like the -3 case
                                        // above. A null URI from the retry is neither counted nor
                                        // reported beyond the reason 6 already set.
                                        if (retUri != null
                                                && "error".equals(retUri.getPathSegments().get(0))
                                                && "-3".equals(retUri.getPathSegments().get(1))) {
                                            failedReason = -3;
                                            isSimStorageFull = true;
                                            Log.e(LOG_TAG, "Fail to insert sim contacts " +
                                                    "fail because sim storage is full.");
                                            break;
                                        }
                                        if (retUri != null
                                                && !"error".equals(retUri.getPathSegments().get(0))) {
                                            long indexInSim = ContentUris.parseId(retUri);
                                            SubContactsUtils.buildInsertOperation(operationList,
                                                    mAccountDst, maxName, phoneNumber, null, anr,
                                                    resolver, dstSimId, dstSimType,
                                                    indexInSim, null);
                                            insertTime++;
                                        }
                                    }
                                } else {
                                    if (DEBUG) {
                                        Log.d(LOG_TAG, "insertUsimFlag = true");
                                    }
                                    // parseId reads the trailing segment as the index on the card.
                                    // That index, the SIM id and the SIM type go into the queued
                                    // operations together with this entry's values.
                                    long indexInSim = ContentUris.parseId(retUri);
                                    SubContactsUtils.buildInsertOperation(operationList,
                                            mAccountDst, maxName, phoneNumber, email, anr, resolver,
                                            dstSimId, dstSimType, indexInSim, null);
                                    insertTime++;
                                }
                            } else {
                                // A null result loses this entry with reason 1, but the remaining
                                // entries of the contact are still tried.
                                failedReason = 1;
                            }
                            // Batch failures are only logged. The SIM entries are already written,
                            // and the success counts do not change.
                            if (operationList.size() > MAX_OP_COUNT_IN_ONE_BATCH) {
                                try {
                                    Log.i(LOG_TAG, "Before applyBatch. ");
                                    resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                                    Log.i(LOG_TAG, "After applyBatch ");
                                } catch (RemoteException e) {
                                    Log.e(LOG_TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                                } catch (OperationApplicationException e) {
                                    Log.e(LOG_TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                                }
                                operationList.clear();
                            }
                        }
                        // A contact counts as a success if at least one entry was written, even
                        // when later entries of the same contact failed.
                        if (insertTime > 0) {
                            successCount++;
                        }
                        if (isSimStorageFull) {
                            break;
                        }
                    } else {
                        if (DEBUG) {
                            Log.e(LOG_TAG, " name and number are empty");
                        }
                        // Neither a name nor a regular number was found, so nothing is written for
                        // this contact.
                        failedReason = 1;
                    }
                }

                // Flushed before the outcome is reported, including after a cancel, so entries
                // already written to the card also get their queued operations applied.
                if (operationList.size() > 0) {
                    try {
                        Log.i(LOG_TAG, "Before end applyBatch. ");
                        resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                        Log.i(LOG_TAG, "After end applyBatch ");
                    } catch (RemoteException e) {
                        Log.e(LOG_TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                    } catch (OperationApplicationException e) {
                        Log.e(LOG_TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                    }
                    operationList.clear();
                }

                // On cancel, all requests are the total and every one not counted as a success is
                // reported as failed, including ones never reached.
                if (mCanceled) {
                    if (DEBUG) {
                        Log.d(LOG_TAG, "copyContactsToSim run: mCanceled = true");
                    }
                    mService.handleFinishNotification(mJobId, false);
                    mListener.onCanceled(1, mJobId,
                            requestCount, successCount,
                            requestCount - successCount);
                    return;
                }

                // The job succeeds only if no step set a failure reason. The failure report
                // carries the last reason set and the success and failure counts.
                mService.handleFinishNotification(mJobId, failedReason == 0);
                if (failedReason == 0) {
                    mListener.onFinished(1, mJobId, requestCount);
                } else {
                    mListener.onFailed(1, mJobId, requestCount,
                            successCount, requestCount - successCount, failedReason);
                }
            }
        }
    }

    /**
     * Returns false when the phone service is missing or a remote call throws. Otherwise the
     * result depends on the card mode.
     */
    private boolean isSimReady(int slot) {
        boolean isSimReady = false;
        ITelephony telephony = ITelephony.Stub.asInterface(
                ServiceManager.getService("phone"));
        if (telephony != null) {
            try {
                // In dual-card mode, the slot must have a card, radio on, FDN off, a ready phone
                // book and SIM state READY. So here a true result also implies the phone book is
                // ready.
                if (ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
                    Log.i(LOG_TAG, "iTel.hasIccCardGemini(simId) is "
                            + LenovoAdapter.hasIccCardDualCard(slot));
                    Log.i(LOG_TAG, "iTel.isRadioOnGemini(simId) is "
                            + LenovoAdapter.isRadioOnDualCard(slot));
                    Log.i(LOG_TAG, "iTel.isFDNEnabledGemini(simId) is "
                            + LenovoAdapter.isFDNEnabledDualCard(slot));
                    Log.i(LOG_TAG, "getSimStateGemini(simId) "
                            + (TelephonyManager.SIM_STATE_READY == LenovoAdapter.getSimStateDualCard(slot)));
                    isSimReady = (LenovoAdapter.hasIccCardDualCard(slot)
                            && LenovoAdapter.isRadioOnDualCard(slot)
                            && !LenovoAdapter.isFDNEnabledDualCard(slot)
                            && SimCardUtils.isPhoneBookReady(slot)
                            && TelephonyManager.SIM_STATE_READY == LenovoAdapter.getSimStateDualCard(slot)
                            ? true : false);
                } else {
                    // In single-card mode, the check covers card presence, radio, FDN and SIM
                    // state, but not the phone book.
                    isSimReady = (telephony.hasIccCard() && telephony.isRadioOn(mService.getPackageName())
                            && !LenovoAdapter.isFDNEnabled() && TelephonyManager
                            .getDefault().getSimState() == TelephonyManager.SIM_STATE_READY);
                }
            } catch (RemoteException e) {
                // On failure the destination SIM card is treated as not ready.
                if (DEBUG) {
                    Log.w(LOG_TAG, "RemoteException!");
                }
            }
        }
        return isSimReady;
    }

    // Check phone book ready
    private boolean isPhoneBookReady(int slot) {
        Log.i(LOG_TAG, "isPhoneBookReady " + SimCardUtils.isPhoneBookReady(slot));
        return SimCardUtils.isPhoneBookReady(slot);
    }

    /**
     * Util method for copying data from one table to another.
     */
    private void copyContactsToAccount() {
        if (DEBUG) Log.d(LOG_TAG, "copyContactsToAccount");

        // List of all contact Ids to be copied.
        if (!mCanceled) {
            int successCount = 0;
            int pendingCount = 0;
            int processedCount = 0;

            // Builds the SQL IN list from the request ids: ids 12 and 15 give "(12,15)".
            StringBuilder buffer = new StringBuilder();
            buffer.append("(");
            for (MultiChoiceRequest request : mRequests) {
                buffer.append(String.valueOf(request.mContactId));
                buffer.append(",");
            }

            // Removes the comma left after the last id.
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append(")");
            if (DEBUG) {
                Log.d(LOG_TAG, "copyContactsToAccount contactIds " + buffer.toString() + " ");
            }

            // Get a list of raw contact ids of the given contactId.
            Cursor rawContactsCursor = mResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                            ContactsContract.RawContacts._ID,
                            ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY
                    },
                    ContactsContract.RawContacts.CONTACT_ID + " IN " + buffer.toString(),
                    null,
                    null);

            // A null cursor gives a total of 0 and skips straight to the final report.
            final int total = rawContactsCursor == null ? 0 : rawContactsCursor.getCount();
            ArrayList<ContentProviderOperation> operationList =
                    new ArrayList<ContentProviderOperation>();
            if (rawContactsCursor != null) {
                if (DEBUG) {
                    Log.d(LOG_TAG, "copyContactsToAccount: rawContactsCursor.size = "
                            + rawContactsCursor.getCount());
                }
                while (rawContactsCursor.moveToNext()) {
                    if (mCanceled) {
                        if (DEBUG) {
                            Log.d(LOG_TAG, "runInternal run: mCanceled = true");
                        }
                        break;
                    }
                    processedCount++;
                    String displayName = rawContactsCursor.getString(1);

                    mListener.onProcessed(1, mJobId,
                            processedCount, total, displayName);

                    long nOldRawContactId = rawContactsCursor.getLong(0);

                    // Get all raw contact data for this raw contact id.
                    String dataSelection = ContactsContract.Data.RAW_CONTACT_ID + "=? ";
                    String[] dataSelectionArgs = { String.valueOf(nOldRawContactId) };
                    Cursor dataCursor = mResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            DATA_ALLCOLUMNS,
                            dataSelection,
                            dataSelectionArgs,
                            null);

                    // Raw contacts without any data rows get no operations and are not counted in
                    // pendingCount.
                    if (dataCursor != null && dataCursor.getCount() > 0) {
                        // Position of this raw contact's insert within the current batch; its data
                        // inserts refer back to it.
                        int nIndex = operationList.size();
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newInsert(ContactsContract.RawContacts.CONTENT_URI);

                        // When the destination account has no name or no type, the raw contact is
                        // inserted without any account columns.
                        if (TextUtils.isEmpty(mAccountDst.name)
                                || TextUtils.isEmpty(mAccountDst.type)) {
                            builder.withValues(new ContentValues());
                        } else {
                            builder.withValue(RawContacts.ACCOUNT_NAME, mAccountDst.name);
                            builder.withValue(RawContacts.ACCOUNT_TYPE, mAccountDst.type);
                        }

                        // Disabling aggregation keeps the provider from merging the copy into an
                        // existing contact.
                        builder.withValue(RawContacts.AGGREGATION_MODE,
                                RawContacts.AGGREGATION_MODE_DISABLED);
                        operationList.add(builder.build());

                        // Rewinds to before the first row so the loop below reads every row
                        // starting from the first.
                        dataCursor.moveToPosition(-1);
                        final String[] COLUMN_NAMES = dataCursor.getColumnNames();
                        while (dataCursor.moveToNext()) {
                            String mimeType = dataCursor.getString(dataCursor
                                    .getColumnIndex(Data.MIMETYPE));
                            Log.i(LOG_TAG, "mimeType:" + mimeType);
                            // Group membership rows are not copied.
                            if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                continue;
                            }

                            builder = ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                            // Starts at 1 to skip Data._ID (column 0 of DATA_ALLCOLUMNS), so the
                            // provider assigns new row ids. Every other column, including the mime
                            // type, is copied as stored.
                            for (int i = 1; i < COLUMN_NAMES.length; i++) {
                                cursorColumnToBuilder(dataCursor, COLUMN_NAMES, i, builder);
                            }
                            // Links each data row to the raw contact inserted at nIndex in the
                            // same batch.
                            builder.withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID, nIndex);
                            operationList.add(builder.build());
                        }

                        dataCursor.close();

                        // Counts the raw contacts queued since the last flush; they become
                        // successes only if their batch applies.
                        pendingCount++;

                        // The check runs only after a whole raw contact has been queued, so its
                        // operations never split across batches and nIndex stays valid. With 398
                        // pending operations, a raw contact adding 5 brings the list to 403 and
                        // triggers a flush.
                        if (operationList.size() > MAX_OP_COUNT_IN_ONE_BATCH) {
                            try {
                                Log.i(LOG_TAG, "Before applyBatch. ");
                                mResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                                Log.i(LOG_TAG, "After applyBatch ");
                                // On an exception the pending raw contacts are lost from the
                                // count, and pendingCount is reset either way.
                                successCount += pendingCount;
                            } catch (RemoteException e) {
                                Log.e(LOG_TAG, String.format("%s: %s", e.toString(),
                                        e.getMessage()));
                            } catch (OperationApplicationException e) {
                                Log.e(LOG_TAG, String.format("%s: %s", e.toString(),
                                        e.getMessage()));
                            }
                            operationList.clear();
                            pendingCount = 0;
                        }
                    }
                }

                rawContactsCursor.close();

                // Applies what is left, including after a cancel, so raw contacts queued before
                // the cancel are still written.
                if (operationList.size() > 0) {
                    try {
                        Log.i(LOG_TAG, "Before end applyBatch. ");
                        mResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                        Log.i(LOG_TAG, "After end applyBatch ");
                        successCount += pendingCount;
                    } catch (RemoteException e) {
                        Log.e(LOG_TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                    } catch (OperationApplicationException e) {
                        Log.e(LOG_TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                    }
                    operationList.clear();
                }

                // On cancel, every raw contact not counted as a success is reported as failed,
                // including ones never reached.
                if (mCanceled) {
                    if (DEBUG) {
                        Log.d(LOG_TAG, "runInternal run: mCanceled = true");
                    }
                    mService.handleFinishNotification(mJobId, false);
                    mListener.onCanceled(1, mJobId, total,
                            successCount, total - successCount);
                    if (rawContactsCursor != null && !rawContactsCursor.isClosed()) {
                        rawContactsCursor.close();
                    }
                    return;
                }
            }

            // The job succeeds only when every raw contact in total was applied. Otherwise
            // onFailed gets the total, success and failure counts.
            mService.handleFinishNotification(mJobId, successCount == total);
            if (successCount == total) {
                mListener.onFinished(1, mJobId, total);
            } else {
                mListener.onFailed(1, mJobId, total,
                        successCount, total - successCount);
            }

            if (DEBUG) {
                Log.d(LOG_TAG, "copyContactsToAccount: end");
            }
        }
    }

    /**
     * Copies one column into the builder according to its stored type. A NULL column is left out,
     * so the provider uses its default for it. An unknown type throws IllegalStateException, which
     * propagates out of run.
     */
    private void cursorColumnToBuilder(Cursor cursor, final String[] columnNames,
            int index, ContentProviderOperation.Builder builder) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                // don't put anything in the content values
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                long longValue = cursor.getLong(index);
                builder.withValue(columnNames[index], longValue);
                break;
            case Cursor.FIELD_TYPE_STRING:
                String stringValue = cursor.getString(index);
                builder.withValue(columnNames[index], stringValue);
                break;
            case Cursor.FIELD_TYPE_BLOB:
                byte[] blobValue = cursor.getBlob(index);
                builder.withValue(columnNames[index], blobValue);
                break;
            default:
                throw new IllegalStateException("Invalid or unhandled data type");
        }
    }

    /**
     * Only logs a message for the code and does not change control flow. A non-numeric code makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void printSimErrorDetails(String errorCode) {
        int iccError = Integer.valueOf(errorCode);
        switch(iccError){
            case -11:
                Log.d(LOG_TAG, "ERROR ICC ADN LIST NOT EXIST");
                break;
            case -10:
                Log.d(LOG_TAG, "ERROR ICC GENERIC FAILURE");
                break;
            case -6:
                Log.d(LOG_TAG, "ERROR ICC ANR TOO LONG");
                break;
            case -5:
                Log.d(LOG_TAG, "ERROR ICC PASSWORD ERROR");
                break;
            case -4:
                Log.d(LOG_TAG, "ERROR ICC NOT READY");
                break;
            case -3:
                Log.d(LOG_TAG, "ERROR STORAGE FULL");
                break;
            case -2:
                Log.d(LOG_TAG, "ERROR NAME TOO LONG");
                break;
            case -1:
                Log.d(LOG_TAG, "ERROR PHONE NUMBER TOO LONG");
                break;
            /* Usim special */
            case 6:
                Log.d(LOG_TAG, "ERROR ICC USIM EMAIL LOST");
                break;
            default:
                Log.d(LOG_TAG, "ERROR ICC UNKNOW");
                break;
        }
    }

    /**
     * Checks that the destination card is ready, waits up to RETRYCOUNT half-second polls for its
     * phone book, and only then runs copyContactsToSim. A job already canceled before this point
     * makes no report here.
     */
    private void copyContactsToSimWithRadioStateCheck() {
        if (!mCanceled) {
            AccountWithDataSetEx account = (AccountWithDataSetEx) mAccountDst;
            if (DEBUG) {
                Log.d(LOG_TAG, "[copyContactsToSimWithRadioCheck]AccountName: "
                        + account.name + " | accountType: " + account.type);
            }
            int dstSlotId = account.getSlotId();
            // check sim card ready
            if (!isSimReady(dstSlotId)) {
                int failedReason = 3;
                mService.handleFinishNotification(mJobId, false);
                mListener.onFailed(1, mJobId, mRequests.size(), 0,
                        mRequests.size(), failedReason);
            } else {
                if (!isPhoneBookReady(dstSlotId)) {
                    // Wait for the phone book to become ready
                    int retryTime = 0;
                    // Polls every 500 ms and stops as soon as the phone book is ready. An
                    // interrupt is only printed, and polling continues.
                    while (retryTime++ < RETRYCOUNT) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isPhoneBookReady(dstSlotId)) {
                            break;
                        }
                    }
                }
                // Still not ready after polling: the job fails with reason 3, like the card check
                // above.
                if (!isPhoneBookReady(dstSlotId)) {
                    int failedReason = 3;
                    mService.handleFinishNotification(mJobId, false);
                    mListener.onFailed(1, mJobId, mRequests.size(), 0,
                            mRequests.size(), failedReason);
                } else {
                    // copyContactsToSim checks SIM and phone book readiness again on entry and
                    // before each contact.
                    copyContactsToSim();
                }
            }
        }
    }
}
