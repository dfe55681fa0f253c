/*
 * Describes what each kind of contacts account can store. A subclass picks its kinds of data in
 * its constructor through addPhoneKinds, which registers one DataKind per mimetype in a map that
 * getKindForMimetype reads later. Most kinds carry inflaters that turn a data row, given as a
 * cursor or as ContentValues, into header and body text for display: SimpleInflater copies one
 * column, and TypeLabelInflater turns a type number and custom label into a label string. Card
 * account types are recognised by their type string alone, which also gives their short display
 * label.
 */
package com.lenovo.ideafriend.contacts.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * One type of contacts account (local phone, SIM/USIM/UIM card, or an account of the
 * device) and the kinds of data its raw contacts can hold.
 */
public abstract class AccountType {
    public static final String ACCOUNT_TYPE_LOCAL_PHONE = "Local Phone Account";
    public static final String ACCOUNT_NAME_LOCAL_PHONE = "Phone";
    /**
     * All three card types end in " Account", which lets getDisplayLabel cut them at the first
     * space, e.g. "USIM Account" gives "USIM".
     */
    public static final String ACCOUNT_TYPE_SIM = "SIM Account";
    public static final String ACCOUNT_TYPE_USIM = "USIM Account";
    public static final String ACCOUNT_TYPE_UIM = "UIM Account";

    /**
     * Set by the subclass constructors; dataSet stays null for card types because SimAccountType
     * never sets it.
     */
    public String accountType;
    public String dataSet;

    /**
     * One kind per mimetype: addKind with a mimetype already present replaces the earlier kind.
     */
    private final HashMap<String, DataKind> mMimeKinds = new HashMap<String, DataKind>();

    /** Produces a display string from a data row (cursor) or its values. */
    public interface StringInflater {
        public CharSequence inflateUsing(Context context, Cursor cursor);
        public CharSequence inflateUsing(Context context, ContentValues values);
    }

    /**
     * Exact, case-sensitive match against the three card types; a null type gives false because
     * equals is called on the constants.
     */
    public static boolean isSimAccountType(String type) {
        return ACCOUNT_TYPE_SIM.equals(type) || ACCOUNT_TYPE_USIM.equals(type)
                || ACCOUNT_TYPE_UIM.equals(type);
    }

    public abstract boolean areContactsWritable();

    /** Whether this type only extends another account's contacts (none here does). */
    public boolean isExtension() {
        return false;
    }

    /**
     * The local phone type shows its fixed name "Phone", a card type shows the word before its
     * first space, any other type shows itself, and a null type shows an empty string.
     */
    public CharSequence getDisplayLabel(Context context) {
        if (ACCOUNT_TYPE_LOCAL_PHONE.equals(accountType)) {
            return ACCOUNT_NAME_LOCAL_PHONE;
        }
        if (isSimAccountType(accountType)) {
            // isSimAccountType has passed, so the type is one of the three constants and indexOf
            // finds a space; substring never gets -1 here.
            return accountType.substring(0, accountType.indexOf(' '));
        }
        return accountType == null ? "" : accountType;
    }

    /**
     * Builds a new key on each call; keys compare by value, so the result works for lookups in
     * AccountTypeManager's map.
     */
    public AccountTypeWithDataSet getAccountTypeAndDataSet() {
        return AccountTypeWithDataSet.get(accountType, dataSet);
    }

    /**
     * Null when this type registered no kind for the mimetype;
     * AccountTypeManager.getKindOrFallback then tries the local phone type.
     */
    public DataKind getKindForMimetype(String mimeType) {
        return mMimeKinds.get(mimeType);
    }

    /**
     * Returns the kind so the caller can set its inflaters and type column in the same statement.
     */
    protected DataKind addKind(DataKind kind) {
        mMimeKinds.put(kind.mimeType, kind);
        return kind;
    }

    /** Inflates the text of one column as it stands. */
    public static class SimpleInflater implements StringInflater {
        private final String mColumnName;

