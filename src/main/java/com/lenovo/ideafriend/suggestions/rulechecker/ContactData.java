/*
 * Holds one call-log entry, joined with contact details, in public fields, and builds one from a
 * cursor by fixed column positions. fromCursor expects the cursor to be positioned on a row whose
 * columns follow a set order, from 0 (call id) to 23 (count); indices 5, 11, 12 and 20 are not
 * read. A call with no contact gets a negative contacts_id derived from its number, so separate
 * unknown numbers stay apart when the scoreboard groups them. The rule checkers read number, type,
 * date, callogId and contacts_id.
 */
package com.lenovo.ideafriend.suggestions.rulechecker;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lenovo.ideafriend.call.common.CallFeature;
import com.lenovo.ideafriend.contacts.HyphonManager;

public class ContactData {
        /**
         * The ID in called log.
         */
        public long callogId; 
        public long duration; 
        public String number; 
        // The formatted phone number
        public String formattedNumber; 
        public String name; 
        public String label; 
        /**
         * Number type(Home, Mobile, Work, etc) specified in contact provider.
         */
        public int nNumberTypeId; 
        /**
         * The ID in contact DB.
         */
        public long contacts_id; 
        public long date; 
        public int type = 0; 
        // The geo code
        public String geocode; 
        // SIM id
        public int simId; 
        // Video call flag
        public int vtCall = 0; 
        // The photo ID in contact DB. 
        public long photoId; 
        public Uri lookupUri; 
        public String countryIso; 
        public int isRead; 
        public String ipPrefix; 
        public int isSdnContact; 
        /**
         * The count of call logs
         */
        public int count = 1;
        /**
         * Stays -1 until fromCursor sets it to 1 or 2 from the name.
         */
        public int viewType = -1;
        public boolean hasDotInfo = false;
        /**
         * Original id in sim card
         */
        public int contactSimId;

        /**
         * Create ContactData from a cursor. 
         * 
         * @param c The cursor. 
         * @return Instance of ContactData. 
         */
        public static ContactData fromCursor(final Cursor c) {
            // On a null cursor a stack trace is logged and null is returned;
            // SuggestionsRuleChecker.checkRules then skips the call.
            if (null == c) {
                new Exception("ContactInfo.fromCursor(c) - c is null").printStackTrace();
                return null;
            }

            ContactData info = new ContactData();
            if (null != info) {
                // An SQLiteException from any read stops filling the remaining fields, but the
                // partly filled object is still returned.
                try {
                    info.callogId = c.getLong(0); 
                    info.number = c.getString(1); 
                    info.date = c.getLong(2);
                    info.duration = c.getLong(3); 
                    info.type = c.getInt(4); 
                    
                    info.countryIso = c.getString(6); 
                    // get sim id
                    info.simId = c.getInt(9); 
                    // get vtCall from call history table.
                    info.vtCall = c.getInt(10); 
                    info.name = c.getString(13);

                    // get the ContactData's number type id (Home/Work/Mobile etc).
                    info.nNumberTypeId = c.getInt(15); 
                    info.label = c.getString(14);
                    info.photoId = c.getLong(16);
                    info.formattedNumber = HyphonManager.getInstance().formatNumber(info.number);
                    info.geocode = c.getString(7);
                    info.contactSimId = c.getInt(17);

                    long contactId = c.getLong(18);
                    info.contacts_id = contactId;

                    // Example: contact id 0 and number "5551234" give contacts_id -5551234. A
                    // number that will not parse as a long, such as "555-1234" or null, gives -1.
                    if (contactId <= 0) {
                        try {
                            info.contacts_id = 0 - Math.abs(Long.valueOf(info.number));
                        } catch (NumberFormatException e) {
                            info.contacts_id = -1;
                        }
                    }

                    String lookUp = c.getString(19);
                    // Uses the raw cursor id, not the derived contacts_id, so only a raw id of
                    // exactly 0 yields a null lookup URI.
                    info.lookupUri = contactId != 0 ? ContactsContract.Contacts
                            .getLookupUri(contactId, lookUp) : null;
                    info.isRead = c.getInt(8);
                    info.ipPrefix = c.getString(21);
                    info.isSdnContact = c.getInt(22);
                    // count is read only when group headers are off; if column 23 cannot be read,
                    // the exception is caught and count keeps its default of 1.
                    if (!CallFeature.SUPPORT_GROUP_HEADER){
                        try{
                            info.count = c.getInt(23);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // A non-empty name gives viewType 2, and a null or empty name gives 1.
                    if (null != info.name && !TextUtils.isEmpty(info.name)) {
                        info.viewType = 2;
                    } else {
                        info.viewType = 1;
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
            return info;
        }
}
