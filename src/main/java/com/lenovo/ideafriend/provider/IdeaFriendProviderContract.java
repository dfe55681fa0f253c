/*
 * Collects the authority, content URIs and column names that callers use to address the IdeaFriend
 * content provider. Every URI is built from AUTHORITY_URI by appending path segments, and some are
 * built from other URIs in turn, so one change to the authority moves every endpoint. Each nested
 * class groups the column names of one table, its URI, or both. The class holds only constants and
 * is never instantiated.
 */
package com.lenovo.ideafriend.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class IdeaFriendProviderContract {

    /**
     * Every URI below derives from this string through AUTHORITY_URI.
     */
    public static final String AUTHORITY = "com.lenovo.ideafriend.ideafriendprovider";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Private so that the constants are reached only statically.
     */
    private IdeaFriendProviderContract() {

    }

    public static final class FrequentContacts implements BaseColumns {

        /**
         * Same string as BaseColumns._ID, so both constants name one column.
         */
        public static final String CALL_ID = "_id";

        public static final String CALL_NUMBER = "number";

        public static final String CALL_TYPE = "type";

        public static final String CALL_DATE = "date";

        public static final String TIMES = "times_contacted";

        public static final String SLOT = "slot";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                "frequent_number");

    }

    /**
     * Per-group ringtone settings, keyed by GROUP_ID and holding a ringtone title and address.
     */
    public static final class GroupDataSetColumns implements BaseColumns {
        public static final String GROUP_ID = "group_id";

        public static final String RINGTONE_TITLE = "ringtone_title";

        public static final String RINGTONE_ADDRESS = "ringtone_address";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                "group_dataset");
    }

    /**
     * Does not implement BaseColumns, so no _ID or _COUNT constants come with it.
     */
    public static final class ChatBgColumns {
        public static final String ADDRESS = "address";

        public static final String IMAGE_URI = "image_uri";

        public static final String IS_LOCAL = "is_local";

        public static final String LOCAL_RES_ID = "local_res_id";

        public static final String USED_FOR_ALL = "used_for_all";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                "chat_bg");
    }

    /**
     * Column names only, with no CONTENT_URI of its own; queries go through the dialer search
     * filter URIs declared on the outer class. CALL_TYPE holds the same "type" string as
     * FrequentContacts.CALL_TYPE.
     */
    public static final class DialerSearch implements BaseColumns {

        public static final String MAIN_SORTKEY = "main_sortkey";

        public static final String DISP_NAME = "disp_name";

        public static final String DISP_NUM = "disp_num";

        public static final String NUMBER_TYPE = "numbertype";

        public static final String CONTACT_ID = "contact_id";

        public static final String PHOTO_ID = "photo_id";

        public static final String LOOKUP_URI = "lookup_uri";

        public static final String CALL_TYPE = "type";

        public static final String CONTACT_INDICATE_PHONE_SIM = "indicate_phone_or_sim_contact";

        public static final String CALLLOG_ID = "calllog_id";

        public static final String CALL_SIM_ID = "simid";

        public static final String VT_CALL = "vtcall";

        public static final String DATE = "date";

        public static final String IS_SDN_CONTACT = "is_sdn_contact";

        public static final String CONTACT_STARRED = "starred";

        public static final String GEOCODE = "geocoded_location";

        public static final String MATCHED_NAME_OFFSETS = "matched_name_offsets";

        public static final String MATCHED_DATA_OFFSETS = "matched_data_offsets";

        public static final String YELLOWPAGE_SOURCEID = "yp_sourceid";

        public static final String YELLOWPAGE_SYSTEMID = "yp_systemid";

    }

    public static class Contacts {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, "contacts");

        public static final Uri CONTENT_FILTER_URI =
            Uri.withAppendedPath(Contacts.CONTENT_URI, "filter");

        public static final Uri CONTENT_STREQUENT_URI =
            Uri.withAppendedPath(Contacts.CONTENT_URI, "strequent");

        public static final Uri CONTENT_FREQUENT_URI =
            Uri.withAppendedPath(Contacts.CONTENT_URI, "frequent");

        public static final Uri CONTENT_STREQUENT_FILTER_URI =
            Uri.withAppendedPath(Contacts.CONTENT_STREQUENT_URI, "filter");

        public static final Uri CONTENT_GROUP_URI =
            Uri.withAppendedPath(Contacts.CONTENT_URI, "group");

        public static final Uri CONTENT_LOOKUP_URI =
            Uri.withAppendedPath(Contacts.CONTENT_URI, "lookup");
    }

    public static class PhoneLookup {
        public static final Uri CONTENT_FILTER_URI =
            Uri.withAppendedPath(AUTHORITY_URI, "phone_lookup");
    }
    
    public static class Profile {
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(AUTHORITY_URI, "profile");
    }
    
    public static class RawContacts {
        public static final Uri CONTENT_URI = 
            Uri.withAppendedPath(AUTHORITY_URI, "raw_contacts");
    }
    
    public static class Data {
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(AUTHORITY_URI, "data");
    }

    public static final class CommonDataKinds {
        public static final class Phone {
            public static final Uri CONTENT_URI =
                Uri.withAppendedPath(Data.CONTENT_URI, "phones");

            public static final Uri CONTENT_FILTER_URI =
                    Uri.withAppendedPath(Phone.CONTENT_URI, "filter");

        }

        public static final class StructuredName {
        }

        public static final class Email {
            public static final Uri CONTENT_URI =
                    Uri.withAppendedPath(Data.CONTENT_URI, "emails");

            public static final Uri CONTENT_FILTER_URI =
                Uri.withAppendedPath(Email.CONTENT_URI, "filter");
        }
        public static final class StructuredPostal {

            public static final Uri CONTENT_URI = Uri.withAppendedPath(Data.CONTENT_URI,
                    "postals");

        }
    }

    public static final Uri PICK_PHONE_URI =
        Uri.withAppendedPath(AUTHORITY_URI, "data/phones");
    /**
     * Must stay below PICK_PHONE_URI, because an unqualified forward reference here would not
     * compile.
     */
    public static final Uri PICK_PHONE_FILTER_URI =
        Uri.withAppendedPath(PICK_PHONE_URI, "filter");
    /**
     * Two-segment path dialer_search/filter, which the caller extends with the filter text.
     */
    public static final Uri DIALER_SEARCH_FILTER_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "dialer_search/filter");
    /**
     * The dialer search's highlights of the given contacts (selection "raw_contact_id IN(...)").
     */
    public static final Uri DIALER_SEARCH_FILTER_URI_HIGHT = Uri.withAppendedPath(AUTHORITY_URI,
            "dialer_search_hight/filter");
    /**
     * Number-only variant of the dialer search filter, at dialer_search_number/filter.
     */
    public static final Uri DIALER_SEARCH_NUMBER_FILTER_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "dialer_search_number/filter");

    /**
     * The TYPE column holds TYPE_AUTO_ANSWER (1) or TYPE_MAN_ANSWER (2).
     */
    public static final class CommonNumber {
        public static final int TYPE_AUTO_ANSWER = 1;

        public static final int TYPE_MAN_ANSWER = 2;

        public static final String NAME = "name";

        public static final String NUMBER = "number";

        public static final String TYPE = "type";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                "common_num/number");
    }

    public static final class LocationWeatherColumns {
        public static final String CALL_ID = "_id";

        public static final String LOCATION_WEATHER = "location_weather";

        public static final String DATE = "date";

        public static final String CONTACT_ID = "contact_id";

        public static final String CONTACT_PHONENUM = "contact_phonenum";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                "location_weather");
    }
    
}