        public SimpleInflater(String columnName) {
            mColumnName = columnName;
        }

        @Override
        public CharSequence inflateUsing(Context context, Cursor cursor) {
            // A missing column gives null rather than calling getString with index -1.
            final int index = cursor.getColumnIndex(mColumnName);
            return index == -1 ? null : cursor.getString(index);
        }

        @Override
        public CharSequence inflateUsing(Context context, ContentValues values) {
            return values.getAsString(mColumnName);
        }
    }

    /** Inflates the type label of a row (e.g. "Mobile", "Work") from its type and label. */
    public abstract static class TypeLabelInflater implements StringInflater {
        protected abstract CharSequence getLabel(Context context, int type, String label);

        @Override
        public CharSequence inflateUsing(Context context, Cursor cursor) {
            // Reads Phone's TYPE and LABEL columns; the other kinds that use this inflater
            // (e-mail, postal, event) keep their type and label under the same column names in the
            // contacts data table.
            final int typeIndex = cursor.getColumnIndex(Phone.TYPE);
            final int labelIndex = cursor.getColumnIndex(Phone.LABEL);
            // No type column or a null type means no label. A missing label column passes null as
            // the label.
            if (typeIndex == -1 || cursor.isNull(typeIndex)) {
                return null;
            }
            return getLabel(context, cursor.getInt(typeIndex),
                    labelIndex == -1 ? null : cursor.getString(labelIndex));
        }

        @Override
        public CharSequence inflateUsing(Context context, ContentValues values) {
            // getAsInteger gives null when the key is absent, and then there is no label.
            final Integer type = values.getAsInteger(Phone.TYPE);
            if (type == null) {
                return null;
            }
            return getLabel(context, type, values.getAsString(Phone.LABEL));
        }
    }

