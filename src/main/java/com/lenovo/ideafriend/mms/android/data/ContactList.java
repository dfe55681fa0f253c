/*
 * Builds lists of shared Contact objects from four sources: a ';' separated number string, an
 * iterable of numbers, a thread's space separated recipient ids resolved through RecipientIdCache,
 * or picked phone data row ids queried from the contacts provider. It then turns a list back into
 * names, numbers or the ';' joined form. Each element comes from Contact.get, so the list holds
 * the cached Contact instances; with canBlock false their names may fill in later on the contact
 * loader thread. Every builder skips empty numbers.
 */
package com.lenovo.ideafriend.mms.android.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The recipients of a thread.
 */
public class ContactList extends ArrayList<Contact> {
    private static final long serialVersionUID = 1L;

    public ContactList() {
    }

    /** The contacts of a ';' separated number list. */
    public static ContactList getByNumbers(String semiSepNumbers, boolean canBlock,
            boolean replaceNumber) {
        ContactList list = new ContactList();
        // A null string gives an empty list rather than an error.
        if (semiSepNumbers == null) {
            return list;
        }
        // Empty pieces from doubled separators are dropped by the check below. For example,
        // "123;;456" splits into "123", "" and "456", which gives two contacts.
        for (String number : semiSepNumbers.split(";")) {
            if (!TextUtils.isEmpty(number)) {
                Contact contact = Contact.get(number, canBlock);
                // Contact.get keys its cache by the caller-id min match, so the cached contact may
                // hold another spelling of the same number. setNumber puts the caller's spelling
                // back, and because the Contact is shared, every other holder of it sees the new
                // number too.
                if (replaceNumber) {
                    contact.setNumber(number);
                }
                list.add(contact);
            }
        }
        return list;
    }

    public static ContactList getByNumbers(Iterable<String> numbers, boolean canBlock) {
        ContactList list = new ContactList();
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number)) {
                list.add(Contact.get(number, canBlock));
            }
        }
        return list;
    }

    /** The contacts of a thread's space separated recipient ids. */
    public static ContactList getByIds(String spaceSepIds, boolean canBlock) {
        ContactList list = new ContactList();
        // Entries that are null or carry no number are left out, so the list can be shorter than
        // the id string.
        for (RecipientIdCache.Entry entry : RecipientIdCache.getAddresses(spaceSepIds)) {
            if (entry != null && !TextUtils.isEmpty(entry.number)) {
                list.add(Contact.get(entry.number, canBlock));
            }
        }
        return list;
    }

    public String formatNames(String separator) {
        // getName falls back to the number when the contact has no name. For example, a named
        // "Ann" and an unnamed "555" joined with ", " give "Ann, 555".
        String[] names = new String[size()];
        int i = 0;
        for (Contact c : this) {
            names[i++] = c.getName();
        }
        return TextUtils.join(separator, names);
    }

    public String formatNumbers(String separator) {
        return TextUtils.join(separator, getNumbers());
    }

    /** The first contact's name, or the default given when the list is empty. */
    public String getFirstName(String defaultName) {
        return isEmpty() ? defaultName : get(0).getName();
    }

    public String[] getNumbers() {
        String[] numbers = new String[size()];
        int i = 0;
        for (Contact c : this) {
            numbers[i++] = c.getNumber();
        }
        return numbers;
    }

    /** The numbers joined by ';', as the compose screen keeps them. */
    public String serialize() {
        // This is the form getByNumbers(String, ...) reads back, so serialize and that method
        // round-trip a recipient list.
        return TextUtils.join(";", getNumbers());
    }

    public boolean containsEmail() {
        // Contact.isEmail counts a number as an address when it has an '@' after its first
        // character.
        for (Contact c : this) {
            if (c.isEmail()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The contacts of picked phone data rows (Phone._ID values, as the contact pickers return
     * them), looked up now on the calling thread. A null or empty array gives an empty list.
     */
    public static ContactList blockingGetByIds(Context context, long[] dataIds) {
        ContactList list = new ContactList();
        if (dataIds == null || dataIds.length == 0) {
            return list;
        }
        // One placeholder is added per id, and the values are bound through args. For example,
        // three ids give "_id IN (?,?,?)".
        StringBuilder selection = new StringBuilder(Phone._ID + " IN (");
        String[] args = new String[dataIds.length];
        for (int i = 0; i < dataIds.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(dataIds[i]);
        }
        selection.append(")");
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.NUMBER }, selection.toString(), args, null);
        // A null cursor from the provider gives an empty list.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (!TextUtils.isEmpty(number)) {
                    // canBlock true makes each lookup finish on this thread before the contact is
                    // added. The order follows the cursor, which was queried with no sort order.
                    list.add(Contact.get(number, true));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
