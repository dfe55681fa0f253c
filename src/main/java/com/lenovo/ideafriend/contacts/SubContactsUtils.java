package com.lenovo.ideafriend.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * The phone-side copy of a SIM card entry: the raw contact a SIM contact stands as in the contacts
 * provider, marked with its card (indicate_phone_or_sim_contact) and its place on the card
 * (index_in_sim).
 */
public class SubContactsUtils {
    /** The raw contact's card: the SIM id of the card, or -1 for a phone contact. */
    public static final String INDICATE_PHONE_SIM = "indicate_phone_or_sim_contact";
    /** The entry's index on the card. */
    public static final String INDEX_IN_SIM = "index_in_sim";

    /**
     * Adds to the list the operations that insert the SIM entry (name, number, e-mail, additional
     * number of a USIM card, and its groups) as a raw contact of the card's account (the card's
     * type, SIM or USIM, decides what the caller passes). The rows
     * refer back to the raw contact by the index of its insert in the list.
     */
    public static void buildInsertOperation(ArrayList<ContentProviderOperation> operationList,
            Account account, String name, String number, String email, String additionalNumber,
            ContentResolver resolver, long indicate, String simType, long indexInSim,
            Set<Long> grpAddIds) {
        // The index the raw-contact insert will have in the list. It must be read before that
        // insert is added. The list must be applied as one batch, so each back reference resolves
        // to that insert's new id. With 3 operations already queued, backRef is 3.
        final int backRef = operationList.size();
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(RawContacts.CONTENT_URI);
        builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
        builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
        builder.withValue(INDICATE_PHONE_SIM, indicate);
        builder.withValue(INDEX_IN_SIM, indexInSim);
        // Aggregation is off, so the card entry is not merged with phone contacts.
        builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
        operationList.add(builder.build());

        // Empty fields add no row; with all of them empty, only the raw contact with its account
        // and card columns is inserted.
        if (!TextUtils.isEmpty(name)) {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, backRef);
            builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredName.DISPLAY_NAME, name);
            operationList.add(builder.build());
        }
        if (!TextUtils.isEmpty(number)) {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Phone.RAW_CONTACT_ID, backRef);
            builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            builder.withValue(Phone.NUMBER, number);
            // The main number is MOBILE and the additional one OTHER; the type is what tells them
            // apart.
            builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
            operationList.add(builder.build());
        }
        if (!TextUtils.isEmpty(email)) {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Email.RAW_CONTACT_ID, backRef);
            builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            builder.withValue(Email.TYPE, Email.TYPE_MOBILE);
            builder.withValue(Email.DATA, email);
            operationList.add(builder.build());
        }
        if (!TextUtils.isEmpty(additionalNumber)) {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValueBackReference(Phone.RAW_CONTACT_ID, backRef);
            builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            builder.withValue(Phone.NUMBER, additionalNumber);
            builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
            operationList.add(builder.build());
        }
        if (grpAddIds != null) {
            // One membership row per group id; a null set adds none, and being a Set, no group is
            // added twice.
            for (Long groupId : grpAddIds) {
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, backRef);
                builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                builder.withValue(GroupMembership.GROUP_ROW_ID, groupId);
                operationList.add(builder.build());
            }
        }
    }
}