    /** Data kinds of the local phone account and of the device's accounts. */
    protected void addPhoneKinds(boolean full, boolean withEmail) {
        // Kinds are added in layers: name and phone always, e-mail only with withEmail, and the
        // rest only when full is also set, because the method returns before them otherwise. So
        // full with withEmail false still adds just name and phone.
        addKind(new DataKind(StructuredName.CONTENT_ITEM_TYPE, 0, -1, true)).actionBody =
                new SimpleInflater(StructuredName.DISPLAY_NAME);
        final DataKind phone = addKind(new DataKind(Phone.CONTENT_ITEM_TYPE, 0, 10, true));
        phone.typeColumn = Phone.TYPE;
        phone.actionHeader = new TypeLabelInflater() {
            @Override
            protected CharSequence getLabel(Context context, int type, String label) {
                return Phone.getTypeLabel(context.getResources(), type, label);
            }
        };
        phone.actionBody = new SimpleInflater(Phone.NUMBER);
        // A card that is not a USIM stops here with name and phone only.
        if (!withEmail) {
            return;
        }
        final DataKind email = addKind(new DataKind(Email.CONTENT_ITEM_TYPE, 0, 15, true));
        email.typeColumn = Email.TYPE;
        email.actionHeader = new TypeLabelInflater() {
            @Override
            protected CharSequence getLabel(Context context, int type, String label) {
                return Email.getTypeLabel(context.getResources(), type, label);
            }
        };
        email.actionBody = new SimpleInflater(Email.DATA);
        // Only PhoneAccountType passes full as true, so only it reaches the kinds below.
        if (!full) {
            return;
        }
        // Photo and group membership get no inflaters, so they produce no display text through
        // this type.
        addKind(new DataKind(Photo.CONTENT_ITEM_TYPE, 0, -1, true));
        addKind(new DataKind(Nickname.CONTENT_ITEM_TYPE, 0, 115, true)).actionBody =
                new SimpleInflater(Nickname.NAME);
        final DataKind im = addKind(new DataKind(Im.CONTENT_ITEM_TYPE, 0, 20, true));
        im.typeColumn = Im.PROTOCOL;
        // IM rows name their service through protocol and custom protocol rather than type and
        // label, so they use their own inflater instead of TypeLabelInflater.
        im.actionHeader = new StringInflater() {
            @Override
            public CharSequence inflateUsing(Context context, Cursor cursor) {
                final int index = cursor.getColumnIndex(Im.PROTOCOL);
                // A missing or null protocol gives no header.
                if (index == -1 || cursor.isNull(index)) return null;
                final int customIndex = cursor.getColumnIndex(Im.CUSTOM_PROTOCOL);
                return Im.getProtocolLabel(context.getResources(), cursor.getInt(index),
                        customIndex == -1 ? null : cursor.getString(customIndex));
            }

            @Override
            public CharSequence inflateUsing(Context context, ContentValues values) {
                final Integer protocol = values.getAsInteger(Im.PROTOCOL);
                if (protocol == null) return null;
                return Im.getProtocolLabel(context.getResources(), protocol,
                        values.getAsString(Im.CUSTOM_PROTOCOL));
            }
        };
        im.actionBody = new SimpleInflater(Im.DATA);
        final DataKind postal = addKind(new DataKind(StructuredPostal.CONTENT_ITEM_TYPE, 0, 25,
                true));
        postal.typeColumn = StructuredPostal.TYPE;
        postal.actionHeader = new TypeLabelInflater() {
            @Override
            protected CharSequence getLabel(Context context, int type, String label) {
                return StructuredPostal.getTypeLabel(context.getResources(), type, label);
            }
        };
        postal.actionBody = new SimpleInflater(StructuredPostal.FORMATTED_ADDRESS);
        // Organization has no type column; its header is the company and its body the job title.
        final DataKind org = addKind(new DataKind(Organization.CONTENT_ITEM_TYPE, 0, 5, true));
        org.actionHeader = new SimpleInflater(Organization.COMPANY);
        org.actionBody = new SimpleInflater(Organization.TITLE);
        addKind(new DataKind(Note.CONTENT_ITEM_TYPE, 0, 110, true)).actionBody =
                new SimpleInflater(Note.NOTE);
        addKind(new DataKind(Website.CONTENT_ITEM_TYPE, 0, 120, true)).actionBody =
                new SimpleInflater(Website.URL);
        final DataKind event = addKind(new DataKind(Event.CONTENT_ITEM_TYPE, 0, 150, true));
        event.typeColumn = Event.TYPE;
        event.actionHeader = new TypeLabelInflater() {
            @Override
            protected CharSequence getLabel(Context context, int type, String label) {
                return Event.getTypeLabel(context.getResources(), type, label);
            }
        };
        event.actionBody = new SimpleInflater(Event.START_DATE);
        addKind(new DataKind(SipAddress.CONTENT_ITEM_TYPE, 0, 130, true)).actionBody =
                new SimpleInflater(SipAddress.SIP_ADDRESS);
        // AccountTypeManager.getGroupWritableAccounts looks for this kind, so only types with the
        // full set can hold groups and card types never can.
        addKind(new DataKind(GroupMembership.CONTENT_ITEM_TYPE, 0, 999, true));
    }

    /** The local phone account and the device's accounts: writable, every kind of data. */
    public static class PhoneAccountType extends AccountType {
        /**
         * Used for the local phone account and for any type string that is not a card type, with
         * every kind registered.
         */
        public PhoneAccountType(String type, String dataSet) {
            this.accountType = type;
            this.dataSet = dataSet;
            addPhoneKinds(true, true);
        }

        @Override
        public boolean areContactsWritable() {
            return true;
        }
    }

    /** A SIM card: name and number; a USIM card also e-mail. */
    public static class SimAccountType extends AccountType {
        public SimAccountType(String type) {
            this.accountType = type;
            // dataSet is left null; of the card types only the USIM one gets the e-mail kind.
            addPhoneKinds(false, ACCOUNT_TYPE_USIM.equals(type));
        }

        @Override
        public boolean areContactsWritable() {
            return true;
        }
    }
}
